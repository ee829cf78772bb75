/*
 * Lets the user paint or erase a freeze mask over a zoomable image and turns it into a mask
 * texture for the reshape renderer. Touch moves are mapped from screen space into pathBitmap
 * space, drawn there at once and built up in currentPath; on finger-up the stroke is copied into
 * paths. paths, together with fill and clear marker entries, is the history that undo replays onto
 * an erased bitmap and that redo extends. onDraw shows pathBitmap half-transparent with the same
 * pan and zoom as baseSurface, and applyMaskTexture crops and scales it into maskBitmap for
 * ReshapeBrushes and the texture view. init must run first, because it creates the bitmaps,
 * canvases and paints the other methods use.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.welnolix.perfectme.reshape.ReshapeBrushes;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ScreenUtil;

import com.welnolix.perfectme.activity.gledit.GLReshapeActivity;
import com.welnolix.perfectme.bean.WidthPath;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.texture.ReshapeTextureView;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

public class GLFreezeTouchView extends GestureFrameLayout {
    private Paint strokePaint;
    private Canvas pathCanvas;
    public Bitmap pathBitmap;
    private PorterDuffXfermode drawXfermode;
    private PorterDuffXfermode eraseXfermode;

    public Bitmap maskBitmap;
    private Paint maskPaint;
    private Canvas maskCanvas;
    /**
     * Cleared in onDraw whenever pathBitmap is drawn; nothing in this class sets it to true.
     */
    public boolean dirty;

    // 默认半径（px转换为实际绘制比例）
    private float radius = ScreenUtil.dp2px(71.0F) / 2.5f;
    private float strokeWidth = 1.0f;

    public boolean showCursor;
    private float lastX;
    private float lastY;
    private boolean drawing;

    /**
     * Committed history in drawing order; undonePaths is the redo stack, and its last element is
     * restored first.
     */
    public List<WidthPath> paths = new ArrayList<>();
    private WidthPath currentPath;
    public List<WidthPath> undonePaths = new ArrayList<>();

    private ReshapeTextureView textureView;
    private GLReshapeActivity activity;

    private PointF lastPoint;

    // set when a second pointer lifts; strokes added since the gesture began are discarded on up
    private boolean needsRebuild = false;

    /**
     * Size of paths when the current gesture began, so handleUp can drop every stroke added after
     * it.
     */
    private int savedPathCount = 0;


    /**
     * Syncs the activity's undo and redo buttons with the two stacks; call it after any change to
     * paths or undonePaths.
     */
    public void updateButtons() {
        activity.setFreezeUndoEnabled(paths.size() > 0);
        activity.setFreezeRedoEnabled(undonePaths.size() > 0);
        invalidate();
    }

    /**
     * maskPaint is set back to full alpha here because onDraw leaves it at 150. The source rect
     * crops offsetX/offsetY from each edge of pathBitmap, and that region is stretched over the
     * whole maskBitmap, which was first cleared to transparent. The texture-ready copy goes to
     * ReshapeBrushes before the async warp starts.
     */
    public void applyMaskTexture() {
        if (pathBitmap != null && !pathBitmap.isRecycled()) {
            maskBitmap.eraseColor(0);
            maskPaint.setAlpha(255);
            maskCanvas.drawBitmap(pathBitmap, new Rect((int) baseSurface.offsetX, (int) baseSurface.offsetY, (int) (pathBitmap.getWidth() - baseSurface.offsetX), (int) (pathBitmap.getHeight() - baseSurface.offsetY)), new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), maskPaint);

            ReshapeBrushes.storeMask(BitmapUtil.prepareForTexture(maskBitmap.copy(Bitmap.Config.ARGB_8888, true)));
            textureView.runWarpAsync();
            textureView.setMaskTexture(maskBitmap);
        }
    }


    @Override
    protected boolean handleDown(float x, float y) {
        savedPathCount = paths.size();
        lastPoint.set(x, y);
        return true;
    }

    @Override
    protected void handleMove(float x, float y) {
        // Drawing stops while the base class reports a pinch, so zooming does not paint.
        // selectedFreezeItem 0 paints, 1 erases, and any other value only marks the gesture as
        // drawing.
        if (scaling) {
            return;
        }
        lastX = x;
        lastY = y;
        drawing = true;
        if (activity.selectedFreezeItem == 0) {
            drawAddLine(lastPoint.x, lastPoint.y, x, y);
            lastPoint.set(x, y);
        } else if (activity.selectedFreezeItem == 1) {
            drawEraseLine(lastPoint.x, lastPoint.y, x, y);
            lastPoint.set(x, y);
        }
        invalidate();
    }

    @Override
    protected boolean handlePointerDown(MotionEvent event) {
        // A second finger stops the current stroke; if no single-finger move follows, handleUp
        // does not commit it.
        drawing = false;
        return true;
    }

    @Override
    protected void handleTwoFingerMove(MotionEvent event) {
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected boolean handlePointerUp(MotionEvent event) {
        // pointerUp is inherited state; only when it is set is the whole gesture's drawing
        // discarded on the final up.
        if (pointerUp) {
            needsRebuild = true;
        }
        return true;
    }

    @Override
    protected void handleUp(float x, float y) {
        // The stroke is committed only if a move actually drew something since the last down or
        // second-finger press.
        if (drawing && pathBitmap != null && !pathBitmap.isRecycled()) {
            drawing = false;
            finishStroke();
        }
        currentPath = null;

        // Rebuild: truncate paths back to its length at handleDown, then erase pathBitmap and
        // replay what remains. The bitmap already holds the discarded segments, so truncating
        // alone would not remove them. For example, with 3 paths at down and 4 now, the fourth is
        // removed and paths 1 to 3 are redrawn.
        if (needsRebuild) {
            if (savedPathCount < 0) savedPathCount = 0;
            while (paths.size() > savedPathCount) {
                paths.remove(paths.size() - 1);
            }
            pathBitmap.eraseColor(0);
            for (WidthPath wp : paths) redrawPath(wp);
            needsRebuild = false;
            updateButtons();
        }
        invalidate();
    }

    public boolean canUndo() {
        return paths.size() > 0;
    }

    public boolean canRedo() {
        return !undonePaths.isEmpty();
    }

    /**
     * Records a marker entry, not just an erased bitmap, so that undo replay reproduces the clear
     * at the same point in the history.
     */
    public void clearAll() {
        if (pathBitmap != null && !pathBitmap.isRecycled()) {
            pathBitmap.eraseColor(0);
        }
        paths.add(new WidthPath(false, true));
        updateButtons();
        invalidate();
    }

    /**
     * Maps each screen point into pathBitmap space by subtracting the bitmap centre and the
     * surface position, dividing by the zoom, and adding the centre back. The horizontal scale is
     * used for both axes. Example: width 1000, surface x 100, scale 2, touch x 700 gives (700 -
     * 500 - 100) / 2 + 500 = 550. The width is divided by the same scale so the brush keeps its
     * on-screen size. The segment is painted immediately and also appended to currentPath for
     * later replay.
     */
    public void drawAddLine(float x1, float y1, float x2, float y2) {
        if (pathBitmap != null && !pathBitmap.isRecycled()) {
            x1 = ((x1 - pathBitmap.getWidth() / 2f - baseSurface.getX()) / baseSurface.getScaleX()) + pathBitmap.getWidth() / 2f;
            y1 = ((y1 - pathBitmap.getHeight() / 2f - baseSurface.getY()) / baseSurface.getScaleX()) + pathBitmap.getHeight() / 2f;
            x2 = ((x2 - pathBitmap.getWidth() / 2f - baseSurface.getX()) / baseSurface.getScaleX()) + pathBitmap.getWidth() / 2f;
            y2 = ((y2 - pathBitmap.getHeight() / 2f - baseSurface.getY()) / baseSurface.getScaleX()) + pathBitmap.getHeight() / 2f;

            strokeWidth = radius / baseSurface.getScaleX();
            if (currentPath == null) {
                Path p = new Path();
                currentPath = new WidthPath(p, strokeWidth, true); // 注意这里的布尔值，代表addOrErase
                p.moveTo(x1, y1);
            }
            currentPath.path.lineTo(x2, y2);
            strokePaint.setStrokeWidth(strokeWidth);
            // A null xfermode means normal source-over drawing with the mask colour.
            strokePaint.setXfermode(drawXfermode);
            pathCanvas.drawLine(x1, y1, x2, y2, strokePaint);
        }
    }

    /**
     * Replays one history entry onto pathBitmap. A fill entry floods it with the mask colour and a
     * clear entry makes it fully transparent. A stroke is drawn with its stored width, either
     * painting or, through DST_OUT, removing alpha where it passes. Because later entries depend
     * on earlier ones, callers must replay entries in list order.
     */
    public void redrawPath(WidthPath wp) {
        if (wp == null || pathBitmap == null || pathBitmap.isRecycled()) return;
        if (wp.isFill()) {
            pathBitmap.eraseColor(getResources().getColor(R.color.maskColor));
        } else if (wp.isClear()) {
            pathBitmap.eraseColor(0);
        } else {
            strokePaint.setXfermode(wp.addMode ? drawXfermode : eraseXfermode);
            strokePaint.setStrokeWidth(wp.radius);
            strokePaint.setStyle(Paint.Style.STROKE);
            pathCanvas.drawPath(wp.path, strokePaint);
        }
        invalidate();
    }

    /**
     * Counterpart of clearAll; the marker lets replay restore the fill before any strokes made
     * after it.
     */
    public void fillAll() {
        if (pathBitmap != null && !pathBitmap.isRecycled()) {
            pathBitmap.eraseColor(getResources().getColor(R.color.maskColor));
        }
        paths.add(new WidthPath(true, false));
        updateButtons();
        invalidate();
    }

    public GLFreezeTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (pathBitmap != null && !pathBitmap.isRecycled()) {
                dirty = false;
                maskPaint.setAlpha(150);
                // The bitmap is centred on the view plus the surface translation and scaled by
                // scaleX, with the same offset crop as applyMaskTexture, so the overlay stays
                // aligned with the zoomed image.
                float dx = getWidth() / 2f + baseSurface.getTranslationX();
                float dy = getHeight() / 2f + baseSurface.getTranslationY();
                canvas.drawBitmap(pathBitmap, new Rect((int) baseSurface.offsetX, (int) baseSurface.offsetY, (int) (pathBitmap.getWidth() - baseSurface.offsetX), (int) (pathBitmap.getHeight() - baseSurface.offsetY)), new Rect((int) (dx - pathBitmap.getWidth() / 2 * baseSurface.getScaleX() + baseSurface.offsetX * baseSurface.getScaleX()), (int) (dy - pathBitmap.getHeight() / 2 * baseSurface.getScaleX() + baseSurface.offsetY * baseSurface.getScaleX()), (int) (dx + pathBitmap.getWidth() / 2 * baseSurface.getScaleX() - baseSurface.offsetX * baseSurface.getScaleX()), (int) (dy + pathBitmap.getHeight() / 2 * baseSurface.getScaleX() - baseSurface.offsetY * baseSurface.getScaleX())), maskPaint);
            }

            if (drawing) {
                Log.e("", "drawMagnifier: 禅道5143要求去掉放大镜");
            }

            // Brush preview drawn at the view centre with a radius of 0.6 times the current brush
            // radius.
            if (showCursor) {
                maskPaint.setAlpha(150);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.6f, maskPaint);
            }
        } catch (Exception e) {
            Log.e("GLFreezeTouchView", "onDraw: ", e);
        }
    }

    public boolean hasClearPath() {
        for (WidthPath wp : paths) if (wp.isClear()) return true;
        return false;
    }

    public boolean hasFillPath() {
        for (WidthPath wp : paths) if (wp.isFill()) return true;
        return false;
    }

    /**
     * Reads every pixel of maskBitmap and returns true at the first one that is neither fully
     * transparent nor opaque white. If the pixel array cannot be allocated, it reports false.
     */
    public boolean hasMaskPixels() {
        if (maskBitmap == null || maskBitmap.isRecycled()) return false;
        try {
            int w = maskBitmap.getWidth(), h = maskBitmap.getHeight();
            int[] pixels = new int[w * h];
            maskBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int c : pixels) {
                if (c == 0 || c == 0xFFFFFFFF) continue;
                return true;
            }
        } catch (OutOfMemoryError ignored) {
        }
        return false;
    }

    /**
     * hasAddPath and hasErasePath ignore fill and clear markers and look only at real strokes of
     * the given mode.
     */
    public boolean hasAddPath() {
        for (WidthPath wp : paths) if (!wp.isClear() && !wp.isFill() && wp.isAddMode()) return true;
        return false;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public boolean hasErasePath() {
        for (WidthPath wp : paths)
            if (!wp.isClear() && !wp.isFill() && !wp.isAddMode()) return true;
        return false;
    }

    /**
     * Must be called after textureView has a size: creating a bitmap with zero width or height
     * throws, which is caught and logged here and leaves the paints and canvases unset. maskBitmap
     * is sized to the detect bitmap, starts opaque white, and its paint copies strokePaint's cap
     * and antialiasing.
     */
    public void init(GLReshapeActivity activity, ReshapeTextureView textureView) {
        this.textureView = textureView;
        this.activity = activity;
        setWillNotDraw(false);
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.maskColor));
        try {
            pathBitmap = Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.ARGB_4444);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setAntiAlias(true);
            pathCanvas = new Canvas(pathBitmap);
            drawXfermode = null;
            eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            lastPoint = new PointF();

            maskBitmap = BitmapUtil.resize(Bitmap.createBitmap(textureView.bitmapWidth, textureView.bitmapHeight, Bitmap.Config.ARGB_8888), EditManager.getInstance().getDetectBitmap().getWidth(), EditManager.getInstance().getDetectBitmap().getHeight());

            maskCanvas = new Canvas();
            maskBitmap.eraseColor(0xFFFFFFFF);
            maskCanvas.setBitmap(maskBitmap);
            maskPaint = new Paint(strokePaint);
            maskPaint.setColor(0xFFFFFFFF);
            gestureEnabled = false;
        } catch (Throwable e) {
            Log.e("GLFreezeTouchView", "init: ", e);
        }
        invalidate();
    }

    /**
     * The bitmap cannot subtract one stroke, so it is erased and every remaining entry is redrawn
     * in order.
     */
    public void undo() {
        if (!canUndo()) return;
        undonePaths.add(paths.get(paths.size() - 1));
        paths.remove(paths.size() - 1);
        pathBitmap.eraseColor(0);
        for (WidthPath wp : paths) {
            // 为了确保路径顺序，我们需要逐条重绘
            redrawPath(wp);
        }
        updateButtons();
    }

    /**
     * Stores a copy of the path, so currentPath's Path is not shared with the history, and clears
     * the redo stack because a new stroke makes it stale.
     */
    public void finishStroke() {
        if (currentPath != null) {
            WidthPath np = new WidthPath(new Path(currentPath.path), currentPath.radius, currentPath.addMode);
            paths.add(np);
            currentPath = null;
            undonePaths.clear();
        }
        updateButtons();
    }

    /**
     * Only the restored entry is drawn, since the bitmap already shows every entry before it.
     */
    public void redo() {
        if (!canRedo()) return;
        WidthPath wp = undonePaths.get(undonePaths.size() - 1);
        undonePaths.remove(undonePaths.size() - 1);
        paths.add(wp);
        redrawPath(wp);
        updateButtons();
    }

    /**
     * Recycles both bitmaps and sets them to null; drawing and mask methods check pathBitmap for
     * null or recycled before using it.
     */
    public void release() {
        try {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
            if (pathBitmap != null && !pathBitmap.isRecycled()) {
                pathBitmap.recycle();
                pathBitmap = null;
            }
        } catch (Throwable e) {
            Log.e("GLFreezeTouchView", "releaseResource: ", e);
        }
    }

    /**
     * Same mapping and width rule as drawAddLine, but the segment is recorded as an erase stroke
     * and drawn with DST_OUT, removing mask pixels.
     */
    public void drawEraseLine(float x1, float y1, float x2, float y2) {
        if (pathBitmap != null && !pathBitmap.isRecycled()) {
            x1 = ((x1 - pathBitmap.getWidth() / 2f - baseSurface.getX()) / baseSurface.getScaleX()) + pathBitmap.getWidth() / 2f;
            y1 = ((y1 - pathBitmap.getHeight() / 2f - baseSurface.getY()) / baseSurface.getScaleX()) + pathBitmap.getHeight() / 2f;
            x2 = ((x2 - pathBitmap.getWidth() / 2f - baseSurface.getX()) / baseSurface.getScaleX()) + pathBitmap.getWidth() / 2f;
            y2 = ((y2 - pathBitmap.getHeight() / 2f - baseSurface.getY()) / baseSurface.getScaleX()) + pathBitmap.getHeight() / 2f;

            strokeWidth = radius / baseSurface.getScaleX();
            if (currentPath == null) {
                Path p = new Path();
                currentPath = new WidthPath(p, strokeWidth, false); // 注意这里的布尔值，代表addOrErase
                p.moveTo(x1, y1);
            }
            currentPath.path.lineTo(x2, y2);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setXfermode(eraseXfermode);
            pathCanvas.drawLine(x1, y1, x2, y2, strokePaint);
        }
    }
}
