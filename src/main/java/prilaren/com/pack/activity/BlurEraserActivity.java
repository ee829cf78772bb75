/*
 * An editor that lets the user paint over a photo with an erase or restore brush, invert the
 * result, or fill it by automatic segmentation, and then hands back a saved mask file and a
 * composite image. Start-up is a chain: onCreate schedules loadImageSizes, which computes the
 * fitted rectangles and schedules runAutoDetect. runAutoDetect decodes the bitmaps, prepares
 * EraserHelper and waits on glReadyLatch, which onSurfaceCreated releases. It then posts
 * initViews, which queues startRendering. UI callbacks do no drawing themselves. They set flags
 * (touching, touchEnded, pendingReverse, saving, exporting) or queue work on surfaceView, and
 * onDrawFrame consumes the flags, reading and writing the textures and buffers held in the
 * EraserHelper.INSTANCE singleton.
 */
package prilaren.com.pack.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;
import com.prilaren.segment.SegHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.face.FaceInfoBean;
import prilaren.com.pack.dialog.AutoApplyingDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.filter.ReverseMaskRenderer;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.filter.MaskCompositeFilter;
import prilaren.com.pack.label.model.MaskStep;
import prilaren.com.pack.helper.EraserHelper;
import prilaren.com.pack.helper.PortraitSeparateManager;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

/**
 * surfaceView calls back into this class as its renderer. Work queued through
 * surfaceView.queueEvent runs in the same context as onDrawFrame, which is why texture uploads and
 * renderer setters are always queued rather than called directly from UI handlers.
 */
public class BlurEraserActivity extends Activity implements VideoTextureView.Renderer {


    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.touchPointView)
    TouchEventView touchPointView;

    @BindView(R.id.offsetBigView)
    CircleColorView offsetBigView;
    @BindView(R.id.eraseBtn)
    ImageView eraseBtn;
    @BindView(R.id.restoreBtn)
    ImageView restoreBtn;
    @BindView(R.id.reverseBtn)
    ImageView reverseBtn;
    @BindView(R.id.offsetSmallView)
    CircleColorView offsetSmallView;

    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    @BindView(R.id.offsetSeekBar)
    SeekBar offsetSeekBar;
    @BindView(R.id.eraseTextView)
    TextView eraseTextView;
    @BindView(R.id.restoreTextView)
    TextView restoreTextView;
    @BindView(R.id.reverseTextView)
    TextView reverseTextView;
    @BindView(R.id.radiusContainer)
    RelativeLayout radiusContainer;
    @BindView(R.id.radiusView)
    CircleColorView radiusView;
    @BindView(R.id.ivSmartSwitch)
    ImageView ivSmartSwitch;
    @BindView(R.id.ivAutoHint)
    ImageView ivAutoHint;

    // bitmap 相关
    Bitmap sourceBitmap;
    /**
     * Background picture, drawn under the captured result in saveResult and shown in
     * backImageView.
     */
    Bitmap projectBitmap;
    String imagePath;
    String projectImagePath;
    long projectId;

    /**
     * The source photo's aspect fitted into container; it sets the decode size of sourceBitmap and
     * the brush and preview radii.
     */
    LayoutUtils.CropRect imageRect;
    /**
     * projectRect and displayRect are both fitted to the project image's aspect. projectRect
     * places tabContent, and displayRect sizes the GL surface and is the frame mapToImageSpace
     * normalises against.
     */
    LayoutUtils.CropRect projectRect;
    LayoutUtils.CropRect displayRect;

    float rotation;
    // cur img's index
    int layerIndex;

    // dialog
    LoadingDialog loadingDialog;
    /**
     * Besides showing progress, this dialog acts as the live flag for an auto run: runAutoApply
     * ignores a capture once the dialog is gone.
     */
    AutoApplyingDialog autoDialog;
    LoadingDialog saveDialog;
    /**
     * Vertical distance in pixels by which the brush sits above the finger. mapToImageSpace
     * subtracts it from touch points and updateOffsetViews draws the big circle that far up.
     */
    float offsetY;
    // glRenderer
    EraserRenderer renderer;
    /**
     * reverseRenderer, overlayRenderer and the two FrameBuffers are created together in
     * onSurfaceCreated and released together in releaseResources.
     */
    ReverseMaskRenderer reverseRenderer;
    MaskCompositeFilter overlayRenderer;
    SurfaceTexture surfaceTexture;
    FrameBuffer currentFrame;      // 当前Layer
    /**
     * Holds the inverted output for one reverse pass only; onDrawFrame replaces it with a new
     * FrameBuffer right after its texture becomes current.
     */
    FrameBuffer reverseFrame;      // 在反转图片时用到这个

    List<ImageView> iconViews = new ArrayList<>();
    List<TextView> textViews = new ArrayList<>();

    private String eraserPath;
    /**
     * Written by finishLoading. Until then onDrawFrame returns at once, so no pass runs before
     * startRendering has uploaded the textures.
     */
    boolean rendererReady = false;

    // 标记状态
    PointF startPoint, currentPoint;
    /**
     * These flags are set from UI handlers or queued events and are cleared by onDrawFrame or its
     * callees once handled, so each request is acted on in the next frame that runs.
     */
    boolean pendingReverse = false;
    boolean saving = false;
    boolean exporting = false;
    Bitmap tempBitmap = null;
    boolean touching = false;
    boolean touchEnded = false;
    int autoFaceState = 0; //0检测中 1有人像 2没人像

    /**
     * Count of one. onSurfaceCreated releases it and runAutoDetect blocks on it, so initViews is
     * never posted before the GL objects exist.
     */
    private CountDownLatch glReadyLatch = new CountDownLatch(1);

    /**
     * Creates surfaceTexture, which every requestRender call passes, so this must run before those
     * calls. It also wraps maskTexture, so that texture must already exist. On first load (isLoad)
     * the radius is 7.5% of the image width over the surface width, and erase mode is used. On a
     * later call the radius comes from radiusSeekBar, the view scale is re-applied, and the mode
     * follows eraseBtn: 0 erase, 1 restore.
     */
    private void setupGlParams(boolean isLoad) {
        Log.e("EraserActivity", "setGLParamsOnGLThread: " + isLoad);
        this.surfaceTexture = new SurfaceTexture(EraserHelper.INSTANCE.maskTexture);
        this.renderer.reset();
        this.renderer.setHardness(1f);
        this.renderer.setOpacity(0.7f);
        float aspect = (float) surfaceView.getWidth() / (float) surfaceView.getHeight();
        this.renderer.setAspectRatio(aspect);
        this.renderer.setSmartMode(this.ivSmartSwitch.isSelected() ? 1 : 0);
        if (isLoad) {
            this.renderer.setRadius(imageRect.width * 0.075f / surfaceView.getWidth());
            this.renderer.setMode(0);
            return;
        }
        // Slider progress maps linearly to a width fraction. The default progress of 45 gives
        // 45/800 + 0.01 = 0.06625, so with a 900 px image on a 900 px surface the renderer gets
        // 0.06625.
        float radius = (float) radiusSeekBar.getProgress() / 800.0f + 0.01f;
        this.renderer.setRadius(imageRect.width * radius / surfaceView.getWidth());
        this.renderer.setScale(surfaceView.getScaleX());
        this.renderer.setMode(!eraseBtn.isSelected() ? 1 : 0);
    }

    /**
     * Builds every GL object anew each time the surface is created. A non-null renderer means this
     * is a re-creation, so the brush settings are re-applied from the current UI state. The latch
     * is counted down only while its count is above zero, so later re-creations leave it alone.
     */
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e("EraserActivity", "onGLSurfaceCreated: ");
        boolean recreated = renderer != null;
        renderer = new EraserRenderer();
        overlayRenderer = new MaskCompositeFilter();
        reverseRenderer = new ReverseMaskRenderer();
        currentFrame = new FrameBuffer();
        reverseFrame = new FrameBuffer();
        if (recreated) setupGlParams(false);
        if (glReadyLatch != null && glReadyLatch.getCount() > 0) {
            glReadyLatch.countDown();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e("EraserActivity", "onGLSurfaceChanged: " + width + ", " + height);
    }

    /**
     * Runs on the GL thread, and the order of passes matters. First a pending reverse, then the
     * touch-down snapshot, then the brush pass into currentFrame at framebuffer size. After that
     * the stroke or reverse is committed, and last the composite is drawn at view size. The
     * viewport is switched before each draw, so the offscreen passes and the on-screen pass each
     * cover their own target.
     */
    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        if (!rendererReady) return;

        final EraserHelper h = EraserHelper.INSTANCE;
        // The offscreen passes run at the source size times memoryScale. For example, a 1200x1600
        // source with memoryScale 0.5 gives 600x800, and captureGlMask must use the same formula.
        int fbW = (int)((float) sourceBitmap.getWidth() * h.memoryScale);
        int fbH = (int)((float) sourceBitmap.getHeight() * h.memoryScale);

        // Reverse mode
        if (pendingReverse) {
            Log.e("EraserActivity", "onDrawFrame: reverse");
            // cacheTexture keeps the mask before the inversion. The old currentFrame is parked in
            // maskBuffer, and the inverted texture becomes textureId, so doReverse below receives
            // both the before and the after states.
            h.cacheTexture = h.textureId;
            reverseFrame.setSize(fbW, fbH);
            GLES20.glViewport(0, 0, fbW, fbH);
            this.reverseRenderer.draw(h.textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
            this.reverseFrame.bindSavedFramebuffer();
            h.textureId = reverseFrame.getTextureId();
            reverseFrame = new FrameBuffer();
            h.maskBuffer = currentFrame;
            this.currentFrame = new FrameBuffer();
        }
        Log.e("EraserActivity", "onDrawFrame: fbW=" + fbW + ", fbH=" + fbH + ", " + this.touching + ", " + this.touchEnded);
        // 按下
        if (this.touching) {
            // The first frame after a touch-down snapshots the pre-stroke texture and buffer, then
            // clears touching so the snapshot happens once per stroke rather than every move.
            Log.e("EraserActivity", "onDrawFrame: " + this.touchEnded);
            this.touching = false;
            h.cacheTexture = h.textureId;
            h.maskBuffer = currentFrame;
            this.currentFrame = new FrameBuffer();
        }
        // 移动
        currentFrame.setSize(fbW, fbH);
        // The brush pass reads the current mask through h.textureId. Afterwards textureId is
        // switched to currentFrame's texture, so each frame builds on the one before.
        GLES20.glViewport(0, 0, fbW, fbH);
        renderer.draw(h.maskTexture, h.textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);
        Bitmap maskBmp = null;
        // The mask is read here, after the brush pass and before bindSavedFramebuffer, so it is
        // read at fbW x fbH like the pass itself. It is not read from the view-sized composite
        // drawn later. A save requested while this frame runs waits for the next one.
        boolean save = saving;
        if (save) {
            maskBmp = captureGlMask();
        }
        currentFrame.bindSavedFramebuffer();
        h.textureId = currentFrame.getTextureId();
        // 抬起
        if (this.touchEnded) {
            // On lift, the stroke is handed to EraserHelper with the pre-stroke buffer and texture
            // plus the new ones. Undo and redo later restore textureId and currentFrame from the
            // MaskStep entries the listeners receive.
            if (renderer.mode == 0) {
                h.doErase(h.maskBuffer, currentFrame, h.cacheTexture, h.textureId);
            }
            else {
                h.doRestore(h.maskBuffer, currentFrame, h.cacheTexture, h.textureId);
            }
            this.touchEnded = false;
        }

        // 反转
        if (this.pendingReverse) {
            // This runs after the brush pass, so the inverted texture has already been carried
            // into currentFrame before doReverse is given it.
            h.doReverse(h.maskBuffer, currentFrame, h.cacheTexture, h.textureId);
            pendingReverse = false;
        }

        Log.e("EraserActivity", "onDrawFrame: " + h.textureId + ", surfaceViewW =" + surfaceView.getWidth() + ", H =" + surfaceView.getHeight());
        // The composite goes to the view at the surface's own size, unlike the offscreen passes
        // above.
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        overlayRenderer.draw(h.maskTexture, h.textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

        // The local copy ensures saveResult runs only in a frame where the mask was actually read.
        // saveResult's captureSurface then reads the composite that was just drawn.
        if (save) {
            saveResult(maskBmp);
        }

        // The composite just drawn becomes the input for segmentation. runAutoApply clears
        // exporting only when the auto dialog is still showing.
        if (exporting) {
            runAutoApply(captureSurface());
        }

    }

    /**
     * The smart switch flips its own selected state, stores it under "EraserSmartSwitch" (read
     * again in initViews), and queues updateSmartSwitch so the renderer follows. Undo and redo
     * only call EraserHelper; the GL changes arrive through the listeners set up in
     * setupListeners.
     */
    @OnClick({R.id.backBtn, R.id.ivHelp, R.id.doneBtn, R.id.eraseBtn, R.id.restoreBtn, R.id.reverseBtn,
            R.id.ivRedo, R.id.ivUndo, R.id.autoBtn, R.id.eraseSettingBtn, R.id.ivSmartSwitch})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.doneBtn:
                onDoneClick();
                break;
            case R.id.eraseBtn:
                onEraseClick();
                break;
            case R.id.restoreBtn:
                onRestoreClick();
                break;
            case R.id.reverseBtn:
                onReverseClick();
                break;
            case R.id.autoBtn:
                startAutoErase();
                break;
            case R.id.ivSmartSwitch:
                ivSmartSwitch.setSelected(!ivSmartSwitch.isSelected());
                PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true);
                PrefsManager.getInstance().getPrefs().putBoolean("EraserSmartSwitch", ivSmartSwitch.isSelected());
                surfaceView.queueEvent(this::updateSmartSwitch);
                break;

            case R.id.ivUndo:
                EraserHelper.INSTANCE.undo();
                break;
            case R.id.ivRedo:
                EraserHelper.INSTANCE.redo();
                break;
            case R.id.ivHelp:
                Intent i = new Intent(this, GuideActivity.class);
                i.putExtra("tutorial", ConfigManager.getInstance().getTutorials().get(4));
                this.startActivity(i);
                EventTracker.logTaggedEvent("教程", "功能页面", "");
                break;
        }
    }

    /**
     * The button is disabled and the dialog cannot be cancelled, so the save runs once. The queued
     * render lets onDrawFrame see saving. The flow ends in finishWithResult or in one of the
     * memory error handlers.
     */
    private void onDoneClick() {
        doneBtn.setEnabled(false);
        saving = true;
        saveDialog = new LoadingDialog(this);
        saveDialog.show();
        saveDialog.setCancelable(false);
        surfaceView.queueEvent(this::requestRender);
    }

    private void onEraseClick() {
        selectTab(eraseBtn);
        surfaceView.queueEvent(this::setEraseMode);
    }

    private void onRestoreClick() {
        selectTab(restoreBtn);
        surfaceView.queueEvent(this::setRestoreMode);
    }

    private void onReverseClick() {
        surfaceView.queueEvent(this::reverseMask);
    }

    /**
     * iconViews and textViews are parallel lists filled in the same order in onCreate. The label
     * is found by the icon's index, so selected must be one of those icons. The chosen label gets
     * a fixed highlight colour and the others go back to white.
     */
    private void selectTab(ImageView selected) {
        // 重置所有选中状态
        for (int i = 0; i < iconViews.size(); i++) {
            iconViews.get(i).setSelected(false);
            textViews.get(i).setSelected(false);
            textViews.get(i).setTextColor(Color.WHITE);
        }
        // 设置新的选中状态
        selected.setSelected(true);
        TextView tv = textViews.get(iconViews.indexOf(selected));
        tv.setSelected(true);
        tv.setTextColor(-12557830);
    }

    /* ================================================================
     * 触摸交互
     * ================================================================ */

    private void updateOffsetViews(float x, float y) {
        // The small dot is centred on the finger at (x, y), and the big circle is centred offsetY
        // higher. If smallSize is 18, a touch at (300, 500) gives the dot margins of 291 and 491.
        float dy = this.offsetY;
        int smallSize = ScreenUtil.dp2px(3) * 2;
        int bigSize = offsetBigView.width;

        FrameLayout.LayoutParams lpSmall = new FrameLayout.LayoutParams(smallSize, smallSize);
        lpSmall.leftMargin = (int) (x - smallSize / 2);
        lpSmall.topMargin = (int) (y - smallSize / 2);
        offsetSmallView.setLayoutParams(lpSmall);

        FrameLayout.LayoutParams lpBig = new FrameLayout.LayoutParams(bigSize, bigSize);
        lpBig.leftMargin = (int) (x - bigSize / 2);
        lpBig.topMargin = (int) (y - bigSize / 2 - dy);
        offsetBigView.setLayoutParams(lpBig);
    }

    private void applyZoom(float scale) {
        // The minimum scale keeps the shorter side of the surface at least 30 dp on screen. For
        // example, a 90 px limit over a 900 px side gives 0.1. The value is also passed to
        // touchPointView.
        float minScale = (float) ScreenUtil.dp2px(30) /
                (surfaceView.getWidth() > surfaceView.getHeight()
                        ? surfaceView.getHeight() : surfaceView.getWidth());
        touchPointView.minScale = minScale;
        float s = scale < minScale ? minScale : scale;
        // Before layout the surface side can be 0, which makes minScale Infinity. The clamp then
        // yields Infinity and this line resets it to 1.
        if (Float.isNaN(s) || Float.isInfinite(s) || s <= 0) s = 1;
        // All three stacked views get the same scale so the photo, the background and the GL mask
        // stay aligned. The brush scale is then synced on the GL side.
        surfaceView.setScaleX(s);
        surfaceView.setScaleY(s);
        backImageView.setScaleX(s);
        backImageView.setScaleY(s);
        imageView.setScaleX(s);
        imageView.setScaleY(s);
        surfaceView.queueEvent(this::syncBrushScale);
    }

    /**
     * 将屏幕坐标转换为归一化图片坐标
     */
    private PointF mapToImageSpace(PointF pt) {
        // The point is first shifted up by offsetY and then re-centred on the view's middle and
        // its translation. It is rotated by the negative view rotation, moved back by half the
        // scaled size, and divided by size times scale to give 0..1. For example, with displayRect
        // 1000x800, scale 2 and no offset, translation or rotation, (500, 400) becomes (0, 0),
        // then (1000, 800) after adding the scaled halves, then (0.5, 0.5).
        PointF result = new PointF(pt.x, pt.y);
        double rad = surfaceView.getRotation() * (-Math.PI / 180.0);
        result.y = result.y - offsetY;
        result.x = result.x - displayRect.width / 2.0F;
        result.y = result.y - displayRect.height / 2.0F;
        result.x = result.x - surfaceView.getTranslationX();
        result.y = result.y - surfaceView.getTranslationY();
        float tx = result.x;
        result.x = (float) ((double) tx * Math.cos(rad) - (double) result.y * Math.sin(rad));
        result.y = (float) ((double) tx * Math.sin(rad) + (double) result.y * Math.cos(rad));
        result.x = (float) (result.x + (double) (displayRect.width * surfaceView.getScaleX()) / 2.0);
        result.y = (float) (result.y + (double) (displayRect.height * surfaceView.getScaleY()) / 2.0);
        result.x = result.x / displayRect.width / surfaceView.getScaleX();
        result.y = result.y / displayRect.height / surfaceView.getScaleY();
        return result;
    }

    /**
     * The view centre snaps to tabContent's centre when it comes within 10 dp on either axis. The
     * return value is 0 for no snap, 1 for a horizontal snap, and 2 for a vertical snap; 2 wins
     * when both snap. For example, with a 30 px threshold, a target centre at 545 against 540
     * snaps to 540.
     */
    private int clampTranslation(float dx, float dy) {
        float x = surfaceView.getTranslationX() + dx;
        float y = surfaceView.getTranslationY() + dy;
        int centerX = tabContent.getWidth() / 2;
        int centerY = tabContent.getHeight() / 2;
        float snapThreshold = ScreenUtil.dp2px(10);
        float vCenterX = surfaceView.getLeft() + surfaceView.getWidth() / 2 + x;
        float vCenterY = surfaceView.getTop() + surfaceView.getHeight() / 2 + y;
        int snapped = 0;
        if (Math.abs(vCenterX - centerX) < snapThreshold) {
            snapped = 1;
            x = centerX - surfaceView.getWidth() / 2 - surfaceView.getLeft();
        }
        if (Math.abs(vCenterY - centerY) < snapThreshold) {
            snapped = 2;
            y = centerY - surfaceView.getHeight() / 2 - surfaceView.getTop();
        }
        imageView.setTranslationX(x);
        imageView.setTranslationY(y);
        surfaceView.setTranslationX(x);
        surfaceView.setTranslationY(y);
        backImageView.setTranslationX(x);
        backImageView.setTranslationY(y);
        return snapped;
    }



    private void applyResult(Bitmap result) {
        surfaceView.queueEvent(() -> applyBitmap(result));
    }

    /**
     * The segmentation result is uploaded as a new texture and committed with doErase, with the
     * previous frame and texture as the before state. pendingReverse then makes the next frame
     * invert it and pass that to doReverse.
     */
    private void applyBitmap(Bitmap bmp) {
        final EraserHelper h = EraserHelper.INSTANCE;
        int newTex = OpenGlUtils.uploadBitmap(bmp, -1, true);
        h.maskBuffer = currentFrame;
        currentFrame = new FrameBuffer();
        h.cacheTexture = h.textureId;
        h.textureId = newTex;
        h.doErase(h.maskBuffer, currentFrame, h.cacheTexture, h.textureId);
        pendingReverse = true;
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * A null mask means the read failed, so saving is cleared and the error is shown on the main
     * thread. Otherwise the mask PNG is written first and recycled, and the composite is read from
     * the framebuffer drawn in this frame.
     */
    private void saveResult(Bitmap maskBmp) {
        if (maskBmp == null) {
            saving = false;
            ThreadUtil.postToMain(() -> showMemoryLimitError());
            return;
        }
        String maskPath = FileUtils.getCacheDirPath(".temp") +
                FileUtils.getTimestamp() + "-eraser.png";
        FileUtils.saveBitmapAsPng(maskBmp, maskPath);
        if (!maskBmp.isRecycled()) maskBmp.recycle();

        this.tempBitmap = captureSurface();
        saving = false;
        if (tempBitmap == null) {
            ThreadUtil.postToMain(() -> showMemoryLimitErrorAfterSave());
            return;
        }
        Bitmap composed = Bitmap.createBitmap(
                this.tempBitmap.getWidth(), this.tempBitmap.getHeight(),
                this.tempBitmap.getConfig());
        Canvas canvas = new Canvas(composed);
        canvas.drawBitmap(projectBitmap, 0, 0, null);
        canvas.save();
        // glReadPixels returns rows bottom-up. The 180° rotation in captureSurface combined with
        // this horizontal mirror leaves a net vertical flip, so the composite is upright with left
        // and right preserved before it is drawn over projectBitmap.
        canvas.scale(-1f, 1f, this.tempBitmap.getWidth() / 2f, this.tempBitmap.getHeight() / 2f);
        canvas.drawBitmap(this.tempBitmap, 0, 0, null);
        canvas.restore();
        String resultPath = FileUtils.getCacheDirPath(".temp") +
                FileUtils.getTimestamp() + ".png";
        FileUtils.saveBitmapAsPng(composed, resultPath);
        if (!tempBitmap.isRecycled()) tempBitmap.recycle();
        if (!composed.isRecycled()) composed.recycle();
        // Both file names share the timestamp scheme in the ".temp" cache directory, and the mask
        // name gets an "-eraser" suffix.
        ThreadUtil.postToMain(() -> finishWithResult(maskPath, resultPath));
    }

    /**
     * This handles a failed mask read: it dismisses the save dialog and re-enables doneBtn so the
     * user can try again.
     */
    private void showMemoryLimitError() {
        if (saveDialog != null) saveDialog.dismiss();
        doneBtn.setEnabled(true);
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * This handles a failed composite read after the mask file was already written; unlike
     * showMemoryLimitError, it leaves doneBtn disabled.
     */
    private void showMemoryLimitErrorAfterSave() {
        if (saveDialog != null) saveDialog.dismiss();
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * The caller receives both cache paths as "eraserPath" and "imagePath" with RESULT_OK.
     */
    private void finishWithResult(String maskPath, String resultPath) {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }

        Intent data = new Intent(this, BlurActivity.class);
        data.putExtra("eraserPath", maskPath);
        data.putExtra("imagePath", resultPath);
        setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    /* ================================================================
     * 自动擦除
     * ================================================================ */
    private void startAutoErase() {
        // The dialog cannot be cancelled by the user. On timeout it is dismissed through
        // dismissAutoDialog, which runAutoApply treats as cancelled. The queued requestExport
        // makes the next frame capture the composite.
        autoDialog = new AutoApplyingDialog(this, getString(R.string.Auto_processing),
                20000L, 90L);
        autoDialog.setCancelable(false);
        autoDialog.show();
        autoDialog.setOnTimeoutListener(this::dismissAutoDialog);
        surfaceView.queueEvent(this::requestExport);
    }
    /**
     * A capture arriving after the dialog closed is dropped, and exporting is cleared only past
     * that check. The callback posts the result to the main thread.
     */
    private void runAutoApply(final Bitmap bmp) {
        if (autoDialog == null || !autoDialog.isShowing()) return;
        exporting = false;
        SegHelper.SegTask task = new SegHelper.SegTask();
        SegHelper.getInstance().segmentForMode(bmp, autoDialog, 1, task,
                new SegHelper.SegResultCallback() {
            @Override
            public void onFinished(final Bitmap result, final SegHelper.SegTask task, int code) {

                // 切到主线程处理结果
                ThreadUtil.postToMain(() -> handleResult(bmp, result));
            }

            // The captured input is recycled in either case. A non-null result is applied even if
            // the dialog had already closed, and a null result only shows a toast.
            private void handleResult(Bitmap input , Bitmap result) {
                Dialog d = autoDialog;
                if (d != null && d.isShowing()) {
                    autoDialog.dismiss();
                }
                if (input != null && !input.isRecycled()) {
                    input.recycle();
                }
                if (result != null) {
                    applyResult(result);
                } else {
                    ToastUtil.showToast(R.string.Something_went_wrong);
                }
            }
        });
    }

    private void dismissAutoDialog() {
        if (autoDialog != null) autoDialog.dismiss();
    }

    /* ================================================================
     * 捕获
     * ================================================================ */
    private Bitmap captureGlMask() {
        // This must run while the brush pass output is still bound, at the same fbW x fbH as
        // onDrawFrame. The buffer holds 4 bytes per RGBA pixel, so 600x800 needs 1,920,000 bytes.
        // The pixels are scaled to view size, flipped and normalised, and the intermediate is
        // recycled only when normalizeBitmap returned a different bitmap.
        int w = (int) ((float) this.sourceBitmap.getWidth() * EraserHelper.INSTANCE.memoryScale);
        int h = (int) ((float) this.sourceBitmap.getHeight() * EraserHelper.INSTANCE.memoryScale);
        ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 4);
        buf.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        Bitmap flipped = BitmapUtil.applyFlip(
                BitmapUtil.scaleTo(bmp, surfaceView.getWidth(), surfaceView.getHeight()),
                true);
        Bitmap result = BitmapUtil.normalizeBitmap(flipped);
        if (flipped != result && !flipped.isRecycled()) flipped.recycle();
        return result;
    }

    /**
     * Reads the whole view-sized framebuffer and rotates it 180° to undo the bottom-up row order.
     * The same recycle rule as captureGlMask applies to the intermediate.
     */
    private Bitmap captureSurface() {
        int w = surfaceView.getWidth();
        int h = surfaceView.getHeight();
        ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 4);
        buf.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        Bitmap rotated = BitmapUtil.rotateBitmap(bmp, 180);
        Bitmap result = BitmapUtil.normalizeBitmap(rotated);
        if (rotated != result && !rotated.isRecycled()) rotated.recycle();
        return result;
    }

    /**
     * Both mode setters reset the renderer before switching, as reverseMask and touch-up also do.
     */
    private void setEraseMode() {
        this.renderer.reset();
        this.renderer.setMode(0);
    }

    private void setRestoreMode() {
        this.renderer.reset();
        Log.e("EraserActivity", "onClick: mode=1");
        this.renderer.setMode(1);
    }

    private void updateSmartSwitch() {
        int mode = this.ivSmartSwitch.isSelected() ? 1 : 0;
        this.renderer.setSmartMode(mode);
    }

    /**
     * This is posted one second after onCreate. It shows the hint only if face detection has
     * already set autoFaceState to 1, and otherwise hides it.
     */
    private void showHintIfNeeded() {
        showAutoHintAnimation();
    }

    private void requestRender() {
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Only the flag is set here; the inversion itself and its undo record happen inside
     * onDrawFrame.
     */
    private void reverseMask() {
        this.renderer.reset();
        pendingReverse = true;
        surfaceView.requestRender(surfaceTexture);
    }

    private void syncBrushScale() {
        this.renderer.setScale(surfaceView.getScaleX());
    }

    private void requestExport() {
        this.exporting = true;
        surfaceView.requestRender(surfaceTexture);
    }

    /* ================================================================
     * 初始化
     * ================================================================ */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EraserHelper is a shared singleton, so it is initialised empty before any use;
        // runAutoDetect later reinitialises it with the decoded source. loadImageSizes is delayed
        // 48 ms so that container has been laid out and reports a real size.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur_eraser);
        ButterKnife.bind(this);

        EraserHelper.INSTANCE.init(null, -1L);

        // 初始化标签
        iconViews.add(eraseBtn);
        iconViews.add(restoreBtn);
        iconViews.add(reverseBtn);
        textViews.add(eraseTextView);
        textViews.add(restoreTextView);
        textViews.add(reverseTextView);
        selectTab(eraseBtn);

        surfaceView.setOpaque(false);
        surfaceView.setRenderer(this);

        imagePath = getIntent().getStringExtra("imagePath");
        projectImagePath = getIntent().getStringExtra("projectImagePath");
        projectId = getIntent().getLongExtra("projectId", 0L);
        eraserPath = getIntent().getStringExtra("eraserPath");
        rotation = getIntent().getFloatExtra("rotation", 0.0f);
        layerIndex = getIntent().getIntExtra("layerIndex", 1);

        radiusContainer.setVisibility(View.INVISIBLE);
        radiusView.fillColor = -11836933;
        radiusView.selected = false;
        offsetBigView.fillColor = -297049605;
        offsetSmallView.fillColor = -11836933;
        offsetBigView.selected = false;
        offsetSmallView.selected = false;
        tabContent.postDelayed(this::loadImageSizes, 48L);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        ivAutoHint.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams)ivAutoHint.getLayoutParams()).setMarginEnd((int)(MyApplication.screenWidth * 0.1f) - ScreenUtil.dp2px(8));
        ThreadUtil.postToMainDelayed(this::showHintIfNeeded, 1000L);

    }

    /**
     * The image views are cleared before the bitmaps are recycled so they never draw a recycled
     * bitmap. The GL objects are released through the surface's queue, not here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backImageView != null) backImageView.setImageBitmap(null);
        if (imageView != null) imageView.setImageBitmap(null);
        if (projectBitmap != null && !projectBitmap.isRecycled())
            projectBitmap.recycle();
        if (sourceBitmap != null && !sourceBitmap.isRecycled())
            sourceBitmap.recycle();
        if (surfaceView != null) {
            surfaceView.queueEvent(this::releaseResources);
        }
    }

    /**
     * Releases the shared helper, the wrapper texture, both frame buffers and the three renderers,
     * and releases surfaceView last.
     */
    private void releaseResources() {
        EraserHelper.INSTANCE.release();
        if (surfaceTexture != null) surfaceTexture.release();
        if (currentFrame != null) currentFrame.release();
        if (reverseFrame != null) reverseFrame.release();
        if (renderer != null) renderer.release();
        if (overlayRenderer != null) overlayRenderer.release();
        if (reverseRenderer != null) reverseRenderer.release();
        if (surfaceView != null) surfaceView.release();
    }

    /**
     * Asks for a redraw on return, but only once setupGlParams has created surfaceTexture.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceView != null && surfaceTexture != null) {
            surfaceView.requestRender(surfaceTexture);
        }
    }

    /**
     * The empty override swallows the system back key, so backBtn is the only way out without a
     * result.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    /**
     * Only the bounds are decoded. When the EXIF rotation is 90 or 270 the aspect is inverted; for
     * example, a 4000x3000 file rotated 90 gives 0.75 instead of 1.333.
     */
    private void loadImageSizes() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        float imgAspect = (float) opts.outWidth / (float) opts.outHeight;
        if (BitmapUtil.getRotationDegrees(imagePath) % 180 != 0) {
            imgAspect = (float) opts.outHeight / (float) opts.outWidth;
        }

        BitmapFactory.Options opts2 = new BitmapFactory.Options();
        opts2.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(projectImagePath, opts2);
        float projAspect = (float) opts2.outWidth / (float) opts2.outHeight;
        if (BitmapUtil.getRotationDegrees(projectImagePath) % 180 != 0) {
            projAspect = (float) opts2.outHeight / (float) opts2.outWidth;
        }
        LayoutUtils.LayoutSize containerSize = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        imageRect = LayoutUtils.fitRect(containerSize, imgAspect);
        projectRect = LayoutUtils.fitRect(containerSize, projAspect);
        displayRect = LayoutUtils.fitRect(containerSize, projAspect);
        ThreadUtil.executeDelayed(()-> runAutoDetect(), 160);
    }

    private void runAutoDetect() {
        // The detection copy is at most 200 px wide and keeps the rect's aspect, so a 1080x1440
        // rect gives 200x266.
        int detectWidth = 200 > imageRect.width ? (int) imageRect.width : 200;
        int detectHeight = (int) (detectWidth * (imageRect.height / imageRect.width));
        final Bitmap faceBmp = BitmapUtil.decodeSampled(imagePath, detectWidth, detectHeight);
        final long t = System.currentTimeMillis();
        PortraitSeparateManager.INSTANCE.detectFaceAsync(faceBmp, new PortraitSeparateManager.FaceCallback() {
            @Override
            public void onResult(boolean faceDetect, int count, List<FaceInfoBean> faceList, float maxScore) {
                // A face counts only when detected with a score above 0.8 while the state is still
                // 0. If finishLoading has already set it to 2, a late positive result stays 2.
                if (faceDetect && maxScore > 0.8 && autoFaceState == 0) {
                    autoFaceState = 1;
                }
                else {
                    autoFaceState = 2;
                }
                Log.e("EraserActivity", "onFaceDetectListener: " + (System.currentTimeMillis() - t) + " / probability =" + maxScore);
            }
        });

        sourceBitmap = BitmapUtil.decodeSampled(imagePath, (int) imageRect.width, (int) imageRect.height);
        projectBitmap = BitmapUtil.decodeSampled(projectImagePath, (int) projectRect.width, (int) projectRect.height);
        if (sourceBitmap == null) {
            showLoadError();
            return;
        }
        Log.e("EraserActivity", "resize: " + sourceBitmap.getWidth() + ", " + sourceBitmap.getHeight() + " / " + projectBitmap.getWidth() + ", " + projectBitmap.getHeight() + " / " + imageRect.width + ", " + imageRect.height + " / " + projectRect.width + ", " + projectRect.height);
        // With an existing eraserPath, the saved mask is reused over the freshly decoded source;
        // otherwise EraserHelper builds its state from the source and projectId.
        if (this.eraserPath != null) {
            EraserHelper.INSTANCE.originalBitmap = sourceBitmap;
            EraserHelper.INSTANCE.maskBitmap = BitmapUtil.loadBitmap(this.eraserPath);
        }
        else {
            EraserHelper.INSTANCE.init(sourceBitmap, projectId);
        }

        if (EraserHelper.INSTANCE.maskBitmap == null || EraserHelper.INSTANCE.maskBitmap.getWidth() == 0) {
            showLoadError();
            return;
        }

        try {
            // If the GL surface is not created within 8 seconds, or the wait is interrupted,
            // loading ends with the error path rather than touching GL objects.
            if (!this.glReadyLatch.await(8L, TimeUnit.SECONDS)) {
                showLoadError();
                return;
            }
            ThreadUtil.postToMain(this::initViews);
        } catch (InterruptedException e) {
            showLoadError();
        }
    }

    /**
     * runAutoDetect is not called on the UI thread, so the error dialog and finish are routed
     * through runOnUiThread.
     */
    private void showLoadError() {
        this.runOnUiThread(this::showLoadErrorAndExit);
    }

    private void showLoadErrorAndExit() {
        if (loadingDialog != null) loadingDialog.dismiss();
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    /**
     * tabContent is placed exactly over projectRect, so the stacked views line up with the project
     * picture. The preview radius of 7.5% of the image width matches the initial GL radius in
     * setupGlParams. The offset markers start at the image centre.
     */
    private void initViews() {
        // 配置画布视图
        RelativeLayout.LayoutParams tabParams = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        tabParams.leftMargin = projectRect.xInt();
        tabParams.topMargin = projectRect.yInt();
        tabParams.width = projectRect.wInt();
        tabParams.height = projectRect.hInt();
        tabContent.setLayoutParams(tabParams);

        imageView.setImageBitmap(sourceBitmap);
        backImageView.setImageBitmap(projectBitmap);
        ivSmartSwitch.setSelected(PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true));
        Log.e("EraserActivity", "initSubviews: 修改了backImageView的锚点");
        RelativeLayout.LayoutParams radiusParams = new RelativeLayout.LayoutParams((int)(imageRect.width * 0.4f), (int)(imageRect.width * 0.4f));
        radiusParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        radiusContainer.setLayoutParams(radiusParams);
        radiusContainer.postInvalidate();
        radiusView.setRadius((int) (imageRect.width * 0.075));
        offsetBigView.setRadius((int) (imageRect.width * 0.075));
        offsetSmallView.setRadius(ScreenUtil.dp2px(3));
        updateOffsetViews(imageRect.width / 2.0f, imageRect.height / 2.0f);

        // 配置 GL SurfaceView
        surfaceView.queueEventDelayed(this::startRendering, 48);

        // 配置事件监听
        setupListeners();
    }

    /**
     * maskTexture is uploaded from originalBitmap and pendingTexture from maskBitmap, and
     * textureId starts at pendingTexture. setupGlParams(true) must follow the uploads because it
     * wraps maskTexture, and it must precede requestRender because it creates surfaceTexture.
     */
    private void startRendering() {
        final EraserHelper h = EraserHelper.INSTANCE;
        h.maskTexture = OpenGlUtils.uploadBitmap(h.originalBitmap, -1, false);
        h.pendingTexture = OpenGlUtils.uploadBitmap(EraserHelper.INSTANCE.maskBitmap, -1, false);
        h.textureId = h.pendingTexture;
        Log.e("EraserActivity", "initSubviews:1 surfaceView" + Thread.currentThread());
        setupGlParams(true);
        surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, displayRect.wInt(), displayRect.hInt());
        surfaceView.requestRender(surfaceTexture);
        ThreadUtil.postToMainDelayed(this::finishLoading, 1000L);
    }

    /**
     * Enabling rendererReady here lets onDrawFrame run its passes. If detection has not reported a
     * face by now, the state is fixed at 2 and the hint is never shown.
     */
    private void finishLoading() {
        this.rendererReady = true;
        surfaceView.requestRender(surfaceTexture);
        loadingDialog.dismiss();
        if (autoFaceState == 1) {
            showAutoHintAnimation();
        }
        else {
            autoFaceState = 2;
        }
    }

    /**
     * The hint moves up 20 dp and back twice over two seconds, then hides itself when the
     * animation ends.
     */
    private void showAutoHintAnimation() {
        if (autoFaceState != 1) {
            ivAutoHint.setVisibility(View.GONE);
            return;
        }
        ivAutoHint.setVisibility(View.VISIBLE);
        float posY = ivAutoHint.getTranslationY();
        float upY = posY - ScreenUtil.dp2px(20);
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivAutoHint, "translationY", posY, upY, posY, upY, posY);
        animator.setDuration(2000L);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivAutoHint.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
    }

    private void setupListeners() {
        // 触摸事件
        touchPointView.doubleTouchListener = new TouchEventView.DoubleTouchListener() {
            @Override
            public void onDoubleDown() {
                // 双指触摸开始：阻止画笔操作，并清除当前预览
                BlurEraserActivity.this.touching = false;
                BlurEraserActivity.this.surfaceView.queueEvent(() -> {
                    double dist = Math.pow(
                            Math.pow(BlurEraserActivity.this.startPoint.x - BlurEraserActivity.this.currentPoint.x, 2) +
                                    Math.pow(BlurEraserActivity.this.startPoint.y - BlurEraserActivity.this.currentPoint.y, 2), 0.5);
                    Log.e("EraserActivity", "onDoubleDown: " + BlurEraserActivity.this.startPoint.toString() + BlurEraserActivity.this.currentPoint.toString() + dist);
                    // If the first finger moved less than 10 dp before the second landed, the
                    // texture goes back to the pre-stroke cacheTexture, discarding the small mark
                    // the brush left.
                    if (dist < ScreenUtil.dp2px(10)) {
                        EraserHelper.INSTANCE.textureId = EraserHelper.INSTANCE.cacheTexture;
                    }
                    BlurEraserActivity.this.renderer.reset();
                    BlurEraserActivity.this.surfaceView.requestRender(BlurEraserActivity.this.surfaceTexture);
                });
            }
            @Override
            public boolean onRotate(float scaleFactor) {
                return false;
            }
            @Override
            public void onScale(float scale) {
                applyZoom(scale);
            }
            // The snap code from clampTranslation is handed back to TouchEventView.
            @Override
            public int onTranslate(float dx, float dy) {
                return clampTranslation(dx, dy);
            }
            @Override
            public void onDoubleUp() {
            }
        };
        touchPointView.touchPointListener = new TouchEventView.TouchPointListener() {
            // startPoint and currentPoint share one PointF until the first move. The point is
            // mapped to image space inside the queued event, using the view transform at the
            // moment it runs.
            @Override
            public void onTouchDown(PointF pt) {
                BlurEraserActivity.this.currentPoint = BlurEraserActivity.this.startPoint = pt;
                BlurEraserActivity.this.touching = true;
                BlurEraserActivity.this.updateOffsetViews(pt.x, pt.y);
                BlurEraserActivity.this.surfaceView.queueEvent(() -> {
                    PointF mapped = BlurEraserActivity.this.mapToImageSpace(pt);
                    BlurEraserActivity.this.renderer.addPoint(mapped);
                    BlurEraserActivity.this.surfaceView.requestRender(BlurEraserActivity.this.surfaceTexture);
                });
            }

            @Override
            public void onTouchMove(PointF pt) {
                BlurEraserActivity.this.currentPoint = pt;
                BlurEraserActivity.this.updateOffsetViews(pt.x, pt.y);
                BlurEraserActivity.this.surfaceView.queueEvent(() -> {
                    PointF mapped = BlurEraserActivity.this.mapToImageSpace(pt);
                    BlurEraserActivity.this.renderer.addPoint(mapped);
                    BlurEraserActivity.this.surfaceView.requestRender(BlurEraserActivity.this.surfaceTexture);
                });
            }

            @Override
            public void onTouchUp(PointF pt) {
                BlurEraserActivity.this.touching = false;
                BlurEraserActivity.this.touchEnded = true;
                BlurEraserActivity.this.surfaceView.queueEvent(() -> {
                    BlurEraserActivity.this.renderer.reset();
                    BlurEraserActivity.this.surfaceView.requestRender(BlurEraserActivity.this.surfaceTexture);
                });
            }
        };

        // 笔刷半径滑块
        radiusSeekBar.setProgress(45);
        // The initial progress is set before the listener is attached, and the listener only
        // reacts to user changes.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                float ratio = progress / 800.0f + 0.01f;
                radiusView.setRadius((int) (imageRect.width * ratio));
                offsetBigView.setRadius((int) (imageRect.width * ratio));
                updateOffsetViews(offsetSmallView.getLeft() + offsetSmallView.getWidth() / 2,
                        offsetSmallView.getTop() + offsetSmallView.getHeight() / 2);
                // The renderer takes the radius as a fraction of the surface width, while the
                // preview circles use pixels of the image width. The markers are re-laid around
                // the small dot's current centre so the big circle resizes in place.
                float radius = (imageRect.width * ratio) / (float)surfaceView.getWidth();
                BlurEraserActivity.this.surfaceView.queueEvent(() -> applyRadius(radius));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("EraserActivity", "onStartTrackingTouch: ");
            }
            // After dragging, the brush mode is set again from eraseBtn: unselected means 1,
            // restore.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("EraserActivity", "onStopTrackingTouch: ");
                BlurEraserActivity.this.surfaceView.queueEvent(() -> applyEraseMode());
            }

            private void applyRadius(float radius) {
                BlurEraserActivity.this.renderer.setRadius(radius);
            }
            private void applyEraseMode() {
                int mode =  !eraseBtn.isSelected() ? 1 : 0;
                BlurEraserActivity.this.renderer.setMode(mode);
            }
        });

        // 偏移滑块
        offsetSeekBar.setProgress(0);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Progress is turned into a share of the image height, up to 20% at progress 100.
                // For example, progress 50 on a 1000 px image gives an offsetY of 100 px.
                BlurEraserActivity.this.offsetY = imageRect.height * (progress / 100.0f * 0.2f);
                updateOffsetViews(offsetSmallView.getLeft() + offsetSmallView.getWidth() / 2,
                        offsetSmallView.getTop() + offsetSmallView.getHeight() / 2);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // 对比按钮
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The source image is shown only while the compare button is held. Returning true
                // keeps the later move and up events coming to this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });

        // 撤销/重做监听
        EraserHelper h = EraserHelper.INSTANCE;
        // Redo moves textureId and currentFrame to the step's "from" side, and undo moves them to
        // its "to" side. The three listeners for erase, restore and reverse steps behave the same
        // way.
        h.eraseListener = new EraserHelper.UndoListener() {
            @Override
            public void redo(MaskStep link) {
                BlurEraserActivity.this.surfaceView.queueEvent(() -> applyFrom(link));
            }
            @Override
            public void undo(MaskStep link) {
                BlurEraserActivity.this.surfaceView.queueEvent(() -> applyTo(link));
            }

            private void applyFrom(MaskStep link) {
                EraserHelper.INSTANCE.textureId = link.fromIndex;
                BlurEraserActivity.this.currentFrame = link.from;
                surfaceView.requestRender(surfaceTexture);
            }

            private void applyTo(MaskStep link) {
                EraserHelper.INSTANCE.textureId = link.toIndex;
                Log.e("EraserActivity", "onUndo: " + link.toIndex);
                BlurEraserActivity.this.currentFrame = link.to;
                // A step with no buffer gets a new FrameBuffer, because onDrawFrame calls
                // currentFrame.setSize every frame.
                if (link.to == null) {
                    BlurEraserActivity.this.currentFrame = new FrameBuffer();
                }
                surfaceView.requestRender(surfaceTexture);
            }
        };

        // Restore steps follow the same rules as erase steps, including the empty buffer fallback
        // on undo.
        h.restoreListener = new EraserHelper.UndoListener() {
            @Override
            public void redo(MaskStep link) {
                BlurEraserActivity.this.surfaceView.queueEvent(() -> applyFrom(link));
            }
            @Override
            public void undo(MaskStep link) {
                Log.e("EraserActivity", "onUndo: " + link.toIndex + "," + link.fromIndex);
                BlurEraserActivity.this.surfaceView.queueEvent(() -> applyTo(link));
            }

            private void applyFrom(MaskStep link) {
                EraserHelper.INSTANCE.textureId = link.fromIndex;
                BlurEraserActivity.this.currentFrame = link.from;
                surfaceView.requestRender(surfaceTexture);
            }

            private void applyTo(MaskStep link) {
                EraserHelper.INSTANCE.textureId = link.toIndex;
                BlurEraserActivity.this.currentFrame = link.to;
                if (link.to == null) {
                    BlurEraserActivity.this.currentFrame = new FrameBuffer();
                }
                surfaceView.requestRender(surfaceTexture);
            }
        };

        // Reverse steps, including the one recorded after an automatic segmentation is applied,
        // also follow the same rules.
        h.reverseListener = new EraserHelper.UndoListener() {
            @Override
            public void redo(MaskStep link) {
                BlurEraserActivity.this.surfaceView.queueEvent(() -> applyFrom(link));
            }
            @Override
            public void undo(MaskStep link) {
                BlurEraserActivity.this.surfaceView.queueEvent(() -> applyTo(link));
            }

            private void applyFrom(MaskStep link) {
                EraserHelper.INSTANCE.textureId = link.fromIndex;
                BlurEraserActivity.this.currentFrame = link.from;
                surfaceView.requestRender(surfaceTexture);
            }

            private void applyTo(MaskStep link) {
                EraserHelper.INSTANCE.textureId = link.toIndex;
                BlurEraserActivity.this.currentFrame = link.to;
                if (link.to == null) {
                    BlurEraserActivity.this.currentFrame = new FrameBuffer();
                }
                surfaceView.requestRender(surfaceTexture);
            }
        };

    }
}
