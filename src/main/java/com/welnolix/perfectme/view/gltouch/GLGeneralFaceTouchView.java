package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.detect.FaceDetectManager;
import com.welnolix.perfectme.util.TickTimer;
import com.welnolix.perfectme.util.Vector2;

import com.welnolix.perfectme.activity.gledit.GLFaceGeneralActivity;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.RegionBean;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.util.ToastUtil;

/**
 * Touch overlay for choosing a face. It draws detected face boxes, landmark dots and the locating
 * or rotating center icon over the GL surface. A tap on a face box becomes a detection crop plus a
 * pan and zoom onto that face.
 */
public class GLGeneralFaceTouchView extends GestureFrameLayout {

    private boolean autoZoomed;
    public int[] landmarks;
    private Paint paint;

    private Bitmap centerIcon;
    private Bitmap rotateRingIcon;
    private Bitmap rotateCenterIcon;
    private int rotateAngle;
    public float pivotX;
    public float pivotY;

    private List<FaceInfoBean> faceInfoList;
    public List<FaceInfoBean> faces;
    public List<RegionBean> regions;

    private int touchRadius = 200;

    private Bitmap detectBitmap;
    private GLFaceGeneralActivity activity;
    public Point centerPoint;
    private Point detectOnlineCenter;
    private boolean centerTouched;


    public GLGeneralFaceTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void handleTwoFingerMove(MotionEvent event) {
    }

    /**
     * Maps a detection rect in place from detect-bitmap pixels to the image area inside the
     * offsetX/offsetY margins. No margin is added here; drawFaceRegions adds it. With online
     * detection the rect is returned unchanged. Example: view width 1080, offsetX 40 and detect
     * width 500 give a factor of 1000/500 = 2, so a left edge of 120 becomes 240.
     */
    private RectF scaleRect(RectF rect) {
        boolean detectOnline = FaceDetectManager.getInstance().isRectMapped();
        if (!detectOnline) {
            rect.left = Math.round(rect.left * ((this.getWidth() - baseSurface.offsetX * 2) / (float) EditManager.getInstance().getDetectBitmap().getWidth()));
            rect.right = Math.round(rect.right * ((this.getWidth() - baseSurface.offsetX * 2) / (float) EditManager.getInstance().getDetectBitmap().getWidth()));
            rect.top = Math.round(rect.top * ((this.getHeight() - baseSurface.offsetY * 2) / (float) EditManager.getInstance().getDetectBitmap().getHeight()));
            rect.bottom = Math.round(rect.bottom * ((this.getHeight() - baseSurface.offsetY * 2) / (float) EditManager.getInstance().getDetectBitmap().getHeight()));
        }
        return rect;
    }

    private void initCenter() {
        pivotX = getWidth() / 2f;
        pivotY = getHeight() / 2f;
    }

    @Override
    protected boolean handleDown(float downX, float downY) {
        // handleFaceTap returns true only outside multi-face mode, so in that mode every press
        // ends here, whether or not it hit a face box.
        boolean canDrag = handleFaceTap(activity, downX, downY);
        if (!canDrag) {
            return false;
        }

        // centerPoint may still be unset if no draw has run yet; it defaults to the view center.
        if (centerPoint == null) {
            centerPoint = new Point(getWidth() / 2, getHeight() / 2);
        }
        float distance = Vector2.distance(new PointF(downX, downY),
                new PointF(centerPoint.x, centerPoint.y));
        // A drag moves the icon only when the press lands within half the icon's width of its
        // center.
        centerTouched = distance < centerIcon.getWidth() / 2f;
        // 如果在转动，则不能操作
        if (FaceDetectManager.getInstance().isDetecting()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void handleMove(float x, float y) {
        // Without an earlier down or draw, the first move position becomes the center.
        if (centerPoint == null) {
            centerPoint = new Point((int) x, (int) y);
        }

        if (centerTouched) {
            centerPoint.set((int) x, (int) y);
        }
        invalidate();
    }

    @Override
    protected boolean handlePointerDown(MotionEvent event) {
        // Extra fingers are refused while the user is choosing among several faces.
        return !FaceDetectManager.getInstance().isSelectingFace();
    }

    public GLFaceGeneralActivity getActivity() {
        return activity;
    }

    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    public Point getDetectOnlineCenter() {
        if (detectOnlineCenter == null) {
            setDetectOnlineCenter(new Point());
        }
        return detectOnlineCenter;
    }

    public int[] getLandmark() {
        return landmarks;
    }


    /**
     * Returns nothing. It resets the angle and starts a ticker. While rotation is active, each
     * tick adds 10 degrees, wrapped to below 360. Ticks outside rotation leave the angle
     * unchanged.
     */
    public void startRotateTicker() {
        rotateAngle = 0;
        TickTimer.getInstance().start(Integer.MAX_VALUE, 50, new TickTimer.Callback() {
            @Override
            public void onTick(long t) {
                if (FaceDetectManager.getInstance().isDetecting()) {
                    rotateAngle += 10;
                    if (rotateAngle >= 360) {
                        rotateAngle = rotateAngle % 360;
                    }
                    invalidate();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected boolean handlePointerUp(MotionEvent event) {
        return !FaceDetectManager.getInstance().isSelectingFace();
    }

    @Override
    protected void handleUp(float currentX, float currentY) {
        // The lift point becomes the new pivot.
        pivotX = currentX;
        pivotY = currentY;
    }

    public void drawLandmarks(Canvas canvas) {
        if (FaceDetectManager.getInstance().isShowLandmarks()) {
            if (landmarks != null) {
                for (int i = 0; i < landmarks.length; i += 2) {
                    // Places a landmark, already in view coordinates from mapLandmarks, under the
                    // current zoom. With baseScale 1 and centerX at half the surface width, posX
                    // equals the stored x.
                    int posX = (int) (baseSurface.baseScale * landmarks[i] + baseSurface.centerX - (baseSurface.getWidth() - baseSurface.offsetX * 2) / 2 * baseSurface.baseScale - baseSurface.offsetX * baseSurface.baseScale);
                    int posY = (int) (baseSurface.baseScale * landmarks[i + 1] + baseSurface.centerY - (baseSurface.getHeight() - baseSurface.offsetY * 2) / 2 * baseSurface.baseScale - baseSurface.offsetY * baseSurface.baseScale);
                    canvas.drawPoint(posX, posY, paint);
                }
            }

            // Hides the dots again: when this timer finishes it clears the shown flag and redraws.
            TickTimer.getInstance().start(500, 500, new TickTimer.Callback() {
                @Override
                public void onTick(long t) {
                }

                @Override
                public void onFinish() {
                    FaceDetectManager.getInstance().setShowLandmarks(false);
                    invalidate();
                }
            });
        }
    }

    /**
     * Rebuilds regions on every draw. Face rects are in image-area coordinates and become view
     * coordinates by adding the margins here. Boxes are drawn only with several faces in
     * multi-face mode, but regions are always built for hit testing. The dash pattern is 20 on and
     * 10 off, and it is reset afterwards so later drawing stays solid.
     */
    public void drawFaceRegions(Canvas canvas) {
        if (faces != null && faces.size() > 0) {
            regions = new ArrayList<>();
            paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
            for (int index = 0; index < faces.size(); index++) {
                if (null != faces.get(index) && null != faces.get(index).getRectF()) {
                    RegionBean region = new RegionBean();
                    RectF faceRect = faces.get(index).getRectF();
                    RectF r = new RectF(faceRect.left + baseSurface.offsetX, faceRect.top + baseSurface.offsetY,
                            faceRect.right + baseSurface.offsetX, faceRect.bottom + baseSurface.offsetY);

                    Path path = new Path();
                    path.moveTo(r.left, r.top);
                    path.lineTo(r.right, r.top);
                    path.lineTo(r.right, r.bottom);
                    path.lineTo(r.left, r.bottom);
                    path.close();

                    // The hit-test region is clipped to the view bounds.
                    Region region1 = new Region(new Rect(0, 0, getWidth(), getHeight()));
                    region1.setPath(path, region1);
                    if (faces.size() > 1 && FaceDetectManager.getInstance().isSelectingFace()) {
                        canvas.drawRect(r, paint);
                    }
                    region.setRectF(r);
                    region.setRegion(region1);
                    // A face wider than a third of the surface gets zoom 1.2. A narrower face gets
                    // surfaceWidth / faceWidth / 3, capped at 3. Example: surface 1080 with a face
                    // 180 wide gives 6/3 = 2; a face 90 wide gives 4, capped to 3.
                    if (baseSurface.getWidth() / (r.right - r.left) < 3) {
                        region.setScale(1.2f);
                    } else {
                        region.setScale(Math.min(baseSurface.getWidth() / (r.right - r.left) / 3, 3));
                    }
                    regions.add(region);
                    // Only the first region built is kept on the face, so autoZoomSingleFace uses
                    // the position from the first draw.
                    if (faces.get(index).getRegionBean() == null) {
                        faces.get(index).setRegionBean(region);
                    }
                }
            }
            paint.setPathEffect(null);
        }
    }

    public void drawCenterIcon(Canvas canvas) {
        if (centerPoint == null) {
            centerPoint = new Point(getWidth() / 2, getHeight() / 2);
        }

        // While locating, the whole view is dimmed with translucent black, then the stroke color
        // is restored.
        if (FaceDetectManager.getInstance().isManualDetect() && centerIcon != null) {

            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            paint.setColor(Color.parseColor("#80000000"));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.parseColor("#505EFF"));

            // 定位
            if (!FaceDetectManager.getInstance().isDetecting()) {
                canvas.drawBitmap(centerIcon,
                        centerPoint.x - centerIcon.getWidth() / 2f, centerPoint.y - centerIcon.getHeight() / 2f,
                        paint);
                // The static icon shows once rotation stops, and the shared timer is cancelled.
                TickTimer.getInstance().cancel();
            } else {
                // 转动
                canvas.drawBitmap(rotateCenterIcon,
                        centerPoint.x - rotateCenterIcon.getWidth() / 2f, centerPoint.y - rotateCenterIcon.getHeight() / 2f,
                        paint);
                // The ring moves on a 20 px circle around a point offset by 80 px right and down.
                // At 0 degrees the offset is (80, 60); at 90 degrees it is (60, 80).
                int posX = centerPoint.x - rotateRingIcon.getWidth() / 2 + 80 - (int) (20 * Math.sin(rotateAngle * Math.PI / 180));
                int posY = centerPoint.y - rotateRingIcon.getHeight() / 2 + 80 - (int) (20 * Math.cos(rotateAngle * Math.PI / 180));
                canvas.drawBitmap(rotateRingIcon,
                        posX, posY,
                        paint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Errors are logged instead of thrown. autoZoomSingleFace runs last because it needs
            // the RegionBean set by drawFaceRegions.
            Log.e("GLGeneralFaceTouchView", "onDraw: " + getWidth() + "/" + getHeight());
            canvas.drawColor(Color.TRANSPARENT);
            // 画脸部特征点
            drawLandmarks(canvas);
            // 画脸部区域
            drawFaceRegions(canvas);
            // 画中心点highlight图标
            drawCenterIcon(canvas);
            // 单脸直接进入
            autoZoomSingleFace();
        } catch (Exception e) {
            Log.e("GLGeneralFaceTouchView", "onDraw: ", e);
        }
    }


    /**
     * Runs only while locating or in multi-face mode. It crops a square of the current bitmap
     * around view point (x, y). Example: view 1080, offsetX 40, bitmap 2000 and x 540 give
     * realPosX = 500/1000 * 2000 = 1000. With touchRadius 200 the scale is 2, so the left edge is
     * 600. With baseScale 1 the side is 400 view px, which is 800 bitmap px.
     */
    public void updateDetectBitmap(float x, float y) {
        boolean manualDetect = FaceDetectManager.getInstance().isManualDetect();
        boolean selectingFace = FaceDetectManager.getInstance().isSelectingFace();
        if (manualDetect || selectingFace) {
            float scaleX = EditManager.getInstance().getCurBitmap().getWidth() / (getWidth() - baseSurface.offsetX * 2f);
            float scaleY = EditManager.getInstance().getCurBitmap().getHeight() / (getHeight() - baseSurface.offsetY * 2f);
            int realPosX = (int) ((x - baseSurface.offsetX) / (getWidth() - baseSurface.offsetX * 2) * EditManager.getInstance().getCurBitmap().getWidth());
            int realPosY = (int) ((y - baseSurface.offsetY) / (getHeight() - baseSurface.offsetY * 2) * EditManager.getInstance().getCurBitmap().getHeight());

            int offsetX = (int) (realPosX - touchRadius / baseSurface.baseScale * scaleX);
            int offsetY = (int) (realPosY - touchRadius / baseSurface.baseScale * scaleY);
            // The corner is clamped to the bitmap, and width and height are then trimmed at the
            // right and bottom edges.
            if (offsetX < 0) {
                offsetX = 0;
            }
            if (offsetX > EditManager.getInstance().getCurBitmap().getWidth()) {
                offsetX = EditManager.getInstance().getCurBitmap().getWidth();
            }
            if (offsetY < 0) {
                offsetY = 0;
            }
            if (offsetY > EditManager.getInstance().getCurBitmap().getHeight()) {
                offsetY = EditManager.getInstance().getCurBitmap().getHeight();
            }

            int width = (int) (2 * touchRadius / baseSurface.baseScale);
            int height = width;
            int realWidth = (int) (width * EditManager.getInstance().getCurBitmap().getWidth() / (getWidth() - baseSurface.offsetX * 2f));
            int realHeight = (int) (height * EditManager.getInstance().getCurBitmap().getHeight() / (getHeight() - baseSurface.offsetY * 2f));

            if (realWidth + offsetX > EditManager.getInstance().getCurBitmap().getWidth()) {
                realWidth = EditManager.getInstance().getCurBitmap().getWidth() - offsetX;
            }
            if (realHeight + offsetY > EditManager.getInstance().getCurBitmap().getHeight()) {
                realHeight = EditManager.getInstance().getCurBitmap().getHeight() - offsetY;
            }

            // An empty crop returns early and leaves detectBitmap and the center as they were.
            if (realWidth <= 0 || realHeight <= 0) {
                return;
            }

            // The center is stored in bitmap pixels.
            Point detectOnlineCenter = getDetectOnlineCenter();
            detectOnlineCenter.set(realWidth / 2 + offsetX, realHeight / 2 + offsetY);

            invalidate();

            // Any Throwable is caught, including running out of memory. A toast is shown and
            // detectBitmap keeps its previous value.
            try {
                detectBitmap = Bitmap.createBitmap(EditManager.getInstance().getCurBitmap(),
                        offsetX, offsetY, realWidth, realHeight);
            } catch (Throwable e) {
                ToastUtil.show(R.string.Memory_Insufficient);
            }
        }
    }

    /**
     * Outside multi-face mode this returns true. On a hit, the box index goes into
     * BaseTextureView.activeCount and touchRadius becomes 1.5 times half the box width (a box 200
     * wide gives 150). Detection runs at the box center, then the view leaves multi-face mode and
     * pans and zooms onto the face.
     */
    public boolean handleFaceTap(GLFaceGeneralActivity activity, float eventX, float eventY) {
        if (FaceDetectManager.getInstance().isSelectingFace()) {
            if (regions != null) {
                for (int pos = 0; pos < regions.size(); pos++) {
                    RegionBean regionBean = regions.get(pos);
                    if (regionBean.getRegion().contains((int) eventX, (int) eventY)) {
                        BaseTextureView.activeCount = pos;
                        if (faces != null && faces.size() > pos && faces.get(pos) != null &&
                                faces.get(pos).getFaceInfos() != null) {
                            touchRadius = (int) (regionBean.getRectF().width() / 2 * 1.5f);
                            detectAt(activity, regionBean.getRectF().centerX(), regionBean.getRectF().centerY());
                        } else {
                            touchRadius = (int) (regionBean.getRectF().width() / 2 * 1.5f);
                            detectAt(activity, regionBean.getRectF().centerX(), regionBean.getRectF().centerY());
                        }

                        activity.exitMultiFaceMode();

                        baseSurface.translateBy((baseSurface.getWidth() / 2f - regionBean.getRectF().centerX()) * regionBean.getScale() / 1.0f,
                                (baseSurface.getHeight() / 2f - regionBean.getRectF().centerY()) * regionBean.getScale() / 1.0f);
                        baseSurface.applyZoom(regionBean.getScale() / 1.0f);
                        FaceDetectManager.getInstance().setManualDetect(false);
                        invalidate();
                        return false;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Maps x,y pairs in place from bitmap pixels to view coordinates including the margins.
     * Example: bitmapWidth 2000, image area 1000 and offsetX 40 map x 1000 to 540.
     */
    public int[] mapLandmarks(int[] landmarks) {
        for (int i = 0; i < landmarks.length; i += 2) {
            landmarks[i] = (int) (Math.round(landmarks[i] * ((this.getWidth() - baseSurface.offsetX * 2) / (float) baseSurface.bitmapWidth)) + baseSurface.offsetX);
            landmarks[i + 1] = (int) (Math.round(landmarks[i + 1] * ((this.getHeight() - baseSurface.offsetY * 2) / (float) baseSurface.bitmapHeight)) + baseSurface.offsetY);
        }
        return landmarks;
    }

    public void setActivity(GLFaceGeneralActivity activity) {
        this.activity = activity;
    }

    public void setDetectOnlineCenter(Point detectOnlineCenter) {
        this.detectOnlineCenter = detectOnlineCenter;
    }

    public void setFaceInfoBeanList(List<FaceInfoBean> faceInfoBeanList) {
        this.faceInfoList = faceInfoBeanList;
    }

    /**
     * scaleRect changes each rect in place, so passing the same beans twice scales them twice.
     */
    public void setFaces(List<FaceInfoBean> faces) {
        this.faces = faces;
        for (FaceInfoBean faceInfoBean : faces) {
            if (faceInfoBean.getRectF() != null) {
                faceInfoBean.setRectF(scaleRect(faceInfoBean.getRectF()));
            }
        }
        if (faces.size() == 1) {
            // mapLandmarks writes into its array, so a clone keeps the bean's landmark data
            // untouched.
            setLandmark(faces.get(0).getFaceInfos().clone());
        }
        invalidate();
    }

    public void setLandmark(int[] landmarks) {
        this.landmarks = mapLandmarks(landmarks);
    }

    public void init() {

        // A layout view skips onDraw unless this flag is cleared.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setStrokeWidth(6f);
        paint.setColor(Color.parseColor("#505EFF"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);

        centerIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.face_localization_step1_icon);
        rotateRingIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.portrait_hint_icon2);
        rotateCenterIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.portrait_hint_icon);

        // Width and height are only known after layout, so the pivot is set in a posted task.
        post(() -> {
            initCenter();
        });
    }

    public void autoZoomSingleFace() {
        // Runs at most once per view, and only after drawFaceRegions has stored a region on the
        // single face.
        if (faces != null && faces.size() == 1 && !autoZoomed && faces.get(0).getRegionBean() != null) {
            autoZoomed = true;

            RegionBean region = faces.get(0).getRegionBean();
            baseSurface.translateBy((baseSurface.getWidth() / 2f - region.getRectF().centerX()) * region.getScale() / 1.0f,
                    (baseSurface.getHeight() / 2f - region.getRectF().centerY()) * region.getScale() / 1.0f);
            baseSurface.applyZoom(Math.min(region.getScale() / 1.0f, 3));
        }
    }

    /**
     * The face is selected only if a crop exists.
     */
    public void detectAt(GLFaceGeneralActivity activity, float x, float y) {
        FaceDetectManager.getInstance().setShowLandmarks(false);
        updateDetectBitmap(x, y);
        if (getDetectBitmap() != null) {
            activity.selectFace(BaseTextureView.activeCount);
        }
    }

}
