package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.util.ScreenUtil;

/**
 * Shared core of the drawing views (DoodleView2, MosaicView): a transparent layer holding a
 * starting bitmap and the strokes drawn on it. Each stroke is a path with its own paint (pen or
 * eraser); undo/redo move whole strokes, and the layer is rebuilt from the start bitmap. Pen and
 * eraser widths come from 0..100 progress values, in screen pixels (divided by the view's scale so
 * they keep their on-screen size while zoomed). The callback runs after every change.
 */
public abstract class StrokeCanvasView extends View {

    static final int MIN_SIZE = ScreenUtil.dp2px(2);
    static final int MAX_SIZE = ScreenUtil.dp2px(60);

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private Stroke current;
    private float lastX, lastY;
    protected Bitmap startBitmap;
    private Bitmap layerBitmap;
    private Canvas layerCanvas;
    private Runnable callback;
    protected boolean erasing;
    private int penSizeProgress = 20;
    private int eraserSizeProgress = 20;

    StrokeCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public int getPenSizeProgress() {
        return penSizeProgress;
    }

    public void setPenSizeProgress(int progress) {
        penSizeProgress = progress;
    }

    public int getEraserSizeProgress() {
        return eraserSizeProgress;
    }

    public void setEraserSizeProgress(int progress) {
        eraserSizeProgress = progress;
    }

    public int getPenSize() {
        return MIN_SIZE + (MAX_SIZE - MIN_SIZE) * penSizeProgress / 100;
    }

    public int getEraserSize() {
        return MIN_SIZE + (MAX_SIZE - MIN_SIZE) * eraserSizeProgress / 100;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !redoStrokes.isEmpty();
    }

    public void undo() {
        if (strokes.isEmpty()) return;
        redoStrokes.add(strokes.remove(strokes.size() - 1));
        rebuild();
    }

    public void redo() {
        if (redoStrokes.isEmpty()) return;
        strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
        rebuild();
    }

    public void release() {
        strokes.clear();
        redoStrokes.clear();
        current = null;
        if (layerBitmap != null && !layerBitmap.isRecycled()) layerBitmap.recycle();
        layerBitmap = null;
        layerCanvas = null;
    }

    /** Paint of a new pen stroke (colour, shader...), given its width in layer pixels. */
    protected abstract Paint createPenPaint(float width);

    /** Makes the layer w x h and draws startBitmap (if any) into it. */
    protected void resetLayer(int w, int h) {
        if (w <= 0 || h <= 0) return;
        if (layerBitmap != null && !layerBitmap.isRecycled()) layerBitmap.recycle();
        layerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);
        rebuild();
    }

    private void rebuild() {
        if (layerCanvas == null) return;
        layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (startBitmap != null && !startBitmap.isRecycled()) {
            layerCanvas.drawBitmap(startBitmap, 0, 0, null);
        }
        for (Stroke s : strokes) {
            layerCanvas.drawPath(s.path, s.paint);
        }
        invalidate();
        notifyChanged();
    }

    private void notifyChanged() {
        if (callback != null) callback.run();
    }

    /** Drops the stroke in progress (e.g. when a second finger starts a zoom). */
    protected void cancelStroke() {
        if (current != null) {
            current = null;
            rebuild();
        }
    }

    /** action: 0 down, 1 move, 2 up; x, y in this view's own coordinates. */
    protected void handleTouch(int action, float x, float y) {
        if (layerCanvas == null) resetLayer(getWidth(), getHeight());
        if (layerCanvas == null) return;
        if (action == 0) {
            float scale = getScaleX() > 0 ? getScaleX() : 1f;
            Paint paint;
            if (erasing) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStrokeWidth(getEraserSize() / scale);
            } else {
                paint = createPenPaint(getPenSize() / scale);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            current = new Stroke(paint);
            current.path.moveTo(x, y);
            current.path.lineTo(x + 0.1f, y);
            lastX = x;
            lastY = y;
        } else if (current != null) {
            current.path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
            lastX = x;
            lastY = y;
            if (action == 2) {
                current.path.lineTo(x, y);
                strokes.add(current);
                redoStrokes.clear();
                current = null;
                rebuild();
                return;
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (layerBitmap == null || layerBitmap.getWidth() != w || layerBitmap.getHeight() != h) {
            onLayerSize(w, h);
        }
    }

    /** Called when the view gets its size; by default sizes the layer to it. */
    protected void onLayerSize(int w, int h) {
        resetLayer(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layerBitmap == null || layerBitmap.isRecycled()) return;
        canvas.save();
        canvas.scale(getWidth() / (float) layerBitmap.getWidth(), getHeight() / (float) layerBitmap.getHeight());
        if (current != null) {
            int save = canvas.saveLayer(0, 0, layerBitmap.getWidth(), layerBitmap.getHeight(), null);
            canvas.drawBitmap(layerBitmap, 0, 0, null);
            canvas.drawPath(current.path, current.paint);
            canvas.restoreToCount(save);
        } else {
            canvas.drawBitmap(layerBitmap, 0, 0, null);
        }
        canvas.restore();
    }
}
