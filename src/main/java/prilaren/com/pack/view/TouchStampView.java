/*
 * Turns touch events into single-finger drags and two-finger transforms for a stamp, and each
 * pinch callback carries the change since the previous event rather than since the pinch began.
 * onTouchEvent routes each event by pointer count: more than two pointers clear the midpoint and
 * are refused, two go to handleMultiTouch, and one goes to the down, move and up callbacks. The
 * pinch baselines are reset after each reported move, and touchMode stays 2 from a pinch until the
 * next first-finger down.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TouchStampView extends View {
    /**
     * onTransform receives the scale change as a fraction of the view width, the rotation in
     * degrees and the midpoint shift in pixels, each measured since the previous two-finger move.
     */
    public interface StampTwoTouchCallback {
        void onPinchStart();
        void onTransform(float dScale, float dRotate, float dx, float dy);
    }

    public interface StampTouchListener {
        void onTouchDown(PointF point);
        void onTouchUp(PointF point);
        void onTouchMove(PointF point);
        /**
         * Receives the new point, the previously reported point and the difference between them.
         */
        void onStampMove(PointF current, PointF lastPoint, float dx, float dy);
    }

    public StampTouchListener listener;
    public StampTwoTouchCallback twoTouchListener;

    PointF lastPoint = new PointF(0, 0);

    public int touchMode = 0; // 0 none 1 single 2 pinch

    /**
     * Baseline for the midpoint shift; it is null after a third finger touched, so the next
     * two-finger move only rebuilds the baselines.
     */
    private Point midPoint;
    private double startDistance = 0;
    private double startAngle = 0;

    public TouchStampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean handleMultiTouch(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // Seeds the baselines for the first move; pointer coordinates are truncated to ints
            // before averaging.
            case MotionEvent.ACTION_POINTER_DOWN: {
                startDistance = distanceBetween(event);
                startAngle = angleBetween(event);
                Point point1 = new Point(
                        (int)event.getX(0),
                        (int)event.getY(0)
                );
                Point point2 = new Point(
                        (int)event.getX(1),
                        (int)event.getY(1)
                );
                midPoint = new Point(
                        (point1.x + point2.x) / 2,
                        (point1.y + point2.y) / 2
                );
                twoTouchListener.onPinchStart();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                double distance = distanceBetween(event);
                float stampScaleSpeed = 1.5f;
                // The scale change is the change in distance times 1.5, divided by the view width:
                // in a 1000 px wide view, fingers moving 20 px further apart give 20 × 1.5 / 1000
                // = 0.03.
                double percent = (distance - startDistance) * stampScaleSpeed / getWidth();
                float scale = (float) percent;
                double angle = angleBetween(event);
                double dAngle = angle - startAngle;
                Point point1 = new Point(
                        (int)event.getX(0),
                        (int)event.getY(0)
                );
                Point point2 = new Point(
                        (int)event.getX(1),
                        (int)event.getY(1)
                );
                Point newMidPoint = new Point(
                        (point1.x + point2.x) / 2,
                        (point1.y + point2.y) / 2
                );
                // A null midPoint means three or more fingers were down, so the baselines belong
                // to other fingers and this move only resets them.
                if (midPoint == null) {
                    startDistance = distance;
                    startAngle = angle;
                    midPoint = newMidPoint;
                    break;
                }

                float dx = newMidPoint.x - midPoint.x;
                float dy = newMidPoint.y - midPoint.y;
                // All three baselines advance before the callback, so each onTransform carries
                // only this move's change and the receiver must add the changes up.
                startDistance = distance;
                startAngle = angle;
                midPoint = newMidPoint;
                twoTouchListener.onTransform(scale, (float) dAngle, dx, dy);

                break;
            }

            // Finger lifts are not handled here; the next ACTION_POINTER_DOWN replaces the
            // baselines.
            default:
                break;
        }

        invalidate();

        return true;
    }

    private double angleBetween(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        return Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    double distanceBetween(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount == 2) {
            // use pythagoras to find actual distance
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return Math.sqrt(x * x + y * y);
        } else
            return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Events with three or more fingers are refused and the midpoint is cleared.
        if (pointerCount > 2) {
            midPoint = null;
            return false;
        }
        if (event.getPointerCount() == 2) {
            if (twoTouchListener == null)
                return false;
            touchMode = 2;
            return handleMultiTouch(event);
        }

        if (listener == null)
            return false;

        PointF curPoint = new PointF(event.getX(), event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = 1;
                lastPoint = new PointF(event.getX(), event.getY());
                listener.onTouchDown(curPoint);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves after a pinch are dropped until the next ACTION_DOWN, as are moves within
                // 1 px of lastPoint on both axes. lastPoint advances only when a move is reported,
                // so the dx and dy passed to onStampMove span all skipped events.
                if (touchMode == 2)
                    break;
                else if(Math.abs(event.getX() - lastPoint.x) <= 1 && Math.abs(event.getY() - lastPoint.y)<= 1) {
                    break;
                }
                listener.onTouchMove(curPoint);
                listener.onStampMove(new PointF(event.getX(), event.getY()), lastPoint, event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                lastPoint = new PointF(event.getX(), event.getY());

                break;
            }
            case MotionEvent.ACTION_UP: {
                // The lift is reported whatever touchMode is, including at the end of a pinch.
                listener.onTouchUp(curPoint);
                Log.e("TouchStampView", "onTouchEvent: Up");
                break;
            }
        }
        return true;
    }
}
