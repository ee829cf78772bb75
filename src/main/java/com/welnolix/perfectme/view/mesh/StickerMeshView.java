/*
 * Displays a sticker bitmap warped over a 3x3 vertex mesh and lets the user hide or restore parts
 * of it by painting on an offscreen mask. Strokes are drawn into maskBitmap through maskCanvas,
 * and the mask is composited over the mesh with DST_OUT, so opaque mask pixels cut holes in the
 * sticker. Each stroke is also kept as a Path, so undo can clear the mask and replay what remains.
 * applyFaceLayout places the mesh once the view has a size and a mesh, using EditManager's face
 * data when present. cropMeshBitmap and drawMeshTo re-render mesh and mask at a TargetMeshView's
 * bitmap resolution.
 */
package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import prilaren.com.pack.util.ScreenUtil;
import com.welnolix.perfectme.util.Vector2;

import com.welnolix.perfectme.data.BodySticker;
import com.welnolix.perfectme.data.EditManager;

import java.util.ArrayList;

public class StickerMeshView extends BaseMeshView {

    /**
     * When true, each committed stroke is taken from secondaryStroke and a new Path is started
     * whenever secondaryStroke is null; when false, currentStroke is committed and cleared
     * instead.
     */
    private boolean dualStroke;
    private int faceOffsetX = 0;
    private int faceOffsetY = 0;
    private int faceWidth = 0;

    public Paint bitmapPaint;
    /**
     * Static, so every instance shares it and each constructor overwrites it; stroke thickness and
     * blur are both multiples of it.
     */
    public static int baseStrokeWidth;
    public boolean pro;
    /**
     * Mask in view pixel space: white pixels hide the sticker under them, and transparent ones
     * leave it visible.
     */
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public Paint strokePaint;
    public float faceYShift = 0;
    public float faceScale = 1;
    private float weightX;
    private float weightY;
    public float anchorX;
    public float anchorY;
    public float tempRotateAngle;
    public BodySticker sticker;
    public boolean layoutDone = false;
    /**
     * Zoom and pan of the mask on screen, about the mask centre; onDraw applies them and
     * drawStroke and drawStrokeDirect invert them.
     */
    public float zoom = 1f;
    public float panX = 0f;
    public float panY = 0f;
    public Stroke currentStroke;
    public Stroke secondaryStroke;
    /**
     * Strokes that the mask currently shows, oldest first; undo rebuilds the mask from this list
     * alone.
     */
    public ArrayList<Stroke> undoStack = new ArrayList<>();
    public ArrayList<Stroke> redoStack = new ArrayList<>();
    /**
     * A null xfermode means normal SRC_OVER, which paints white onto the mask; the erase mode
     * below clears it.
     */
    private Xfermode drawXfermode = null;
    private Xfermode eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    public StickerMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Software rendering, so the DST_OUT mask drawn in onDraw clears pixels of this view's own
        // drawing and the blur mask filter applies.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(60);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(0xFFFFFFFF);
        bitmapPaint = new Paint();
        // Used every time the mask is composited, so white mask pixels remove the destination
        // rather than showing as white.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        baseStrokeWidth = ScreenUtil.dp2px(50.0F);
        // Fires on every layout pass until applyFaceLayout succeeds; that method returns early
        // without setting layoutDone while the view has no width or no mesh.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!layoutDone) {
                    applyFaceLayout();
                    //faceRect为空的时候设置为居中
                    if (EditManager.getInstance().faceRect == null) {
                        faceOffsetX += getWidth() / 2;
                        faceOffsetY += getHeight() / 2;
                        faceWidth = getWidth() / 2;
                    }
                }
            }
        });
    }

    /**
     * Renders the mesh at full target resolution and crops it to the target image. Example: target
     * bitmap 3000 px wide shown at displayWidth 1000 gives scale 3; a 1080 px view gives a 3240 px
     * render, marginX 40 gives xOffset 120, and width = min(3240 - 120, 3000) = 3000.
     */
    public Bitmap cropMeshBitmap(TargetMeshView targetMeshView) {
        float scale = targetMeshView.meshBitmap.getWidth() * 1.0f / targetMeshView.displayWidth;
        float[] scaledMesh = verts.clone();
        for (int i = 0; i < scaledMesh.length; i++) {
            scaledMesh[i] = scaledMesh[i] * scale;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) (getWidth() * scale),
                (int) (getHeight() * scale), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAlpha((int) (getAlpha() * 255));
        canvas.drawBitmapMesh(meshBitmap, meshWidth, meshHeight, scaledMesh, 0, null, 0, paint);
        // The mask is stretched over the whole render, since it has the view's size and the render
        // is the view scaled by scale.
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmapPaint);
        }
        int xOffset = Math.max(0, (int) (targetMeshView.marginX * scale));
        int yOffset = Math.max(0, (int) (targetMeshView.marginY * scale));
        int width = Math.min(bitmap.getWidth() - xOffset, targetMeshView.meshBitmap.getWidth());
        int height = Math.min(bitmap.getHeight() - yOffset, targetMeshView.meshBitmap.getHeight());
        Bitmap cropBitmap = Bitmap.createBitmap(bitmap, xOffset, yOffset, width, height);
        // The full render is recycled only when the crop is a distinct object, so the bitmap
        // returned here is never recycled.
        if (bitmap != cropBitmap) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
        return cropBitmap;
    }

    /**
     * Column i, row j of the interleaved x,y vertex array. With meshWidth 2, point (1,1) is at
     * index (1 + 1 * 3) * 2 = 8, the centre vertex that replaceBitmap also reads as verts[8] and
     * verts[9].
     */
    public Vector2 getPoint(int i, int j) {
        return new Vector2(verts[(i + j * (meshWidth + 1)) * 2],
                verts[(i + j * (meshWidth + 1)) * 2 + 1]);
    }

    public void initMesh(Bitmap bitmap) {
        setupMesh(bitmap, 2, 2);
    }

    /**
     * Creates the mask only once, so later calls keep the first size and just rebind the canvas.
     * Zero sizes make createBitmap throw; the catch leaves maskCanvas null, and the stroke methods
     * then return early.
     */
    public void initMaskCanvas(int width, int height) {
        try {
            if (maskBitmap == null) {
                maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                maskCanvas = new Canvas(maskBitmap);
            } else if (maskCanvas != null) {
                maskCanvas.setBitmap(maskBitmap);
            }
            if (maskCanvas == null) {
                maskCanvas = new Canvas(maskBitmap);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Even-odd ray cast against the polygon formed by the eight outer vertices of the 3x3 grid.
     * Each edge crossed by the horizontal line at y, to the left of x, flips inside; an odd count
     * means inside.
     */
    public boolean isPointInside(float x, float y) {
        //3x3网格外圈的顶点，依次相连
        int[] bounds = {0, 1, 2, 5, 8, 7, 6, 3};
        boolean inside = false;
        for (int i = 0, j = 7; i < 8; j = i++) {
            int k = bounds[j], l = bounds[i];
            // The strict and non-strict comparisons skip horizontal edges, so the division below
            // never has equal y values; the x test drops edges lying wholly to the right.
            if (((verts[l * 2 + 1] < y && verts[k * 2 + 1] >= y) ||
                    (verts[k * 2 + 1] < y && verts[l * 2 + 1] >= y)) &&
                    (verts[l * 2] <= x || verts[k * 2] <= x)) {
                if (verts[l * 2] + (y - verts[l * 2 + 1]) / (verts[k * 2 + 1] - verts[l * 2 + 1]) * (verts[k * 2] - verts[l * 2]) < x) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /**
     * True near any vertex (squared distance under 800, about 28 px) or within 50 px of a handle
     * point past the bottom-right corner.
     */
    public boolean hitTest(float x, float y) {
        for (int i = 0; i < vertexCount; i++) {
            if (getPoint(i % 3, i / 3).distanceSquared(x, y) < 800) {
                return true;
            }
        }
        // The handle lies 75 px beyond corner (2,2), along the unit direction from the centre
        // vertex (1,1) to that corner.
        float d = getPoint(1, 1).distance(getPoint(2, 2));
        float ax = -(getPoint(1, 1).x - getPoint(2, 2).x) / d * 75;
        float ay = -(getPoint(1, 1).y - getPoint(2, 2).y) / d * 75;
        return getPoint(2, 2).add(ax, ay).distanceSquared(x, y) < 2500;
    }

    public boolean hasMesh() {
        return meshBitmap != null;
    }

    /**
     * dx, dy and scale are absolute targets; only the change from the stored meshTranslate and
     * meshScale values is applied to the vertices.
     */
    public void translateAndScale(float dx, float dy, float scale) {
        if (verts == null) return;

        if(maskBitmap != null){
            int wid= maskBitmap.getWidth();
            int hei =  maskBitmap.getHeight();
            Matrix m = new Matrix();
            m.setTranslate(dx - meshTranslateX, dy - meshTranslateY);
            m.postScale(scale / meshScale, scale / meshScale, wid / 2.0f, hei / 2.0f);
        }

        // Translates first, then scales about the view centre, so the offset itself is scaled too.
        float tx = dx - meshTranslateX;
        float ty = dy - meshTranslateY;
        meshTranslateX = dx;
        meshTranslateY = dy;
        for (int i = 0; i < vertexCount; i++) {
            float x = verts[i * 2];
            float y = verts[i * 2 + 1];
            verts[i * 2] = x + tx;
            verts[i * 2 + 1] = y + ty;
        }

        // Ratio to the previous scale. Example: meshScale 1 and scale 1.5 with view centre 540
        // move a vertex at x 700 to (700 - 540) * 1.5 + 540 = 780.
        float sc = scale / meshScale;
        meshScale = scale;
        float px = getWidth() / 2.0f;
        float py = getHeight() / 2.0f;
        for (int i = 0; i < vertexCount; i++) {
            float x = verts[i * 2];
            float y = verts[i * 2 + 1];
            verts[i * 2] = (x - px) * sc + px;
            verts[i * 2 + 1] = (y - py) * sc + py;
        }
    }

    /**
     * Moves the newest stroke to the redo stack, clears the mask and replays every remaining
     * stroke in order, because erase and paint strokes overlap and cannot be undone one at a time.
     */
    public void undo() {
        if (!canUndo()) {
            return;
        }
        // The listener is told only when a stack moves between empty and non-empty.
        if (redoStack.size() == 0) {
            undoRedoListener.setRedoEnabled(true);
        }
        redoStack.add(undoStack.get(undoStack.size() - 1));
        undoStack.remove(undoStack.size() - 1);
        if (maskCanvas != null) {
            maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        for (Stroke stroke : undoStack) {
            redrawStroke(stroke);
        }
        invalidate();

        if (undoStack.size() == 0) {
            undoRedoListener.setUndoEnabled(false);
        }
    }

    /**
     * Any new stroke invalidates the redo history, so the redo stack is cleared.
     */
    public void commitStroke() {
        if (undoStack.size() == 0) {
            undoRedoListener.setUndoEnabled(true);
        }
        if (dualStroke) {
            undoStack.add(secondaryStroke);
            secondaryStroke = null;
        } else {
            undoStack.add(currentStroke);
            currentStroke = null;
        }
        redoStack.clear();
    }

    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    /**
     * Unlike undo, only the restored stroke is drawn, on top of the current mask, which already
     * holds every stroke below it.
     */
    public void redo() {
        if (!canRedo()) {
            return;
        }
        if (undoStack.size() == 0) {
            undoRedoListener.setUndoEnabled(true);
        }
        Stroke stroke = redoStack.get(redoStack.size() - 1);
        redoStack.remove(redoStack.size() - 1);
        undoStack.add(stroke);
        redrawStroke(stroke);
        invalidate();
        if (redoStack.size() == 0) {
            undoRedoListener.setRedoEnabled(false);
        }
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void reset() {
        meshBitmap = null;
        verts = null;
        layoutDone = false;
        meshTranslateX = 0;
        meshTranslateY = 0;
        meshScale = 1;
    }

    /**
     * Sways the mesh around the current centre vertex, which stays fixed, using the original
     * vertex layout. Example: at k = π/2, sin is 1 and cos is about 0, so each vertex returns to
     * its original offset from the centre, shifted by how far the centre has moved.
     */
    public void swing(float k) {
        float[] origVerts = this.origVerts;
        for (int i = 0; i < vertexCount; i++) {
            if (i != vertexCount / 2) {
                // Horizontal offsets shrink with sin(k), down to the centre column at k = 0; the y
                // term adds a small tilt that grows with cos(k), horizontal offset and vertical
                // distance from the centre.
                verts[i * 2] = verts[vertexCount / 2 * 2] + (origVerts[i * 2] - origVerts[vertexCount / 2 * 2]) * (float) Math.sin(k);
                verts[i * 2 + 1] = verts[vertexCount / 2 * 2 + 1] - origVerts[vertexCount / 2 * 2 + 1]
                        + origVerts[i * 2 + 1]
                        + (origVerts[i * 2] - origVerts[vertexCount / 2 * 2])
                        * (float) Math.cos(k) * (origVerts[i * 2 + 1] - verts[vertexCount / 2 * 2 + 1]) / 2000;
            }
        }
        invalidate();
    }

    public void setPoint(Vector2 point, int i, int j) {
        verts[2 * (i + j * (meshWidth + 1))] = point.x;
        verts[2 * (i + j * (meshWidth + 1)) + 1] = point.y;
        invalidate();
    }

    public void setFaceInfo(int faceOffsetX, int faceOffsetY, int faceWidth) {
        this.faceOffsetX = faceOffsetX;
        this.faceOffsetY = faceOffsetY;
        this.faceWidth = faceWidth;
    }

    public void setFaceAdjust(float faceYShift, float faceScale) {
        this.faceYShift = faceYShift;
        this.faceScale = faceScale;
    }

    /**
     * Keeps the caller's lists themselves, so later undo and redo changes are seen by the caller
     * too.
     */
    public void setStrokeStacks(ArrayList<Stroke> undoStack, ArrayList<Stroke> redoStack, boolean dualStroke) {
        this.undoStack = undoStack;
        this.redoStack = redoStack;
        this.dualStroke = dualStroke;
    }

    /**
     * Erases the mask along one segment, which reveals the sticker again there, and extends the
     * stroke recorded for undo.
     */
    public void drawStroke(float x1, float y1, float x2, float y2, float width) {
        if (maskCanvas == null) {
            return;
        }
        try {
            // Screen to mask coordinates, the inverse of onDraw's placement. Example: mask 1000
            // wide, zoom 2, panX 0: screen x 700 becomes (700 - 500) / 2 + 500 = 600.
            x1 = (x1 - maskBitmap.getWidth() / 2 - panX) / zoom + maskBitmap.getWidth() / 2;
            y1 = (y1 - maskBitmap.getHeight() / 2 - panY) / zoom + maskBitmap.getHeight() / 2;
            x2 = (x2 - maskBitmap.getWidth() / 2 - panX) / zoom + maskBitmap.getWidth() / 2;
            y2 = (y2 - maskBitmap.getHeight() / 2 - panY) / zoom + maskBitmap.getHeight() / 2;
            // Dividing by zoom keeps the on-screen thickness constant when zoomed.
            width /= zoom;
            if (currentStroke == null) {
                Path path = new Path();
                currentStroke = new Stroke(path, width, false);
                path.moveTo(x1, y1);
            }
            // In dual mode commitStroke clears secondaryStroke but not currentStroke, so this
            // check starts a new Path for the next stroke.
            if (dualStroke && secondaryStroke == null) {
                Path path = new Path();
                currentStroke = new Stroke(path, width, false);
                path.moveTo(x1, y1);
            }
            currentStroke.path.lineTo(x2, y2);
            strokePaint.setXfermode(eraseXfermode);
            // The stroke's width is fixed when its Path starts, so replays use that width even if
            // later segments pass another. Example: base 150 and width 0.5 give a 67.5 px line
            // with a 15 px blur.
            strokePaint.setStrokeWidth(baseStrokeWidth * width * 0.9f);
            strokePaint.setMaskFilter(new BlurMaskFilter(baseStrokeWidth * width / 5, BlurMaskFilter.Blur.NORMAL));
            maskCanvas.drawLine(x1, y1, x2, y2, strokePaint);
            invalidate();
            if (dualStroke) {
                secondaryStroke = currentStroke;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The first bitmap builds the mesh; later ones only replace the texture and keep the current
     * vertices.
     */
    public void setSourceBitmap(Bitmap newBitmap) {
        if (meshBitmap == null) {
            initMesh(newBitmap);
        } else {
            meshBitmap = newBitmap;
        }
        invalidate();
    }

    /**
     * Rebuilds the mesh for a bitmap of another size while keeping the placement: it saves the
     * centre vertex position, scale and rotation, resets them, rebuilds the mesh, then moves the
     * new centre to the saved point and reapplies scale and rotation.
     */
    public void replaceBitmap(Bitmap bitmap) {
        if (verts == null) {
            setSourceBitmap(bitmap);
        } else {
            float dx = verts[8];
            float dy = verts[9];
            float sc = meshScale;
            float ro = meshRotation;
            meshTranslateX = meshTranslateY = 0;
            meshScale = 1;
            meshRotation = 0;
            setupMesh(bitmap, 2, 2);
            translate(dx - verts[8], dy - verts[9]);
            scaleTo(sc);
            rotateTo(ro);
            invalidate();
        }
    }

    /**
     * Same render as cropMeshBitmap, but ARGB_8888 and anti-aliased, and the cropped region is
     * stretched over the whole destination canvas instead of being returned.
     */
    public void drawMeshTo(Canvas canvas, TargetMeshView targetMeshView) {
        float scale = targetMeshView.meshBitmap.getWidth() * 1.0f / targetMeshView.displayWidth;
        float[] scaledMesh = verts.clone();
        for (int i = 0; i < scaledMesh.length; i++) {
            scaledMesh[i] = scaledMesh[i] * scale;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) (getWidth() * scale),
                (int) (getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAlpha((int) (getAlpha() * 255));
        paint.setAntiAlias(true); //抗锯齿
        bitmapCanvas.drawBitmapMesh(meshBitmap, meshWidth, meshHeight, scaledMesh, 0, null, 0, paint);
        if (maskBitmap != null) {
            bitmapCanvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmapPaint);
        }
        int xOffset = Math.max(0, (int) (targetMeshView.marginX * scale));
        int yOffset = Math.max(0, (int) (targetMeshView.marginY * scale));
        int width = Math.min(bitmap.getWidth() - xOffset, targetMeshView.meshBitmap.getWidth());
        int height = Math.min(bitmap.getHeight() - yOffset, targetMeshView.meshBitmap.getHeight());
        canvas.drawBitmap(bitmap,
                new Rect(xOffset, yOffset, xOffset + width, yOffset + height),
                new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * Paints white onto the mask, hiding the sticker along the segment; the coordinate mapping and
     * stroke recording match drawStroke, but the stroke is marked draw.
     */
    public void drawStrokeDirect(float x1, float y1, float x2, float y2, float width) {
        if (maskCanvas == null) {
            return;
        }
        x1 = (x1 - maskBitmap.getWidth() / 2 - panX) / zoom + maskBitmap.getWidth() / 2;
        y1 = (y1 - maskBitmap.getHeight() / 2 - panY) / zoom + maskBitmap.getHeight() / 2;
        x2 = (x2 - maskBitmap.getWidth() / 2 - panX) / zoom + maskBitmap.getWidth() / 2;
        y2 = (y2 - maskBitmap.getHeight() / 2 - panY) / zoom + maskBitmap.getHeight() / 2;
        width /= zoom;
        if (currentStroke == null) {
            Path path = new Path();
            currentStroke = new Stroke(path, width, true);
            path.moveTo(x1, y1);
        }
        if (dualStroke && secondaryStroke == null) {
            Path path = new Path();
            currentStroke = new Stroke(path, width, true);
            path.moveTo(x1, y1);
        }
        currentStroke.path.lineTo(x2, y2);
        strokePaint.setXfermode(drawXfermode);
        strokePaint.setStrokeWidth(baseStrokeWidth * width * 0.9f);
        strokePaint.setMaskFilter(new BlurMaskFilter(baseStrokeWidth * width / 5, BlurMaskFilter.Blur.NORMAL));
        maskCanvas.drawLine(x1, y1, x2, y2, strokePaint);
        if (dualStroke) {
            secondaryStroke = currentStroke;
        }
        invalidate();
    }

    /**
     * Replays one stored stroke onto the mask with its own mode and width; the mask stays
     * unchanged when the stroke, paint or mask canvas is missing.
     */
    public void redrawStroke(Stroke stroke) {
        if (stroke == null || strokePaint == null || maskCanvas == null) {
            return;
        }
        if (stroke.draw) {
            strokePaint.setXfermode(drawXfermode);
        } else {
            strokePaint.setXfermode(eraseXfermode);
        }
        strokePaint.setStrokeWidth(baseStrokeWidth * stroke.width * 0.9f);
        strokePaint.setMaskFilter(new BlurMaskFilter(baseStrokeWidth * stroke.width / 5, BlurMaskFilter.Blur.NORMAL));
        maskCanvas.drawPath(stroke.path, strokePaint);
        invalidate();
    }

    /**
     * Renders at view size with no zoom or pan, and the mask is drawn unscaled at the origin, so
     * it matches the screen only when zoom is 1 and pan is 0.
     */
    public Bitmap createSnapshot() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (verts != null) {
            Paint paint = new Paint();
            paint.setAlpha((int) (getAlpha() * 255));
            canvas.drawBitmapMesh(meshBitmap, meshWidth, meshHeight, verts, 0, null, 0, paint);
        }
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        }
        return bitmap;
    }

    public float getTempRotateAngle() {
        return tempRotateAngle;
    }

    public float getWeightX() {
        return weightX;
    }

    public float getWeightY() {
        return weightY;
    }

    @Override
    public void release() {
        super.release();
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
            System.gc();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The base draw comes first so the DST_OUT mask has mesh pixels to clear.
        super.onDraw(canvas);
        if(maskBitmap != null && !maskBitmap.isRecycled()){
            // Places the mask scaled by zoom about its centre and then shifted by pan. Example:
            // width 1000, zoom 2, panX 0 gives left -500 and right 1500.
            canvas.drawBitmap(maskBitmap,
                    new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()),
                    new Rect((int) (maskBitmap.getWidth() * (1 - zoom) / 2 + panX),
                            (int) (maskBitmap.getHeight() * (1 - zoom) / 2 + panY),
                            (int) (maskBitmap.getWidth() * (1 + zoom) / 2 + panX),
                            (int) (maskBitmap.getHeight() * (1 + zoom) / 2 + panY)),
                    bitmapPaint);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The mask is sized from the view at the first focus gain; layout is then tried here as
        // well as in the layout listener.
        if (hasFocus) {
            initMaskCanvas(getWidth(), getHeight());
            if (!layoutDone) {
                applyFaceLayout();
                //faceRect为空的时候设置为居中
                if (EditManager.getInstance().faceRect == null) {
                    faceOffsetX += getWidth() / 2;
                    faceOffsetY += getHeight() / 2;
                    faceWidth = getWidth() / 2;
                }
            }
        }
    }

    /**
     * Needs a measured view, vertices and a mesh bitmap; layoutDone is set only past that check,
     * so failed calls are retried later.
     */
    public void applyFaceLayout() {
        if (getWidth() == 0 || verts == null || meshBitmap == null) {
            return;
        }
        layoutDone = true;
        //faceRect为空的时候设置为居中
        if (EditManager.getInstance().faceRect == null) {
            // The weights place the centre vertex as fractions of the view size; a weight of
            // exactly 0 on either axis falls back to centring.
            if (weightX != 0 && weightY != 0) {
                translate(getWidth() * weightX - verts[vertexCount / 2 * 2],
                        getHeight() * weightY - verts[vertexCount / 2 * 2 + 1]);
            } else {
                translate(getWidth() / 2f - verts[vertexCount / 2 * 2],
                        getHeight() / 2f - verts[vertexCount / 2 * 2 + 1]);
            }
            // Scales the mesh so the bitmap spans half the view width. Example: view 1080, bitmap
            // 900 gives 0.6.
            scaleTo(getWidth() * 1f / 2f / meshBitmap.getWidth());
        } else {
            setFaceInfo(EditManager.getInstance().getFaceOffsetX(),
                    EditManager.getInstance().getFaceOffsetY(),
                    EditManager.getInstance().getFaceWidth());
            // Scales to face width times faceScale. Example: face 400, bitmap 800, faceScale 1.2
            // gives 0.6.
            scaleTo(faceWidth * 1f / meshBitmap.getWidth() * faceScale);
            int faceX = faceOffsetX;
            // faceYShift is a fraction of face width. Example: -0.5 with width 400 moves the
            // target 200 px up.
            int faceY = faceOffsetY + (int) (faceYShift * faceWidth);
            // Keeps the target centre at least 100 px inside every edge so the sticker cannot be
            // placed fully off screen.
            if (faceX < 100) {
                faceX = 100;
            }
            if (faceX > getWidth() - 100) {
                faceX = getWidth() - 100;
            }
            if (faceY < 100) {
                faceY = 100;
            }
            if (faceY > getHeight() - 100) {
                faceY = getHeight() - 100;
            }
            translate(faceX - verts[vertexCount / 2 * 2],
                    faceY - verts[vertexCount / 2 * 2 + 1]);
        }
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public void setTempRotateAngle(float tempRotateAngle) {
        this.tempRotateAngle = tempRotateAngle;
    }

    public void setWeightX(float weightX) {
        this.weightX = weightX;
    }

    public void setWeightY(float weightY) {
        this.weightY = weightY;
    }

    /**
     * One recorded mask stroke: the path is in mask coordinates, the width already includes zoom,
     * and draw chooses paint (true) or erase (false).
     */
    public class Stroke {
        public Path path;
        public float width;
        public boolean draw;

        public Stroke(Path path, float width, boolean draw) {
            this.path = path;
            this.width = width;
            this.draw = draw;
        }
    }
}
