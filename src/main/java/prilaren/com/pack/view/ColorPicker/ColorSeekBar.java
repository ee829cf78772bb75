/*
 * The caller supplies the gradient stops with setGradientColors and the position with setPercent.
 * A touch turns its x into a percent over the span between the thumb centres at the two ends,
 * clamps it and redraws. The thumb is filled with the track colour under it, found by linear
 * interpolation between neighbouring stops so that it matches the drawn gradient.
 */
package prilaren.com.pack.view.ColorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour channel slider: a rounded track filled with a gradient through two or more evenly
 * spaced colours and a round thumb at percent (0..1). Dragging reports onStateStart on touch-down
 * and onStateChanged with each new percent.
 */
public class ColorSeekBar extends View {

    public interface OnStateChangeListener {
        void onStateStart(float percent);

        void onStateChanged(float percent);
    }

    private OnStateChangeListener listener;
    private float percent;
    /**
     * blend indexes colors[i + 1], so any array passed to setGradientColors needs at least two
     * colours.
     */
    private int[] colors = {Color.BLACK, Color.WHITE};
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbBorder.setStyle(Paint.Style.STROKE);
        thumbBorder.setStrokeWidth(3f);
        thumbBorder.setColor(Color.WHITE);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public void setGradientColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    /**
     * Half the height, so the track runs from r to width - r and the thumb never overhangs the
     * sides.
     */
    private float thumbRadius() {
        return getHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        // Puts the thumb centre under the finger. For example, width 200 and height 40 give r 20
        // and a usable width of 160, so x 100 gives (100 - 20) / 160 = 0.5. setPercent clamps
        // values outside 0..1, and a view no wider than its height maps to 0.
        float p = width > 0 ? (event.getX() - r) / width : 0f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once it has begun here.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPercent(p);
                if (listener != null) {
                    // The listener gets onStateStart and then the touch-down position as a first
                    // change.
                    listener.onStateStart(percent);
                    listener.onStateChanged(percent);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setPercent(p);
                if (listener != null) listener.onStateChanged(percent);
                return true;
            // Up and cancel are consumed without any callback, so there is no end-of-drag event.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = thumbRadius();
        float h = getHeight();
        // The gradient spans the thumb-centre range, and null positions spread the stops evenly,
        // which matches the stop spacing that blend assumes.
        trackPaint.setShader(new LinearGradient(r, 0, getWidth() - r, 0, colors, null, Shader.TileMode.CLAMP));
        RectF track = new RectF(r, h * 0.3f, getWidth() - r, h * 0.7f);
        canvas.drawRoundRect(track, h * 0.2f, h * 0.2f, trackPaint);
        float cx = r + percent * (getWidth() - 2 * r);
        thumbPaint.setColor(blend(percent));
        canvas.drawCircle(cx, h / 2f, r - 2f, thumbPaint);
        canvas.drawCircle(cx, h / 2f, r - 2f, thumbBorder);
    }

    private int blend(float t) {
        // t picks the pair of stops around it, then is rescaled to 0..1 between them.
        float pos = t * (colors.length - 1);
        // For example, with 3 colours t = 0.25 gives pos 0.5, i = 0 and t = 0.5, halfway between
        // the first two stops. At t = 1, pos = 2 is clamped to i = 1 with t = 1, which returns the
        // last colour without reading past the array.
        int i = Math.min((int) pos, colors.length - 2);
        int startColor = colors[i], endColor = colors[i + 1];
        t = pos - i;
        return Color.argb(
                Math.round(Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * t),
                Math.round(Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * t),
                Math.round(Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * t),
                Math.round(Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * t));
    }
}
