package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import java.util.List;

import brush.particle.core.BrushParticle;

/**
 * The doodle screen's drawing surface: the brush view driven by its own touches, with every new
 * stroke drawn in the pen colour.
 */
public class DoodleBrushView extends BrushesView {
    private int penColor = Color.WHITE;

    public DoodleBrushView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        handleTouch(new PointF(event.getX(), event.getY()), action);
        List<BrushParticle> particles = getParticles();
        if (action == MotionEvent.ACTION_DOWN && !isEraser() && !particles.isEmpty()) {
            particles.get(particles.size() - 1).setColor(penColor);
        }
        return true;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    /** Shows an existing doodle layer under the new strokes, placed as in the project. */
    public void loadLayerBitmap(Bitmap bitmap, float left, float top, float width, float height, float degree) {
        setCanvasBitmap(bitmap, left, top, width, height, degree);
    }

    /** Clears the strokes of brushes the user may not use (see resetParticleStates). */
    public void removeProBrushes() {
        resetParticleStates();
    }
}
