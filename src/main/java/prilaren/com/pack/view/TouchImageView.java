/*
 * Turns raw touch events into down, move, scale and up callbacks on touchListener. The field last
 * holds the centroid of the fingers that are down, and lastSpan holds the distance between the
 * first two. Each ACTION_MOVE reports how far the centroid moved and, with two or more fingers,
 * the span ratio, then stores the new values. A finger joining or leaving resets both references,
 * so the change in finger count produces no jump. Without a listener every event is still
 * consumed, but nothing is tracked.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch layer for moving and zooming an image: one finger reports moves, two fingers report the
 * midpoint move and the span change as a scale step about the midpoint.
 */
public class TouchImageView extends View {

    public interface TouchListener {
        void onTouchDown();

        /** Move since the last event. */
        void onMove(float dx, float dy);

        /** Scale step since the last event, about focus. */
        void onScale(float scale, PointF focus);

        void onTouchUp();
    }

    public TouchListener touchListener;
    private final PointF last = new PointF();
    private float lastSpan;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the rest of the gesture coming to this view. The references are not
        // updated while no listener is set.
        if (touchListener == null) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                touchListener.onTouchDown();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // restart the reference with the fingers that stay down
                resetReference(event, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
                break;
            case MotionEvent.ACTION_MOVE:
                PointF focus = focus(event, -1);
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    // A lastSpan of 0 means no baseline yet, as after a pointer-up reset, so the
                    // first move only records the span. Otherwise, a span going from 200 to 300
                    // reports onScale(1.5, focus).
                    if (lastSpan > 0) touchListener.onScale(span / lastSpan, focus);
                    lastSpan = span;
                }
                // The move is reported for any finger count, as the change of the centroid.
                touchListener.onMove(focus.x - last.x, focus.y - last.y);
                last.set(focus);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchListener.onTouchUp();
                break;
        }
        return true;
    }

    private void resetReference(MotionEvent e, int skip) {
        last.set(focus(e, skip));
        lastSpan = 0;
        int remaining = e.getPointerCount() - (skip >= 0 ? 1 : 0);
        // The span is measured only when no pointer is skipped, because span() reads indices 0 and
        // 1, and one of them may be the finger that is leaving.
        if (remaining >= 2 && skip < 0) lastSpan = span(e);
    }

    /**
     * Averages every pointer except index skip. For example, (0,0), (100,50) and (200,100) with
     * skip 1 give (100,50).
     */
    private static PointF focus(MotionEvent e, int skip) {
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) continue;
            x += e.getX(i);
            y += e.getY(i);
            n++;
        }
        return new PointF(x / n, y / n);
    }

    private static float span(MotionEvent e) {
        // Only pointers 0 and 1 count, even when more fingers are down.
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }
}
