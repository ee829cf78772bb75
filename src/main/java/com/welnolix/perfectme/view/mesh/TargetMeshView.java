package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * The picture being edited, fitted into the view (margins on two sides) on a 120 x 120 grid that
 * edits such as leg lengthening deform. The result is rendered back at the picture's resolution.
 */
public class TargetMeshView extends BaseMeshView {
    private static final int GRID = 120;
    /** Margins of the fitted picture at zoom 1. */
    public int marginX, marginY;
    /** Width of the fitted picture at zoom 1 (callers divide by it as a float). */
    public float displayWidth;
    /** Left and right limits for the lengthen handles. */
    public float leftBound, rightBound;
    /** The picture as it came in, for the magnifier. */
    public Bitmap sourceBitmap;
    /** Checkpoints made by reset(). */
    private final ArrayList<float[]> undoList = new ArrayList<>();
    private final ArrayList<float[]> redoList = new ArrayList<>();

    public TargetMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        meshBitmap = bitmap;
        sourceBitmap = bitmap;
        verts = null;
        initMesh();
    }

    /** Fits the picture into the view and lays the grid over it; waits for a size. */
    public void initMesh() {
        if (meshBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) meshBitmap.getWidth(), getHeight() / (float) meshBitmap.getHeight());
        int width = Math.round(meshBitmap.getWidth() * scale);
        int displayHeight = Math.round(meshBitmap.getHeight() * scale);
        displayWidth = width;
        marginX = (getWidth() - width) / 2;
        marginY = (getHeight() - displayHeight) / 2;
        leftBound = marginX;
        rightBound = getWidth() - marginX;
        buildGrid(meshBitmap, GRID, GRID, marginX, marginY, width, displayHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (verts == null) {
            initMesh();
        }
    }

    public float getCenterX() {
        return getWidth() / 2f + meshTranslateX;
    }

    public float getCenterY() {
        return getHeight() / 2f + meshTranslateY;
    }

    /**
     * The picture as the grid now shows it, at the picture's resolution and without pan or zoom;
     * a stretched grid gives a bigger bitmap. Null when there is nothing to render or no memory.
     */
    public Bitmap getResultBitmap(boolean unused) {
        if (meshBitmap == null || verts == null || displayWidth == 0) {
            return null;
        }
        float px = meshBitmap.getWidth() / displayWidth;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float[] v = new float[verts.length];
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < verts.length; i += 2) {
            v[i] = ((verts[i] - cx - meshTranslateX) / meshScale + cx - marginX) * px;
            v[i + 1] = ((verts[i + 1] - cy - meshTranslateY) / meshScale + cy - marginY) * px;
            minX = Math.min(minX, v[i]);
            maxX = Math.max(maxX, v[i]);
            minY = Math.min(minY, v[i + 1]);
            maxY = Math.max(maxY, v[i + 1]);
        }
        for (int i = 0; i < v.length; i += 2) {
            v[i] -= minX;
            v[i + 1] -= minY;
        }
        try {
            Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(maxX - minX)), Math.max(1, Math.round(maxY - minY)),
                    Bitmap.Config.ARGB_8888);
            new Canvas(out).drawBitmapMesh(meshBitmap, meshWidth, meshHeight, v, 0, null, 0,
                    new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            return out;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public Bitmap getBitmap() {
        return getResultBitmap(false);
    }

    /**
     * Commits the shape: when it differs from the base shape, the base shape is recorded as an
     * undo step, and the current shape becomes the new base.
     */
    public void reset() {
        if (verts == null) return;
        if (origVerts != null && !java.util.Arrays.equals(verts, origVerts)) {
            float[] cur = verts;
            verts = origVerts;
            undoList.add(snapshot());
            verts = cur;
            redoList.clear();
        }
        origVerts = verts.clone();
    }

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    public void undo() {
        if (!canUndo()) return;
        redoList.add(snapshot());
        restore(undoList.remove(undoList.size() - 1));
    }

    public void redo() {
        if (!canRedo()) return;
        undoList.add(snapshot());
        restore(redoList.remove(redoList.size() - 1));
    }
}
