/*
 * Covers the view with a solid mask color and leaves a circle or triangle uncovered, so content
 * beneath shows only through that shape. The setters store state and request a redraw; onDraw
 * rebuilds the path from the current size, clips it out with DIFFERENCE and fills what remains.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class ShapeMaskView extends View {
    /**
     * Created on first draw and reset each pass, so one Path object serves every frame.
     */
    private Path path;
    private Paint paint;
    private int shapeType;

    private int maskColor = Color.parseColor("#2a2a2a");

    public ShapeMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
    }

    public int getMaskColor() {
        return maskColor;
    }

    public int getShapeType() {
        return shapeType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Type 0 draws nothing; a type other than 0, 1 or 2 leaves the path empty after reset, so
        // nothing is clipped away and the whole view is masked.
        if (shapeType == 0)
            return;

        int viewW = getWidth();
        int viewH = getHeight();
        int shortSide = viewW < viewH ? viewW : viewH;

        if (path == null)
            path = new Path();
        path.reset();
        switch (shapeType) {
            case 1://圆形
                // Radius is half the shorter side, so the circle fits: a 300x200 view gets radius
                // 100 centered at (150, 100).
                path.addCircle(viewW / 2f, viewH / 2f, shortSide / 2f, Path.Direction.CCW);
                break;

            case 2://三角形
                path.moveTo(viewW / 2f, 0f);
                path.lineTo(0f, viewH);
                path.lineTo(viewW, viewH);
                path.close();
                break;
        }

        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(0f, 0f, viewW, viewH, paint);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        if (paint != null) {
            paint.setColor(maskColor);
            invalidate();
        }
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }
}
