/*
 * Renders face reshaping and lip brightening of the current edit bitmap on an OpenGL surface, one
 * face at a time. onSurfaceReady builds the framebuffers and renderers, then calls reloadFaces.
 * reloadFaces re-uploads the bitmap and calls applyFaceInfo with drawFace set for every edited
 * face other than the active one; that call leads through updateLandmarks to drawFacePass, which
 * renders into a fresh FrameBuffer whose texture becomes textureId, so later faces build on
 * earlier results. The active face is only loaded into transformBean and shown by prepare. process
 * renders the final image at bitmap size through saveResult and hands it to EditManager, and
 * setLandmarksAsync moves main-thread calls to the render thread.
 */
package com.welnolix.perfectme.view.texture;

import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.face.LandmarkUtils;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.OutputRenderer;
import prilaren.com.pack.video.gpuimage.GlUtils;
import com.welnolix.perfectme.filter.FaceRenderer;
import com.welnolix.perfectme.filter.LipBrightenFilter;
import prilaren.com.pack.util.BitmapUtil;
import com.welnolix.perfectme.face.TransformFactory;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.TransformBean;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.data.FaceEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.util.ToastUtil;

public class FaceTextureView extends BaseTextureView {
    /**
     * Built by applyFaceInfo from the face's 92-point set; setLandmarks and updateLandmarks return
     * early while it is null.
     */
    public TransformBean transformBean;
    /**
     * Face angle in degrees, used to rotate landmark copies; its radian form is stored in
     * transformBean.
     */
    private float angle;

    private FaceRenderer faceRenderer;//人脸渲染器
    private List<FrameBuffer> faceFrames;//人脸缓存帧
    /**
     * Target of drawFacePass: each pass allocates a new one, releases the previous one and makes
     * this one's texture the new textureId.
     */
    private FrameBuffer tempFrame;
    /**
     * Holds the lip-brightened image that prepare and saveResult pass to the face renderer.
     */
    private FrameBuffer resultFrame;

    //生成美白嘴唇纹理
    private int lipTextureId = -1;
    private LipBrightenFilter lipFilter;
    private Paint paint;
    /**
     * White-on-black lip mask made by BitmapUtil.scaleToFit(…, 300, 300) from a blank bitmap the
     * size of the detect bitmap; lipMaskCanvas draws into it and lipTextureId is its GL upload.
     */
    private Bitmap lipMaskBitmap;
    private Canvas lipMaskCanvas;
    /**
     * Used only for the first frame after onSurfaceReady, which shows textureId without face
     * edits.
     */
    private OutputRenderer textureRenderer;

    public FaceTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setColor(Color.parseColor("#4662FC"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);

        // Placeholder of 72 x/y pairs until applyFaceInfo assigns the face's normalized
        // coordinates.
        normalizedLandmarks = new float[72 * 2];
        tmpPointA = new PointF();
        tmpPointB = new PointF();

        // EditManager must already hold a detect bitmap when this view is constructed.
        Bitmap detectBitmap = EditManager.getInstance().getDetectBitmap();
        Bitmap tmp = Bitmap.createBitmap(detectBitmap.getWidth(),
                detectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        lipMaskBitmap = BitmapUtil.scaleToFit(tmp, 300, 300);
        lipMaskCanvas = new Canvas(lipMaskBitmap);
    }

    //获取嘴唇关键点封闭路径，辅助得到嘴唇纹理
    private Path buildLipPath(int[] f) {
        Path path = new Path();
        // Maps detect-bitmap coordinates into mask coordinates with one factor for both axes.
        // Example: a 1200 px wide detect bitmap and a 300 px wide mask give scale 4, so x = 600
        // lands at 150.
        float scale = (float) (EditManager.getInstance().getDetectBitmap().getWidth()) / lipMaskBitmap.getWidth();
        PointF p = getLandmarkPoint(landmarkPoints, f[0]);
        path.moveTo(p.x / scale, p.y / scale);
        for (int i = 1; i < f.length; i++) {
            p = getLandmarkPoint(landmarkPoints, f[i]);
            path.lineTo(p.x / scale, p.y / scale);
        }
        path.close();
        return path;
    }

    //嘴唇轮廓的关键点索引
    private int[] lipOuterIndices = {58, 59, 60, 61, 62, 68, 67, 66};
    /**
     * These are point indices, not array offsets: getLandmarkPoint reads the pair at index × 2, so
     * 58 means offsets 116 and 117.
     */
    private int[] lipInnerIndices = {58, 71, 70, 69, 62, 63, 64, 65};

    private static PointF getLandmarkPoint(float[] f, int index) {
        return new PointF(f[index * 2], f[index * 2 + 1]);
    }

    private void initLipRect() {
        // The mask is rebuilt from scratch on each call: black background, then the outer and
        // inner lip polygons, both filled white.
        lipMaskBitmap.eraseColor(Color.BLACK);
        paint.setColor(Color.WHITE);

        Path pathOut = buildLipPath(lipOuterIndices);
        lipMaskCanvas.drawPath(pathOut, paint);

        Path pathIn = buildLipPath(lipInnerIndices);
        lipMaskCanvas.drawPath(pathIn, paint);

        // The previous texture is deleted before the upload, so each rebuild leaves a single lip
        // texture.
        if (lipTextureId != -1) {
            OpenGlUtils.deleteTexture(lipTextureId);
        }
        lipTextureId = GlUtils.createTexture(lipMaskBitmap);
        Log.e("initLipRect", "ssss");
    }

    private PointF tmpPointA, tmpPointB;

    /**
     * 设置关键点并交给人脸渲染器
     */
    public void setLandmarks(float[] in, boolean showTrack) {
        // Does nothing until onSurfaceReady has created faceRenderer and applyFaceInfo has built
        // transformBean; unlike updateLandmarks it never draws.
        if (faceRenderer != null) {
            if (transformBean == null) {
                return;
            }
            transformBean.setLandmarks(in);
            faceRenderer.setTransform(transformBean, showTrack);
        }
    }

    /**
     * 更新关键点，在主线程调用时转到渲染线程执行
     */
    public void setLandmarksAsync(float[] in, boolean showTrack, boolean drawFace) {
        // Main-thread calls go to the render thread through postToRenderThread; calls from any
        // other thread update and draw at once on that thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            postToRenderThread(() -> {
                updateLandmarksOnMain(in, showTrack, drawFace);
            });
        } else {
            // 在当前线程直接更新
            updateLandmarks(in, showTrack, drawFace);
        }
    }

    private void updateLandmarksOnMain(float[] in, boolean showTrack, boolean drawFace) {
        updateLandmarks(in, showTrack, drawFace);

    }

    private void drawFacePass() {
        // The old target is kept until the end because textureId may be its texture, and the draws
        // below still read it.
        FrameBuffer previousFrame = tempFrame;
        tempFrame = new FrameBuffer();
        tempFrame.bind(bitmapWidth, bitmapHeight);
        GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);

        // With lip brightening on, the lips are first brightened into resultFbo and the face pass
        // reads that; otherwise it reads textureId directly.
        if (FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.getValue() != 0) {
            FrameBuffer resultFbo = new FrameBuffer();
            resultFbo.bind(bitmapWidth, bitmapHeight);
            GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);

            lipFilter.setMatrix(GlUtils.IDENTITY_MATRIX);
            lipFilter.setTextureMatrix(GlUtils.SCREEN_TEXTURE_COORDS);
            applyLipsBrighten();
            resultFbo.unbind();

            faceRenderer.setMatrix(GlUtils.IDENTITY_MATRIX);
            faceRenderer.setTextureMatrix(GlUtils.IDENTITY_MATRIX);
            // Draws with the current transform, then again after setLandmarks swaps in rotated
            // landmarks with tracking off; both draws go into tempFrame.
            drawTexture(resultFbo.getTextureId());


            // Rotates a clone so landmarkPoints itself is left unchanged.
            float[] retWithoutA = LandmarkUtils.rotate(
                    landmarkPoints.clone(), angle, interactive);

            setLandmarks(retWithoutA, false);

            faceRenderer.setMatrix(GlUtils.IDENTITY_MATRIX);
            faceRenderer.setTextureMatrix(GlUtils.IDENTITY_MATRIX);
            drawTexture(resultFbo.getTextureId());
            resultFbo.release();

        } else {
            faceRenderer.setMatrix(GlUtils.IDENTITY_MATRIX);
            faceRenderer.setTextureMatrix(GlUtils.IDENTITY_MATRIX);
            drawTexture(textureId);


            float[] retWithoutA = LandmarkUtils.rotate(
                    landmarkPoints.clone(), angle, interactive);

            setLandmarks(retWithoutA, false);

            faceRenderer.setMatrix(GlUtils.IDENTITY_MATRIX);
            faceRenderer.setTextureMatrix(GlUtils.IDENTITY_MATRIX);
            drawTexture(textureId);

        }

        tempFrame.unbind();
        // From here on, later passes and prepare read the reshaped image as their source.
        textureId = tempFrame.getTextureId();
        if (previousFrame != null) {
            previousFrame.release();
        }
    }


    private void saveResult(FinishCallback callback) {
        // With no renderer the callback still fires and curBitmap is left unchanged.
        if (faceRenderer == null) {
            //人脸渲染器为空，取消结果的计算
            callback.onFinish();
            return;
        }
        resultFrame = new FrameBuffer();
        FrameBuffer fbo = null;
        // Lip branch: brighten into resultFrame, then render the face from resultFrame's texture
        // into fbo. Otherwise the face is rendered from textureId straight into resultFrame.
        if (FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.getValue() != 0) {
            resultFrame.bind(bitmapWidth, bitmapHeight);
            GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);


            lipFilter.setMatrix(GlUtils.IDENTITY_MATRIX);
            lipFilter.setTextureMatrix(GlUtils.SCREEN_TEXTURE_COORDS);
            applyLipsBrighten();
            resultFrame.unbind();


            fbo = new FrameBuffer();
            fbo.bind(bitmapWidth, bitmapHeight);
            GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);

            faceRenderer.setTextureMatrix(GlUtils.IDENTITY_MATRIX);
            faceRenderer.setMatrix(GlUtils.IDENTITY_MATRIX);
            drawTexture(resultFrame.getTextureId());
        } else {
            resultFrame.bind(bitmapWidth, bitmapHeight);
            GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);
            if (transformBean != null) {
                faceRenderer.setMatrix(GlUtils.IDENTITY_MATRIX);
            } else {
                faceRenderer.setMatrix(GlUtils.IDENTITY_MATRIX);
            }
            faceRenderer.setTextureMatrix(GlUtils.IDENTITY_MATRIX);
            drawTexture(textureId);
        }

        // The callback and the release of resultFrame happen whether or not getResult returns a bitmap.
        Bitmap result = getResult();
        // fbo is unbound and released only after getResult has run.
        if (fbo != null) {
            fbo.unbind();
            fbo.release();
        }
        if (result != null) {
            // A null result leaves EditManager's current bitmap unchanged.
            EditManager.getInstance().setCurBitmap(result);
        }
        callback.onFinish();
        resultFrame.release();
    }

    /**
     * Draws into whatever framebuffer the caller has bound, passing the lip mask texture and the
     * current lips-brighten value to the filter.
     */
    public void applyLipsBrighten() {
        // interactive picks the edited texture with flag 1; otherwise it picks the original
        // frameBufferId with flag 0.
        lipFilter.draw(interactive ? textureId : frameBufferId, lipTextureId, interactive ? 1 : 0, FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.getValue());
    }

    public void drawTexture(int textureId) {
        // The textureId argument shadows the field and is used only when interactive; otherwise
        // frameBufferId is drawn. The ratio is height/width, e.g. 1200/800 = 1.5, and the angle is
        // 0 when no transformBean exists.
        if (transformBean != null) {
            faceRenderer.draw(interactive ? textureId : frameBufferId, interactive ? 1 : 0, (float) bitmapHeight / bitmapWidth, transformBean.getRadian(), normalizedLandmarks, defaultIntensities);
        } else {
            faceRenderer.draw(interactive ? textureId : frameBufferId, interactive ? 1 : 0, (float) bitmapHeight / bitmapWidth, 0.0f, normalizedLandmarks, defaultIntensities);
        }
    }

    public void reloadFaces(FinishCallback callback) {
        // The old pass target is dropped; the next drawFacePass creates a new one.
        if (tempFrame != null) {
            tempFrame.release();
            tempFrame = null;
        }

        // Starts from a fresh upload of curBitmap, so the textures from earlier passes are
        // replaced.
        OpenGlUtils.deleteTexture(textureId);
        textureId = -1;
        textureId = GlUtils.createTexture(EditManager.getInstance().getCurBitmap());

        // Runs only when faces and faceInfos match one to one and activeCount is below their size.
        if (faces != null && faceInfos != null && faceInfos.size() == faces.size()) {
            if (activeCount < faceInfos.size()) {
                for (int i = 0; i < faces.size(); i++) {
                    if (i == activeCount) {
                        continue;
                    }
                    // Each edited inactive face is rendered into textureId: applyFaceInfo with
                    // drawFace true leads through updateLandmarks to drawFacePass, posted to the
                    // render thread when this runs on the main thread.
                    if (hasReshapeEdit(i) && faceInfos.get(i).getFaceInfos() != null) {
                        setHistoryList(i);
                        applyFaceInfo(faceInfos.get(i), true);
                        saveHistoryToFace(i);
                    }
                }
                //设置当前索引的历史记录
                setHistoryList(activeCount);
                Log.e("drawUnSelectFaces", activeCount + ",," + Arrays.toString(faceInfos.get(activeCount).getFaceInfos()));
                // The active face is loaded with drawFace false, so updateLandmarks calls prepare
                // instead of drawFacePass.
                applyFaceInfo(faceInfos.get(activeCount), false);

                if (landmarkPoints != null) {
                    Log.e("drawUnSelectFaces", activeCount + "," + Arrays.toString(landmarkPoints));
                    float[] retWithoutA = LandmarkUtils.rotate(
                            landmarkPoints.clone(), angle, interactive);

                    setLandmarksAsync(retWithoutA, false, false);
                }
            }
        }

        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * 将关键点的坐标由（x,y）转成（x/width,y/height）
     */
    public float[] normalizeFaceInfos(int[] data, int width, int height) {
        // Example: pair (300, 400) with width 600 and height 800 becomes (0.5, 0.5). With an odd
        // length, the last slot stays 0.
        float[] ret = new float[data.length];
        for (int i = 0; i < data.length / 2; i++) {
            ret[i * 2] = data[i * 2] * 1f / width;
            ret[i * 2 + 1] = data[i * 2 + 1] * 1f / height;
        }
        return ret;
    }

    public void initFaceFrames(int count) {
        // One empty FrameBuffer per face.
        faceFrames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            faceFrames.add(new FrameBuffer());
        }
    }

    public void loadTextureIfNeeded() {
        // -1 marks a missing texture, so each texture is created once and reused; only textureId
        // is replaced later, by reloadFaces and drawFacePass.
        if (textureId == -1) {
            textureId = GlUtils.createTexture(EditManager.getInstance().getCurBitmap());
        }
        if (frameBufferId == -1 || frameBufferId == 0) {
            frameBufferId = GlUtils.createTexture(EditManager.getInstance().getCurBitmap());
            Log.e("FaceTextureView", "loadTextureIfNeeded: " + frameBufferId);
            // A result of 0 from createTexture is reset to -1, so the next call tries again.
            if (frameBufferId == 0) {
                frameBufferId = -1;
            }
        }
        if (lipTextureId == -1) {
            lipTextureId = GlUtils.createTexture(lipMaskBitmap);
        }
    }

    public boolean hasReshapeEdit(int index) {
        float[] intensity = faces.get(index).getReshapeIntensitys();
        for (int i = 0; i < intensity.length; i++) {
            // The neutral value is 0.5 for every reshape type except lips brighten, whose neutral
            // value is 0. Example: all 0.5 with lips at 0 returns false, and lips at 0.3 returns
            // true.
            if ((intensity[i] != 0.5f && i != FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.ordinal()) ||
                    (intensity[i] != 0f && i == FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.ordinal())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds normalizedLandmarks, landmarkPoints, the transform and the lip mask for one face, then pushes its
     * landmarks. Nothing changes when faceInfo or its data is null.
     */
    public void applyFaceInfo(FaceInfoBean faceInfo, boolean drawFace) {
        // Any exception is caught and dropped, so a failure partway through can leave only some of
        // these fields replaced.
        try {
            if (faceInfo == null || faceInfo.getFaceInfos() == null) {
                return;
            }
            // normalizedLandmarks comes from the raw integer data divided by the detect bitmap
            // size, while landmarks holds the converted pixel points used for the geometry below.
            normalizedLandmarks = normalizeFaceInfos(faceInfo.getFaceInfos().clone(), EditManager.getInstance().getDetectBitmap().getWidth(),
                    EditManager.getInstance().getDetectBitmap().getHeight());
            float[] landmarks = LandmarkUtils.convertLandmarks(TransformBean.getLandmark(faceInfo.getFaceInfos().clone()));

            //人脸关键点的外接矩形，四周各扩大10%
            int bitmapWidth = EditManager.getInstance().getDetectBitmap().getWidth();
            // These locals shadow the inherited bitmapWidth and bitmapHeight and hold the detect
            // bitmap size.
            int bitmapHeight = EditManager.getInstance().getDetectBitmap().getHeight();
            float left = bitmapWidth, top = bitmapHeight, right = 0, bottom = 0;
            for (int i = 0; i < landmarks.length; i += 2) {
                if (landmarks[i] < left) {
                    left = landmarks[i];
                }
                if (landmarks[i] > right) {
                    right = landmarks[i];
                }

                if (landmarks[i + 1] < top) {
                    top = landmarks[i + 1];
                }
                if (landmarks[i + 1] > bottom) {
                    bottom = landmarks[i + 1];
                }
            }
            // Each side grows by a truncated tenth of the box span, clamped to the bitmap.
            // Example: left 100 and right 300 give expandX 20, so the box spans 80..320.
            int expandX = (int) (Math.abs(right - left) / 10);
            int expandY = (int) (Math.abs(bottom - top) / 10);
            float finalLeft = Math.max(left - expandX, 0);
            float finalTop = Math.max(top - expandY, 0);
            float finalRight = Math.min(right + expandX, bitmapWidth);
            float finalBottom = Math.min(bottom + expandY, bitmapHeight);

            RectF faceRect = new RectF(finalLeft, finalTop, finalRight, finalBottom);
            //组合新的关键点
            //额头
            PointF leftTop = new PointF(faceRect.left, faceRect.top);
            PointF top1 = new PointF((faceRect.left + faceRect.right) / 2, faceRect.top);
            PointF rightTop = new PointF(faceRect.right, faceRect.top);

            //脸两侧
            PointF left1 = new PointF(faceRect.left, (faceRect.top + faceRect.bottom) / 2);
            PointF right1 = new PointF(faceRect.right, (faceRect.top + faceRect.bottom) / 2);

            //下巴
            PointF bLeft = new PointF(faceRect.left, faceRect.bottom);
            PointF bMid = new PointF((faceRect.left + faceRect.right) / 2, faceRect.bottom);
            PointF bRight = new PointF(faceRect.right, faceRect.bottom);

            //图片四角
            PointF p1 = new PointF(0, 0);
            PointF p2 = new PointF(bitmapWidth, 0);
            PointF p3 = new PointF(0, bitmapHeight);
            PointF p4 = new PointF(bitmapWidth, bitmapHeight);

            //图片四边的中点
            PointF t1 = new PointF(0, bitmapHeight / 2f);
            PointF t2 = new PointF(bitmapWidth / 2f, 0);
            PointF t3 = new PointF(bitmapWidth / 2f, bitmapHeight);
            PointF t4 = new PointF(bitmapWidth, bitmapHeight / 2f);

            // Midpoint of landmarks 51 and 52.
            PointF lipsLeft = new PointF((landmarks[51 * 2] + landmarks[52 * 2]) / 2,
                    (landmarks[51 * 2 + 1] + landmarks[52 * 2 + 1]) / 2);

            PointF leftBrowCenter = getLandmarkPoint(landmarks, 1);
            PointF leftBrowEdge1 = getLandmarkPoint(landmarks, 2);
            PointF leftBrowEdge2 = getLandmarkPoint(landmarks, 49);
            PointF leftBrowEdge3 = getLandmarkPoint(landmarks, 50);

            // Each brow point averages four landmarks and truncates the result to whole pixels;
            // the forehead point does the same with landmarks 21 and 38.
            PointF leftBrowPoint = new PointF((int) ((leftBrowCenter.x + leftBrowEdge1.x + leftBrowEdge2.x + leftBrowEdge3.x) / 4),
                    (int) ((leftBrowCenter.y + leftBrowEdge1.y + leftBrowEdge2.y + leftBrowEdge3.y) / 4));

            PointF rightBrowCenter = getLandmarkPoint(landmarks, 10);
            PointF rightBrowEdge1 = getLandmarkPoint(landmarks, 11);
            PointF rightBrowEdge2 = getLandmarkPoint(landmarks, 53);
            PointF rightBrowEdge3 = getLandmarkPoint(landmarks, 54);
            PointF rightBrowPoint = new PointF((int) ((rightBrowCenter.x + rightBrowEdge1.x + rightBrowEdge2.x + rightBrowEdge3.x) / 4),
                    (int) ((rightBrowCenter.y + rightBrowEdge1.y + rightBrowEdge2.y + rightBrowEdge3.y) / 4));

            PointF foreheadPoint = new PointF((int) ((getLandmarkPoint(landmarks, 21).x + getLandmarkPoint(landmarks, 38).x) / 2),
                    (int) ((getLandmarkPoint(landmarks, 21).y + getLandmarkPoint(landmarks, 38).y) / 2));

            // The order fixes indices: these 20 points become points 72–91 of the combined set.
            List<PointF> points = Arrays.asList(lipsLeft, leftBrowPoint, rightBrowPoint, foreheadPoint,
                    leftTop, top1, rightTop, left1, right1, bLeft, bMid, bRight,
                    p1, p2, p3, p4,
                    t1, t2, t3, t4);

            // (72 + 20) × 2 = 184 floats. The added points start at offset 144, which assumes
            // landmarks holds 72 points.
            float[] newPoints = new float[(72 + points.size()) * 2];
            System.arraycopy(landmarks, 0, newPoints, 0, landmarks.length);
            for (int i = 0; i < points.size(); i++) {
                newPoints[144 + i * 2] = points.get(i).x;
                newPoints[144 + i * 2 + 1] = points.get(i).y;
            }

            // Separate copies so landmarkPoints and transformBean do not share the array.
            landmarkPoints = newPoints.clone();
            // Separate clones are stored, so later edits through transformBean leave
            // landmarkPoints unchanged.
            transformBean = TransformFactory.create(newPoints.clone(),
                    bitmapWidth,
                    bitmapHeight);

            // Degrees to radians, e.g. 90° gives π/2 ≈ 1.571.
            angle = faceInfo.getAngle();
            transformBean.setRadian((float) (faceInfo.getAngle() * Math.PI / 180.0));

            // Must follow the landmarkPoints assignment because buildLipPath reads landmarkPoints.
            initLipRect();

            // Tracking is shown, and drawFace decides whether the face is rendered into textureId
            // or only shown on screen.
            setLandmarksAsync(transformBean.getLandmarks().clone(), true, drawFace);
        } catch (Exception exception) {

        }
    }

    public void updateLandmarks(float[] landmarks, boolean showLandmarks, boolean drawFacePass) {
        // Both the renderer and the transform must exist, or the call does nothing.
        if (faceRenderer == null) {
            return;
        }
        if (transformBean == null) {
            return;
        }

        transformBean.setLandmarks(landmarks);
        faceRenderer.setTransform(transformBean, showLandmarks);

        // drawFacePass renders the face into textureId; otherwise prepare only shows it on screen.
        if (drawFacePass) {
            drawFacePass();
        } else {
            prepare();
        }
    }

    /** Back to no pan or zoom, then redrawn. */
    public void resetFaces() {
        // Redrawn on the render thread because prepare issues GL calls.
        resetTransform();
        postToRenderThread(this::prepare);
    }

    @Override
    public void process(FinishCallback callback) {
        saveResult(callback);
    }

    @Override
    public void prepare() {
        // Nothing is drawn until the EGL surface and faceRenderer exist.
        if (eglSurface == null || faceRenderer == null) {
            return;
        }
        // 在这里初始化 faceFrames
        if (faceFrames == null && faceInfos != null) {
            initFaceFrames(faceInfos.size());
        }
        loadTextureIfNeeded();

        clearFrame();
        // The first frame after onSurfaceReady shows the plain texture once; later frames take the
        // face path.
        if (pendingDraw) {
            pendingDraw = false;
            // The viewport is inset by the offsets on each side. Example: width 1080 with offsetX
            // 40 gives x = 40 and width 1000.
            GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - 2 * offsetX), (int) (getHeight() - 2 * offsetY));
            textureRenderer.draw(null, null, null, GlUtils.IDENTITY_MATRIX, textureId);
        } else {
            faceRenderer.setMatrix(GlUtils.IDENTITY_MATRIX);
            GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - 2 * offsetX), (int) (getHeight() - 2 * offsetY));
            if (FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.getValue() != 0) {
                // The lip pass renders at bitmap size into resultFrame, then the inset viewport is
                // restored for the on-screen face draw.
                resultFrame.bind(bitmapWidth, bitmapHeight);
                GLES20.glViewport(0, 0, bitmapWidth, bitmapHeight);

                applyLipsBrighten();

                resultFrame.unbind();

                GLES20.glViewport((int) offsetX, (int) offsetY, (int) (getWidth() - 2 * offsetX), (int) (getHeight() - 2 * offsetY));
                drawTexture(resultFrame.getTextureId());
            } else {
                drawTexture(textureId);
            }
        }
        // Buffers are swapped only while touchEnabled is false.
        if (!touchEnabled) {
            eglCore.swapBuffers(eglSurface);
        }

    }

    @Override
    public void onSurfaceReady() {
        try {
            // Setup order: the first prepare, with pendingDraw set, shows the raw image;
            // reloadFaces renders the inactive faces; the final prepare draws the edited result.
            resultFrame = new FrameBuffer();
            tempFrame = new FrameBuffer();
            faceRenderer = new FaceRenderer();
            lipFilter = new LipBrightenFilter();
            textureRenderer = new OutputRenderer();

            textureId = -1;
            pendingDraw = true;
            prepare();

            reloadFaces(null);
        } catch (Throwable e) {
            // Any failure during setup logs the message, shows the error toast and finishes the
            // host, so getContext must be an Activity.
            Log.e("onSizeChanged", String.valueOf(e.getMessage()));
            ToastUtil.show(getContext().getString(com.cerdillac.phototoom.R.string.error));
            ((Activity) getContext()).finish();
            return;
        }
        prepare();
    }
}
