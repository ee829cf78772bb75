/*
 * Holds the four corners as mutable PointF objects that setPoints replaces and dragging changes in
 * place, so listeners receive the live corner object. On touch-down, nearest picks a handle, and
 * the touch is refused when none is in reach. Moves shift the picked point by the finger's delta,
 * so a handle grabbed off-centre keeps that offset. onDraw joins the corners around the perimeter
 * and then draws the handles.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import prilaren.com.pack.util.ScreenUtil;

/**
 * Four draggable corner handles (top-left, top-right, bottom-left, bottom-right) joined by lines.
 * A touch picks the nearest handle within reach and drags it; listener hears press, change and
 * release of that handle.
 */
public class MeshPointView extends View {

    public interface PointListener {
        void onPointPressed(PointF point);

        void onPointChanged(PointF point);

        void onPointReleased(PointF point);
    }

    /**
     * Static, so it is shared by every instance; nearest accepts touches up to three times this
     * distance.
     */
    public static float handleRadius = ScreenUtil.dp2px(10);

    /**
     * Public, and setPoints replaces these objects, so a reference taken before setPoints no
     * longer follows the drawn corners.
     */
    public PointF topLeft = new PointF(), topRight = new PointF(), bottomLeft = new PointF(), bottomRight = new PointF();
    public PointListener listener;

    /**
     * One of the four corner objects while a drag is active, otherwise null.
     */
    private PointF dragging;
    private float lastX, lastY;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MeshPointView(Context context) {
        this(context, null);
    }

    public MeshPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2f);
        handlePaint.setColor(Color.WHITE);
    }

    /** points: x,y of top-left, top-right, bottom-left, bottom-right. */
    public void setPoints(float[] points) {
        // points needs at least 8 entries; new PointF objects are built, so drags never write back
        // into the caller's array.
        topLeft = new PointF(points[0], points[1]);
        topRight = new PointF(points[2], points[3]);
        bottomLeft = new PointF(points[4], points[5]);
        bottomRight = new PointF(points[6], points[7]);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = nearest(x, y);
                // Returning false on down means this view receives none of the rest of the
                // gesture.
                if (dragging == null) return false;
                lastX = x;
                lastY = y;
                if (listener != null) listener.onPointPressed(dragging);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    // Moves by the delta since the last event; for example, a handle at (100,100)
                    // grabbed at (110,105) and dragged to (130,105) ends at (120,100).
                    dragging.offset(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                    if (listener != null) listener.onPointChanged(dragging);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null && listener != null) listener.onPointReleased(dragging);
                dragging = null;
                return true;
        }
        return true;
    }

    private PointF nearest(float x, float y) {
        PointF best = null;
        // Starting at the reach limit means only handles strictly closer than 3 × handleRadius
        // qualify; on a tie the strict < keeps the earlier corner in the list.
        float bestDist = handleRadius * 3;
        for (PointF p : new PointF[]{topLeft, topRight, bottomLeft, bottomRight}) {
            float d = (float) Math.hypot(p.x - x, p.y - y);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, linePaint);
        canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y, linePaint);
        canvas.drawLine(bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y, linePaint);
        canvas.drawLine(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y, linePaint);
        // Handles are drawn after the lines so that they sit on top of them.
        for (PointF p : new PointF[]{topLeft, topRight, bottomLeft, bottomRight}) {
            canvas.drawCircle(p.x, p.y, handleRadius, handlePaint);
        }
    }
}
