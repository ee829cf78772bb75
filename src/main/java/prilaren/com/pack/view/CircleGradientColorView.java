/*
 * Draws a brush preview whose size, softness and transparency are pushed in through setRadius,
 * setHardness and setOpacity. Each setter stores its value and invalidates the view. onDraw then
 * rebuilds the radial gradient from the current fields on every frame, sized by the view's actual
 * bounds.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Brush preview: a circle of diameter `diameter` whose fill is solid up to hardness x radius and
 * fades out to the edge; opacity scales the fill. A thin ring marks the brush edge.
 */
public class CircleGradientColorView extends View {

    /**
     * Set by setRadius, but onDraw ignores it and takes the radius from the view's measured width
     * and height.
     */
    public int diameter;
    private float hardness = 1f;
    private float opacity = 1f;
    private final int color = 0xFF6246FE;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleGradientColorView(Context context) {
        this(context, null);
    }

    public CircleGradientColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f);
        ringPaint.setColor(Color.WHITE);
    }

    public void setRadius(int radius) {
        diameter = radius * 2;
        // Without layout params (for example before the view has a parent), only diameter changes
        // and the view keeps its old size.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = lp.height = diameter;
            setLayoutParams(lp);
        }
        invalidate();
    }

    public void setOpacity(float opacity) {
        this.opacity = Math.max(0f, Math.min(1f, opacity));
        invalidate();
    }

    public void setHardness(float hardness) {
        this.hardness = Math.max(0f, Math.min(1f, hardness));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        if (r <= 0) return;
        // Peak alpha is 0x99 scaled by opacity, so opacity 0.5 gives round(153 * 0.5) = 77.
        int solid = Color.argb(Math.round(0x99 * opacity), Color.red(color), Color.green(color), Color.blue(color));
        // Same RGB with alpha cleared, the colour the gradient fades to at the rim.
        int clear = solid & 0x00FFFFFF;
        // Capping at 0.999 keeps the middle stop before the final stop at 1f, so even full
        // hardness leaves a thin fade at the edge.
        float stop = Math.min(hardness, 0.999f);
        fillPaint.setShader(new RadialGradient(cx, cy, r, new int[]{solid, solid, clear}, new float[]{0f, stop, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, fillPaint);
        // The ring is inset by 1px so the 2px stroke, centred on its radius, spans r-2 to r and
        // stays inside the bounds.
        canvas.drawCircle(cx, cy, r - 1f, ringPaint);
    }
}
