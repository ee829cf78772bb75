/*
 * Paints with brush particles and erases over them and over an optional background image, driven
 * by points passed in through handleTouch. In brush mode each press creates a new BrushParticle
 * configured from the current progress values and appends it to particles; later moves feed its
 * stroke. In eraser mode each press builds one Path with a copy of the clearing paint. That
 * StrokeData is shared with the canvas view and every existing particle, and the path grows as the
 * finger moves. Both kinds of action go onto the undo list, each new action clears the redo list,
 * and Callback.onChanged reports finished edits. Brush scale and eraser width are divided by
 * affineScale.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import brush.particle.core.ErasableView;
import brush.particle.core.BrushParticle;
import brush.particle.core.PaintCanvasView;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.Brush;
import prilaren.com.pack.util.ScreenUtil;

public class BrushesView extends FrameLayout {

    private PaintCanvasView paintView;
    private List<BrushParticle> particles = new ArrayList<>();
    private Brush brush;
    private int scaleProgress = 50;
    private int radiusProgress = 50;
    private int densityProgress = 50;
    private int opacityProgress = 100;

    /**
     * Both lists work as stacks whose last element is the newest action. undo moves that element
     * to redoStack, and redo moves it back.
     */
    private List<HistoryItem> undoStack = new ArrayList<>();
    private List<HistoryItem> redoStack = new ArrayList<>();
    private BrushParticle currentParticle;
    /**
     * Reset on each brush press so beginStroke runs only once, on the first move, starting at that
     * move's point rather than the press point.
     */
    private boolean strokeStarted;
    private boolean eraserMode;
    private Path path;
    private float lastX;
    private float lastY;
    /**
     * Serves only as a template. Each eraser stroke copies it, so later width changes do not alter
     * strokes already recorded.
     */
    private Paint eraserPaint;
    private int eraserSizeProgress = 50;
    private Callback callback;
    /**
     * Always positive, because setAffineParams turns NaN or non-positive input into 1, so dividing
     * by it is well defined.
     */
    private float affineScale = 1;


    public BrushesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    private void initPaint() {
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setFilterBitmap(true);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(25);// 默认粗细
        eraserPaint.setColor(Color.WHITE);
        // The CLEAR transfer mode makes strokes drawn with this paint clear pixels to transparent
        // instead of painting white.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public boolean canRedo() {
        return redoStack != null && redoStack.size() > 0;
    }

    public boolean canUndo() {
        return undoStack != null && undoStack.size() > 0;
    }

    public int computeEraserSize(int sizePro) {
        // Example: if dp2px(50) is 150 px, progress 50 gives 50 x 150 / 100 + 5 = 80 px. Progress
        // 0 still gives 5 px. Integer division truncates.
        return sizePro * ScreenUtil.dp2px(50) / 100 + 5;
    }

    public boolean isEraser() {
        return eraserMode;
    }

    public void finishStroke() {
        if (eraserMode) {
            // In eraser mode a change is reported only when there is something to erase, the same
            // condition under which handleTouch records a stroke.
            if (particles.size() > 0 || paintView != null) {
                if (callback != null) {
                    callback.onChanged();
                }
            }
        } else {
            if (currentParticle != null) {
                currentParticle.endStroke();
            }
            if (callback != null) {
                callback.onChanged();
            }
        }
    }

    public void redo() {
        int size = redoStack == null ? 0 : redoStack.size();
        if (size > 0) {
            HistoryItem item = redoStack.remove(size - 1);
            undoStack.add(item);
            // A particle entry is redone, and undone, by toggling the particle's flipped flag; the
            // particle stays in the list either way.
            if (item instanceof ParticleAction) {
                BrushParticle p = ((ParticleAction) item).particle;
                p.setFlipped(!p.isFlipped());
            } else {
                StrokeAction action = (StrokeAction) item;
                ErasableView.StrokeData stroke = action.stroke;
                if (paintView != null) {
                    // Re-attaches the same StrokeData object that undo detached, first to the
                    // canvas view and then to each particle.
                    paintView.addStroke(stroke);
                    paintView.invalidate();
                }

                for (BrushParticle p : particles) {
                    p.applyStroke(stroke);
                    p.refresh();
                }
            }

            if (callback != null) {
                callback.onChanged();
            }
        }
    }

    public Brush getBrush() {
        return brush;
    }

    public int getDensityProgress() {
        return densityProgress;
    }

    public int getEraserSize() {
        // Multiplies back by affineScale because setEraserSizeProgress divided the stored width by
        // it, giving the width in unscaled units.
        return (int) (eraserPaint.getStrokeWidth() * affineScale);
    }

    public int getEraserSizeProgress() {
        return eraserSizeProgress;
    }

    public int getOpacityProgress() {
        return opacityProgress;
    }

    public List<BrushParticle> getParticles() {
        return particles;
    }

    public int getRadiusProgress() {
        return radiusProgress;
    }

    public int getScaleProgress() {
        return scaleProgress;
    }

    public void release() {
        if (paintView != null) {
            paintView.release();
        }

        for (BrushParticle p : particles) {
            p.reset();
        }
    }

    public void resetParticleStates() {
        for (BrushParticle p : particles) {
            int showState = p.getLayer().getShowState();
            // Particles whose layer show state is 0 or 4 are skipped; all other particles are
            // unflipped and reset.
            if (showState == 0 || showState == 4) {
                continue;
            }
            p.setFlipped(false);
            p.reset();
        }
        this.invalidate();
    }

    public void setCanvasBitmap(Bitmap bitmap, float left, float top, float width, float height, float degree) {
        // A null bitmap leaves any existing canvas view in place.
        if (bitmap == null) {
            return;
        }

        paintView = new PaintCanvasView(getContext());

        Matrix m = new Matrix();
        float bWidth = bitmap.getWidth();
        float bHeight = bitmap.getHeight();
        // The order matters. The matrix first rotates about the bitmap centre in bitmap pixels,
        // then stretches to the target size, then moves to left and top. Example: a 100x50 bitmap
        // with width 200 and height 100 is scaled by 2 on both axes.
        m.postRotate(degree, bWidth / 2f, bHeight / 2f);
        m.postScale(width / bWidth, height / bHeight);
        m.postTranslate(left, top);

        paintView.setImage(bitmap, m);

        addView(paintView);
    }

    public void undo() {
        int size = undoStack == null ? 0 : undoStack.size();
        if (size > 0) {
            HistoryItem item = undoStack.remove(size - 1);
            redoStack.add(item);
            if (item instanceof ParticleAction) {
                BrushParticle p = ((ParticleAction) item).particle;
                p.setFlipped(!p.isFlipped());
            } else {
                StrokeAction action = (StrokeAction) item;
                ErasableView.StrokeData stroke = action.stroke;
                if (paintView != null) {
                    // Detaches the stroke but keeps the object in the StrokeAction, so redo can
                    // re-apply it unchanged.
                    paintView.removeStroke(stroke);
                    paintView.invalidate();
                }

                for (BrushParticle p : particles) {
                    p.revertStroke(stroke);
                    p.refresh();
                }
            }

            if (callback != null) {
                callback.onChanged();
            }
        }
    }

    /**
     * Returns true for every action. The coordinates of percent are used directly as path and
     * stroke positions.
     */
    public boolean handleTouch(PointF percent, int action) {
        float touchX = percent.x;
        float touchY = percent.y;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (eraserMode) {
                    if (particles.size() > 0 || paintView != null) {
                        // Re-applies the stored progress so the eraser width reflects the current
                        // affineScale before the paint is copied.
                        setEraserSizeProgress(eraserSizeProgress);
                        lastX = touchX;
                        lastY = touchY;
                        path = new Path();
                        path.moveTo(touchX, touchY);
                        ErasableView.StrokeData data = new ErasableView.StrokeData();
                        data.path = path;
                        // Copying the paint fixes this stroke's width. The path is shared by
                        // reference, so later quadTo calls still lengthen this recorded stroke.
                        data.paint = new Paint(eraserPaint);

                        if (paintView != null) {
                            paintView.addStroke(data);
                        }
                        for (BrushParticle p : particles) {
                            p.applyStroke(data);
                        }

                        undoStack.add(new StrokeAction(data));
                        // Any new action discards the redo history.
                        redoStack.clear();
                    }
                    break;
                }
                // The last argument uses integer division, so the default radiusProgress of 50
                // gives 10 + 25 = 35.
                currentParticle = new BrushParticle(this, 1000, brush, -1, 10 + radiusProgress / 2);
                currentParticle.setSize((float) radiusProgress / 100 + 0.05f, (float) radiusProgress / 100 + 0.05f);
                // Maps scaleProgress to 0.5..1.5 and then divides by affineScale. Example:
                // progress 50 at affineScale 2 gives 1.0 / 2 = 0.5.
                currentParticle.setScale(((float) scaleProgress / 100 + 0.5f) / affineScale, ((float) scaleProgress / 100 + 0.5f) / affineScale);
                currentParticle.setOpacity((float) opacityProgress / 100);
                // Upright brushes get a zero rotation range.
                if (brush.isUpright) {
                    currentParticle.setRotationRange(0, 0);
                }
                currentParticle.setVisible(true);
                currentParticle.setLocked(false);
                strokeStarted = false;
                particles.add(currentParticle);

                undoStack.add(new ParticleAction(currentParticle));
                redoStack.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (eraserMode) {
                    if (path != null && (particles.size() > 0 || paintView != null)) {
                        // Draws a quadratic segment controlled by the previous point and ending at
                        // the midpoint of the previous and current points. Example: last (10,10)
                        // and touch (20,30) end the segment at (15,20).
                        path.quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);
                        lastX = touchX;
                        lastY = touchY;

                        if (paintView != null) {
                            // The stroke is already attached to the canvas view and the particles,
                            // so only redraws are needed here.
                            paintView.invalidate();
                        }
                        for (BrushParticle p : particles) {
                            p.refresh();
                        }
                    }


                } else if (currentParticle != null) {
                    if (!strokeStarted) {
                        strokeStarted = true;
                        // Integer maths maps density 0..100 to 10..30. Example: 50 gives 10 + 1000
                        // / 100 = 20.
                        currentParticle.beginStroke((int) touchX, (int) touchY, 10 + densityProgress * 20 / 100);
                    }
                    currentParticle.moveStroke((int) percent.x, (int) percent.y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (eraserMode) {
                    if (particles.size() > 0 || paintView != null) {
                        if (callback != null) {
                            callback.onChanged();
                        }
                    }
                } else {
                    if (currentParticle != null) {
                        currentParticle.endStroke();
                    }
                    if (callback != null) {
                        callback.onChanged();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends a brush stroke without notifying the callback and does nothing else
                // in eraser mode.
                if (currentParticle != null) {
                    currentParticle.endStroke();
                }
                break;
        }
        return true;
    }

    public void setAffineParams(float scale) {
        // NaN fails every comparison, so the check below would not catch it; it is replaced
        // explicitly before the range check.
        if (Float.isNaN(scale)) {
            scale = 1;
        }
        if (scale <= 0) {
            affineScale = 1;
        } else {
            affineScale = scale;
        }
    }

    public void setBrush(Brush brush) {
        this.brush = brush;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDensityProgress(int densityProgress) {
        this.densityProgress = densityProgress;
    }

    public void setEraser(boolean eraser) {
        eraserMode = eraser;
    }

    public void setEraserSize(int size) {
        // Sets the raw width without dividing by affineScale, unlike setEraserSizeProgress.
        eraserPaint.setStrokeWidth(size);
    }

    public void setEraserSizeProgress(int eraserSize) {
        this.eraserSizeProgress = eraserSize;
        // Outside eraser mode only the progress is stored. The width is applied on the next eraser
        // press, which calls this again.
        if (eraserMode) {
            int size = computeEraserSize(eraserSize);
            eraserPaint.setStrokeWidth(size / affineScale);
        }
    }

    public void setOpacityProgress(int opacityProgress) {
        this.opacityProgress = opacityProgress;
    }

    public void setRadiusProgress(int radiusProgress) {
        this.radiusProgress = radiusProgress;
    }

    public void setScaleProgress(int scaleProgress) {
        this.scaleProgress = scaleProgress;
    }

    /**
     * Base type for undo entries. undo and redo cast any entry that is not a ParticleAction to
     * StrokeAction.
     */
    private static abstract class HistoryItem {
    }

    private static class ParticleAction extends HistoryItem {
        BrushParticle particle;

        ParticleAction(BrushParticle particle) {
            this.particle = particle;
        }
    }

    private static class StrokeAction extends HistoryItem {
        ErasableView.StrokeData stroke;

        StrokeAction(ErasableView.StrokeData stroke) {
            this.stroke = stroke;
        }
    }

    public interface Callback {
        void onChanged();
    }
}
