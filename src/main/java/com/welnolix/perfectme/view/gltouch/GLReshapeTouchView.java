/*
 * Turns touches into reshape gestures on a mesh: one-finger drags, and two-finger pinches in mode
 * 2, are converted to normalised image coordinates and passed to a TouchCallback. Each down
 * outside scaling pushes a deep copy of the global ReshapeMesh.vertices onto the undo stack. Undo
 * and redo swap copies between the mesh and the two stacks, and each entry records whether the
 * freeze mask had pixels. updateButtons mirrors the stack sizes to the activity.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welnolix.perfectme.reshape.ReshapeMesh;
import com.welnolix.perfectme.util.Vector2;

import com.welnolix.perfectme.activity.gledit.GLReshapeActivity;
import com.welnolix.perfectme.bean.ReshapeHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class GLReshapeTouchView extends GestureFrameLayout {

    private GLReshapeActivity activity;
    private TouchCallback callback;

    /**
     * Last drag position in normalised image coordinates, so each onDrag call receives one
     * segment.
     */
    private PointF lastPoint = new PointF();
    private PointF midPoint = new PointF();
    private float lastDistance;  // 两指距离
    /**
     * Set to half the squared starting distance and fixed for the whole pinch.
     */
    private float pinchArea;    // 两指捏合的范围
    /**
     * Newest snapshot is at the end; each entry holds a full vertex copy.
     */
    public List<ReshapeHistoryBean> undoList = new ArrayList<>();
    public List<ReshapeHistoryBean> redoList = new ArrayList<>();

    public GLReshapeTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * Mutates and returns the point, converting view pixels to 0..1 image coordinates with y
     * flipped. It subtracts the image's on-screen origin under the current zoom, then divides by
     * baseScale, by the fit scale and by the bitmap size. Example: width 1080, offsetX 40,
     * bitmapWidth 2000, baseScale 1 and centerX 540 give imageScale 0.5, so x 540 maps to
     * 500/0.5/2000 = 0.5.
     */
    private PointF toImagePoint(PointF point) {
        float imageScale = (getWidth() - baseSurface.offsetX * 2f) / baseSurface.bitmapWidth;
        point.x = ((point.x - (baseSurface.centerX - (getWidth() / 2f - baseSurface.offsetX) * baseSurface.baseScale)) / baseSurface.baseScale / imageScale) / baseSurface.bitmapWidth;
        point.y = 1 - (point.y - (baseSurface.centerY - (getHeight() / 2f - baseSurface.offsetY) * baseSurface.baseScale)) / baseSurface.baseScale / imageScale / baseSurface.bitmapHeight;
        return point;
    }

    @Override
    protected boolean handleDown(float x, float y) {
        // Saving before the drag changes the mesh means a single undo reverts a whole stroke.
        if (!scaling) {
            saveState();
            lastPoint = toImagePoint(new PointF(x, y));
        }
        return true;
    }

    @Override
    protected void handleUp(float x, float y) {

    }

    @Override
    protected void handleMove(float x, float y) {
        if(!scaling) {
            callback.onDrag(lastPoint, toImagePoint(new PointF(x, y)));
            // A second conversion keeps lastPoint from being the same object the callback just
            // received.
            lastPoint = toImagePoint(new PointF(x, y));
        }
    }

    @Override
    protected boolean handlePointerDown(MotionEvent event) {
        try {
            // In mode 2, the pinch centre and starting distance are taken in image coordinates.
            // The catch covers events that report fewer than two pointers.
            if (GLReshapeActivity.selectedMode == 2) {
                midPoint = toImagePoint(new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2));
                lastDistance = Vector2.distance(toImagePoint(new PointF(event.getX(0), event.getY(0))), toImagePoint(new PointF(event.getX(1), event.getY(1))));
                pinchArea = lastDistance * lastDistance / 2;
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    protected boolean handlePointerUp(MotionEvent event) {
        return false;
    }

    @Override
    protected void handleTwoFingerMove(MotionEvent event) {
        try{
            if (GLReshapeActivity.selectedMode == 2&&!scaling) {
                PointF p0 = toImagePoint(new PointF(event.getX(0), event.getY(0)));
                PointF p1 = toImagePoint(new PointF(event.getX(1), event.getY(1)));
                // k is the ratio of the current to the previous finger distance, so each call
                // reports an incremental zoom: going from 0.2 to 0.22 gives 1.1.
                float k = Vector2.distance(p0, p1) / lastDistance;
                lastDistance = Vector2.distance(p0, p1);
                callback.onZoom(midPoint, k, pinchArea);
            }
        } catch (Exception e) {
        }
    }

    public boolean canUndo() {
        return undoList.size() > 0;
    }

    public boolean canRedo() {
        return redoList.isEmpty() ? false : true;
    }

    /**
     * Acts only when the freeze mask is empty. Redo is cleared if any frozen snapshot exists, and
     * undo keeps only unfrozen entries. The mesh is reset to the undo entry at the index equal to
     * the kept count: with A, frozen B and C, two are kept, so C is restored.
     */
    public void removeFrozenHistory() {
        if (!activity.freezeTouchView.hasMaskPixels()) {
            if (hasFrozenHistory()) {
                redoList.clear();
            }
            List<ReshapeHistoryBean> undoBeanList = new ArrayList<>();
            for (ReshapeHistoryBean reshapeHistoryBean : undoList) {
                if (!reshapeHistoryBean.isHasFreeze()) {
                    undoBeanList.add(reshapeHistoryBean);
                }
            }
            if (undoList.size() > undoBeanList.size()) {
                ReshapeHistoryBean historyBean = undoList.get(undoBeanList.size());
                ReshapeMesh.vertices = copyVertices(historyBean.getVertices());
            }
            undoList = undoBeanList;
        }
        updateButtons();
    }

    /**
     * Deep copy of a fixed 126 by 126 grid of two-value vertices; a smaller input throws
     * ArrayIndexOutOfBoundsException.
     */
    public float[][][] copyVertices(float[][][] vertices) { // 做一个copy
        float[][][] tmp = new float[126][126][2];
        for (int i = 0; i < 126; i++) {
            for (int j = 0; j < 126; j++) {
                System.arraycopy(vertices[i][j], 0, tmp[i][j], 0, 2);
            }
        }
        return tmp;
    }

    public boolean hasFrozenHistory() {
        for (ReshapeHistoryBean undoBean : undoList) {
            if (undoBean.isHasFreeze()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }

    public void initState() {
        gestureEnabled = false;
    }

    public void undo() {
        if (!canUndo()) {
            return;
        }
        // The current mesh goes onto redo before the newest undo snapshot is restored, so redo can
        // return to it.
        redoList.add(new ReshapeHistoryBean(copyVertices(ReshapeMesh.vertices), activity.freezeTouchView.hasMaskPixels()));
        ReshapeMesh.vertices = copyVertices(undoList.get(undoList.size() - 1).getVertices());
        undoList.remove(undoList.size() - 1);
        updateButtons();
    }

    public void saveState() {
        float[][][] tmp = copyVertices(ReshapeMesh.vertices);
        undoList.add(new ReshapeHistoryBean(tmp, activity.freezeTouchView.hasMaskPixels()));
        // A new edit discards the redo branch.
        redoList.clear();
        updateButtons();
    }

    public void redo() {
        if (!canRedo()) {
            return;
        }
        // Mirrors undo: the current mesh is kept so it can be pushed onto undo after the newest
        // redo snapshot is restored.
        float[][][] tmp = copyVertices(ReshapeMesh.vertices);
        ReshapeMesh.vertices = copyVertices(redoList.get(redoList.size() - 1).getVertices());
        redoList.remove(redoList.size() - 1);
        undoList.add(new ReshapeHistoryBean(tmp, activity.freezeTouchView.hasMaskPixels()));
        updateButtons();
    }

    public void setActivity(GLReshapeActivity activity) {
        this.activity = activity;
    }

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    public void updateButtons() {
        activity.setUndoEnabled(undoList.size() > 0);
        activity.setRedoEnabled(redoList.size() > 0);
        invalidate();
    }

    public interface TouchCallback {

        void onDrag(PointF lastPoint, PointF point);

        void onZoom(PointF midPoint, float k, float pinchArea);
    }
}
