/*
 * Touch layer over a TargetMeshView for spot editing. A tap with no pinch in between stamps a
 * circular stroke into the mesh view's bitmap through BitmapEditor, and while a finger is down it
 * draws a cursor circle and a magnified preview of the area under it. Touch points are mapped
 * through the mesh view's zoom, translation and margins into bitmap pixels, and strokes are stored
 * in those units. Undo replays the remaining strokes on a fresh copy of EditManager's current
 * bitmap, while redo stamps one stroke onto the current image.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.welnolix.perfectme.util.BitmapEditor;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ScreenUtil;

import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

import java.util.ArrayList;

public class CleanserTouchView extends BaseMeshTouchView {
    private Paint paint;
    private int touchX, touchY;
    /**
     * Cursor radius in view pixels; addPointStroke converts it to bitmap pixels.
     */
    private float radius = 15;
    /**
     * True from finger down to lift; onDraw shows the cursor and preview only while it is set.
     */
    private boolean drawing = false;
    /**
     * Set when a pinch starts so the lift that follows does not stamp a stroke; reset on each
     * finger down.
     */
    private boolean moved = false;
    /**
     * Applied strokes in bitmap pixel coordinates, oldest first; undo replays all that remain.
     */
    public ArrayList<StrokePoint> strokes;
    /**
     * Redo stack; every new stroke clears it.
     */
    private ArrayList<StrokePoint> undoneStrokes;

    public CleanserTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokes = new ArrayList<>();
        undoneStrokes = new ArrayList<>();
        paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#eeeeee"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        this.touchX = 0;
        this.touchY= 0;
    }

    public boolean hasStrokes() {
        return strokes.size() > 0;
    }

    public boolean canRedo() {
        return !undoneStrokes.isEmpty();
    }

    /**
     * Moves the last stroke to the redo stack and rebuilds the image from a mutable copy of
     * EditManager's current bitmap with the remaining strokes replayed. If the copy fails, nothing
     * changes.
     */
    public void undoStroke() {
        if (!hasStrokes()) {
            return;
        }
        Bitmap oriBitmap;
        try {
            oriBitmap = EditManager.getInstance().getCurBitmap().copy(Bitmap.Config.ARGB_8888, true);
        } catch (Throwable e) {
            Log.e("CleanserTouchView", "popStep: ", e);
            return;
        }

        // Buttons are toggled only on the empty/non-empty transition, here redo turning on as its
        // first stroke arrives; the other toggles in this class follow the same pattern.
        if (undoneStrokes.size() == 0) {
            targetMeshView.undoRedoListener.setRedoEnabled(true);
        }
        undoneStrokes.add(strokes.get(strokes.size() - 1));
        strokes.remove(strokes.size() - 1);

        Bitmap newBitmap = BitmapEditor.applyStrokes(oriBitmap, strokes);
        if (newBitmap == null) {
            return;
        }
        // applyStrokes may return the bitmap it was given. The copy is recycled only when a
        // different bitmap came back, because otherwise the copy becomes meshBitmap.
        if (newBitmap != oriBitmap) {
            oriBitmap.recycle();
        }
        targetMeshView.meshBitmap = newBitmap;
        targetMeshView.invalidate();

        if (strokes.size() == 0) {
            targetMeshView.undoRedoListener.setUndoEnabled(false);
        }
    }

    /**
     * Strokes accumulate on the image, so redo stamps only the last undone stroke onto the current
     * image instead of replaying all of them. Its values are truncated to int, as in
     * addPointStroke.
     */
    public void redoStroke() {
        if (!canRedo()) {
            return;
        }
        StrokePoint p = undoneStrokes.get(undoneStrokes.size() - 1);
        Bitmap newBitmap = BitmapEditor.applyStroke(targetMeshView.meshBitmap,
            (int) p.posX, (int) p.posY, (int) p.size);
        if (newBitmap == null) {
            return;
        }
        targetMeshView.meshBitmap = newBitmap;
        if (strokes.size() == 0) {
            targetMeshView.undoRedoListener.setUndoEnabled(true);
        }
        strokes.add(p);
        undoneStrokes.remove(undoneStrokes.size() - 1);
        targetMeshView.invalidate();

        if (undoneStrokes.size() == 0) {
            targetMeshView.undoRedoListener.setRedoEnabled(false);
        }
    }

    public void setMeshView(TargetMeshView target) {
        targetMeshView = target;
    }

    public class StrokePoint {
        public float posX, posY, size;

        public StrokePoint(float x, float y, float r) {
            posX = x;
            posY = y;
            size = r;
        }
    }

    /**
     * Turns off the base class drag for this tool and starts the cursor display. Returning false
     * when there is no mesh view refuses the gesture.
     */
    @Override
    protected boolean onDownTouch(float x, float y) {
        dragEnabled = false;
        if (targetMeshView == null) {
            return false;
        }
        drawing = true;
        moved = false;
        touchX = (int)x;
        touchY = (int)y;
        invalidate();
        return true;
    }

    /**
     * Moving only moves the cursor; the stroke is placed at lift time.
     */
    @Override
    protected void onMoveTouch(float x, float y) {
            touchX = (int) x;
            touchY = (int) y;
            invalidate();
    }

    /**
     * Stamps at the lift point unless a pinch happened during the gesture. Any exception is
     * swallowed and the gesture just ends.
     */
    @Override
    protected void onTouchEnd(float x, float y) {
        if (!moved) {
            try {
                addPointStroke(x, y);
            } catch (Exception e) {

            }
        }
        drawing = false;
        invalidate();
    }

    /**
     * Records a stroke that has already been applied. It enables undo on the first stroke and
     * clears redo history, which a new edit invalidates.
     */
    public void addStroke(float relX, float relY, float relRadius) {
        if (strokes.size() == 0) {
            targetMeshView.undoRedoListener.setUndoEnabled(true);
        }
        strokes.add(new StrokePoint(relX, relY, relRadius));
        undoneStrokes.clear();
    }

    /**
     * This tool does not use the pointer-up, drag and bounce callbacks.
     */
    @Override
    protected void onPointerUp(float x, float y) {

    }

    @Override
    protected void onDragPosition(float dx, float dy) {

    }

    @Override
    protected void onBounceOffset(float dx, float dy) {

    }

    @Override
    public void startPinch(float x1, float y1, float x2, float y2) {
        super.startPinch(x1, y1, x2, y2);
        moved = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (drawing) {
                canvas.drawCircle(touchX, touchY, radius, paint);
                // Bitmap pixels per view pixel across the area inside the mesh view's margins.
                float scaleX = (float) targetMeshView.meshBitmap.getWidth() /
                        (getWidth() - targetMeshView.marginX * 2);
                float scaleY = (float) targetMeshView.meshBitmap.getHeight() /
                        (getHeight() - targetMeshView.marginY * 2);
                // Bitmap pixel under the finger: the finger's offset from the mesh centre is
                // converted to bitmap pixels, divided by meshScale to undo the zoom, and taken
                // from the bitmap centre.
                int relX = (int)(targetMeshView.meshBitmap.getWidth() / 2 -
                        (targetMeshView.getCenterX() - touchX) * scaleX / targetMeshView.meshScale);
                int relY = (int)(targetMeshView.meshBitmap.getHeight() / 2 -
                        (targetMeshView.getCenterY() - touchY) * scaleY / targetMeshView.meshScale);
                // Half-width of the preview: 30 dp in screen pixels, reduced by the zoom.
                // Multiplied by scaleX it becomes the half-width of the crop in bitmap pixels.
                int previewRange = (int) ((float) ScreenUtil.dp2px(30) / targetMeshView.meshScale);
                // 边界处理
                float bouncedX = 0.0F;
                float bouncedY = 0.0F;
                // When the crop window would cross an edge, its centre is pushed back inside.
                // bouncedX and bouncedY keep the shift in bitmap pixels, positive past the right
                // or bottom edge and negative past the left or top, so the cursor can be drawn
                // off-centre in the preview.
                if (relX + previewRange * scaleX > targetMeshView.meshBitmap.getWidth()) {
                    bouncedX = relX + previewRange * scaleX - targetMeshView.meshBitmap.getWidth();
                    relX = (int) (targetMeshView.meshBitmap.getWidth() - previewRange * scaleX);
                }
                if (relY + previewRange * scaleY > targetMeshView.meshBitmap.getHeight()) {
                    bouncedY = relY + previewRange * scaleY - targetMeshView.meshBitmap.getHeight();
                    relY = (int) (targetMeshView.meshBitmap.getHeight() - previewRange * scaleY);
                }
                if (relX - previewRange * scaleX < 0) {
                    bouncedX = relX - previewRange * scaleX;
                    relX = (int) (previewRange * scaleX);
                }
                if (relY - previewRange * scaleY < 0) {
                    bouncedY = relY - previewRange * scaleY;
                    relY = (int) (previewRange * scaleY);
                }
                // Crops 2*previewRange*scale bitmap pixels around the point and resamples them to
                // a square of 2*previewRange. Example: previewRange 90 and scaleX 2 crop 360
                // bitmap pixels into a 180 px square.
                Bitmap croppedBitmap = Bitmap.createBitmap(targetMeshView.meshBitmap,
                        (int) (relX - previewRange * scaleX),
                        (int) (relY - previewRange * scaleY),
                        (int) (previewRange * 2 * scaleX),
                        (int) (previewRange * 2 * scaleY));
                croppedBitmap = BitmapUtil.scaleBitmap(croppedBitmap, previewRange * 2, previewRange * 2);
                Matrix matrix = new Matrix();
                // Drawn at twice the zoom, so previewScale is the preview's drawn height: 2 * 180
                // * meshScale, or 360 at meshScale 1.
                matrix.setScale(2 * targetMeshView.meshScale, 2 * targetMeshView.meshScale);
                float previewScale = 2 * croppedBitmap.getHeight() * targetMeshView.meshScale;
                // If the finger is inside the top-left area the preview would cover, the preview
                // moves to the bottom-left corner; otherwise it sits at (10, 10).
                if (touchX < previewScale + 30
                    && touchY < previewScale + 30) {
                    matrix.postTranslate(10,
                            getHeight() - previewScale - 10);
                } else {
                    matrix.postTranslate(10, 10);
                }

                canvas
                    .drawBitmap(croppedBitmap, matrix, paint);
                float canvasX, canvasY;
                if (touchX < previewScale + 30
                    && touchY < previewScale + 30) {
                    // Cursor inside the preview is the preview centre (half its drawn size plus
                    // the 10 px inset), plus the bounce converted back to view pixels and
                    // magnified by 2*meshScale, clamped to the preview's span. Example: crop width
                    // 180, meshScale 1 and no bounce give 190, the centre of a preview spanning 10
                    // to 370.
                    canvasX = croppedBitmap.getWidth() * targetMeshView.meshScale + 10
                            + bouncedX / scaleX * 2 * targetMeshView.meshScale;
                    canvasX = Math.max(canvasX, 10);
                    canvasX = Math.min(canvasX, (croppedBitmap.getWidth() * targetMeshView.meshScale + 10) * 2 - 10);
                    canvasY = croppedBitmap.getWidth() * targetMeshView.meshScale + 10
                            + bouncedY / scaleY * 2 * targetMeshView.meshScale;
                    canvasY = Math.max(canvasY, 10);
                    canvasY = Math.min(canvasY, (croppedBitmap.getWidth() * targetMeshView.meshScale + 10) * 2 - 10);

                    // getHeight() - previewScale - 20 + canvasY equals the preview's top (height -
                    // previewScale - 10) plus the offset within it, because canvasY already
                    // includes the 10 px inset.
                    canvas.drawCircle(canvasX, getHeight() - previewScale - 20 + canvasY, radius, paint);
                } else {
                    canvasX = croppedBitmap.getWidth() * targetMeshView.meshScale + 10
                            + bouncedX / scaleX * 2 * targetMeshView.meshScale;
                    canvasX = Math.max(canvasX, 10);
                    canvasX = Math.min(canvasX, (croppedBitmap.getWidth() * targetMeshView.meshScale + 10) * 2 - 10);
                    canvasY = croppedBitmap.getWidth() * targetMeshView.meshScale + 10
                            + bouncedY / scaleY * 2 * targetMeshView.meshScale;
                    canvasY = Math.max(canvasY, 10);
                    canvasY = Math.min(canvasY, (croppedBitmap.getWidth() * targetMeshView.meshScale + 10) * 2 - 10);

                    canvas.drawCircle(canvasX, canvasY, radius, paint);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a crop outside the bitmap or a missing mesh view, skips the
            // preview for this frame.
            return;
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * Maps a screen point to bitmap pixels, stamps it and records it. The zoom is undone around
     * the mesh centre and the mesh translation subtracted, then the margin is removed and the
     * display-to-bitmap ratio divided out. Example: centre 540, event 640, meshScale 2 and no
     * translation give relX 590 before margins.
     */
    public void addPointStroke(float eventX, float eventY) {
        float imageScale = targetMeshView.displayWidth / targetMeshView.meshBitmap.getWidth();
        float relX = targetMeshView.getCenterX()
                + (eventX - targetMeshView.getCenterX()) / targetMeshView.meshScale
                - targetMeshView.meshTranslateX;
        float relY = targetMeshView.getCenterY()
                + (eventY - targetMeshView.getCenterY()) / targetMeshView.meshScale
                - targetMeshView.meshTranslateY;
        float stickerRelX = (relX - targetMeshView.marginX) / imageScale;
        float stickerRelY = (relY - targetMeshView.marginY) / imageScale;
        // The radius is also divided by meshScale, so the circle drawn on the zoomed screen covers
        // the same bitmap area that gets edited.
        float stickerRelRadius = radius / imageScale / targetMeshView.meshScale;
        targetMeshView.meshBitmap = BitmapEditor.applyStroke(targetMeshView.meshBitmap, (int) stickerRelX, (int) stickerRelY, (int) stickerRelRadius);
        targetMeshView.invalidate();
        addStroke(stickerRelX, stickerRelY, stickerRelRadius);
    }
}
