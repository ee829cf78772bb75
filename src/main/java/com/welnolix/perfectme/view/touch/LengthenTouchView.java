/*
 * Lets the user drag four guide lines (two horizontal, two vertical) over an image mesh and then
 * warps that mesh inside the chosen band or box. Touch-down picks one of four handles or falls
 * back to panning the image. Moves keep each line within the mesh's first and last vertex, and
 * onDraw swaps lines that cross. setStrength/applyLengthen recompute every vertex of
 * targetMeshView.verts from origVerts using the current limits. bindViews must supply the mesh and
 * both seek bars before the first touch, and the lines get their starting positions on the first
 * window-focus change.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

import prilaren.com.pack.util.BitmapUtil;
import com.welnolix.perfectme.util.Vector2;

import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.cerdillac.phototoom.R;

public class LengthenTouchView extends BaseMeshTouchView {

    /**
     * Current on-screen positions of the two horizontal lines (y) and the two vertical lines (x);
     * onDraw draws from these.
     */
    private float topY;
    private float bottomY;
    private float leftX;
    private float rightX;


    private float midY;
    //中心X
    private float centerX = 0;
    /**
     * Band edges read by applyLengthen; the setRange methods keep them equal to the matching
     * topY/bottomY/leftX/rightX. A topLimit of 0 also tells onWindowFocusChanged that the lines
     * have not been placed yet.
     */
    private float topLimit = 0;
    private float bottomLimit;
    private float leftLimit;
    private float rightLimit;

    /**
     * Which handle the current gesture moves, one of the MODE_ constants, or -1 while the gesture
     * pans the image.
     */
    private int dragMode = 0;
    /**
     * Warp amount used by applyLengthen; 0 leaves every vertex at its origVerts position.
     */
    private float strength = 0;
    private SeekBar sizeSeekBar;
    private SeekBar rotateSeekBar;


    public boolean moveEnabled = true;
    /** The screen has laid out the handles. */
    public boolean ready;

    private Paint linePaint = new Paint();
    private Bitmap hLineBitmap;
    private Bitmap vLineBitmap;
    private Bitmap upBtnBitmap;
    private Bitmap downBtnBitmap;
    private Bitmap leftBtnBitmap;
    private Bitmap rightBtnBitmap;

    /**
     * Handle ids; onDraw may switch between UP/DOWN or LEFT/RIGHT when two lines cross.
     */
    private final static int MODE_UP = 1;
    private final static int MODE_DOWN = 2;
    private final static int MODE_LEFT = 3;
    private final static int MODE_RIGHT = 4;


    public LengthenTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(6f);
        linePaint.setColor(Color.parseColor("#69c42d"));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setFilterBitmap(true);

        hLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.adjust_line_hor);
        vLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.adjust_line_ver);
        upBtnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leg_btn_up);
        downBtnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leg_btn_down);
        leftBtnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leg_btn_left);
        rightBtnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.leg_btn_right);

        // Delayed so the view has been laid out and getWidth() is non-zero when the mesh's
        // horizontal bounds are narrowed.
        postDelayed(() -> clampMeshBounds(), 500);
    }

    //限制在网格范围内
    private void setRangeYBottom(float y) {
        // Clamps y between the y of the first vertex (verts[1]) and the y of the last vertex (the
        // final array entry), then moves both the limit and the drawn line there.
        float[] deformPoints = targetMeshView.verts;
        if (y < deformPoints[1]) {
            y = deformPoints[1];
        }
        if (y > deformPoints[deformPoints.length - 1]) {
            y = deformPoints[deformPoints.length - 1];
        }
        bottomLimit = y;
        bottomY = y;
    }

    /**
     * Clamps x between the x of the first vertex (verts[0]) and the x of the last vertex
     * (verts[length - 2]).
     */
    private void setRangeYLeft(float left) {
        float[] deformPoints = targetMeshView.verts;
        if (left < deformPoints[0]) {
            left = deformPoints[0];
        }
        if (left > deformPoints[deformPoints.length - 2]) {
            left = deformPoints[deformPoints.length - 2];
        }
        leftLimit = left;
        leftX = left;
    }

    private void setRangeYRight(float right) {
        float[] deformPoints = targetMeshView.verts;
        if (right < deformPoints[0]) {
            right = deformPoints[0];
        }
        if (right > deformPoints[deformPoints.length - 2]) {
            right = deformPoints[deformPoints.length - 2];
        }
        rightLimit = right;
        rightX = right;
    }

    /**
     * Same clamp as setRangeYBottom, applied to the top line.
     */
    private void setRangeYTop(float top) {
        float[] deformPoints = targetMeshView.verts;
        if (top < deformPoints[1]) {
            top = deformPoints[1];
        }
        if (top > deformPoints[deformPoints.length - 1]) {
            top = deformPoints[deformPoints.length - 1];
        }
        topLimit = top;
        topY = top;
    }

    /**
     * Narrows the mesh's left and right bounds by half a handle width, so a handle at the mesh
     * edge stays fully on screen.
     */
    private void clampMeshBounds() {
        if (targetMeshView != null) {
            targetMeshView.leftBound = Math.max(downBtnBitmap.getWidth() / 2f, targetMeshView.leftBound);
            targetMeshView.rightBound = Math.min(getWidth() - downBtnBitmap.getWidth() / 2f, targetMeshView.rightBound);
        }
    }

    /**
     * Re-clamps all four lines to the mesh's current vertex extents after the mesh has moved or
     * been scaled.
     */
    public void applyRanges() {
        setRangeYTop(topY);
        setRangeYBottom(bottomY);
        setRangeYLeft(leftX);
        setRangeYRight(rightX);
    }

    @Override
    protected void onDragPosition(float rawX, float rawY) {
        applyRanges();
    }

    @Override
    protected void onTouchEnd(float rawX, float rawY) {

    }

    /**
     * Each new touch resets the size and rotate seek bars and strength to 0, so an adjustment
     * always starts from an unwarped preview.
     */
    @Override
    protected boolean onDownTouch(float downX, float downY) {
        if (targetMeshView == null || targetMeshView.verts == null) {
            return false;
        }
        Vector2 downPoint = new Vector2(downX, downY);
        topLimit = topY;
        bottomLimit = bottomY;
        moveEnabled = true;
        sizeSeekBar.setProgress(0);
        strength = 0;
        rotateSeekBar.setProgress(0);
        dragEnabled = false;
        // A squared distance below 2500 means within 50 px of a handle. Handles are tested in the
        // order top, bottom, left, right, so when handles overlap the earlier one wins.
        if (downPoint.distanceSquared(centerX, topY) < 2500) {
            dragMode = MODE_UP;
            setRangeYTop(downY);
            invalidate();
            return true;
        } else if (downPoint.distanceSquared(centerX, bottomY) < 2500) {
            dragMode = MODE_DOWN;
            setRangeYBottom(downY);
            invalidate();
            return true;
        } else if (downPoint.distanceSquared(leftX, (bottomY + topY) / 2) < 2500) {
            dragMode = MODE_LEFT;
            setRangeYLeft(downX);
            invalidate();
            return true;
        } else if (downPoint.distanceSquared(rightX, (bottomY + topY) / 2) < 2500) {
            dragMode = MODE_RIGHT;
            setRangeYRight(downX);
            invalidate();
            return true;
        } else {
            // A touch away from every handle pans the image instead; returning true still claims
            // the gesture.
            dragEnabled = true;
            dragMode = -1;
            return true;
        }
    }

    @Override
    protected void onPointerUp(float rawX, float rawY) {

    }

    /**
     * Only the axis that matches the grabbed handle is followed; a panning gesture (dragMode -1)
     * changes no line but still redraws.
     */
    @Override
    protected void onMoveTouch(float moveX, float moveY) {
        if (dragMode == MODE_UP) {
            setRangeYTop(moveY);
        } else if (dragMode == MODE_DOWN) {
            setRangeYBottom(moveY);
        } else if (dragMode == MODE_LEFT) {
            setRangeYLeft(moveX);
        } else if (dragMode == MODE_RIGHT) {
            setRangeYRight(moveX);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If the top line has been dragged below the bottom one, the two swap, and dragMode flips
        // so the finger keeps moving the line now on its side.
        if (bottomLimit < topLimit) {
            float temp = bottomLimit;
            bottomLimit = topLimit;
            topLimit = temp;
            topY = topLimit;
            bottomY = bottomLimit;
            if (dragMode == MODE_UP) {
                dragMode = MODE_DOWN;
            } else {
                dragMode = MODE_UP;
            }
        }
        if (leftLimit > rightLimit) {
            float temp = leftLimit;
            leftLimit = rightLimit;
            rightLimit = temp;
            leftX = leftLimit;
            rightX = rightLimit;
            if (dragMode == MODE_LEFT) {
                dragMode = MODE_RIGHT;
            } else {
                dragMode = MODE_LEFT;
            }
        }
        // Horizontal lines are drawn with the bitmap's top edge on the line; handle buttons are
        // centred on their line.
        canvas.drawBitmap(hLineBitmap, centerX - hLineBitmap.getWidth() / 2, topY, linePaint);
        canvas.drawBitmap(hLineBitmap, centerX - hLineBitmap.getWidth() / 2, bottomY, linePaint);
        canvas.drawBitmap(upBtnBitmap, centerX - upBtnBitmap.getWidth() / 2, topY - upBtnBitmap.getHeight() / 2, linePaint);
        canvas.drawBitmap(downBtnBitmap, centerX - upBtnBitmap.getWidth() / 2, bottomY - upBtnBitmap.getHeight() / 2, linePaint);

        // Vertical lines are stretched to run exactly from topY to bottomY.
        Rect src = new Rect(0, 0, vLineBitmap.getWidth(), vLineBitmap.getHeight());
        RectF dstRectLeft = new RectF(leftX - vLineBitmap.getWidth() / 2, topY, leftX + vLineBitmap.getWidth() / 2, bottomY);
        canvas.drawBitmap(vLineBitmap, src, dstRectLeft, linePaint);
        canvas.drawBitmap(leftBtnBitmap, leftX - leftBtnBitmap.getWidth() / 2, (topY + bottomY) / 2 - leftBtnBitmap.getHeight() / 2, linePaint);
        RectF dstRectRight = new RectF(rightX - vLineBitmap.getWidth() / 2, topY, rightX + vLineBitmap.getWidth() / 2, bottomY);
        canvas.drawBitmap(vLineBitmap, src, dstRectRight, linePaint);
        canvas.drawBitmap(rightBtnBitmap, rightX - rightBtnBitmap.getWidth() / 2, (topY + bottomY) / 2 - rightBtnBitmap.getHeight() / 2, linePaint);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs only while topLimit is still 0, so the lines are placed once. They start at 35% and
        // 65% of the mesh view's height and width, clamped to the mesh's first and last vertex;
        // for a height of 1000 the horizontal lines start at 350 and 650.
        if (topLimit != 0) {
            return;
        }
        //上下边线 0.35-0.65
        topY = topLimit = Math.max(targetMeshView.getHeight() * 0.35f, targetMeshView.verts[1]);
        bottomY = bottomLimit = Math.min(targetMeshView.getHeight() * 0.65f, targetMeshView.verts[targetMeshView.verts.length - 1]);
        //左右边线
        leftX = leftLimit = Math.max(targetMeshView.getWidth() * 0.35f, targetMeshView.verts[0]);
        rightX = rightLimit = Math.min(targetMeshView.getWidth() * 0.65f, targetMeshView.verts[targetMeshView.verts.length - 2]);
        // The horizontal handles always sit at the mesh view's horizontal centre.
        centerX = targetMeshView.getWidth() / 2.0f;
        midY = (topLimit + bottomLimit) / 2.0f;
        // Stretches the horizontal line bitmap to the view width minus the mesh margin on each
        // side.
        hLineBitmap = BitmapUtil.scaleToWidth(hLineBitmap, getWidth() - targetMeshView.marginX * 2);
        invalidate();
    }

    @Override
    public float applyZoom(float pinchCenterX, float pinchCenterY, float distance) {
        // Keeps the resulting scale between 1x and 3x by rewriting distance. With baseDistance 200
        // and startScale 1, a distance of 700 gives 3.5x, so distance becomes 600; the clamped
        // value is returned.
        float realscale = distance / baseDistance * targetMeshView.startScale;
        if (realscale < 1f) {
            distance = baseDistance / targetMeshView.startScale;
        }
        if (realscale > 3f) {
            distance = baseDistance / targetMeshView.startScale * 3f;
        }
        // Translation follows how far the pinch centre has moved since the pinch began, added to
        // the offset the mesh had at that moment.
        targetMeshView.translate(
                pinchCenterX - this.pinchCenterX + targetMeshView.startOffsetX,
                pinchCenterY - this.pinchCenterY + targetMeshView.startOffsetY);
        if (!scaleLocked) {
            targetMeshView.scaleAround(distance / baseDistance * targetMeshView.startScale, this.pinchCenterX, this.pinchCenterY);
        }
        if (originTargetMeshView != null) {
            originTargetMeshView.translate(
                    pinchCenterX - this.pinchCenterX + originTargetMeshView.startOffsetX,
                    pinchCenterY - this.pinchCenterY + originTargetMeshView.startOffsetY);
            if (!scaleLocked) {
                originTargetMeshView.scaleAround(distance / baseDistance * originTargetMeshView.startScale, this.pinchCenterX, this.pinchCenterY);
            }
        }
        // The mesh's vertex extents change with pan and zoom, so the lines are clamped to them
        // again.
        applyRanges();
        invalidate();
        return distance;
    }

    @Override
    protected void onBounceOffset(float offsetX, float offsetY) {
        applyRanges();
        invalidate();
    }

    public void bindViews(TargetMeshView targetMeshView, SeekBar sizeSeekBar, SeekBar rotateSeekBar) {
        this.sizeSeekBar = sizeSeekBar;
        this.targetMeshView = targetMeshView;
        this.rotateSeekBar = rotateSeekBar;
    }

    /**
     * Passes the done flag to applyLengthen, where true selects the vertical stretch and false
     * selects the box warp.
     */
    public void setStrength(float strength, boolean done) {
        this.strength = strength;

        applyLengthen(done);
    }

    public void applyLengthen(boolean done) {
        if (targetMeshView.verts != null && targetMeshView.origVerts != null) {
            // Each vertex is recomputed from origVerts, so repeated calls do not add up; strength
            // is an absolute amount.
            for (int i = 0; i < targetMeshView.vertexCount * 2; i = i + 2) {
                if (done) {
                    // Vertical stretch around the band's middle. range is the distance from the
                    // middle in half-band units, and the rate 1-cos(π·range) grows from 0 at the
                    // middle to 2 at the edges. Example: top 300, bottom 500, strength 1. A vertex
                    // at 400 stays put; one at 300 gets rate -0.3 and moves to 270; one at 200
                    // lies outside and moves 200·0.15 = 30 up to 170. The band becomes 60 px
                    // longer.
                    float endY = (topLimit + bottomLimit) / 2f;
                    float adPosY = endY - targetMeshView.origVerts[i + 1];
                    float range = Math.abs(adPosY) / Math.abs(topLimit - bottomLimit) * 2;
                    float rate = (float) (1 - Math.cos(2 * Math.PI * range / 2));
                    rate = -rate * 0.15f * strength;
                    // Outside the band every vertex shifts by the same amount as a band edge, away
                    // from the middle, so the mesh stays continuous at the edges.
                    if (range > 1) {
                        targetMeshView.verts[i + 1] = targetMeshView.origVerts[i + 1] - Math.abs(topLimit - bottomLimit) * 0.15f * strength * adPosY / Math.abs(adPosY);
                    } else {
                        targetMeshView.verts[i + 1] = targetMeshView.origVerts[i + 1] + adPosY * rate;
                    }
                } else {
                    // Box warp centred between the four lines. rangeX and rangeY are measured in
                    // whole box widths and heights, so a vertex on a vertical line has rangeX 0.5.
                    float endX = (leftLimit + rightLimit) / 2f;
                    float endY = (topLimit + bottomLimit) / 2f;
                    float adPosX = endX - targetMeshView.origVerts[i];
                    float adPosY = endY - targetMeshView.origVerts[i + 1];
                    float rangeX = Math.abs(adPosX) / Math.abs(leftLimit - rightLimit);
                    float rangeY = Math.abs(adPosY) / Math.abs(topLimit - bottomLimit);
                    // The rate is 0 at the centre column and largest on the vertical lines.
                    // Example: left 300, right 500, strength 1: a vertex at x 300 on the middle
                    // row gets rate 0.2 and moves 100·0.2·0.8 = 16 toward the centre, to 316. A
                    // negative strength pushes it outward.
                    float rate = (float) ((1 - Math.cos(2 * Math.PI * rangeX)) * (1 + Math.cos(Math.PI * rangeY))) * 0.05f * strength;

                    // Vertices one box size or more from the centre on either axis are reset to
                    // their original position.
                    if (rangeX < 1 && rangeY < 1) {
                        targetMeshView.verts[i] = targetMeshView.origVerts[i] + adPosX * rate * 0.8f;
                        targetMeshView.verts[i + 1] = targetMeshView.origVerts[i + 1] + adPosY * rate * 0.3f;
                    } else {
                        targetMeshView.verts[i] = targetMeshView.origVerts[i];
                        targetMeshView.verts[i + 1] = targetMeshView.origVerts[i + 1];
                    }
                }
            }
            // Both the warped mesh and the overlay lines are redrawn.
            targetMeshView.invalidate();
            invalidate();
        }
    }

}
