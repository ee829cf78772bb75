package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The eraser's touch layer: TouchEventView's gestures with the eraser's listeners. The two-finger
 * callback gets the absolute scale, the midpoint move, the angle change and both finger points.
 */
public class TouchEraserView extends TouchEventView {

    public interface TouchEraseListener {
        void onDoubleDown();

        void onDoubleUp();

        TouchResult onDoubleTouch(float scale, float dx, float dy, float rotation, PointF p1, PointF p2);
    }

    public interface TouchDrawListener {
        void onTouchDown(PointF point);

        void onTouchMove(PointF point);

        void onTouchUp(PointF point);
    }

    /** What the listener made of a two-finger event (nothing is reported back yet). */
    public static class TouchResult {
    }

    public TouchEraseListener eraseListener;
    public TouchDrawListener drawListener;

    public TouchEraserView(Context context) {
        super(context);
    }

    public TouchEraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSingle(int action, PointF point) {
        if (drawListener == null) return;
        if (action == 0) drawListener.onTouchDown(point);
        else if (action == 1) drawListener.onTouchMove(point);
        else drawListener.onTouchUp(point);
    }

    @Override
    protected void onDoubleStart() {
        if (eraseListener != null) eraseListener.onDoubleDown();
    }

    @Override
    protected void onDoubleMove(float ratio, float dx, float dy, float dAngle, PointF p1, PointF p2) {
        if (eraseListener != null) eraseListener.onDoubleTouch(currentScale, dx, dy, dAngle, p1, p2);
    }

    @Override
    protected void onDoubleEnd() {
        if (eraseListener != null) eraseListener.onDoubleUp();
    }
}
