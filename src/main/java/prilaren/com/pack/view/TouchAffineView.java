/*
 * Turns raw touches into gesture callbacks. One finger gives down/move/up events with positions as
 * fractions of the view size, plus drag deltas in pixels. Two fingers give incremental scale,
 * rotation and midpoint deltas measured against baselines stored at the previous event. Three or
 * more fingers clear the midpoint baseline and decline the event. touchMode remembers that a
 * gesture went two-finger, so single-finger moves left over after a finger lifts are ignored until
 * the next down.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchAffineView extends View {
    /**
     * Null means the distance, angle and midpoint baselines are stale and must be retaken on the
     * next two-finger move.
     */
    private Point lastMidPoint;
    /**
     * In pixels; it is the reference for drag deltas.
     */
    PointF lastPoint = new PointF(0, 0);
    // 当前触摸状态
    public int touchMode = 0; // 0-none, 1-touch, 2-multiTouch
    private double lastDistance = 0.0;
    /**
     * In degrees, from angleOf.
     */
    private double lastAngle = 0.0;
    // 监听器

    public interface AffineTouchListener {
        /**
         * Coordinates are fractions of the view's width and height.
         */
        void onTouchDown(PointF ptTouch);

        // 拖动移动
        void onDrag(float xOffset, float yOffset);

        void onTouchUp(PointF ptTouch);

        void onTouchMove(PointF ptTouch);
    }
    public interface AffineTransformListener {
        void onTransform(float scaleOffset, float rotateOffset, float xOffset, float yOffset);
        void onPinchStart();
    }
    public AffineTouchListener touchListener;             // 普通点触事件监听器
    public AffineTransformListener transformListener;     // 双指变换事件监听器


    public TouchAffineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    private boolean handleMultiTouch(MotionEvent event) {
        // Masking drops the pointer index, so POINTER_DOWN and POINTER_UP are matched for any
        // finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                double distanceNew = distanceOf(event);
                if (this.lastMidPoint == null)
                    this.lastDistance = distanceNew;
                double distance = distanceNew - lastDistance;
                // Distance change × 1.5 / view width. Example: fingers spreading 100 px on a 1000
                // px wide view give 0.15.
                float scale = (float) (distance * 1.5 / getWidth());
                double angle = angleOf(event);
                if (this.lastMidPoint == null)
                    this.lastAngle = angle;
                // Crossing the ±180° wrap of atan2 between two moves gives a delta near ±360.
                double rotate = angle - lastAngle;
                // 获取中点坐标
                Point midPoint = new Point((int) event.getX(0) + (int) event.getX(1), (int) event.getY(0) + (int) event.getY(1));
                // Integer average of the two truncated coordinates.
                midPoint.x /= 2;
                midPoint.y /= 2;
                // A null lastMidPoint means the baselines are stale, so this move only resets
                // them.
                if (this.lastMidPoint == null)
                    this.lastMidPoint = midPoint;
                // After a reset both offsets are 0, so the listener receives all-zero deltas on
                // that move.
                float xOffset = midPoint.x - this.lastMidPoint.x;
                float yOffset = midPoint.y - this.lastMidPoint.y;

                // Baselines move forward on every move, so each callback carries only the change
                // since the last event.
                this.lastDistance = distanceNew;
                this.lastAngle = angle;
                this.lastMidPoint = midPoint;

                if (transformListener != null)
                    transformListener.onTransform(scale, (float) rotate, xOffset, yOffset);
                break;
            // A lifted finger leaves the baselines alone; the single-finger path then ignores
            // moves because touchMode is still 2.
            case MotionEvent.ACTION_POINTER_UP:
                break;
            // transformListener cannot be null here, because onTouchEvent returns early for two
            // pointers without one.
            case MotionEvent.ACTION_POINTER_DOWN:
                this.lastDistance = distanceOf(event);
                this.lastAngle = angleOf(event);
                Point point1 = new Point((int) event.getX(0), (int) event.getY(0));
                Point point2 = new Point((int) event.getX(1), (int) event.getY(1));
                // 获取中点坐标
                Point pointMid = new Point(point1.x + point2.x, point1.y + point2.y);
                pointMid.x /= 2;
                pointMid.y /= 2;
                this.lastMidPoint = pointMid;
                transformListener.onPinchStart();
                break;
        }
        invalidate();
        return true;
    }

    private double angleOf(MotionEvent event) {
        //atan2(y,x) 范围 [-180, +180]
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        double radian = Math.atan2(dy, dx);
        return Math.toDegrees(radian);
    }

    /**
     * Returns 0 unless exactly two pointers are down.
     */
    double distanceOf(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return Math.sqrt(dx * dx + dy * dy);
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing the midpoint makes the next two-finger move retake its baselines instead of
        // jumping to fingers that have changed.
        if (event.getPointerCount() > 2) {
            lastMidPoint = null;
            return false;
        } else if (event.getPointerCount() == 2) {
            if (transformListener == null)
                return false;
            else {
                touchMode = 2;
                return handleMultiTouch(event);
            }
        }
        // With no touchListener, the view still accepts the gesture only when a transform listener
        // exists, so it keeps receiving events until a second finger arrives.
        if (touchListener == null)
            return transformListener != null;
        // Example: x 540 on a 1080 px wide view gives 0.5.
        PointF ptTouch = new PointF((event.getX() / getWidth()), (event.getY() / getHeight()));
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each new down clears the multi-touch flag left by a previous pinch.
                touchMode = 1;
                lastPoint = new PointF(event.getX(), event.getY());
                touchListener.onTouchDown(ptTouch);
                break;
            case MotionEvent.ACTION_MOVE:
                // 说明刚才是多指，此刻离开了一根手指
                if (touchMode == 2)
                    break;
                // 0-none, 1-touch, 2-multiTouch
                if (Math.abs(event.getX() - lastPoint.x) <= 1 && Math.abs(event.getY() - lastPoint.y) <= 1)
                    break;
                // Moves of at most 1 px on both axes are skipped without updating lastPoint, so
                // small moves add up until one passes the threshold.
                touchListener.onTouchMove(ptTouch);
                touchListener.onDrag(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                lastPoint = new PointF(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // touchMode is not reset here; the next ACTION_DOWN does that.
                touchListener.onTouchUp(ptTouch);
                break;
        }
        return true;
    }
}
