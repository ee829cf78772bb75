/*
 * Draws a picker loupe at the last touch position and reports single-finger touches to a listener,
 * both as raw pixel points and as coordinates normalized to the view's size. onTouchEvent stores
 * touchPoint, calls the listener for down, move and up, then invalidates. onDraw then paints a
 * white ring, an inner ring in the current color and a small dot at that point. setColor changes
 * only the ring and dot color and redraws, and nothing is drawn until a handled touch sets
 * touchPoint.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import prilaren.com.pack.util.ScreenUtil;

public class ColorPickerView2 extends View {
    /**
     * Color of the inner ring and the center dot; it starts black and is replaced through
     * setColor.
     */
    public int color = Color.BLACK;
    /**
     * Null until the first handled touch; after that it keeps the last touch position, even after
     * release, so the loupe stays visible.
     */
    public Point touchPoint;
    public PickerTouchListener listener;

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public interface PickerTouchListener {
        void onPickPress(Point touchPoint, PointF normP);

        void onPickMove(Point touchPoint, PointF normP);

        void onPickRelease(Point touchPoint, PointF normP);
    }

    public ColorPickerView2(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touchPoint == null) {
            super.onDraw(canvas);
            return;
        }
        float strokeWidth = ScreenUtil.dp2px(3);
        float colorW = ScreenUtil.dp2px(8);

        float radius = ScreenUtil.dp2px(50);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(touchPoint.x, touchPoint.y, radius, paint);
        paint.setColor(color);
        paint.setStrokeWidth(colorW);
        // The radius puts the colored stroke just inside the white one. If dp2px gave 3, 8 and 50,
        // this is 50 - 1.5 - 4 = 44.5, so its outer edge at 48.5 meets the white stroke's inner
        // edge.
        canvas.drawCircle(touchPoint.x, touchPoint.y, radius - strokeWidth / 2.0f - colorW / 2.0f, paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(touchPoint.x, touchPoint.y, ScreenUtil.dp2px(2), paint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch is refused, and with no listener the view also returns false, so it does not
        // consume the gesture and draws nothing new.
        if (event.getPointerCount() >= 2) {
            return false;
        }
        if (listener == null) {
            return false;
        } else {
            // Position as a fraction of the view's size, clamped to [0,1] below; e.g. x = 150 in a
            // 100 px wide view gives 1.5, which is clamped to 1. touchPoint keeps the unclamped
            // pixel values.
            PointF normP = new PointF(event.getX() / getWidth(), event.getY() / getHeight());
            if (normP.x < 0) {
                normP.x = 0;
            }
            if (normP.y < 0) {
                normP.y = 0;
            }
            if (normP.x > 1) {
                normP.x = 1;
            }
            if (normP.y > 1) {
                normP.y = 1;
            }
            touchPoint = new Point((int) event.getX(), (int) event.getY());
            // Other actions, such as cancel, still move touchPoint and redraw but call no listener
            // method.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    listener.onPickPress(touchPoint, normP);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onPickMove(touchPoint, normP);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.onPickRelease(touchPoint, normP);
                    break;
            }
            invalidate();
            return true;
        }
    }
}
