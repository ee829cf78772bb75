/*
 * Draws RINGS rings on each frame. Each ring's phase comes from the elapsed drawing time modulo
 * PERIOD, offset by i/RINGS, so the rings are evenly spaced. Each ring's radius grows to half the
 * view's smaller side while its alpha falls from 160 to 0. The view keeps redrawing itself while
 * shown.
 */
package prilaren.com.pack.view.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A hint that draws rings spreading out from its centre and fading, repeating while the view is
 * shown.
 */
public class SpreadView extends View {

    private static final long PERIOD = 1500L;
    private static final int RINGS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime = -1;

    public SpreadView(Context context) {
        super(context);
    }

    public SpreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility change restarts the cycle from phase 0 on the next draw.
        startTime = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = getDrawingTime();
        if (startTime < 0) startTime = now;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // For example, after 1000 ms the base phase is 0.667; ring 2 adds 0.667 to give 1.333,
            // and the next line keeps the fraction, 0.333.
            float f = ((now - startTime) % PERIOD) / (float) PERIOD + (float) i / RINGS;
            f -= (int) f;
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (160 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * f, paint);
        }
        // The animation loop continues only while the view is shown.
        if (isShown()) postInvalidateOnAnimation();
    }
}
