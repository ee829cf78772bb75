/*
 * Owners pass every MotionEvent to onTouchEvent, which looks only at pointers 0 and 1. The first
 * two-finger event records a baseline span. Scaling begins once the span is at least minSpan and
 * has moved more than spanSlop from that baseline; after that, each event calls onScale. An up or
 * cancel, a lift that leaves one finger, or fewer than two pointers ends the gesture and clears
 * the baseline.
 */
package prilaren.com.pack.view.ImageView;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A two-finger scale detector like android's ScaleGestureDetector, with a settable span slop (the
 * span change needed before scaling starts) and minimum span (closer fingers don't scale).
 * getScaleFactor() is the span ratio since the previous event.
 */
public class ScaleDetector {

    public interface ScaleListener {
        boolean onScale(ScaleDetector detector);

        boolean onScaleBegin(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }

    private final ScaleListener listener;
    private int spanSlop;
    private int minSpan;
    private boolean inProgress;
    private float initialSpan, prevSpan, currSpan, focusX, focusY;

    /**
     * spanSlop and minSpan are 0 until their setters are called, so by default any change in span
     * starts a scale.
     */
    public ScaleDetector(Context context, ScaleListener listener) {
        this.listener = listener;
    }

    public void setSpanSlop(int spanSlop) {
        this.spanSlop = spanSlop;
    }

    public void setMinSpan(int minSpan) {
        this.minSpan = minSpan;
    }

    /**
     * The ratio is measured against the last accepted span; for example, prev 200 and curr 220
     * give 1.1. If onScale returns false, prevSpan is kept, so later factors build from the same
     * base.
     */
    public float getScaleFactor() {
        return prevSpan > 0 ? currSpan / prevSpan : 1f;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean ending = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() <= 2);
        if (ending || event.getPointerCount() < 2) {
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
            }
            initialSpan = 0;
            return true;
        }
        focusX = (event.getX(0) + event.getX(1)) / 2f;
        focusY = (event.getY(0) + event.getY(1)) / 2f;
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        // A new finger or a fresh gesture resets all three spans to the current span, so the next
        // factor is measured from here and not across the jump.
        if (action == MotionEvent.ACTION_POINTER_DOWN || initialSpan == 0) {
            initialSpan = prevSpan = currSpan = span;
            return true;
        }
        if (!inProgress) {
            if (span >= minSpan && Math.abs(span - initialSpan) > spanSlop) {
                prevSpan = currSpan = span;
                // If onScaleBegin returns false, inProgress stays false and the slop check runs
                // again on the next event.
                inProgress = listener.onScaleBegin(this);
            }
            return true;
        }
        currSpan = span;
        if (listener.onScale(this)) {
            prevSpan = currSpan;
        }
        return true;
    }
}
