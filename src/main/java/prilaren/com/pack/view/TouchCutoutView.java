/*
 * Turns touches on the cutout area into callbacks. One finger gives down/move/up events in view
 * pixels, together with the current touchMode. Two fingers give incremental scale, rotation and
 * midpoint deltas against baselines taken when the second finger lands or after a reset. With
 * three or more fingers, lastMidPoint is cleared and the event is declined. touchMode stays 2 from
 * a pinch until the next ACTION_DOWN, so move and up callbacks can tell whether the gesture
 * included a pinch.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class TouchCutoutView extends View {
    public int touchMode = 0; // 0 none, 1 touch, 2 multiple touch
    private double lastDistance = 0.0;
    /**
     * Starts as a non-null (0,0) point; it becomes null only when more than two pointers are seen.
     */
    private Point lastMidPoint = new Point();
    private double lastAngle = 0.0;

    public interface CutoutTouchListener {
        void onTouchDown(PointF ptTouch);

        void onTouchMove(PointF ptTouch, int currentMode);

        void onTouchUp(PointF ptTouch, int currentMode);
    }

    public interface CutoutTransformListener {
        void onTransform(float scaleOffset, float rotateOffset, float xOffset, float yOffset);

        void onPinchStart();
    }

    public CutoutTouchListener touchListener;
    public CutoutTransformListener transformListener;
    private int touchState;

    public TouchCutoutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchCutoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean handleMultiTouch(MotionEvent motionEvent) {
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                double distance = distanceOf(motionEvent);
                // Distance change × 1.5 / view width. Example: a 200 px pinch-in on an 800 px wide
                // view gives −0.375.
                float scale = (float) ((distance - lastDistance) * 1.5 / getWidth());
                double angle = angleOf(motionEvent);
                // Degrees since the last event; no wrap handling, so crossing ±180° gives a delta
                // near ±360.
                double angleOffset = angle - this.lastAngle;
                Point midPoint = new Point(((int) motionEvent.getX(0)) + ((int) motionEvent.getX(1)), ((int) motionEvent.getY(0)) + ((int) motionEvent.getY(1)));
                midPoint.x /= 2;
                midPoint.y /= 2;
                // A null lastMidPoint means three or more fingers were down, so the baselines
                // belong to other fingers and this move only resets them.
                if (this.lastMidPoint == null) {
                    this.lastDistance = distance;
                    this.lastAngle = angle;
                    this.lastMidPoint = midPoint;
                    break;
                }
                // Midpoint movement in whole pixels since the previous two-finger event.
                float xOffset = (float) (midPoint.x - this.lastMidPoint.x);
                float yOffset = (float) (midPoint.y - this.lastMidPoint.y);

                // Baselines move forward every move, so deltas never add up twice.
                this.lastDistance = distance;
                this.lastAngle = angle;
                this.lastMidPoint = midPoint;
                if (this.transformListener != null) {
                    this.transformListener.onTransform(scale, (float) angleOffset, xOffset, yOffset);
                    break;
                }
                break;
            // transformListener is non-null here, because onTouchEvent declines two-pointer events
            // when it is missing.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distanceOf(motionEvent);
                lastAngle = angleOf(motionEvent);
                Point point1 = new Point(((int) motionEvent.getX(0)), ((int) motionEvent.getY(0)));
                Point point2 = new Point(((int) motionEvent.getX(1)), ((int) motionEvent.getY(1)));
                Point midPoint2 = new Point(point1.x + point2.x, point1.y + point2.y);
                midPoint2.x /= 2;
                midPoint2.y /= 2;
                lastMidPoint = midPoint2;
                transformListener.onPinchStart();
                break;

            default:
                break;
        }
        invalidate();
        return true;
    }
    /**
     * Direction in degrees of the vector from pointer 1 to pointer 0, in the range −180 to 180.
     */
    private double angleOf(MotionEvent motionEvent) {
        return Math.toDegrees(Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), (double) (motionEvent.getX(0) - motionEvent.getX(1))));
    }

    /**
     * Returns 0 unless exactly two pointers are down.
     */
    double distanceOf(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() != 2) {
            return 0.0d;
        }
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return Math.sqrt((double) ((x * x) + (y * y)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining leaves the next two-finger move to retake its baselines through the null
        // midpoint.
        if (event.getPointerCount() > 2) {
            lastMidPoint = null;
            return false;
        }
        if (event.getPointerCount() == 2) {
            if (this.transformListener == null) {
                return false;
            }
            this.touchMode = 2;
            return handleMultiTouch(event);
        }
        Point currentPoint = new Point(((int) event.getX()), ((int) event.getY()));
        // Raw view pixels, unlike TouchAffineView, which reports fractions of the view size.
        PointF ptTouch = new PointF(event.getX(), event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // touchState records the last single-finger action: 1 down, 2 move, 3 up, 0
                // cancel.
                this.touchState = 1;
                this.touchMode = 1;
                CutoutTouchListener cutoutTouchListener = this.touchListener;
                if (cutoutTouchListener != null) {
                    cutoutTouchListener.onTouchDown(ptTouch);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                this.touchState = 3;
                cutoutTouchListener = this.touchListener;
                if (cutoutTouchListener != null) {
                    // currentMode is 2 if a pinch happened during this gesture, and 1 otherwise.
                    cutoutTouchListener.onTouchUp(ptTouch, this.touchMode);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                this.touchState = 2;
                cutoutTouchListener = this.touchListener;
                if (cutoutTouchListener != null) {
                    cutoutTouchListener.onTouchMove(ptTouch, this.touchMode);
                    break;
                }
                break;
            // Cancel updates only touchState; the listener gets no callback for it.
            case MotionEvent.ACTION_CANCEL:
                this.touchState = 0;
                break;
            default:
                break;
        }
        // All single-pointer events are accepted even without a listener, so the gesture stays
        // with this view.
        return true;
    }

}
