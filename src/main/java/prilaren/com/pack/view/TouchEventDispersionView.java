package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The dispersion screen's touch layer: TouchEventView's gestures with its own listeners. One
 * finger moves the effect's point (pointListener); two fingers report the scale change since the
 * last event as a delta (ratio - 1), the midpoint move and the angle change (scaleListener).
 */
public class TouchEventDispersionView extends TouchEventView {

    public interface PointListener {
        void onPointDown(PointF point);

        void onPointMove(PointF point);

        void onPointUp(PointF point);
    }

    public interface ScaleListener {
        void onTouchDown();

        void onTouchUp();

        void onScale(float delta);

        int onScrollAxis(float dx, float dy);

        boolean onFlingTo(float angle);
    }

    public PointListener pointListener;
    public ScaleListener scaleListener;

    public TouchEventDispersionView(Context context) {
        super(context);
    }

    public TouchEventDispersionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSingle(int action, PointF point) {
        if (pointListener == null) return;
        if (action == 0) pointListener.onPointDown(point);
        else if (action == 1) pointListener.onPointMove(point);
        else pointListener.onPointUp(point);
    }

    @Override
    protected void onDoubleStart() {
        if (scaleListener != null) scaleListener.onTouchDown();
    }

    @Override
    protected void onDoubleMove(float ratio, float dx, float dy, float dAngle, PointF p1, PointF p2) {
        if (scaleListener == null) return;
        scaleListener.onScale(ratio - 1f);
        scaleListener.onScrollAxis(dx, dy);
        scaleListener.onFlingTo(dAngle);
    }

    @Override
    protected void onDoubleEnd() {
        if (scaleListener != null) scaleListener.onTouchUp();
    }
}
