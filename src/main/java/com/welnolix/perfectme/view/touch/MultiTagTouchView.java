/*
 * Keeps a list of sticker meshes over a target image mesh and routes touches between them.
 * Touch-down either keeps the selected sticker, selects the topmost sticker under the finger, hits
 * the delete icon near the selected sticker's first corner, or falls through to the base class. A
 * pinch transforms only the selected sticker while it can be edited; otherwise it scales and moves
 * the target mesh, the origin mesh and every sticker together. Brush and repair strokes are
 * painted into the first sticker's mask, which every sticker shares. The TattooActivity context
 * supplies the opacity and rotate bars that are kept in sync with the selection.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.perfectme.util.Vector2;

import com.welnolix.perfectme.activity.edit.TattooActivity;
import com.welnolix.perfectme.view.mesh.BaseMeshView;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;

public class MultiTagTouchView extends SingleTagTouchView {

    /**
     * Stickers in the order they were added; the selection scan runs from the end, so later
     * stickers take precedence where they overlap.
     */
    public ArrayList<StickerMeshView> stickers = new ArrayList<>();
    public boolean canEditSticker = true;
    /** A selected sticker is being pinched on its own. */
    public boolean drawXfermode;
    /**
     * Angle of the finger line during the pinch, and its change since the pinch began, both used
     * as degrees.
     */
    private float scaleStartAngle;
    private float rotateStartAngle;
    private boolean hasSelectedSticker;
    /**
     * Sticker rotation, in radians, that was in place when the current pinch began; onTouchEnd
     * stores the new value after a sticker-only pinch.
     */
    private float stickerBaseRotation;
    public Context context;
    private Bitmap deleteBitmap;
    /**
     * Angle of the finger line when the pinch started.
     */
    private float pivotAngle;

    public MultiTagTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_detail_btn_delete);
    }

    @Override
    public void moveSticker(float newX, float newY, float newZoom, boolean copyMesh) {
        if (stickerView != null && targetMeshView != null) {
            stickerView.zoom = targetMeshView.meshScale;
            stickerView.panX = targetMeshView.meshTranslateX;
            stickerView.panY = targetMeshView.meshTranslateY;
            stickerView.invalidate();
            if (copyMesh) {
                stickerView.rotateTo((float) (rotateStartAngle * Math.PI / 180) + stickerBaseRotation);
            }
        }
    }

    @Override
    protected void applyRepair(float curX, float curY) {
        // Strokes go only into the first sticker's mask. addSticker and addStickerAt give every
        // sticker that same maskBitmap, so all stickers are invalidated to show the change.
        // stickers must not be empty here. Dividing the radius by the current scale keeps the
        // brush the same size on screen; drawStroke takes it in units of baseStrokeWidth.
        final StickerMeshView material = stickers.get(0);
        material.drawStroke(lastX, lastY, curX, curY, eraseRadius / targetMeshView.meshScale / StickerMeshView.baseStrokeWidth);
        for (BaseMeshView v : stickers) {
            v.invalidate();
        }
        lastX = curX;
        lastY = curY;
    }

    /**
     * The new sticker becomes the selection and takes the first sticker's maskBitmap, so all
     * stickers share one mask. For the first sticker this assigns its own mask back to it.
     */
    public void addSticker(StickerMeshView stickerView) {
        dragEnabled = false;
        stickers.add(stickerView);
        setSticker(stickerView);
        if (stickers.size() != 0) {
            stickerView.maskBitmap = stickers.get(0).maskBitmap;
        }
    }

    /**
     * Same as addSticker, but the sticker is placed through setStickerWithWeights at (x, y).
     */
    public void addStickerAt(StickerMeshView stickerView, float x, float y) {
        dragEnabled = false;
        stickers.add(stickerView);
        setStickerWithWeights(stickerView, x, y);
        if (stickers.size() != 0) {
            stickerView.maskBitmap = stickers.get(0).maskBitmap;
        }
    }

    /**
     * Acts only when the context is a TattooActivity, and any exception here is swallowed.
     */
    public void removeSelectedSticker() {
        try {
            if (context instanceof TattooActivity) {
                // With several stickers, the selected one is removed from the list and its parent,
                // and the last sticker in the list becomes the selection.
                if (stickers.size() > 1) {
                    stickers.remove(stickerView);
                    ((ViewGroup) stickerView.getParent()).removeView(stickerView);
                    setSticker(stickers.get(stickers.size() - 1));
                    canEditSticker = true;
                } else {
                    // The last remaining sticker is never removed. It is reset to 75% opacity, the
                    // opacity bar is set to match, and the activity leaves edit mode with no item
                    // selected.
                    stickerView.reset();
                    stickerView.setAlpha(0.75f);
                    canEditSticker = true;
                    stickerView.invalidate();
                    ((TattooActivity) context).cancelEdit();
                    ((TattooActivity) context).opacityBar.setProgress(75);
                    ((TattooActivity) context).selectStickerItem(-1);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Moves every sticker by the gap between moveX/moveY and the target mesh's current
     * translation. For example, a sticker at 50, a target at 10 and a moveX of 30 put the sticker
     * at 70.
     */
    @Override
    protected void onDragPosition(float moveX, float moveY) {
        for (StickerMeshView view : stickers) {
            if (view != null) {
                float dragX = view.meshTranslateX + moveX - targetMeshView.meshTranslateX;
                float dragY = view.meshTranslateY + moveY - targetMeshView.meshTranslateY;
                view.translate(dragX, dragY);
                view.invalidate();
            }
        }
    }

    /**
     * Decides whether this touch edits the selected sticker, selects another sticker, deletes the
     * selection, or falls through to the base class for panning. Any exception falls back to the
     * base handling.
     */
    @Override
    public boolean onDownTouch(float downX, float downY) {
        try {
            // With no selected sticker mesh, the touch simply pans.
            if (stickerView == null || stickerView.verts == null) {
                dragEnabled = true;
                return super.onDownTouch(downX, downY);
            }
            dragEnabled = false;
            StickerMeshView selectedView = null;
            // While mode 1 is active, a touch on the selected sticker keeps editing it, and a
            // touch elsewhere drops it back to mode 0 before the scan below.
            if (stickerView != null && mode == 1) {
                if (stickerView.hasMesh() == false) {//无网格与遮罩，直接移动
                    return super.onDownTouch(downX, downY);
                } else {
                    if (stickerView.hitTest(downX, downY) || (stickerView.isPointInside(downX, downY) && stickerView.getVisibility() == View.VISIBLE)) {//有网格或遮罩并且碰撞判定了，不移动可编辑
                        canEditSticker = true;
                        mode = 1;
                        invalidate();
                        return super.onDownTouch(downX, downY);
                    } else {
                        canEditSticker = false;
                        mode = 0;
                    }
                }
            }

            // Scans from the top of the stack and stops at the first visible sticker that has
            // vertices and contains the point. No sticker is selected while mode is 3 or 4.
            for (int i = stickers.size() - 1; i >= 0; i--) {
                BaseMeshView view = stickers.get(i);
                if (view.verts != null && stickers.get(i).isPointInside(downX, downY) && stickers.get(i).getVisibility() == View.VISIBLE) {
                    if (mode != 4 && mode != 3) {
                        selectedView = stickers.get(i);
                        canEditSticker = true;
                        mode = 1;
                        if (stickers.size() == 1) {
                            ((TattooActivity) context).opacityBar.setProgress((int) (selectedView.getAlpha() * 100));
                        }
                        break;
                    }
                }
            }
            // canEditSticker ends up true only if the scan found a sticker.
            canEditSticker = selectedView != null;
            invalidate();
            if (stickerView != null) {
                //删除按钮
                if (stickerView.verts != null) {
                    // The delete target is 75 px beyond corner (0,0), along the diagonal pointing
                    // away from corner (1,1). A touch within 60 px of it (squared distance 3600)
                    // removes the sticker and returns false, dropping the gesture.
                    float range = stickerView.getPoint(1, 1).distance(stickerView.getPoint(0, 0));
                    float xOffset = -(stickerView.getPoint(1, 1).x - stickerView.getPoint(0, 0).x) / range * 75;
                    float yOffset = -(stickerView.getPoint(1, 1).y - stickerView.getPoint(0, 0).y) / range * 75;
                    Vector2 delectCirclePoint = new Vector2(stickerView.verts[0] + xOffset, stickerView.verts[1] + yOffset);
                    Vector2 downPoint = new Vector2(downX, downY);
                    if (downPoint.distanceSquared(delectCirclePoint) < 3600 &&
                            stickerView.getVisibility() == View.VISIBLE) {
                        removeSelectedSticker();
                        return false;
                    }
                }
            }

            // Picking a different sticker selects it and syncs the opacity bar to its alpha and
            // the rotate bar to its middle. Touching the already-selected sticker, or none when
            // none was selected, turns dragging on.
            if (selectedView != stickerView) {
                if (selectedView != null) {
                    setSticker(selectedView);
                    ((TattooActivity) context).opacityBar.setProgress((int) (selectedView.getAlpha() * 100));
                    ((TattooActivity) context).rotateBar.setProgress(50.0F);
                    return super.onDownTouch(downX, downY);
                } else {
                    return super.onDownTouch(downX, downY);
                }
            } else {
                dragEnabled = true;
                return super.onDownTouch(downX, downY);
            }
        } catch (Exception e) {
            return super.onDownTouch(downX, downY);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stickerView != null && stickerView.verts != null) {
            if (mode == 1) {
                //删除
                float range = stickerView.getPoint(1, 1).distance(stickerView.getPoint(0, 0));
                // Draws the delete icon 66 px beyond corner (0,0) along the same diagonal, then
                // shifts its top-left by 60 px on both axes.
                float xOffset = -(stickerView.getPoint(1, 1).x - stickerView.getPoint(0, 0).x) / range * 66 - 60;
                float yOffset = -(stickerView.getPoint(1, 1).y - stickerView.getPoint(0, 0).y) / range * 66 - 60;
                canvas.drawBitmap(deleteBitmap, stickerView.verts[0] + xOffset, stickerView.verts[1] + yOffset, null);
            }
        }
    }

    @Override
    public void startPinch(float x0, float y0, float x1, float y1) {
        super.startPinch(x0, y0, x1, y1);
        // Stickers other than the selected one record their starting state, so a whole-scene pinch
        // can scale them from it.
        for (StickerMeshView stickerView : stickers) {
            if (stickerView != this.stickerView) stickerView.saveStartState();
        }
        pivotAngle = angleBetween(x0, y0, x1, y1);
    }

    /**
     * The finger distance serves as the zoom distance, and the current finger angle is stored for
     * the rotation in applyZoom.
     */
    @Override
    public void updatePinch(float x0, float y0, float x1, float y1) {
        float newZoom = new Vector2(x0, y0).distance(x1, y1);
        scaleStartAngle = angleBetween(x0, y0, x1, y1);
        applyZoom((x0 + x1) / 2, (y0 + y1) / 2, newZoom);
    }

    /**
     * Rotation is the change in finger angle since the pinch began. If the selected sticker can be
     * edited, only it is translated, scaled and rotated from its own start state, with no scale
     * limit, and the distance is returned unclamped.
     */
    @Override
    public float applyZoom(float pinchCenterX, float pinchCenterY, float distance) {
        rotateStartAngle = scaleStartAngle - pivotAngle;
        hasSelectedSticker = false;
        for (StickerMeshView view : stickers) {
            if (view == stickerView && view.verts != null && canEditSticker) {
                hasSelectedSticker = true;
                view.zoom = targetMeshView.meshScale;
                view.panX = targetMeshView.meshTranslateX;
                view.panY = targetMeshView.meshTranslateY;
                view.translate(
                        pinchCenterX - this.pinchCenterX + view.startOffsetX,
                        pinchCenterY - this.pinchCenterY + view.startOffsetY);
                view.scaleAround(distance / baseDistance * view.startScale, this.pinchCenterX, this.pinchCenterY);
                view.rotateTo((float) (rotateStartAngle * Math.PI / 180) + stickerBaseRotation);
                drawXfermode = true;
                invalidate();
                return distance;
            }
        }
        // Otherwise the whole scene zooms: scale is kept between 1x and 3x of the target's start
        // scale, as in LengthenTouchView, and the clamped distance is returned.
        float realscale = distance / baseDistance * targetMeshView.startScale;
        if (realscale < 1f) {
            distance = baseDistance / targetMeshView.startScale;
        }
        if (realscale > 3f) {
            distance = baseDistance / targetMeshView.startScale * 3f;
        }
        targetMeshView.translate(
                pinchCenterX - this.pinchCenterX + targetMeshView.startOffsetX,
                pinchCenterY - this.pinchCenterY + targetMeshView.startOffsetY);
        targetMeshView.scaleAround(distance / baseDistance * targetMeshView.startScale, this.pinchCenterX, this.pinchCenterY);
        if (originTargetMeshView != null) {
            originTargetMeshView.translate(
                    pinchCenterX - this.pinchCenterX + originTargetMeshView.startOffsetX,
                    pinchCenterY - this.pinchCenterY + originTargetMeshView.startOffsetY);
            originTargetMeshView.scaleAround(distance / baseDistance * originTargetMeshView.startScale, this.pinchCenterX, this.pinchCenterY);
        }
        // Every sticker follows the same pan and scale from its own start offset and start scale,
        // so the stickers stay in place on the image.
        for (StickerMeshView view : stickers) {
            view.translate(
                    pinchCenterX - this.pinchCenterX + view.startOffsetX,
                    pinchCenterY - this.pinchCenterY + view.startOffsetY);
            view.scaleAround(distance / baseDistance * view.startScale, this.pinchCenterX, this.pinchCenterY);
        }
        // Syncs the selected sticker's zoom and pan to the target mesh without rotating it.
        moveSticker(pinchCenterX, pinchCenterY, distance, false);
        invalidate();
        return distance;
    }

    /**
     * Any mode change makes the selected sticker editable again.
     */
    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        canEditSticker = true;
    }

    /**
     * Commits the gesture's result as the start state of the next one.
     */
    @Override
    protected void onTouchEnd(float rawX, float rawY) {
        super.onTouchEnd(rawX, rawY);
        // After a sticker-only pinch, the sticker's current rotation becomes the base that the
        // next pinch adds its angle to.
        if (hasSelectedSticker) {
            if (stickerView != null) {
                stickerBaseRotation = stickerView.meshRotation;
            }
        }
        if (mode == 1 || mode == 2) {
            if (context instanceof TattooActivity) {
                ((TattooActivity) context).rotateBar.setProgress(50.0F);
            }
        }
        // The next pinch or bounce translates each sticker from these offsets.
        for (StickerMeshView v : stickers) {
            v.startOffsetX = v.meshTranslateX;
            v.startOffsetY = v.meshTranslateY;
        }
        // origVerts snapshots the selected sticker's vertices, and the callback reports the
        // change.
        if (stickerView != null && stickerView.verts != null) {
            stickerView.origVerts = stickerView.verts.clone();
            if (callBack != null) {
                callBack.onChanged();
            }
        }
    }

    /**
     * The first call after dragReset records the bounce start. Each sticker is then placed at its
     * start offset plus the change in offset since that start, and the selected sticker's zoom,
     * pan and origVerts are kept in step with the target mesh.
     */
    @Override
    protected void onBounceOffset(float offsetX, float offsetY) {
        if (dragReset) {
            dragReset = false;
            dragStartX = offsetX;
            dragStartY = offsetY;
        }
        for (StickerMeshView v : stickers) {
            if (v != null) {
                float dragOffsetX = -(dragStartX - offsetX);
                float dragOffsetY = -(dragStartY - offsetY);
                float pX = v.startOffsetX + dragOffsetX;
                float pY = v.startOffsetY + dragOffsetY;
                v.translate(pX, pY);
                v.invalidate();
                if (stickerView != null) {
                    stickerView.zoom = targetMeshView.meshScale;
                    stickerView.panX = targetMeshView.meshTranslateX;
                    stickerView.panY = targetMeshView.meshTranslateY;
                }
                if (stickerView != null) {
                    if (stickerView.verts != null) {
                        stickerView.origVerts = stickerView.verts.clone();
                    }
                    if (callBack != null) {
                        callBack.onChanged();
                    }
                    invalidate();
                }
            }
        }
    }

    /**
     * Same as applyRepair, but paints through drawStrokeDirect into the shared mask held by the
     * first sticker.
     */
    @Override
    protected void applyBrush(float curX, float curY) {
        final StickerMeshView material = stickers.get(0);
        material.drawStrokeDirect(lastX, lastY, curX, curY, eraseRadius / targetMeshView.meshScale / StickerMeshView.baseStrokeWidth);
        for (BaseMeshView v : stickers) {
            v.invalidate();
        }
        lastX = curX;
        lastY = curY;
    }
}
