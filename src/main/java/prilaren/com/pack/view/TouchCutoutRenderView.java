/*
 * Renders the lasso a user traces for a cutout. Points are grouped into strokes held in strokes, a
 * point is kept only if it is at least 5dp from the previous one, and every stroke becomes one
 * Path in strokePaths. beginStrokeAt and appendPointF rebuild the paths and invalidate;
 * startStroke and addPoint change only the data and need rebuildPaths before drawing. Each path is
 * drawn as a wide translucent dark line under a narrow white dashed one. Widths, dashes and the
 * scissors icon are divided by scaleX so they keep the same on-screen size when the view is
 * scaled.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.util.ScreenUtil;

public class TouchCutoutRenderView extends View {
    /**
     * Always the same list object as the last entry of strokes after startStroke, so points added
     * to it extend the stored stroke directly.
     */
    private List<Point> currentStroke = new ArrayList<>();   // 共享
    private List<List<Point>> strokes = new ArrayList<>(100);
    // 直接刷的链接好的Path
    public Path outlinePath;
    /**
     * Holds one Path per stroke, in the same order as strokes.
     */
    private List<Path> strokePaths = new ArrayList<>();

    /**
     * A value of 3 draws the scissors icon at the latest point.
     */
    public int mode;
    // 画笔
    private Paint paint = new Paint();
    int strokeWidth = ScreenUtil.dp2px(2);
    int outlineWidth = ScreenUtil.dp2px(4);

    // 画虚线
    DashPathEffect dashEffect;

    // 剪刀图标
    public Bitmap scissorsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.tools_icon_scissors_def);
    Rect srcRect;
    RectF dstRect;

    public TouchCutoutRenderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchCutoutRenderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // 8dp dashes separated by 8dp gaps at scale 1; updateDashEffect rescales them.
        dashEffect = new DashPathEffect(new float[]{ScreenUtil.dp2px(8), ScreenUtil.dp2px(8)},0);
        paint.setPathEffect(dashEffect);

        srcRect = new Rect();
        dstRect = new RectF();
    }

    public void startStroke(Point pointF) {
        // A new list each time, so earlier strokes keep their points.
        currentStroke = new ArrayList<>(200);
        currentStroke.add(pointF);
        getPointFullList().add(currentStroke);
    }

    public void beginStrokeAt(PointF pointF) {
        // Float coordinates are truncated to whole pixels.
        startStroke(new Point((int) pointF.x, (int) pointF.y));
        rebuildPaths();
        invalidate();
    }

    public void addPoint(Point point) {
        // The first point of a stroke is kept without a distance check.
        if (currentStroke.isEmpty()) {
            currentStroke.add(point);
            return;
        }

        Point previousPoint = currentStroke.get(currentStroke.size() - 1);
        // 判断该点距离上轮的采样点距离
        double distBetween = Math.sqrt(Math.pow(point.x - previousPoint.x, 2.0) + Math.pow(point.y - previousPoint.y, 2.0));
        // Points closer than 5dp to the last kept point are dropped, which thins out dense touch
        // samples.
        if (distBetween < ScreenUtil.dp2px(5)) //小于一定距离暂不添加
        {
            return;
        }
        currentStroke.add(point);
    }

    public void appendPointF(PointF point) {
        addPoint(new Point((int) point.x, (int) point.y));
        rebuildPaths();
        invalidate();
    }

    /**
     * Rebuilds every path from scratch on each call, so the cost grows with the total number of
     * points.
     */
    public void rebuildPaths() {
        if (strokePaths == null)
            strokePaths = new ArrayList<>(10);
        else
            strokePaths.clear();
        if (strokes == null)
            return;
        for (int i = 0; i < strokes.size(); ++i) {
            List<Point> points = strokes.get(i);
            Path path = new Path();

            List<Point> lastPoints = null;
            if (i > 0)
                lastPoints = strokes.get(i - 1);

            // Every stroke after the first starts with a line from the previous stroke's last
            // point, so all strokes draw as one connected chain.
            if (lastPoints != null && lastPoints.size() > 0) {
                Point start1 = lastPoints.get(lastPoints.size() - 1);
                path.moveTo(start1.x, start1.y);

                // points.get(0) needs a non-empty stroke; startStroke always seeds one point.
                Point start2 = points.get(0);
                path.lineTo(start2.x, start2.y);
            } else {
                Point start = points.get(0);
                path.moveTo(start.x, start.y);
            }

            for (int j = 1; j < points.size(); ++j) {
                Point tempPoint = points.get(j);
                path.lineTo(tempPoint.x, tempPoint.y);
            }
            strokePaths.add(path);
        }
    }

    public void updateDashEffect() {
        if (paint == null)
            initPaint();
        // Example: at scaleX 2 each dash and gap becomes 4dp in view units, which is 8dp on
        // screen. Call this again after the scale changes.
        float dash = ScreenUtil.dp2px(8) / getScaleX();
        float gap = ScreenUtil.dp2px(8) / getScaleX();
        dashEffect = new DashPathEffect(new float[]{dash, gap},0);
        paint.setPathEffect(dashEffect);
    }

    public List<List<Point>> getPointFullList() {
        if (strokes == null)
            strokes = new ArrayList<>();
        return strokes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first, so the traced strokes appear on top of it.
        if (outlinePath != null) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth / getScaleX());
            canvas.drawPath(outlinePath, paint);
        }
        for (int i = 0; i < strokePaths.size(); i++) {
            // 绘制路边效果
            paint.setColor(0x40000000);
            paint.setStyle(Paint.Style.STROKE);
            // outlineWidth is 4dp and strokeWidth 2dp, so after scaling the dark border shows
            // about 1dp on each side of the white line.
            paint.setStrokeWidth(outlineWidth/getScaleX());
            canvas.drawPath(strokePaths.get(i), paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth/getScaleX());
            canvas.drawPath(strokePaths.get(i), paint);
        }

        // Requires mode 3 and a last stroke with at least one point.
        if (mode == 3 && strokes.size() > 0 && strokes.get(strokes.size()-1).size() > 0) {
            List<Point> lastList = strokes.get(strokes.size() - 1);
            Point point = lastList.get(lastList.size() - 1);
            srcRect.set(0, 0, scissorsIcon.getWidth(), scissorsIcon.getHeight());
            // Centers the icon on the last point; dividing by scaleX keeps its on-screen size
            // equal to the bitmap's pixel size.
            float left = point.x - scissorsIcon.getWidth() / 2.f / getScaleX();
            float top = point.y - scissorsIcon.getHeight() / 2.f / getScaleX();
            float right = left + scissorsIcon.getWidth() / getScaleX();
            float bottom = top + scissorsIcon.getHeight() / getScaleX();
            dstRect.set(left, top, right, bottom);
            canvas.drawBitmap(scissorsIcon, srcRect, dstRect, null);
        }

        super.onDraw(canvas);
    }
}
