/*
 * Turns raw touch events into either single-finger callbacks or a two-finger pinch that reports
 * scale, rotation and midpoint drift. onTouchEvent routes each event by pointer count: more than
 * two pointers clear the pinch midpoint and are refused, exactly two go to handleMultiTouch, and
 * one goes to the down, move and up callbacks. touchMode, the scales and the pinch baselines are
 * shared by both paths, so a pinch leaves touchMode at 2 until the next first-finger down. The
 * scale settled at the end of one pinch is the starting factor of the next.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TouchPointView extends View {
    /**
     * Receives pinch results; the boolean from onRotate decides whether the angle baseline is
     * held, and the value from snapAxis (1 or 2) decides which midpoint coordinate stays fixed.
     */
    public interface TwoTouchCallback {
        void onPinchStart();
        void onPinchEnd();
        void onScale(float newScale);
        boolean onRotate(float dRotate);
        int snapAxis(float dx, float dy);
    }

    public interface PointTouchListener {
        void onTouchDown(PointF point);
        void onTouchUp(PointF point);
        void onTouchMove(PointF point);
    }

    /**
     * When null, single-finger events are refused by onTouchEvent; twoTouchListener plays the same
     * role for two-finger events.
     */
    public PointTouchListener listener;
    public TwoTouchCallback twoTouchListener;

    PointF lastPoint = new PointF(0, 0);

    /**
     * Set to 1 on ACTION_DOWN and to 2 by any two-pointer event, and never reset on lift, so
     * ACTION_UP uses it to choose onPinchEnd or onTouchUp.
     */
    public int touchMode = 0; // 0 none 1 single 2 pinch

    /**
     * Committed only when a pinch ends or its baseline is rebuilt; every pinch scale is computed
     * as a multiple of it.
     */
    public float zoomScale = 1; // pinch作用的图片的scale
    private float lastScale = 1; // 当前pinch计算出的scale
    /**
     * Lower bound applied only when a pinch ends, so onScale can still receive smaller values
     * while the fingers move.
     */
    public float minScale = 0.5f;

    /**
     * Baseline for the dx and dy passed to snapAxis; null means a third finger touched, and the
     * next two-finger move then only rebuilds the baselines.
     */
    private Point midPoint;
    private double startDistance = 0;
    private double startAngle = 0;

    public TouchPointView(Context context) {
        super(context);
    }

    public TouchPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean handleMultiTouch(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // Pointer coordinates are truncated to ints before averaging, so the midpoint moves in
            // whole pixels. lastScale is seeded with the committed scale so that a pinch ending
            // without any move commits the same value.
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
                lastScale = zoomScale;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                double distance = distanceBetween(event);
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
                // to other fingers. This move keeps the scale reached so far and only resets them.
                if (midPoint == null) {
                    zoomScale = lastScale;
                    startDistance = distance;
                    startAngle = angle;
                    midPoint = newMidPoint;
                    break;
                }
                    // startDistance stays fixed for the whole pinch, so the scale is relative to
                    // the pinch start rather than the previous move: fingers 200 px apart at the
                    // start and 300 px apart now, with zoomScale 1.2, give 1.5 × 1.2 = 1.8.
                    float scale = (float) (distance / startDistance) * zoomScale;
                float dx = newMidPoint.x - midPoint.x;
                float dy = newMidPoint.y - midPoint.y;
                lastScale = scale;
                twoTouchListener.onScale(scale);
                // dAngle is measured from startAngle, which moves to the current angle below only
                // when onRotate returns false; while it returns true the baseline holds and later
                // dAngle values grow from it.
                boolean needSnap = twoTouchListener.onRotate((float) dAngle);
                int snapAxis = twoTouchListener.snapAxis(dx, dy);
                Log.e("TouchPointView", "handleTwoTouch: " + midPoint.toString() + newMidPoint.toString() + " / " + dx + ", " + dy);
                // Axis 1 keeps the old x, so the next dx is still measured from it while dy
                // restarts each move; axis 2 does the same for y; any other value advances both
                // coordinates.
                if (snapAxis == 1) {
                    midPoint = new Point(midPoint.x, newMidPoint.y);
                } else if (snapAxis == 2) {
                    midPoint = new Point(newMidPoint.x, midPoint.y);
                } else {
                    midPoint = newMidPoint;
                }
                if (!needSnap) {
                    startAngle = angle;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Commits the pinch scale and raises it to minScale when it falls below: a
                // lastScale of 0.3 with minScale 0.5 stores 0.5.
                zoomScale = lastScale;
                if (lastScale < minScale) {
                    zoomScale = minScale;
                }
                break;
            }

            default:
                break;
        }

        invalidate();

        return true;
    }

    /**
     * Returns the direction of the line from pointer 1 to pointer 0 in degrees, between -180 and
     * 180.
     */
    private double angleBetween(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        return Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Returns 0 unless exactly two pointers are present; onTouchEvent takes the pinch path only in
     * that case.
     */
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
        // Events with three or more fingers are refused and the midpoint is cleared, so when the
        // count drops back to two the next move resets the baselines instead of jumping.
        if (pointerCount > 2) {
            midPoint = null;
            return false;
        }
        // Every two-pointer event goes to the pinch path, including the second finger's down and
        // the lift of either finger, because both of those events still carry two pointers.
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
                // After a pinch, touchMode stays 2, so single-finger moves are dropped until the
                // finger lifts. Moves within 1 px of the last reported point on both axes are also
                // dropped and lastPoint stays put, so slow drift is sent once it passes 1 px: from
                // (10,10), (10.6,10.6) is skipped and (11.2,10.4) is sent.
                if (touchMode == 2)
                    break;
                else if(Math.abs(event.getX() - lastPoint.x) <= 1 && Math.abs(event.getY() - lastPoint.y)<= 1) {
                      break;
                }
                listener.onTouchMove(curPoint);
                lastPoint = new PointF(event.getX(), event.getY());

                break;
            }
            case MotionEvent.ACTION_UP: {
                // touchMode tells the end of a pinch apart from the end of a single-finger touch.
                if (touchMode == 2) {
                    twoTouchListener.onPinchEnd();
                } else {
                    listener.onTouchUp(curPoint);
                }
                break;
            }
        }
        return true;
    }
}
