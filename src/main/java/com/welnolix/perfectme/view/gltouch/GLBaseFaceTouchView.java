/*
 * Draws a transparent overlay above the photo surface with detected face boxes, landmark points
 * and a manual-locate icon, and turns taps into face selection. setFaces and setLandmark supply
 * face rectangles and landmarks, and both are mapped into view pixels. Each onDraw rebuilds
 * regionList from faceList. A down event goes through selectRegion first. While faces are being
 * selected, a tap on a box crops a square around that face from the current bitmap into
 * detectBitmap, tells the activity, and pans and zooms baseSurface onto the face. With exactly one
 * face, onDraw zooms onto it once, guarded by faceAutoCentered.
 */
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

import com.welnolix.perfectme.activity.gledit.FaceEditActivity;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.RegionBean;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

public class GLBaseFaceTouchView extends GestureFrameLayout {
    private Paint paint;
    private int rotateAngle;//定位图标的旋转角度，每次旋转10度

    /**
     * Rebuilt on every drawFaceRegions pass with one entry per face that has a rect, in faceList
     * order. selectRegion uses the entry index both as BaseTextureView.activeCount and as a
     * faceList index, so the two line up only while no face is skipped.
     */
    public List<RegionBean> regionList;
    public List<FaceInfoBean> faceList;
    private List<FaceInfoBean> faceInfoList;
    /**
     * Flat x,y pairs already mapped into view pixels by mapLandmarks; drawLandmarks further
     * transforms them by the surface zoom.
     */
    public int[] landmarks;
    private FaceEditActivity activity;
    private Bitmap localizeIcon;
    private Bitmap hintBitmap2;
    private Bitmap hintBitmap;
    public Point center;//定位图标的中心点
    /**
     * Set on down when the press lands within half the icon width of center; only then does a move
     * drag the icon.
     */
    private boolean touchingCenter;
    /**
     * Latches true after the one-time zoom onto a single face, so later redraws don't keep
     * translating and zooming the surface.
     */
    private boolean faceAutoCentered;

    /**
     * Replaced by 1.5 times half the selected face box width when a face is picked in
     * selectRegion.
     */
    private int detectRadius = 200;// 切分检测图像半径
    private Bitmap detectBitmap;//检测图像
    private Point detectOnlineCenter;    // 切分中心点，相对在线图
    /**
     * Set to the view middle after the first layout through the posted updateCenter, then
     * overwritten with each finger-up position.
     */
    public float centerX;
    public float centerY;

    
    public GLBaseFaceTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    //初始化bitmap，画笔，中心值
    public void initViews() {
        // A FrameLayout skips onDraw by default; without this the overlay would never paint.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#505EFF"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        localizeIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.face_localization_step1_icon);
        hintBitmap2 = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.portrait_hint_icon2);
        hintBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.portrait_hint_icon);
        // Posted because getWidth and getHeight are still zero until the view has been laid out.
        post(() -> updateCenter());
    }

    /**
     * Scales the rect in place from detection-bitmap pixels to the image area inside the surface
     * margins, rounding each edge. It does nothing when FaceDetectManager reports the rects as
     * already mapped. Example: view width 1080, offsetX 40 and detect width 500 give a factor of
     * 1000/500 = 2, so left 100 becomes 200. The margin offset is not included here;
     * drawFaceRegions adds it later.
     */
    private RectF scaleRectToView(RectF rectF) {
        if (!FaceDetectManager.getInstance().isRectMapped()) {
            rectF.left = Math.round(rectF.left * ((getWidth() - baseSurface.offsetX * 2) / (float) EditManager.getInstance().getDetectBitmap().getWidth()));
            rectF.right = Math.round(rectF.right * ((getWidth() - baseSurface.offsetX * 2) / (float) EditManager.getInstance().getDetectBitmap().getWidth()));
            rectF.top = Math.round(rectF.top * ((getHeight() - baseSurface.offsetY * 2) / (float) EditManager.getInstance().getDetectBitmap().getHeight()));
            rectF.bottom = Math.round(rectF.bottom * ((getHeight() - baseSurface.offsetY * 2) / (float) EditManager.getInstance().getDetectBitmap().getHeight()));
        }
        return rectF;
    }

    private void updateCenter() {
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
    }

    @Override
    protected boolean handleDown(float x, float y) {
        if (!selectRegion(activity, x, y)) {
            return false;
        }

        if (center == null) {
            center = new Point(getWidth() / 2, getHeight() / 2);
        }
        touchingCenter = Vector2.distance(new PointF(x, y), new PointF(center.x, center.y)) < localizeIcon.getWidth() / 2f;

        return !FaceDetectManager.getInstance().isDetecting();
    }

    @Override
    protected void handleUp(float x, float y) {
        // Remembers the release point; updateCenter only supplies the initial value.
        centerX = x;
        centerY = y;
    }

    @Override
    protected void handleMove(float x, float y) {
        // Guards against a move arriving before any down or draw has created center.
        if (center == null) {
            center = new Point((int) x, (int) y);
        }
        // The icon follows the finger only if the gesture started on it; invalidate still runs so
        // the hint repaints.
        if (touchingCenter) {
            center.set((int) x, (int) y);
        }
        invalidate();
    }

    @Override
    protected boolean handlePointerDown(MotionEvent event) {
        // Returns false while the user is choosing among faces, and true otherwise.
        return !FaceDetectManager.getInstance().isSelectingFace();

    }

    @Override
    protected boolean handlePointerUp(MotionEvent event) {
        return !FaceDetectManager.getInstance().isSelectingFace();
    }

    @Override
    protected void handleTwoFingerMove(MotionEvent event) {

    }

    public FaceEditActivity getActivity() {
        return activity;
    }

    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    public Point getDetectOnlineCenter() {
        // Creates a zero point on first use so callers can set() it in place, as
        // updateDetectBitmap does.
        if (detectOnlineCenter == null) {
            setDetectOnlineCenter(new Point());
        }
        return detectOnlineCenter;
    }

    public int[] getLandmark() {
        return landmarks;
    }

    public void startRotateTicker() {
        // Resets the angle and starts the shared TickTimer. Each tick adds 10 degrees and wraps,
        // so 350 becomes 360 and then 0. Ticks repaint only while detection is running, and
        // drawFaceHint cancels the timer once detection stops.
        rotateAngle = 0;
        TickTimer.getInstance().start(Integer.MAX_VALUE, 50, new TickTimer.Callback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long i) {
                if(FaceDetectManager.getInstance().isDetecting()) {
                    rotateAngle = rotateAngle + 10;
                    if (rotateAngle >= 360) {
                        rotateAngle = rotateAngle % 360;
                    }
                    invalidate();
                }
            }
        });
    }

    public void drawLandmarks(Canvas canvas) {
        if (FaceDetectManager.getInstance().isShowLandmarks()) {
            if (landmarks != null) {
                // Maps each pair onto the zoomed surface: scale by baseScale, then shift by the
                // surface centre minus half the scaled image width, minus the scaled margin.
                // Example: baseScale 1, centerX 540, width 1080 and offsetX 40 give x + 540 - 500
                // - 40 = x, so there is no change at rest zoom.
                for (int i = 0; i < landmarks.length; i += 2) {
                    float scaledX = baseSurface.baseScale * landmarks[i];
                    float surfaceCenterX = baseSurface.centerX;
                    float surfaceWidth = baseSurface.getWidth();
                    float surfaceOffsetX = baseSurface.offsetX;
                    float result0 = scaledX + (surfaceCenterX - (surfaceWidth - surfaceOffsetX * 2) / 2f * baseSurface.baseScale) - surfaceOffsetX * baseSurface.baseScale;
                    int x = (int) result0;
                    float scaledY = baseSurface.baseScale * landmarks[i + 1];
                    float surfaceCenterY = baseSurface.centerY;
                    float surfaceHeight = baseSurface.getHeight();
                    float surfaceOffsetY = baseSurface.offsetY;
                    float result1 = scaledY + (surfaceCenterY - (surfaceHeight - surfaceOffsetY * 2) / 2f * baseSurface.baseScale) - surfaceOffsetY * baseSurface.baseScale;
                    int y = (int) result1;
                    canvas.drawPoint(x, y, paint);
                }
            }
            // Every draw that shows landmarks restarts the same TickTimer that startRotateTicker
            // uses. Its onFinish clears the show flag and repaints, which hides the points.
            TickTimer.getInstance().start(500, 500, new TickTimer.Callback() {
                @Override
                public void onFinish() {
                    FaceDetectManager.getInstance().setShowLandmarks(false);
                    invalidate();
                }

                @Override
                public void onTick(long i) {

                }
            });
        }
    }

    public void drawFaceRegions(Canvas canvas) {
        if (faceList != null && faceList.size() > 0) {
            // A fresh list each draw, so hit regions always match the current surface offsets and
            // view size.
            regionList = new ArrayList<>();
            // Dashes only the face boxes; the effect is cleared after the loop so later strokes
            // are solid.
            paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
            for (int i = 0; i < faceList.size(); i++) {
                if (faceList.get(i) == null || faceList.get(i).getRectF() == null) {
                    continue;
                }
                RegionBean regionBean = new RegionBean();
                RectF rectF = faceList.get(i).getRectF();
                // Face rects exclude the surface margin, so the offset is added here to reach view
                // coordinates.
                RectF regionRect = new RectF(rectF.left + baseSurface.offsetX, rectF.top + baseSurface.offsetY, rectF.right + baseSurface.offsetX, rectF.bottom + baseSurface.offsetY);
                //画脸的矩形
                Path path = new Path();
                path.moveTo(regionRect.left, regionRect.top);
                path.lineTo(regionRect.right, regionRect.top);
                path.lineTo(regionRect.right, regionRect.bottom);
                path.lineTo(regionRect.left, regionRect.bottom);
                path.close();
                // Clips the face path to the view bounds so selectRegion can hit-test taps with
                // Region.contains.
                Region region = new Region(new Rect(0, 0, getWidth(), getHeight()));
                region.setPath(path, region);
                // 检测到多个人脸时画出矩形
                if (faceList.size()>1&&FaceDetectManager.getInstance().isSelectingFace()) {
                    canvas.drawRect(regionRect, paint);
                }
                regionBean.setRectF(regionRect);
                regionBean.setRegion(region);
                // Zoom used to focus on this face. A face wider than a third of the surface gets
                // 1.2; otherwise the zoom is the surface width over three face widths, capped at
                // 3. Example: surface 1080 and face 180 give 6/3 = 2, while face 90 gives 12/3 =
                // 4, capped to 3.
                if (baseSurface.getWidth() / (regionRect.right - regionRect.left) < 3) {
                    regionBean.setScale(1.2f);
                } else {
                    regionBean.setScale(Math.min(baseSurface.getWidth() / (regionRect.right - regionRect.left) / 3f, 3));
                }
                regionList.add(regionBean);
                // A face keeps only the first region built for it, so autoCenterSingleFace uses
                // the geometry from the earliest draw.
                if (faceList.get(i).getRegionBean() == null) {
                    faceList.get(i).setRegionBean(regionBean);
                }
            }
            paint.setPathEffect(null);
        }
    }

    public void drawFaceHint(Canvas canvas) {
        if (center == null) {
            center = new Point(getWidth() / 2, getHeight() / 2);
        }
        // Only in manual detection is the whole view dimmed with translucent black and the locate
        // icon shown.
        if(FaceDetectManager.getInstance().isManualDetect()) {
            if (localizeIcon == null) {
                return;
            }
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            paint.setColor(Color.parseColor("#80000000"));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.parseColor("#505EFF"));

            // While idle, draws the locate icon at center and stops the timer. While detecting,
            // draws the hint bitmap with the second bitmap circling it.
            if(!FaceDetectManager.getInstance().isDetecting()) {
                canvas.drawBitmap(localizeIcon, center.x - localizeIcon.getWidth() / 2f, center.y - localizeIcon.getHeight() / 2f, paint);
                TickTimer.getInstance().cancel();
            } else {
                canvas.drawBitmap(hintBitmap, center.x - hintBitmap.getWidth() / 2f, center.y - hintBitmap.getHeight() / 2f, paint);
                // The second bitmap is shifted 80 toward the lower right, then moved on a circle
                // of radius 20 by rotateAngle. At 0 degrees it moves up 20 with x unchanged; at 90
                // degrees it moves left 20.
                int dx2 = center.x - hintBitmap2.getWidth() / 2 + 80 - (int) (Math.sin(rotateAngle * Math.PI / 180) * 20);
                int dy2 = center.y - hintBitmap2.getHeight() / 2 + 80 - (int) (Math.cos(rotateAngle * Math.PI / 180) * 20);

                canvas.drawBitmap(hintBitmap2, dx2, dy2, paint);
            }

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: regions are rebuilt before the hint is drawn over them, and
        // autoCenterSingleFace reads the RegionBean set by drawFaceRegions. Any exception is
        // logged so a bad frame doesn't end drawing.
        try {
            //底部透明
            canvas.drawColor(Color.TRANSPARENT);
            drawLandmarks(canvas);
            drawFaceRegions(canvas);
            drawFaceHint(canvas);
            autoCenterSingleFace();
        } catch (Exception e) {
            Log.e("GLBaseFaceTouchView", "onDraw: ", e);
        }
    }

    /**
     * Crops a square around a view point from the current bitmap, but only during manual detection
     * or face selection. The point is converted to bitmap pixels by removing the margin and
     * scaling by the bitmap-to-image-area ratio. The corner is moved back by detectRadius in
     * bitmap units and clamped into the bitmap. Example: image area 1000, bitmap 2000, offset 40
     * and x 540 give cropX 1000; radius 200 gives cropX2 600; at baseScale 1 the width is 400 view
     * pixels, or 800 bitmap pixels.
     */
    public void updateDetectBitmap(float x, float y) {
        if (FaceDetectManager.getInstance().isManualDetect() || FaceDetectManager.getInstance().isSelectingFace()) {
            float ratioX = EditManager.getInstance().getCurBitmap().getWidth() / (getWidth() - baseSurface.offsetX * 2f);
            float ratioY = EditManager.getInstance().getCurBitmap().getHeight() / (getHeight() - baseSurface.offsetY * 2f);
            int cropX = (int) (((x - baseSurface.offsetX) / (getWidth() - baseSurface.offsetX * 2f)) * EditManager.getInstance().getCurBitmap().getWidth());
            int cropY = (int) (((y - baseSurface.offsetY) / (getHeight() - baseSurface.offsetY * 2f)) * EditManager.getInstance().getCurBitmap().getHeight());
            int cropX2 = (int) (cropX - detectRadius * ratioX);
            int cropY2 = (int) (cropY - detectRadius * ratioY);
            if (cropX2 < 0) {
                cropX2 = 0;
            }
            if (cropX2 > EditManager.getInstance().getCurBitmap().getWidth()) {
                cropX2 = EditManager.getInstance().getCurBitmap().getWidth();
            }
            if (cropY2 < 0) {
                cropY2 = 0;
            }
            if (cropY2 > EditManager.getInstance().getCurBitmap().getHeight()) {
                cropY2 = EditManager.getInstance().getCurBitmap().getHeight();
            }
            int w = (int) (detectRadius*2/baseSurface.baseScale);
            int h = (int) (detectRadius*2/baseSurface.baseScale);
            int w2 = (int) (w* EditManager.getInstance().getCurBitmap().getWidth()/ (getWidth() - baseSurface.offsetX * 2f));
            int h2 = (int)(h* EditManager.getInstance().getCurBitmap().getHeight()/ (getHeight() - baseSurface.offsetY * 2f));

            // Trims the crop at the right and bottom edges; an empty crop returns before touching
            // the centre or detectBitmap.
            if (w2 + cropX2 > EditManager.getInstance().getCurBitmap().getWidth()) {
                w2 = EditManager.getInstance().getCurBitmap().getWidth()-cropX2;
            }
            if (h2 + cropY2 > EditManager.getInstance().getCurBitmap().getHeight()) {
                h2 = EditManager.getInstance().getCurBitmap().getHeight()-cropY2;
            }
            if (w2 <= 0 || h2 <= 0) {
                return;
            }
            // Updates the shared Point in place to the middle of the clipped crop, in bitmap
            // pixels.
            getDetectOnlineCenter().set(w2 / 2 + cropX2, h2 / 2 + cropY2);
            invalidate();
            detectBitmap = Bitmap.createBitmap(EditManager.getInstance().getCurBitmap(), cropX2, cropY2, w2, h2);
        }
    }

    /**
     * 手势选择脸部区域
     * 为切分检测信息赋值
     */
    public boolean selectRegion(FaceEditActivity activity, float x, float y) {
        // Returns true only when face selection is off, which lets handleDown continue; in
        // selection mode it returns false whether or not a box was hit.
        if (FaceDetectManager.getInstance().isSelectingFace()) {
            if (regionList != null) {
                for (int j = 0; j < regionList.size(); j++) {
                    RegionBean regionTem = regionList.get(j);
                    // The first region that contains the tap wins. It becomes the active face,
                    // sets the crop radius, runs the crop and the activity selection, pans and
                    // zooms onto the face, and ends selection mode.
                    if (regionTem.getRegion().contains((int) x, (int) y)) {
                        BaseTextureView.activeCount = j;
                        if (faceList != null && faceList.size() > j && faceList.get(j) != null && faceList.get(j).getFaceInfos() != null) {
                            detectRadius = (int) (regionTem.getRectF().width() / 2f * 1.5f);
                            centerOnFace(activity, regionTem.getRectF().centerX(), regionTem.getRectF().centerY());
                        } else {
                            detectRadius = (int) (regionTem.getRectF().width() / 2f * 1.5f);
                            centerOnFace(activity, regionTem.getRectF().centerX(), regionTem.getRectF().centerY());
                        }
                        activity.resetMultiFaceUi();
                        // The pan is the face's distance from the surface centre times the region
                        // zoom. Example: a face centre 100 pixels left of the middle at zoom 2
                        // passes 200 as the x offset.
                        baseSurface.translateBy((baseSurface.getWidth() / 2f - regionTem.getRectF().centerX()) * regionTem.getScale() / 1f
                                , (baseSurface.getHeight() / 2f - regionTem.getRectF().centerY()) * regionTem.getScale() / 1f);
                        baseSurface.applyZoom(regionTem.getScale() / 1f);
                        FaceDetectManager.getInstance().setSelectingFace(false);
                        invalidate();
                        //选中后不需要其他动作，控制跳出循环
                        return false;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Called from every onDraw but acts only once, and only with exactly one face whose RegionBean
     * drawFaceRegions has set. It pans like selectRegion and zooms by the region scale, capped at
     * 3.
     */
    public void autoCenterSingleFace() {
        // 只有一张脸时自动放大
        if (faceList != null && faceList.size() == 1 && !faceAutoCentered && faceList.get(0).getRegionBean() != null) {
            faceAutoCentered = true;
            RegionBean regionTem = faceList.get(0).getRegionBean();
            baseSurface.translateBy((baseSurface.getWidth() / 2f - regionTem.getRectF().centerX()) * regionTem.getScale() / 1f
                    , (baseSurface.getHeight() / 2f - regionTem.getRectF().centerY()) * regionTem.getScale() / 1f);
            baseSurface.applyZoom(Math.min(regionTem.getScale() / 1f, 3));
        }
    }

    public int[] mapLandmarks(int[] landmarks) {
        // Overwrites the given array in place, mapping image pixels to view pixels: scale by image
        // area over bitmap size, round, then add the margin. Example: width 1080, offsetX 40 and
        // bitmapWidth 2000 give a factor of 0.5, so x 600 becomes 340.
        for (int i = 0; i < landmarks.length; i += 2) {
            landmarks[i] = (int) (Math.round(landmarks[i] * ((getWidth() - baseSurface.offsetX * 2) / (float) baseSurface.bitmapWidth)) + baseSurface.offsetX);
            landmarks[i + 1] = (int) (Math.round(landmarks[i + 1] * ((getHeight() - baseSurface.offsetY * 2) / (float) baseSurface.bitmapHeight)) + baseSurface.offsetY);
        }
        return landmarks;
    }

    public void setActivity(FaceEditActivity activity) {
        this.activity = activity;
    }

    public void setDetectOnlineCenter(Point detectOnlineCenter) {
        this.detectOnlineCenter = detectOnlineCenter;
    }

    public void setFaceInfoBeanList(List<FaceInfoBean> list) {
        this.faceInfoList = list;
    }

    /**
     * Keeps the caller's list and mutates each face rect through scaleRectToView. For a single
     * face the landmarks are cloned before mapping, so the face data is left unchanged; a null
     * getFaceInfos there throws NullPointerException.
     */
    public void setFaces(List<FaceInfoBean> faceList) {
        this.faceList = faceList;
        for (FaceInfoBean faceInfoBean : faceList) {
            if (faceInfoBean.getRectF() != null) {
                faceInfoBean.setRectF(scaleRectToView(faceInfoBean.getRectF()));
            }
        }
        if(faceList.size() == 1) {
            setLandmark(faceList.get(0).getFaceInfos().clone());
        }
        invalidate();
    }

    public void setLandmark(int[] landmark) {
        landmarks = mapLandmarks(landmark);
    }

    /**
     * Hides landmarks and refreshes the crop at the face centre. The activity is told to select
     * the active face whenever detectBitmap is set, which includes a crop kept from an earlier
     * call.
     */
    public void centerOnFace(FaceEditActivity activity, float x, float y) {
        FaceDetectManager.getInstance().setShowLandmarks(false);
        updateDetectBitmap(x, y);
        if (getDetectBitmap() != null) {
            activity.selectFace(BaseTextureView.activeCount);
        }
    }

}
