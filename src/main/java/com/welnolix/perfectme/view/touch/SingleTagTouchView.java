/*
 * Edits a sticker mesh laid over a picture mesh (targetMeshView) and paints the editing handles on
 * top. A down touch picks an action. In modes 3 and 4 it starts an erase or repair stroke.
 * Otherwise it may hit the flip handle, grab a mesh vertex (dragType 1), grab the rotate/scale
 * handle (dragType 2), take the sticker body (dragType 3), or pass the gesture through to the
 * picture. Move touches apply the chosen action, and onTouchEnd commits strokes, stores the
 * sticker's anchor and vertex snapshot, and notifies the callback. Pinches transform the sticker
 * alone when they start on it; otherwise they zoom the picture and carry the sticker along.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.welnolix.perfectme.util.StickerStateEvent;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ScreenUtil;
import com.welnolix.perfectme.util.Vector2;

import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.cerdillac.phototoom.R;

import org.greenrobot.eventbus.EventBus;

public class SingleTagTouchView extends BaseMeshTouchView {
    /**
     * Action of the current touch: 0 idle, 1 vertex drag, 2 handle rotate/scale, 3 body move, -1
     * passed through; set in onDownTouch and reset to 0 in onTouchEnd.
     */
    public int dragType = 0;
    /**
     * 1 shows vertices and handles, 2 shows the centre line icon, 3 paints with drawStrokeDirect,
     * 4 paints with drawStroke, 5 shows only the zoom handle.
     */
    public int mode = 1;
    public float ratio = 0.6f;
    protected boolean touching = false;
    public boolean showCenterMark = false;
    /**
     * Grabbed vertex in row-major order over a three-column grid, so index 4 is column 1, row 1;
     * -1 when no vertex is held.
     */
    private int hitIndex = -1;
    public StickerMeshView stickerView;
    /**
     * Down-touch position; the handle and body drags measure finger motion against it.
     */
    private Vector2 anchorPoint;
    /**
     * Sticker translation captured on down; a body drag adds the finger's total travel to it.
     */
    public float baseX, baseY;
    protected float baseScale;
    private float baseRotation;
    public StickerCallBack callBack;
    /**
     * Bounce offset seen first after a touch end; later offsets are measured from it.
     */
    public float dragStartX, dragStartY;
    public boolean flipEnabled;
    /**
     * Set by onTouchEnd so the next onBounceOffset re-captures dragStartX/Y.
     */
    public boolean dragReset;
    /** The touch is not on the sticker and goes to the picture. */
    public boolean passThrough;
    /**
     * Opacity of the sticker layer in the magnifier; getAlpha and setAlpha read and write this
     * field rather than the view's own alpha.
     */
    private float alpha = 0.5f;
    /**
     * Brush radius in screen pixels; it is divided by the picture's mesh scale when a stroke is
     * painted.
     */
    public float eraseRadius = ScreenUtil.dp2px(71)/ 2.5f;
    /**
     * Previous stroke point; each brush or repair segment runs from here to the new point.
     */
    protected float lastX, lastY;

    public float zoomScale = 1f;

    private Paint paint = new Paint();
    /**
     * Whether the down touch fell inside the sticker; decides the pinch target and whether
     * onTouchEnd refreshes startRotation.
     */
    private boolean touchOnSticker;
    /**
     * Finger-line angle in degrees when the pinch began.
     */
    private float startAngle;
    /**
     * Sticker rotation saved at the end of a touch on the sticker; pinch rotation is added to it.
     */
    private float startRotation;

    /**
     * Degrees the finger line has turned since the pinch began, recomputed in each applyZoom.
     */
    private float angleDelta;
    private float currentAngle;

    private boolean hidden;
    private boolean hidePoint;
    /**
     * Latest touch position, used as the magnifier centre.
     */
    private float touchX;
    private float touchY;


    private Bitmap zoomIcon;
    private Bitmap flipIcon;
    private Bitmap lineIcon;
    private Bitmap eraserIcon;
    /**
     * True from the down touch of a brush or repair stroke until onTouchEnd; the magnifier is
     * drawn only then.
     */
    private boolean showPreview;
    /**
     * Off-screen buffer the size of stickerView, created on the first magnifier draw and reused
     * afterwards.
     */
    private Bitmap previewBitmap;
    private Canvas previewCanvas;


    /**
     * Decodes the handle icons once; onDraw sets the paint colour again on every frame because the
     * brush modes change it.
     */
    public SingleTagTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#5cb1fd"));
        paint.setStrokeWidth(12);
        zoomIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_edit_zoom);
        flipIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_edit_flip);
        lineIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.adjust_line_ver);

        eraserIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_brush_eraser);
    }

    /**
     * The pinch is applied to the sticker's saved start state, not stacked on the last frame. The
     * sticker moves by the midpoint's travel from pinchCenter plus its start offset, then scales
     * around the pinch centre by distance/baseDistance times its start scale. With rotation,
     * angleDelta is converted to radians and added to startRotation; 90 degrees adds about 1.571.
     */
    public void moveSticker(float fx, float fy, float distance, boolean isRotation) {
        Log.e("moveSticker", fx + "," + fy);
        stickerView.translate(fx - pinchCenterX + stickerView.startOffsetX, fy - pinchCenterY + stickerView.startOffsetY);
        stickerView.scaleAround(distance / baseDistance * stickerView.startScale, pinchCenterX, pinchCenterY);
        // Copies the picture's scale and translation so the sticker knows the picture's current
        // view.
        stickerView.zoom = targetMeshView.meshScale;
        stickerView.panX = targetMeshView.meshTranslateX;
        stickerView.panY = targetMeshView.meshTranslateY;
        stickerView.invalidate();
        if (isRotation) {
            stickerView.rotateTo(startRotation + (float) (angleDelta * Math.PI / 180f));
        }
    }


    @Override
    public float applyZoom(float fx, float fy, float distance) {
        // Computed before branching so moveSticker sees this frame's angle.
        angleDelta = currentAngle - startAngle;
        // A pinch that began on the sticker changes only the sticker. Otherwise the picture and
        // the origin view pan and zoom, and the sticker follows without rotating.
        if (touchOnSticker) {
            moveSticker(fx, fy, distance, true);
        } else {
            //放大限制
            if (distance / baseDistance * targetMeshView.startScale < 1f) {
                // Rewrites distance so the picture scale stays in [1, 3]. Example: baseDistance
                // 200 and startScale 1.5 with distance 100 would give 0.75; distance becomes
                // 200/1.5 ≈ 133.3, giving exactly 1.
                distance = baseDistance / targetMeshView.startScale;
            }
            if (distance / baseDistance * targetMeshView.startScale > 3f) {
                distance = baseDistance / targetMeshView.startScale * 3f;
            }
            targetMeshView.translate(fx - pinchCenterX + targetMeshView.startOffsetX, fy - pinchCenterY + targetMeshView.startOffsetY);
            targetMeshView.scaleAround(distance / baseDistance * targetMeshView.startScale, pinchCenterX, pinchCenterY);
            // The origin view gets the same pan and zoom so both pictures stay aligned.
            if (originTargetMeshView != null) {
                originTargetMeshView.translate(fx - pinchCenterX + originTargetMeshView.startOffsetX, fy - pinchCenterY + originTargetMeshView.startOffsetY);
                originTargetMeshView.scaleAround(distance / baseDistance * originTargetMeshView.startScale, pinchCenterX, pinchCenterY);
            }
            // Uses the clamped distance so the sticker scales exactly as the picture did.
            moveSticker(fx, fy, distance, false);
        }



        invalidate();
        // Returns the distance after clamping.
        return distance;
    }

    @Override
    protected void onPointerUp(float x, float y) {

    }

    @Override
    protected void onDragPosition(float dx, float dy) {
        if (stickerView == null || stickerView.verts == null) return;
        stickerView.translate(stickerView.meshTranslateX + dx - targetMeshView.meshTranslateX, stickerView.meshTranslateY + dy - targetMeshView.meshTranslateY);
    }

    @Override
    public boolean onDownTouch(float x, float y) {
        // Truncated to whole pixels for the magnifier.
        touchX = (int) x;
        touchY = (int) y;
        if (stickerView == null) {
            // With no sticker, the gesture belongs to the picture.
            passThrough = true;
            return true;
        }
        if (stickerView.verts == null) return true;
        if (!stickerView.hasMesh()) return true;

        touchOnSticker = stickerView.isPointInside(x, y);

        touching = true;
        passThrough = false;
        // Brush and repair strokes start at the touch itself, so the first segment has zero
        // length. StickerStateEvent(false) is posted while painting, and onTouchEnd posts true.
        if (mode == 3) {
            lastX = x;
            lastY = y;
            showPreview = true;
            applyBrush(x, y);
            invalidate();

            EventBus.getDefault().post(new StickerStateEvent(false));

            return true;
        } else
        if (mode == 4) {
            lastX = x;
            lastY = y;
            showPreview = true;
            applyRepair(x, y);
            invalidate();
            EventBus.getDefault().post(new StickerStateEvent(false));
            return true;
        }

        // tap on the flip handle
        if (flipEnabled) {
            // The flip handle sits 75 px beyond the vertex at verts[4], verts[5], along the
            // direction from the centre (1,1) toward (2,0), divided by the centre's distance to
            // (0,0). Example: centre (100,100), (2,0) at (200,0), (0,0) at (0,0): that distance is
            // ≈141.4, giving an offset of about (53.0, -53.0). A touch within 40 px (1600 = 40²)
            // hits it.
            float scale = stickerView.getPoint(1, 1).distance(stickerView.getPoint(0, 0));
            float scaleX = -(stickerView.getPoint(1, 1).x - stickerView.getPoint(2, 0).x) / scale * 75f;
            float scaleY = -(stickerView.getPoint(1, 1).y - stickerView.getPoint(2, 0).y) / scale * 75f;
            if (new Vector2(x, y).distanceSquared(new Vector2(stickerView.verts[4] + scaleX, stickerView.verts[5] + scaleY)) < 1600) {
                stickerView.flipHorizontally();
                mode = 1;
                invalidate();
                // A flip tap ends the gesture here and returns to mode 1.
                return false;
            }
        }

        // No stroke is started when the coordinates are -1.
        if (x != -1 && y != -1) {
            stickerView.beginStroke();
        }

        anchorPoint = new Vector2(x, y);

        // Vertex hit radius is √1200 ≈ 34.6 px; vertices cannot be grabbed while the points are
        // hidden.
        if (mode == 1) {
            for (int i = 0; i < stickerView.vertexCount; i++) {
                if (stickerView.getPoint(i % 3, i / 3).distanceSquared(anchorPoint) < 1200 && !hidePoint) {
                    hitIndex = i;
                    dragType = 1;
                    return true;
                }
            }
        }

        // Base state is captured before the handle and body checks, so dragTypes 2 and 3 both
        // start from it.
        baseX = stickerView.meshTranslateX;
        baseY = stickerView.meshTranslateY;
        baseScale = stickerView.meshScale;
        baseRotation = stickerView.meshRotation;
        // Zoom handle hit test: 75 px beyond point (2,2), outward from the centre, with a 50 px
        // radius (2500 = 50²).
        float scale = stickerView.getPoint(1, 1).distance(stickerView.getPoint(2, 2));
        float scaleX = -(stickerView.getPoint(1, 1).x - stickerView.getPoint(2, 2).x) / scale * 75f;
        float scaleY = -(stickerView.getPoint(1, 1).y - stickerView.getPoint(2, 2).y) / scale * 75f;
        if (stickerView.getPoint(2, 2).add(scaleX, scaleY).distanceSquared(anchorPoint) < 2500) {
            dragType = 2;
            return true;
        }

        // A touch outside the sticker and its handles passes through to the picture.
        if (touchOnSticker) {
            dragType = 3;
        } else {
            dragType = -1;
            passThrough = true;
        }

        return true;
    }

    @Override
    protected void onMoveTouch(float x, float y) {
        touchX = x;
        touchY = y;
        if (stickerView == null) return;
        if (!stickerView.hasMesh()) return;

        if (mode == 3) {
            applyBrush(x, y);
            invalidate();
            return;
        } else
        if (mode == 4) {
            applyRepair(x, y);
            invalidate();
            return;
        }

        if (dragType == 1 && hitIndex != -1) {
            // The grabbed vertex follows the finger directly.
            stickerView.setPoint(new Vector2(x, y), hitIndex % 3, hitIndex / 3);
        }

        if (dragType == 2) {
            if (stickerView.verts != null) {

                // Rotation is the angle between centre-to-finger and centre-to-anchor added to
                // baseRotation. Scale is their length ratio times baseScale, so moving from 100 px
                // to 150 px from the centre gives 1.5 × baseScale.
                Vector2 center = stickerView.getPoint(1, 1);
                Vector2 toCurrent = new Vector2(x - center.x, y - center.y);
                Vector2 toAnchor = anchorPoint.subtract(center);

                double angle = toCurrent.angleTo(toAnchor);
                stickerView.rotateTo((float) angle + baseRotation);

                // This local ratio hides the field of the same name.
                float ratio = toCurrent.length() / toAnchor.length();
                float s = baseScale * ratio;

                stickerView.scaleTo(s);
            }
        }

        if (dragType == 3) {
            // The finger is clamped between the picture's first vertex (min x, y) and last vertex
            // (max x, y), so the sticker stops when the finger leaves the picture.
            float[] screenP = targetMeshView.verts;

            if (y <= screenP[1]) {
                y = screenP[1];
            }
            if (y >= screenP[screenP.length - 1]) {
                y = screenP[screenP.length - 1];
            }
            if (x <= screenP[0]) {
                x = screenP[0];
            }
            if (x >= screenP[screenP.length - 2]) {
                x = screenP[screenP.length - 2];
            }

            // Translation is base plus total travel since down, so no error builds up across
            // frames.
            float dx = x - anchorPoint.x, dy = y - anchorPoint.y;

            float newX = baseX + dx;
            float newY = baseY + dy;
            stickerView.translate(newX, newY);
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset on every frame because modes 3 and 4 switch the paint to translucent white.
        paint.setColor(Color.parseColor("#5cb1fd"));
        if (stickerView == null || stickerView.verts == null) return;
        if (hidden) return;

        if (mode == 1) {
            for (int i = 0; i < stickerView.vertexCount; i++) {
                if (!hidePoint) {
                    // Vertex dots are 7 dp in radius.
                    canvas.drawCircle(stickerView.verts[i * 2], stickerView.verts[i * 2 + 1], ScreenUtil.dp2px(7), paint);
                }
            }

            // The zoom icon is drawn 66 px past the last vertex along the centre-to-(2,2)
            // direction, then moved 37 px up and left.
            float scale = stickerView.getPoint(1, 1).distance(stickerView.getPoint(2, 2));
            float scaleX = -(stickerView.getPoint(1, 1).x - stickerView.getPoint(2, 2).x) / scale * 66f - 37;
            float scaleY = -(stickerView.getPoint(1, 1).y - stickerView.getPoint(2, 2).y) / scale * 66f - 37;
            canvas.drawBitmap(zoomIcon, stickerView.verts[stickerView.vertexCount * 2 - 2] + scaleX, stickerView.verts[stickerView.vertexCount * 2 - 1] + scaleY, null);

            if (flipEnabled) {
                float scaleXFlip = -(stickerView.getPoint(1, 1).x - stickerView.getPoint(2, 0).x) / scale * 66f;
                float scaleYFlip = -(stickerView.getPoint(1, 1).y - stickerView.getPoint(2, 0).y) / scale * 66f;
                // Drawn with the same 66 px offset from verts[4], verts[5], moved 30 px up and
                // left.
                canvas.drawBitmap(flipIcon, stickerView.verts[4] + scaleXFlip - 30, stickerView.verts[5] + scaleYFlip - 30, null);
            }
        } else if (mode == 2) {

            // Mode 2 centres the line icon on the mesh centre.
            canvas.drawBitmap(lineIcon, stickerView.getPoint(1, 1).x - lineIcon.getWidth() / 2f, stickerView.getPoint(1, 1).y - lineIcon.getHeight() / 2f, null);

        } else if (mode == 3 || mode == 4) {
            paint.setColor(Color.parseColor("#80ffffff"));
            if (showCenterMark) {
                float strokeWidth = ScreenUtil.dp2px(30);
                // The centre mark is a circle of 0.6 × eraseRadius at the middle of the view.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, eraseRadius * 0.6f, paint);
            }

            if (showPreview) {
                drawMagnifier(canvas);
            }
        } else if (mode == 5) {
            float scale = stickerView.getPoint(1, 1).distance(stickerView.getPoint(2, 2));
            float scaleX = -(stickerView.getPoint(1, 1).x - stickerView.getPoint(2, 2).x) / scale * 66f - 37;
            float scaleY = -(stickerView.getPoint(1, 1).y - stickerView.getPoint(2, 2).y) / scale * 66f - 37;
            canvas.drawBitmap(zoomIcon, stickerView.verts[stickerView.vertexCount * 2 - 2] + scaleX, stickerView.verts[stickerView.vertexCount * 2 - 1] + scaleY, null);
        }
    }

    /**
     * Builds a magnified view around the touch. It crops the source bitmap, draws the sticker
     * layer over it at the alpha field's opacity, and marks the brush with a circle, all in one
     * corner. If a crop goes out of range, Bitmap.createBitmap throws and the catch skips the rest
     * of that frame's magnifier.
     */
    private void drawMagnifier(Canvas canvas) {
        try {
            paint.setAlpha(255);

            int x = (int) touchX;
            int y = (int) touchY;

            // Source pixels per screen pixel at mesh scale 1, using the view size minus the
            // margins on both sides. Example: a 2000 px wide source in a 1080 px view with 40 px
            // margins gives 2000/1000 = 2.
            float scaleX = (float) targetMeshView.sourceBitmap.getWidth() / (getWidth() - targetMeshView.marginX * 2);
            float scaleY = (float) targetMeshView.sourceBitmap.getHeight() / (getHeight() - targetMeshView.marginY * 2);
            // Bitmap pixel under the touch: the bitmap centre minus the touch's screen offset from
            // the picture centre, converted by scaleX/scaleY and divided by meshScale. Example:
            // scaleX 2, meshScale 1, touch 100 px left of centre in a 2000 px source gives refX =
            // 1000 − 200 = 800.
            int refX = (int) (targetMeshView.sourceBitmap.getWidth() / 2 - (targetMeshView.getCenterX() - touchX) * scaleX / targetMeshView.meshScale);
            int refY = (int) (targetMeshView.sourceBitmap.getHeight() / 2 - (targetMeshView.getCenterY() - touchY) * scaleY / targetMeshView.meshScale);

            // A 60 dp screen radius divided by meshScale, so the crop covers the same screen area
            // at any zoom.
            int r = (int) (ScreenUtil.dp2px(60) / targetMeshView.meshScale);

            float overflowR = 0, overflowB = 0;
            // Keeps the crop inside the bitmap and records how far it was pushed, so the brush
            // circle can shift off-centre near edges. The right and bottom are checked before the
            // left and top.
            if (refX + scaleX * r > targetMeshView.sourceBitmap.getWidth()) {
                overflowR = refX + scaleX * r - targetMeshView.sourceBitmap.getWidth();
                refX = (int) (targetMeshView.sourceBitmap.getWidth() - scaleX * r);
            }
            if (refY + scaleY * r > targetMeshView.sourceBitmap.getHeight()) {
                overflowB = refY + scaleY * r - targetMeshView.sourceBitmap.getHeight();
                refY = (int) (targetMeshView.sourceBitmap.getHeight() - scaleY * r);
            }
            if (refX < scaleX * r) {
                overflowR = refX - scaleX * r;
                refX = (int) (scaleX * r);
            }
            if (refY < scaleY * r) {
                overflowB = refY - scaleY * r;
                refY = (int) (scaleY * r);
            }

            Bitmap render = Bitmap.createBitmap(targetMeshView.sourceBitmap, (int) (refX - scaleX * r), (int) (refY - scaleY * r), (int) (scaleX * 2 * r), (int) (scaleY * 2 * r));

            // Scaled to a 1.3r square; the matrix then enlarges it by 2 × meshScale.
            render = BitmapUtil.scaleBitmap(render, r * 1.3f, r * 1.3f);

            Matrix matrix = new Matrix();
            matrix.setScale(2f * targetMeshView.meshScale, 2f * targetMeshView.meshScale);
            // m is the magnifier's height on screen. When the touch is within m + 30 px of the
            // top-left, the magnifier moves to the bottom-left so the finger doesn't cover it.
            float m = render.getHeight() * 2 * targetMeshView.meshScale;
            if (touchX < m + 30 && touchY < m + 30) {
                matrix.postTranslate(10, getHeight() - m - 10);
            } else {
                matrix.postTranslate(10, 10);
            }
            canvas.drawBitmap(render, matrix, paint);

            if (previewBitmap == null || previewCanvas == null) {
                previewBitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
                previewCanvas = new Canvas(previewBitmap);
            }


            // Cleared and redrawn on every frame so the sticker layer shows the stroke just
            // painted.
            previewBitmap.eraseColor(0);
            stickerView.draw(previewCanvas);
            // The sticker crop is in view pixels with its top-left at the touch minus r. It is
            // clamped inside the margins and the mask size, and any clamp here replaces the
            // overflow found for the source crop.
            x -= r;
            y -= r;

            if (x < targetMeshView.marginX) {
                overflowR = x - targetMeshView.marginX;
                x = targetMeshView.marginX;
            }
            if (x > stickerView.maskBitmap.getWidth() - r * 2 - targetMeshView.marginX) {
                overflowR = x - (stickerView.maskBitmap.getWidth() - r * 2 - targetMeshView.marginX);
                x = stickerView.maskBitmap.getWidth() - r * 2 - targetMeshView.marginX;
            }
            if (y < targetMeshView.marginY) {
                overflowB = y - targetMeshView.marginY;
                y = targetMeshView.marginY;
            }
            if (y > stickerView.maskBitmap.getHeight() - r * 2 - targetMeshView.marginY) {
                overflowB = y - (stickerView.maskBitmap.getHeight() - r * 2 - targetMeshView.marginY);
                y = stickerView.maskBitmap.getHeight() - r * 2 - targetMeshView.marginY;
            }

            Bitmap stickerRender = Bitmap.createBitmap(previewBitmap, x, y, r * 2, r * 2);

            stickerRender = BitmapUtil.scaleBitmap(stickerRender, r * 1.3f, r * 1.3f);


            // The sticker layer uses the same matrix as the picture crop so the two line up.
            paint.setAlpha((int) (alpha * 255));
            matrix.reset();
            matrix.setScale(2f * targetMeshView.meshScale, 2f * targetMeshView.meshScale);
            if (touchX < m + 30 && touchY < m + 30) {
                matrix.postTranslate(10, getHeight() - m - 10);
            } else {
                matrix.postTranslate(10, 10);

            }
            canvas.drawBitmap(stickerRender, matrix, paint);

            // left is the 10 px margin plus half the drawn width (width × 2 × meshScale), so it is
            // the magnifier's centre.
            float left = 10f + render.getWidth() * targetMeshView.meshScale;

            paint.setAlpha(150);
            if (touchX < m + 30 && touchY < m + 30) {
                // The brush circle sits at the magnifier centre, shifted by the overflow converted
                // into magnified pixels and kept within [10, 2·left − 10].
                float strokeCenterX = Math.max(left + overflowR / scaleX * 2 * targetMeshView.meshScale, 10);
                float strokeCenterY = getHeight() - m - 10 + Math.min(Math.max(left + overflowB / scaleY * 2 * targetMeshView.meshScale, 10), left * 2 - 10);
                strokeCenterX = Math.min(strokeCenterX, left * 2 - 10);
                canvas.drawCircle(strokeCenterX, strokeCenterY, eraseRadius / 1.5f * 1.3f, paint);
            } else {
                float strokeCenterX = Math.max(left + overflowR / scaleX * 2 * targetMeshView.meshScale, 10);
                float strokeCenterY = Math.min(Math.max(left + overflowB / scaleY * 2 * targetMeshView.meshScale, 10), left * 2 - 10);
                strokeCenterX = Math.min(strokeCenterX, left * 2 - 10);
                canvas.drawCircle(strokeCenterX, strokeCenterY, eraseRadius / 1.5f * 1.3f, paint);
            }

        } catch (Exception e) {}
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        lastX = getWidth() / 2f;
        lastY = getHeight() / 2f;
    }

    @Override
    public void startPinch(float x0, float y0, float x1, float y1) {
        super.startPinch(x0, y0, x1, y1);

        if (stickerView != null) {
            stickerView.saveStartState();
        }

        startAngle = angleBetween(x0, y0, x1, y1);
    }

    @Override
    public void updatePinch(float x0, float y0, float x1, float y1) {
        Vector2 p0 = new Vector2(x0, y0);
        float distance = p0.distance(x1, y1);
        currentAngle = angleBetween(x0, y0, x1, y1);
        applyZoom((x0 + x1) / 2, (y0 + y1) / 2, distance);
    }

    /**
     * Angle in degrees of the vector from the second point to the first, in (-180, 180]. Example:
     * (0,0) and (1,1) give atan2(−1, −1) = −135°.
     */
    public float angleBetween(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y0 - y1, x0 - x1));
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    public StickerCallBack getCallBack() {
        return callBack;
    }

    @Override
    protected void onTouchEnd(float x, float y) {
        if (mode == 3 || mode == 4) {
            stickerView.commitStroke();
            showPreview = false;
            EventBus.getDefault().post(new StickerStateEvent(true));
        }

        if (touchOnSticker) {
            if (stickerView != null) {
                startRotation = stickerView.meshRotation;
            }
        }
        touching = false;
        hitIndex = -1;
        dragType = 0;
        this.dragReset = true;
        if (stickerView != null) {
            stickerView.anchorX = stickerView.meshTranslateX;
            stickerView.anchorY = stickerView.meshTranslateY;
            if (stickerView.verts != null) {
                // Cloned so later edits to verts leave the snapshot unchanged.
                stickerView.origVerts = stickerView.verts.clone();
            }
            if (callBack != null) {
                callBack.onChanged();
            }
        }
        invalidate();
    }

    @Override
    protected void onBounceOffset(float dx, float dy) {
        if (this.dragReset) {
            this.dragReset = false;
            this.dragStartX = dx;
            this.dragStartY = dy;
        }
        if (stickerView != null) {
            stickerView.translate(stickerView.anchorX - (this.dragStartX - dx), stickerView.anchorY - (this.dragStartY - dy));
            // Copies the picture's view state as moveSticker does, then snapshots the vertices and
            // notifies the callback.
            stickerView.zoom = targetMeshView.meshScale;
            stickerView.panX = targetMeshView.meshTranslateX;
            stickerView.panY = targetMeshView.meshTranslateY;
            if (stickerView.verts != null) {
                stickerView.origVerts = stickerView.verts.clone();
            }
            if (callBack != null) {
                callBack.onChanged();
            }
            invalidate();
        }
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setCallBack(StickerCallBack onchanged) {
        this.callBack = onchanged;
    }

    public void setEraseRadius(float radius) {
        eraseRadius = radius;
        invalidate();
    }

    public void setHidePoint(boolean hidePoint) {
        this.hidePoint = hidePoint;
    }

    public void setIsHide(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMode(int modeId) {
        mode = modeId;
        invalidate();
    }

    public void setSticker(StickerMeshView sticker) {
        stickerView = sticker;
        invalidate();
    }

    /**
     * Passes the weights to the new sticker before redrawing.
     */
    public void setStickerWithWeights(StickerMeshView stickerMeshView, float weightX, float weightY) {
        stickerView = stickerMeshView;
        stickerView.setWeightX(weightX);
        stickerView.setWeightY(weightY);
        invalidate();
    }

    protected void applyBrush(float x, float y) {
        // The radius is divided by zoom so the stroke matches the on-screen circle, and by
        // baseStrokeWidth because the stroke width is given in units of it. Example: radius 40 at
        // zoom 2 with baseStrokeWidth 50 gives 0.4.
        stickerView.drawStrokeDirect(lastX, lastY, x, y, eraseRadius / targetMeshView.meshScale / StickerMeshView.baseStrokeWidth);
        // The end point becomes the start of the next segment, so consecutive moves draw a
        // continuous stroke.
        lastX = x;
        lastY = y;
    }

    /**
     * Same width formula as applyBrush, but painted with drawStroke; used in mode 4.
     */
    protected void applyRepair(float x, float y) {
        stickerView.drawStroke(lastX, lastY, x, y, eraseRadius / targetMeshView.meshScale / StickerMeshView.baseStrokeWidth);
        lastX = x;
        lastY = y;
    }

    /**
     * onChanged is called after each touch end and each bounce offset while a sticker is set.
     */
    public interface StickerCallBack {
        void onChanged();
    }
}
