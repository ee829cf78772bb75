package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnolix.perfectme.activity.edit.BaseEditActivity;

import java.util.ArrayList;

/**
 * A bitmap drawn through a grid of (meshWidth + 1) x (meshHeight + 1) vertices. The vertices
 * (x,y pairs, row by row) are in view coordinates and carry the view's pan and zoom: a point laid
 * out at p shows at (p - viewCentre) * meshScale + viewCentre + meshTranslate. origVerts is the
 * base shape some edits start from and moves with the pan and zoom too.
 */
public class BaseMeshView extends View {
    public float[] verts;
    public float[] origVerts;
    public int vertexCount;
    public int meshWidth;
    public int meshHeight;
    public Bitmap meshBitmap;
    public float meshTranslateX, meshTranslateY;
    public float meshScale = 1f;
    /** Rotation about the centre vertex, in radians. */
    public float meshRotation;
    /** Pan and zoom when the current pinch began. */
    public float startScale = 1f;
    public float startOffsetX, startOffsetY;
    public UndoRedoListener undoRedoListener;
    private final Paint meshPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /** Shape steps: vertices followed by translate x, y, scale and rotation. */
    private final ArrayList<float[]> undoSteps = new ArrayList<>();
    private final ArrayList<float[]> redoSteps = new ArrayList<>();

    public interface UndoRedoListener {
        void setUndoEnabled(boolean enabled);

        void setRedoEnabled(boolean enabled);
    }

    public BaseMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        undoRedoListener = new UndoRedoListener() {
            @Override
            public void setUndoEnabled(boolean enabled) {
                if (getContext() instanceof BaseEditActivity) {
                    ((BaseEditActivity) getContext()).setUndoEnabled(enabled);
                }
            }

            @Override
            public void setRedoEnabled(boolean enabled) {
                if (getContext() instanceof BaseEditActivity) {
                    ((BaseEditActivity) getContext()).setRedoEnabled(enabled);
                }
            }
        };
    }

    /**
     * A grid of the bitmap's own size, centred in the view, with no pan, zoom or rotation.
     */
    public void setupMesh(Bitmap bitmap, int meshWidth, int meshHeight) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        buildGrid(bitmap, meshWidth, meshHeight, getWidth() / 2f - w / 2, getHeight() / 2f - h / 2, w, h);
    }

    void buildGrid(Bitmap bitmap, int meshWidth, int meshHeight, float left, float top, float width, float height) {
        this.meshBitmap = bitmap;
        this.meshWidth = meshWidth;
        this.meshHeight = meshHeight;
        vertexCount = (meshWidth + 1) * (meshHeight + 1);
        verts = new float[vertexCount * 2];
        int k = 0;
        for (int j = 0; j <= meshHeight; j++) {
            for (int i = 0; i <= meshWidth; i++) {
                verts[k++] = left + width * i / meshWidth;
                verts[k++] = top + height * j / meshHeight;
            }
        }
        origVerts = verts.clone();
        meshTranslateX = meshTranslateY = 0;
        meshScale = 1;
        meshRotation = 0;
        invalidate();
    }

    /** Moves the mesh to the pan and zoom given, carrying verts and origVerts with it. */
    public void syncState(float offsetX, float offsetY, float scale) {
        float k = scale / meshScale;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (float[] a : new float[][]{verts, origVerts}) {
            if (a == null) continue;
            for (int i = 0; i + 1 < a.length; i += 2) {
                a[i] = (a[i] - cx - meshTranslateX) * k + cx + offsetX;
                a[i + 1] = (a[i + 1] - cy - meshTranslateY) * k + cy + offsetY;
            }
        }
        meshTranslateX = offsetX;
        meshTranslateY = offsetY;
        meshScale = scale;
        invalidate();
    }

    /** Pans to the absolute offset given. */
    public void translate(float x, float y) {
        syncState(x, y, meshScale);
    }

    /** Zooms to the absolute scale given, about the centre vertex. */
    public void scaleTo(float scale) {
        if (verts == null) {
            meshScale = scale;
            return;
        }
        float k = scale / meshScale;
        float px = verts[vertexCount / 2 * 2], py = verts[vertexCount / 2 * 2 + 1];
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        syncState(px - cx - (px - cx - meshTranslateX) * k, py - cy - (py - cy - meshTranslateY) * k, scale);
    }

    /**
     * Pinch zoom to the absolute scale given, about the pinch centre (px, py) of saveStartState's
     * moment; call after translating by the fingers' movement.
     */
    public void scaleAround(float scale, float px, float py) {
        float f = 1 - scale / startScale;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        syncState(meshTranslateX + (px - cx - startOffsetX) * f, meshTranslateY + (py - cy - startOffsetY) * f, scale);
    }

    public void saveStartState() {
        startScale = meshScale;
        startOffsetX = meshTranslateX;
        startOffsetY = meshTranslateY;
    }

    /** Turns the mesh to the absolute angle given (radians), about its centre vertex. */
    public void rotateTo(float radian) {
        if (verts == null) {
            meshRotation = radian;
            return;
        }
        double d = radian - meshRotation;
        float c = (float) Math.cos(d), s = (float) Math.sin(d);
        float px = verts[vertexCount / 2 * 2], py = verts[vertexCount / 2 * 2 + 1];
        for (float[] a : new float[][]{verts, origVerts}) {
            if (a == null) continue;
            for (int i = 0; i + 1 < a.length; i += 2) {
                float x = a[i] - px, y = a[i + 1] - py;
                a[i] = px + x * c - y * s;
                a[i + 1] = py + x * s + y * c;
            }
        }
        meshRotation = radian;
        invalidate();
    }

    /** Starts a shape edit: records the shape so stepBack can return to it. */
    public void beginStroke() {
        if (verts == null) return;
        undoSteps.add(snapshot());
        redoSteps.clear();
    }

    public boolean hasUndoSteps() {
        return !undoSteps.isEmpty();
    }

    public boolean hasRedoSteps() {
        return !redoSteps.isEmpty();
    }

    public void stepBack() {
        if (undoSteps.isEmpty()) return;
        redoSteps.add(snapshot());
        restore(undoSteps.remove(undoSteps.size() - 1));
    }

    public void stepForward() {
        if (redoSteps.isEmpty()) return;
        undoSteps.add(snapshot());
        restore(redoSteps.remove(redoSteps.size() - 1));
    }

    /** The current shape becomes the base shape later edits (swing) start from. */
    public void saveBaseShape() {
        if (verts != null) {
            origVerts = verts.clone();
        }
    }

    /** Mirrors the mesh left to right about its centre column. */
    public void flipHorizontally() {
        if (verts == null) return;
        float[] v = verts.clone();
        float cx = verts[vertexCount / 2 * 2];
        for (int j = 0; j <= meshHeight; j++) {
            for (int i = 0; i <= meshWidth; i++) {
                int from = (j * (meshWidth + 1) + meshWidth - i) * 2, to = (j * (meshWidth + 1) + i) * 2;
                verts[to] = 2 * cx - v[from];
                verts[to + 1] = v[from + 1];
            }
        }
        invalidate();
    }

    float[] snapshot() {
        float[] s = new float[verts.length + 4];
        System.arraycopy(verts, 0, s, 0, verts.length);
        s[verts.length] = meshTranslateX;
        s[verts.length + 1] = meshTranslateY;
        s[verts.length + 2] = meshScale;
        s[verts.length + 3] = meshRotation;
        return s;
    }

    void restore(float[] s) {
        int n = s.length - 4;
        verts = new float[n];
        System.arraycopy(s, 0, verts, 0, n);
        origVerts = verts.clone();
        meshTranslateX = s[n];
        meshTranslateY = s[n + 1];
        meshScale = s[n + 2];
        meshRotation = s[n + 3];
        invalidate();
    }

    /** Drops the references; the bitmap is not recycled, it may be shared. */
    public void release() {
        meshBitmap = null;
        verts = null;
        origVerts = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (meshBitmap != null && !meshBitmap.isRecycled() && verts != null) {
            canvas.drawBitmapMesh(meshBitmap, meshWidth, meshHeight, verts, 0, null, 0, meshPaint);
        }
    }
}
