/*
 * Clips everything the image view draws to its bounds with 5 dp rounded corners, rebuilding the
 * clip path from the current size on each draw.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import prilaren.com.pack.util.ScreenUtil;

public class CircleBgImageView extends AppCompatImageView {

    float[] radii;
    Path clipPath;

    public CircleBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClip();
    }

    private void initClip() {
        clipPath = new Path();
        // Eight values, an x and a y radius for each of the four corners, all 5 dp.
        radii = new float[8];
        for (int i = 0; i < 8; i++) {
            radii[i] = ScreenUtil.dp2px(5);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        clipPath.reset();
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rectF, radii, Path.Direction.CW);

        // Saving and restoring around the clip keeps it from affecting drawing outside this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }
}
