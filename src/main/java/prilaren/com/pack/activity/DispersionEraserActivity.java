/*
 * Runs a brush editor that erases or restores parts of an image mask, with an OpenGL preview drawn
 * over a project image. Startup happens in stages: onCreate reads the intent extras,
 * loadImageSizes fits both images into the container, prepareBitmaps decodes them and waits on
 * glReady, initSubviews lays out the views, and onGlInitialized uploads textures on the GL thread
 * before onPreviewReady turns drawing on. Touch, slider and button handlers run on the main thread
 * and only set flags or queue work with surfaceView.queueEvent. onDrawFrame consumes those flags,
 * draws strokes into a mask framebuffer, and records erase, restore and reverse steps in
 * EraserHelper for undo and redo. Saving reads the mask and the composited screen inside a frame,
 * writes both as PNGs, and returns their paths to the caller.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.filter.OverlayRenderer;
import prilaren.com.pack.filter.ReverseMaskRenderer;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.label.model.MaskStep;
import prilaren.com.pack.helper.EraserHelper;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

/**
 * 变形橡皮擦
 */

public class DispersionEraserActivity extends Activity implements VideoTextureView.Renderer {

    private static final String TAG = "DispersionEraser";

    /**
     * Path of a previously saved mask. When it is non-null, prepareBitmaps loads this file as the
     * starting mask instead of calling EraserHelper.init with the source image and projectId.
     */
    private String eraserPath;
    String projectImagePath;
    long projectId;
    float rotation;
    int layerIndex;

    LoadingDialog loadingDialog, saveDialog;

    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;

    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.touchPointView)
    TouchEventView touchPointView;
    @BindView(R.id.offsetBigView)
    CircleColorView offsetBigView;
    @BindView(R.id.offsetSmallView)
    CircleColorView offsetSmallView;

    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.eraseBtn)
    ImageView eraseBtn;
    @BindView(R.id.eraseTextView)
    TextView eraseTextView;
    @BindView(R.id.restoreBtn)
    ImageView restoreBtn;
    @BindView(R.id.restoreTextView)
    TextView restoreTextView;
    @BindView(R.id.reverseBtn)
    ImageView reverseBtn;
    @BindView(R.id.reverseTextView)
    TextView reverseTextView;

    @BindView(R.id.radiusContainer)
    RelativeLayout radiusContainer;
    @BindView(R.id.radiusView)
    CircleColorView radiusView;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;

    @BindView(R.id.settingContainer)
    RelativeLayout settingContainer;
    @BindView(R.id.offsetSeekBar)
    SeekBar offsetSeekBar;
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    @BindView(R.id.opacitySeekBar)
    SeekBar opacitySeekBar;
    @BindView(R.id.hardnessSeekBar)
    SeekBar hardnessSeekBar;
    @BindView(R.id.ivSmartSwitch)
    ImageView ivSmartSwitch;

    @BindView(R.id.ivCompare)
    ImageView ivCompare;

    /**
     * Parallel lists: the button and the label at the same index belong to one mode, and
     * selectModeButton relies on that pairing.
     */
    List<ImageView> modeButtons = new ArrayList<>();
    List<TextView> modeTexts = new ArrayList<>();

    /**
     * Stays false until onPreviewReady runs, about one second after the textures are uploaded.
     * Until then onDrawFrame returns at once, so no frame touches sourceBitmap or the framebuffers
     * before they exist.
     */
    boolean previewReady = false;
    /**
     * Set on the GL thread by applyReverseMode and cleared by onDrawFrame after it records the
     * reverse step, so each tap inverts the mask once.
     */
    boolean reverseMode = false;
    boolean saveRequested = false;
    Bitmap overlayBitmap = null;
    /**
     * Both flags are written by the touch listener on the main thread and consumed by onDrawFrame
     * on the GL thread. Down makes the next frame snapshot the pre-stroke mask; up makes a frame
     * record the finished stroke in history.
     */
    boolean singleFingerDown = false;
    boolean singleFingerUp = false;
    String imagePath;
    Bitmap projectBitmap;
    Bitmap sourceBitmap;
    LayoutUtils.CropRect sourceSize;
    LayoutUtils.CropRect projectSize;
    LayoutUtils.CropRect projectLayoutSize;
    SurfaceTexture surfaceTexture;
    /**
     * Vertical distance in pixels between the finger and the brush, set from offsetSeekBar.
     * mapTouchToImage subtracts it, and updateOffsetViews raises the big circle by the same
     * amount.
     */
    float offsetY;
    PointF lastTouchPoint;
    PointF firstTouchPoint;
    int savedHardness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispersion_eraser);
        ButterKnife.bind(this);

        // Called with no bitmap and -1 before any view is wired. prepareBitmaps later either calls
        // init again with the decoded source or fills in the helper's bitmaps from eraserPath.
        EraserHelper.INSTANCE.init(null,-1);
        modeButtons.add(eraseBtn);
        modeButtons.add(restoreBtn);
        modeButtons.add(reverseBtn);
        modeTexts.add(eraseTextView);
        modeTexts.add(restoreTextView);
        modeTexts.add(reverseTextView);
        // Erase is the starting mode, which matches the setMode(0) that setupGlParams(true)
        // applies to the shader.
        selectModeButton(eraseBtn);

        surfaceView.setOpaque(false);
        //设置回调函数
        surfaceView.setRenderer(this);

        // imagePath is decoded into sourceBitmap, the image the brush works on. projectImagePath
        // is decoded into projectBitmap, which the overlay draws and which saving paints
        // underneath.
        imagePath = getIntent().getStringExtra("imagePath");
        projectImagePath = getIntent().getStringExtra("projectImagePath");
        projectId = getIntent().getLongExtra("projectId", 0);
        eraserPath = getIntent().getStringExtra("eraserPath");
        rotation = getIntent().getFloatExtra("rotation", 0);
        layerIndex = getIntent().getIntExtra("layerIndex", 1);

        radiusContainer.setVisibility(View.INVISIBLE);

        radiusView.fillColor = 0xff4b61fb;
        radiusView.selected = false;

        offsetBigView.fillColor = 0xee4b61fb;
        offsetSmallView.fillColor = 0xff4b61fb;
        offsetSmallView.selected = false;
        offsetBigView.selected = false;

        // The delay of about three frames gives the layout pass time to run, because
        // loadImageSizes reads the container's width and height.
        tabContent.postDelayed(this::loadImageSizes, 3 * 16);

        loadingDialog = new LoadingDialog(this);
        // The dialog stays up until onPreviewReady or showLoadFailed dismisses it.
        loadingDialog.show();

    }

    @Override
    protected void onDestroy() {
        // The view drops its bitmap before the bitmaps are recycled, so it cannot draw a recycled
        // bitmap.
        if (this.imageView != null) {
            this.imageView.setImageBitmap(null);
        }
        if (projectBitmap != null && !projectBitmap.isRecycled()) {
            projectBitmap.recycle();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        EraserHelper.INSTANCE.release();
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (maskFrame != null) {
            maskFrame.release();
        }
        if (reverseFrame != null) {
            reverseFrame.release();
        }
        if (eraserFilter != null) {
            eraserFilter.release();
        }
        if (overlayRenderer != null) {
            overlayRenderer.release();
        }
        if (reverseRenderer != null) {
            reverseRenderer.release();
        }

        // The field takes whatever deleteTexture returns, in place of the deleted handle.
        maskTexture = OpenGlUtils.deleteTexture(maskTexture);

        if (surfaceView!= null) {
            surfaceView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    protected void onResume() {
        super.onResume();
        // surfaceTexture exists only after setupGlParams has run, so a resume during loading does
        // nothing. After that, resuming requests one frame to repaint the preview.
        if (surfaceView != null && surfaceTexture != null) {
            surfaceView.requestRender(surfaceTexture);
        }
    }

    @OnClick({R.id.backBtn,
            R.id.reverseBtn, R.id.doneBtn,
            R.id.eraseBtn, R.id.restoreBtn,
            R.id.eraseSettingBtn,
            R.id.ivRedo,R.id.ivUndo,R.id.ivHelp,
            R.id.ivSettingDone, R.id.ivSmartSwitch})
    public void onClick(View v) {
        // Mode, undo and redo buttons only change UI state or queue work. Every renderer change
        // happens on the GL thread through surfaceView.queueEvent, and undo and redo reach it
        // through the listeners set in bindTouchListeners.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.reverseBtn:
                selectReverseMode();
                break;
            case R.id.doneBtn:
                startSaving();
                break;
            case R.id.eraseBtn:
                selectEraseMode();
                break;
            case R.id.restoreBtn:
                selectRestoreMode();
                break;
            case R.id.eraseSettingBtn:
                settingContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.ivSettingDone:
                settingContainer.setVisibility(View.GONE);
                break;
            case R.id.ivHelp: {
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("tutorial", ConfigManager.getInstance().getTutorialById(7));
                startActivity(intent);
                EventTracker.sendEvent("教程", "功能页面", "");
                break;
            }
            case R.id.ivUndo:
                EraserHelper.INSTANCE.undo();
                break;
            case R.id.ivRedo:
                EraserHelper.INSTANCE.redo();
                break;
            case R.id.ivSmartSwitch:
                // The toggled state is stored under EraserSmartSwitch, the key initSubviews reads
                // at startup. applySmartSwitch then passes it to the shader as 1 or 0 on the GL
                // thread.
                ivSmartSwitch.setSelected(!ivSmartSwitch.isSelected());
                PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true);
                PrefsManager.getInstance().getPrefs().putBoolean("EraserSmartSwitch", ivSmartSwitch.isSelected());
                surfaceView.queueEvent(this::applySmartSwitch);
                break;
        }
    }

    // ==================== OpenGL & Preview Setup ====================

    EraserRenderer eraserFilter;
    OverlayRenderer overlayRenderer;
    ReverseMaskRenderer reverseRenderer;
    FrameBuffer maskFrame;
    FrameBuffer reverseFrame;
    /**
     * Counted down by onSurfaceCreated. prepareBitmaps waits on it, so texture upload is queued
     * only after the GL surface has been created.
     */
    private CountDownLatch glReady = new CountDownLatch(1);

    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e(TAG, "onGLSurfaceCreated: " );
        // A non-null eraserFilter means the surface is being created again. The renderers and
        // framebuffers are rebuilt in the new context, and setupGlParams(false) restores brush
        // size, scale and mode from the current controls instead of the startup defaults.
        boolean isRecreated = eraserFilter != null;
        eraserFilter = new EraserRenderer();
        overlayRenderer = new OverlayRenderer();
        reverseRenderer = new ReverseMaskRenderer();
        maskFrame = new FrameBuffer();
        reverseFrame = new FrameBuffer();
        if (isRecreated) setupGlParams(false);
        if (glReady != null && glReady.getCount() > 0) glReady.countDown();
    }


    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e(TAG, "onGLSurfaceChanged: " + width + ", " + height );
    }

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {

        // Until onPreviewReady, sourceBitmap and the textures may not exist yet, so nothing is
        // drawn.
        if (!previewReady) return;

        EraserHelper state = EraserHelper.INSTANCE;

        // The mask framebuffer is the source bitmap's size scaled by memoryScale. For example,
        // 1000x800 with memoryScale 0.5 gives 500x400. readSavedBitmap computes the same size, so
        // the two must stay in step.
        int w = (int)( sourceBitmap.getWidth()*state.memoryScale ), h = (int)(sourceBitmap.getHeight()*state.memoryScale );

        // Reverse runs the current mask through reverseRenderer into reverseFrame, and that result
        // becomes the current mask. New FrameBuffers replace reverseFrame and maskFrame because
        // the old ones are now held as history state.
        if (reverseMode) {
            Log.e(TAG, "onDrawFrame: reverse" );
            state.cacheTexture = state.textureId;
            reverseFrame.bind(w, h);
            GLES20.glViewport(0, 0, w, h);
            reverseRenderer.draw(state.textureId,
                    GlUtils.VERTEX_BUFFER,
                    GlUtils.TEXTURE_BUFFER);
            reverseFrame.unbind();
            state.textureId = reverseFrame.getTextureId();
            reverseFrame = new FrameBuffer();
            state.maskBuffer = maskFrame;
            maskFrame = new FrameBuffer();
        }
        Log.e(TAG, "onDrawFrame: fbW=" + w + ", fbH=" + h + ", " + singleFingerDown + ", " + singleFingerUp);
        // This is the first frame after a finger touches down. The current mask texture is kept as
        // cacheTexture and its framebuffer as maskBuffer; these are the pre-stroke state that the
        // history step and a two-finger rollback need. A fresh maskFrame then receives the stroke
        // so the saved one is not overwritten.
        if (singleFingerDown ) {
            Log.e(TAG, "onDrawFrame: "+singleFingerUp );
            singleFingerDown = false;
            state.cacheTexture = state.textureId;
            state.maskBuffer = maskFrame;
            maskFrame = new FrameBuffer();
        }

        maskFrame.bind(w, h);
        GLES20.glViewport(0, 0,w, h);
        
        // The brush pass reads the source image texture (state.maskTexture) and the current mask
        // (state.textureId) and writes the new mask into maskFrame. It uses the points the touch
        // handlers passed to addPoint.
        eraserFilter.draw(state.maskTexture,
                state.textureId,
                GlUtils.VERTEX_BUFFER,
                GlUtils.TEXTURE_BUFFER,
                GlUtils.TEXTURE_BUFFER);

        Bitmap maskBitmap = null;
        // This has to run while maskFrame is still bound, so glReadPixels reads the mask just
        // drawn and not the screen. A save requested while this frame runs waits for the next one.
        boolean save = saveRequested;
        if (save) maskBitmap = readSavedBitmap();

        maskFrame.unbind();
        state.textureId = maskFrame.getTextureId();


        // The finger-up flag is handled only here, after state.textureId has been updated, so
        // the record holds the finished stroke. Mode 0 is recorded as erase and any other mode as
        // restore.
        if(singleFingerUp) {
            if (eraserFilter.mode == 0) {
                EraserHelper.INSTANCE.doErase(state.maskBuffer, maskFrame, state.cacheTexture, state.textureId);
            }else {
                EraserHelper.INSTANCE.doRestore(state.maskBuffer, maskFrame, state.cacheTexture, state.textureId);
            }
            singleFingerUp = false;
        }
        // The reverse step is recorded after the stroke check, with the frame and texture captured
        // at the top of this frame.
        if (reverseMode) {
            EraserHelper.INSTANCE.doReverse(state.maskBuffer, maskFrame, state.cacheTexture, state.textureId);
            reverseMode = false;
        }
        //draw overLay
        Log.e(TAG, "onDrawFrame: " + state.textureId + ", surfaceViewW =" + surfaceView.getWidth()+", H ="+surfaceView.getHeight());
        // Back to the on-screen viewport. The overlay pass takes the project texture (this
        // activity's maskTexture), the source image texture and the edited mask, and draws what
        // the user sees.
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        overlayRenderer.draw(maskTexture,
                state.maskTexture,
                state.textureId,
                GlUtils.VERTEX_BUFFER,
                GlUtils.TEXTURE_BUFFER,
                GlUtils.TEXTURE_BUFFER
        );
        // The save runs after the overlay draw, so readFramebufferRotated captures the composited
        // picture of this frame.
        if(save){
            saveEraserResult(maskBitmap);
        }
    }

    /**
     * GL handle of the uploaded projectBitmap, -1 until onGlInitialized runs. It is a different
     * texture from EraserHelper's maskTexture, which holds the source image.
     */
    int maskTexture = -1;

    /**
     * Must run on the GL thread after EraserHelper.maskTexture exists. It replaces the
     * SurfaceTexture that every requestRender call passes and resets the brush. Opacity and
     * hardness always restart at 1.0 and 0.7, whatever the sliders show. With initial true, the
     * radius and the erase mode are the startup defaults; otherwise radius, scale and mode come
     * from the current controls.
     */
    private void setupGlParams(boolean initial) {
        Log.e(TAG, "setGLParamsOnGLThread: " + initial);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(EraserHelper.INSTANCE.maskTexture);

        eraserFilter.reset();
        eraserFilter.setOpacity(1.0f);
        eraserFilter.setHardness(0.7f);
        float viewRatio = (float) surfaceView.getWidth() / surfaceView.getHeight();
        eraserFilter.setAspectRatio(viewRatio);
        eraserFilter.setSmartMode(ivSmartSwitch.isSelected() ? 1 : 0);
        if (initial) {
            // The radius is a fraction of the surface width. For example, a 1000 px fitted source
            // on a 1000 px surface gives 1000 × 0.15 × 0.5 / 1000 = 0.075, the same 7.5% of source
            // width that initSubviews gives radiusView.
            float radius = sourceSize.width * .15f * .5f / surfaceView.getWidth();
            eraserFilter.setRadius(radius);
            eraserFilter.setMode(0);
        } else {
            // Same formula as the radius slider listener, so a rebuilt context keeps the chosen
            // size. For example, progress 45 gives 45/800 + 0.01 = 0.06625, then × 1000/1000 stays
            // 0.06625.
            float radius = radiusSeekBar.getProgress() / 800f + 0.01f;
            radius = radius * sourceSize.width / surfaceView.getWidth();
            eraserFilter.setRadius(radius);
            eraserFilter.setScale(surfaceView.getScaleX());
            eraserFilter.setMode(eraseBtn.isSelected() ? 0 : 1);
        }
    }


    // ==================== Image Preparation ====================

    private void loadImageSizes() {
        // Only the bounds are decoded, so no pixel memory is used. For EXIF rotations of 90 or 270
        // degrees the ratio is inverted: a 4000x3000 file tagged 90 degrees gives 3000/4000 = 0.75
        // instead of 1.333, so the fitted rect follows the rotated orientation.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);
        float imageW = options.outWidth;
        float imageH = options.outHeight;
        float imageRatio = imageW / imageH;
        int srcDegree = BitmapUtil.getImageDegree(imagePath);
        if (srcDegree % 180 != 0) {
            imageRatio = imageH / imageW;
        }

        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(projectImagePath, options);
        float projectW = options.outWidth;
        float projectH = options.outHeight;
        float projectRatio = projectW / projectH;
        srcDegree = BitmapUtil.getImageDegree(projectImagePath);
        if (srcDegree % 180 != 0) {
            projectRatio = projectH / projectW;
        }
        // Both rects are fitted the same way into the same container. projectSize positions
        // tabContent, and projectLayoutSize sizes the surface and maps touches.
        LayoutUtils.LayoutSize layoutSize = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        sourceSize = LayoutUtils.fitCenter(layoutSize, imageRatio);
        projectSize = LayoutUtils.fitCenter(layoutSize, projectRatio);
        projectLayoutSize = LayoutUtils.fitCenter(layoutSize, projectRatio);

        // Decoding is deferred about ten frames through ThreadUtil. prepareBitmaps blocks on
        // glReady and hands every UI change back to the main thread.
        ThreadUtil.executeDelayed(this::prepareBitmaps, 10 * 16);
    }

    private void prepareBitmaps() {
        // Each bitmap is requested at its fitted rect size, not at the file's own dimensions.
        sourceBitmap = BitmapUtil.decodeSampledBitmap(imagePath, (int) sourceSize.width, (int) sourceSize.height);
        projectBitmap = BitmapUtil.decodeSampledBitmap(projectImagePath, (int) projectSize.width, (int) projectSize.height);

        // A null decode ends the screen through showLoadFailed with RESULT_CANCELED. So do a
        // missing or zero-width mask and a GL wait longer than eight seconds below.
        if (sourceBitmap == null || projectBitmap == null) {
            finishOnError();
            return;
        }

        Log.e("DispersionEraser", "resize: " +
                sourceBitmap.getWidth() + ", " + sourceBitmap.getHeight() + " / " +
                projectBitmap.getWidth() + ", " + projectBitmap.getHeight() + " / " +
                sourceSize.width + ", " + sourceSize.height + " / " +
                projectSize.width + ", " + projectSize.height);

        if (eraserPath != null) {
            EraserHelper.INSTANCE.originalBitmap = sourceBitmap;
            EraserHelper.INSTANCE.maskBitmap = BitmapUtil.decodeFile(eraserPath);
        } else {
            EraserHelper.INSTANCE.init(sourceBitmap,projectId);
        }

        Bitmap mask = EraserHelper.INSTANCE.maskBitmap;
        if (mask == null || mask.getWidth() == 0) {
            finishOnError();
            return;
        }
        try {

        // 等 GL 线程就绪，避免在非 GL 线程创建 GL 纹理句柄

        if (!glReady.await(8, TimeUnit.SECONDS)) {
            finishOnError();
            return;
        }
        // initSubviews changes layout params and views, so it is posted to the main thread.
        ThreadUtil.postToMain(this::initSubviews);

        } catch (InterruptedException e) {
            finishOnError();
        }
    }

    /**
     * Called from prepareBitmaps, so the dialog, toast and finish go through runOnUiThread.
     */
    private void finishOnError() {
        runOnUiThread(this::showLoadFailed);
    }

    private void showLoadFailed() {
        if (loadingDialog != null) loadingDialog.dismiss();
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Runs on the GL thread through queueEventDelayed, so the textures are created in the EGL
     * context. maskTexture must be loaded before setupGlParams, because that call builds the
     * SurfaceTexture from it.
     */
    private void onGlInitialized() {
        EraserHelper state = EraserHelper.INSTANCE;
        // within proper EGL context

        this.maskTexture = OpenGlUtils.uploadBitmap(projectBitmap, -1, false);


        // The source image goes to state.maskTexture. The starting mask goes to pendingTexture,
        // which also becomes textureId, the current mask that every frame draws from.
        state.maskTexture = OpenGlUtils.uploadBitmap(EraserHelper.INSTANCE.originalBitmap, -1, false);
        state.pendingTexture = OpenGlUtils.uploadBitmap(EraserHelper.INSTANCE.maskBitmap, -1, false);
        state.textureId = EraserHelper.INSTANCE.pendingTexture;
        Log.e(TAG, "initSubviews:1 surfaceView"+Thread.currentThread() );



        setupGlParams(true);
        // Gives the surface the projectLayoutSize dimensions before the first render request.
        surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, projectLayoutSize.wInt(), projectLayoutSize.hInt());
        surfaceView.requestRender(surfaceTexture);

        // onDrawFrame keeps returning early for about one more second, until onPreviewReady sets
        // previewReady. The loading dialog stays up until then.
        ThreadUtil.postToMainDelayed(this::onPreviewReady, 1000);
    }

    private void initSubviews() {
        // align the canvas container with the project image rect
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        lp.leftMargin = projectSize.xInt();
        lp.topMargin = projectSize.yInt();
        lp.width = projectSize.wInt();
        lp.height = projectSize.hInt();
        tabContent.setLayoutParams(lp);


        // imageView holds the source image; the ivCompare listener shows it only while pressed.
        imageView.setImageBitmap(sourceBitmap);

        ivSmartSwitch.setSelected(PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true));

        Log.e(TAG, "initSubviews: 修改了backImageView的锚点");


        // The radius preview box is 40% of the fitted source width. Both circles start at a 7.5%
        // radius, the same fraction as the initial shader radius.
        RelativeLayout.LayoutParams radiusViewLayoutParams = new RelativeLayout.LayoutParams((int) (sourceSize.width * 0.4f), (int) (sourceSize.width * .4f));
        radiusViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        radiusContainer.setLayoutParams(radiusViewLayoutParams);
        radiusContainer.postInvalidate();

        radiusView.setRadius((int) (sourceSize.width * .075));
        offsetBigView.setRadius((int) (sourceSize.width * .075));
        offsetSmallView.setRadius(ScreenUtil.dp2px(3));

        updateOffsetViews(sourceSize.width/2, sourceSize.height/2);

        // onGlInitialized runs on the GL thread about three frames later. The listeners are bound
        // right away, and eraserFilter already exists by then because glReady was released by
        // onSurfaceCreated.
        surfaceView.queueEventDelayed(this::onGlInitialized, 3 * 16);

        bindTouchListeners();


    }

    private void onPreviewReady() {
        previewReady = true;
        surfaceView.requestRender(surfaceTexture);
        loadingDialog.dismiss();
    }

    private void bindTouchListeners() {

        // onRotate returns false and does no rotation here. onTranslate passes back
        // moveOffsetWithSnap's axis code, and onScale goes through setBrushScale.
        touchPointView.doubleTouchListener = new TouchEventView.DoubleTouchListener() {
            @Override
            public boolean onRotate(float ratio) {
                return false;
            }

            @Override
            public void onDoubleDown() {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
                Log.e(TAG, "onDoubleDown isSingleFingerDown:" + singleFingerDown + " isSingleFingerUp:" + singleFingerUp);
                // The mask is rolled back to cacheTexture only when both flags are false.
                // That means the stroke's down event was already taken by a frame and no up is
                // pending, so the partial stroke from the first finger is thrown away.
                boolean restore = singleFingerDown || singleFingerUp;
                surfaceView.queueEvent(() -> {
                    if (!restore) {
                        EraserHelper.INSTANCE.textureId = EraserHelper.INSTANCE.cacheTexture;
                    }
                    eraserFilter.reset();

                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onDoubleUp() {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
            }

            @Override
            public int onTranslate(float x, float y) {
                return moveOffsetWithSnap(x, y);
            }

            @Override
            public void onScale(float scale) {
                setBrushScale(scale);
            }
        };

        touchPointView.touchPointListener = new TouchEventView.TouchPointListener() {
            @Override
            public void onTouchDown(PointF event) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                // Both points start at the down position; later moves update only lastTouchPoint.
                lastTouchPoint = firstTouchPoint = event;
                singleFingerDown = true;

                updateOffsetViews(event.x, event.y);
                // Each point goes to eraserFilter on the GL thread, followed by a render request,
                // so the mask is redrawn for every touch event.
                surfaceView.queueEvent(() -> {
                    eraserFilter.addPoint(mapTouchToImage(event));
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onTouchUp(PointF event) {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
                // Only the flag is set here. A later onDrawFrame records the stroke, and the
                // queued reset clears the filter before the next stroke.
                singleFingerUp = true;
                // run on gl thread
                surfaceView.queueEvent(() -> {
                    eraserFilter.reset();
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onTouchMove(PointF event) {
                lastTouchPoint = event;
                updateOffsetViews(event.x, event.y);
                surfaceView.queueEvent(() -> {
                    eraserFilter.addPoint(mapTouchToImage(event));
                    surfaceView.requestRender(surfaceTexture);
                });
            }
        };

        // setProgress runs before the listener is attached, and the listener also ignores any
        // change not made by the user.
        radiusSeekBar.setProgress(45);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // For example, progress 45 gives 0.05625 + 0.01 = 0.06625 of the fitted source
                // width. With a 1000 px source both circles get radius 66 px, and on a 1080 px
                // surface the shader gets 66.25 / 1080 ≈ 0.0613.
                float radius = progress / 800f + 0.01f;
                radiusView.setRadius((int) (sourceSize.width * radius));
                offsetBigView.setRadius((int) (sourceSize.width * radius));
                // Recenters on the small dot's current center, so the big circle resizes in place.
                updateOffsetViews(offsetSmallView.getLeft() + offsetSmallView.getWidth() / 2f, offsetSmallView.getTop() + offsetSmallView.getHeight() / 2f);

                float shaderRadius = sourceSize.width * radius / surfaceView.getWidth();

                // run on gl thread
                surfaceView.queueEvent(()->{
                    eraserFilter.setRadius(shaderRadius);
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                Log.e(TAG, "onStartTrackingTouch: ");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
                Log.e(TAG, "onStopTrackingTouch: ");
                // After a drag the mode is reapplied on the GL thread from the erase button's
                // state: 0 for erase, 1 for restore.
                surfaceView.queueEvent(() -> eraserFilter.setMode(eraseBtn.isSelected() ? 0 : 1));
            }
        });


        offsetSeekBar.setProgress(0);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // Progress 100 gives 20% of the fitted height, for example 0.2 × 1200 = 240 px.
                // Progress 0 puts the brush back under the finger.
                offsetY = sourceSize.height * (progress / 100f * 0.2f);
                updateOffsetViews(offsetSmallView.getLeft() + offsetSmallView.getWidth() / 2f, offsetSmallView.getTop() + offsetSmallView.getHeight() / 2f);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
            }
        });

        // Shows the source image while pressed or dragged and hides it on release or cancel.
        // Returning true consumes the gesture, so move and up events keep arriving.
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });

        // The erase, restore and reverse listeners behave alike. On the GL thread, undo installs
        // the step's to framebuffer and toIndex texture, and redo installs its from framebuffer
        // and fromIndex texture. A null to framebuffer is replaced with a new one so the next
        // frame has a target to bind.
        EraserHelper.INSTANCE.eraseListener = new EraserHelper.UndoListener() {

            @Override
            public void redo(MaskStep link) {
                surfaceView.queueEvent(()->{
                    EraserHelper.INSTANCE.textureId  = link.fromIndex;
                            maskFrame = link.from;
                            surfaceView.requestRender(surfaceTexture);
                        });

            }

            @Override
            public void undo(MaskStep link) {
                surfaceView.queueEvent(() -> {
                    EraserHelper.INSTANCE.textureId  = link.toIndex;
                    Log.e(TAG, "onUndo: " + link.toIndex);
                    maskFrame = link.to;
                    if (maskFrame == null) maskFrame = new FrameBuffer();
                    surfaceView.requestRender(surfaceTexture);
                });

            }
        };

        EraserHelper.INSTANCE.restoreListener = new EraserHelper.UndoListener() {

            @Override
            public void redo(MaskStep link) {
                surfaceView.queueEvent(() -> {
                    EraserHelper.INSTANCE.textureId  = link.fromIndex;
                    maskFrame = link.from;
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void undo(MaskStep link) {
                Log.e(TAG, "onUndo: " + link.toIndex + "," + link.fromIndex);
                surfaceView.queueEvent(() -> {
                    EraserHelper.INSTANCE.textureId  = link.toIndex;
                    maskFrame = link.to;
                    if (maskFrame == null) maskFrame = new FrameBuffer();
                    surfaceView.requestRender(surfaceTexture);
                });
            }
        };
        EraserHelper.INSTANCE.reverseListener = new EraserHelper.UndoListener() {
            @Override
            public void redo(MaskStep link) {
                surfaceView.queueEvent(()-> {
                    EraserHelper.INSTANCE.textureId  = link.fromIndex;
                    maskFrame = link.from;
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void undo(MaskStep link) {
                surfaceView.queueEvent(() -> {
                    EraserHelper.INSTANCE.textureId  = link.toIndex;
                    maskFrame = link.to;
                    if (maskFrame == null) maskFrame = new FrameBuffer();
                    surfaceView.requestRender(surfaceTexture);
                });
            }
        };

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Opacity and hardness use progress/100, so 70 becomes 0.7. Unlike the radius and
                // offset bars, these two also react to changes not made by the user.
                float alpha = progress / 100f;

                // run on gl thread
                surfaceView.queueEvent(() -> {
                    eraserFilter.setOpacity(alpha);
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float hardness = progress / 100f;
                surfaceView.queueEvent(() -> {
                    eraserFilter.setHardness(hardness);
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                savedHardness = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Places the small dot centered on (x, y) and the big brush circle centered offsetY pixels
     * above it, both as margins in the parent FrameLayout. Example at 3 px per dp: an 18 px dot at
     * (300, 400) gets margins 291, 391; a 150 px circle with offsetY 100 gets 225, 225.
     */
    private void updateOffsetViews(float x, float y) {

        float bigMargin = offsetY;
        int smallSize = ScreenUtil.dp2px(3) * 2;
        int bigSize = offsetBigView.width;
        FrameLayout.LayoutParams smallLp = new FrameLayout.LayoutParams(smallSize, smallSize);
        smallLp.leftMargin = (int) (x - smallSize / 2);
        smallLp.topMargin = (int) (y - smallSize / 2);
        offsetSmallView.setLayoutParams(smallLp);

        FrameLayout.LayoutParams bigLp = new FrameLayout.LayoutParams(bigSize, bigSize);
        bigLp.leftMargin = (int) (x - bigSize / 2);
        bigLp.topMargin = (int) (y - bigSize / 2 - bigMargin);
        offsetBigView.setLayoutParams(bigLp);
    }


    /**
     * Posted to the main thread when the screen read fails during saving.
     */
    private void onMemoryLimited() {
        if (saveDialog != null) saveDialog.dismiss();
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the GL thread from onDrawFrame, after the overlay draw, with the mask already read
     * from maskFrame. It writes the mask PNG, reads the on-screen overlay, and draws projectBitmap
     * and then the overlay onto a new bitmap of the overlay's size and config, which it writes
     * too. Both files go to the .temp cache directory under timestamp names, and UI steps are
     * posted to the main thread.
     */
    private void saveEraserResult(Bitmap maskBitmap) {
        // dismiss happens on UI thread
        if (maskBitmap == null) {
            // Clearing the flag stops later frames from retrying. onMemoryLimitedSave re-enables
            // the done button so the user can try again.
            saveRequested = false;
            ThreadUtil.postToMain(this::onMemoryLimitedSave);
            return;
        }

        String eraserFile = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + "-eraser" + ".png";
        FileUtils.saveBitmapAsPng(maskBitmap, eraserFile);
        if (!maskBitmap.isRecycled()) maskBitmap.recycle();

        overlayBitmap = readFramebufferRotated();
        // Cleared once both reads are done, before the file work that follows.
        saveRequested = false;
        if (overlayBitmap == null) {
            ThreadUtil.postToMain(this::onMemoryLimited);
            return;
        }
        Bitmap imageBitmap = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), overlayBitmap.getConfig());
        Canvas imageCanvas = new Canvas(imageBitmap);
        imageCanvas.drawBitmap(projectBitmap, 0, 0, null);
        imageCanvas.drawBitmap(overlayBitmap, 0, 0, null);
        String imageFile = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
        FileUtils.saveBitmapAsPng(imageBitmap, imageFile);
        if (!overlayBitmap.isRecycled()) overlayBitmap.recycle();
        if (!imageBitmap.isRecycled()) imageBitmap.recycle();

        ThreadUtil.postToMain(() -> finishWithResult(eraserFile, imageFile));
    }

    private void onMemoryLimitedSave() {
        if (saveDialog != null) saveDialog.dismiss();
        doneBtn.setEnabled(true);
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the two paths as eraserPath and imagePath extras with RESULT_OK. The intent goes to
     * setResult and is never started, so its target class only labels it.
     */
    private void finishWithResult(String eraserFile, String imageFile) {
        if (saveDialog != null) saveDialog.dismiss();
        Intent intent = new Intent(this, DispersionActivity.class);
        intent.putExtra("eraserPath", eraserFile);
        intent.putExtra("imagePath", imageFile);
        setResult(RESULT_OK, intent);
        finish();
    }

    // GL 线程执行
    private void applyEraseMode() {
        eraserFilter.reset();
        eraserFilter.setMode(0);
    }

    private void applyRestoreMode() {
        eraserFilter.reset();
        Log.e(TAG, "onClick: mode=" + 1);
        eraserFilter.setMode(1);
    }

    /**
     * Only sets reverseMode and asks for a frame. The inversion and its history record happen in
     * onDrawFrame.
     */
    private void applyReverseMode() {
        eraserFilter.reset();
        reverseMode = true;
        surfaceView.requestRender(surfaceTexture);
    }

    private void syncBrushScale() {
        eraserFilter.setScale(surfaceView.getScaleX());
    }

    private void refreshSurface() {
        surfaceView.requestRender(surfaceTexture);
    }

    private void applySmartSwitch() {
        eraserFilter.setSmartMode(ivSmartSwitch.isSelected() ? 1 : 0);
    }

    //选择橡皮擦橡皮模式
    private void selectEraseMode() {
        selectModeButton(eraseBtn);
        surfaceView.queueEvent(this::applyEraseMode);
    }

    //选择橡皮擦恢复模式
    private void selectRestoreMode() {
        selectModeButton(restoreBtn);
        surfaceView.queueEvent(this::applyRestoreMode);
    }

    //选择反转
    private void selectReverseMode() {
        // Reverse is a one-shot action: the highlighted mode button stays as it was, and no new
        // brush mode is set.
        surfaceView.queueEvent(this::applyReverseMode);
    }

    //设置画布缩放
    private void setBrushScale(float scaleX) {
        //最小缩放对应30dp
        float minScaleX = ScreenUtil.dp2px(30) / (surfaceView.getWidth() > surfaceView.getHeight() ? (float) surfaceView.getHeight() : (float) surfaceView.getWidth());
        // The smallest allowed scale makes the shorter surface side 30 dp. At 3 px per dp on a
        // 1080x1440 surface that is 90 / 1080 ≈ 0.083, and the same limit goes to touchPointView.
        // A NaN passes this comparison, which is false for NaN, and is caught by the check below.
        touchPointView.minScale = minScaleX;
        if (scaleX < minScaleX) {
            scaleX = minScaleX;
        }

        if (Float.isNaN(scaleX) || Float.isInfinite(scaleX) || scaleX <= 0) {
            // guard against an invalid scale
            scaleX = 1;
        }

        // The surface and the compare image get the same scale so they stay aligned, and the
        // shader scale follows on the GL thread.
        surfaceView.setScaleX(scaleX);
        surfaceView.setScaleY(scaleX);
        imageView.setScaleX(scaleX);
        imageView.setScaleY(scaleX);

        surfaceView.queueEvent(this::syncBrushScale);
    }

    //偏心判断
    private int moveOffsetWithSnap(float dx, float dy) {
        // Moves the surface and the compare image together by (dx, dy). On each axis, the canvas
        // center snaps onto tabContent's center when it lands within 10 dp. Returns 0 for no snap,
        // 1 for x and 2 for y, and y wins when both snap. Example: 1000 px wide views at left 0
        // with translation 0 and dx 20 put the center at 520; with 10 dp = 30 px it snaps back to
        // translation 0.
        float targetDx = surfaceView.getTranslationX() + dx;
        float targetDy = surfaceView.getTranslationY() + dy;

        float centerX = tabContent.getWidth() / 2f;
        float centerY = tabContent.getHeight() / 2f;

        float targetCenterX = surfaceView.getLeft() + surfaceView.getWidth() / 2f + targetDx;
        float targetCenterY = surfaceView.getTop() + surfaceView.getHeight() / 2f + targetDy;

        int whichAxis = 0;

        // snap to the center when close to it
        float max_diff = ScreenUtil.dp2px(10);
        if (Math.abs(targetCenterX - centerX) < max_diff) {
            targetDx = centerX - surfaceView.getWidth() / 2f - surfaceView.getLeft();
            whichAxis = 1;
        }
        if (Math.abs(targetCenterY - centerY) < max_diff) {
            targetDy = centerY - surfaceView.getHeight() / 2f - surfaceView.getTop();
            whichAxis = 2;
        }

        imageView.setTranslationX(targetDx);
        imageView.setTranslationY(targetDy);
        surfaceView.setTranslationX(targetDx);
        surfaceView.setTranslationY(targetDy);
        return whichAxis;
    }

    //开始保存
    private void startSaving() {
        // The disabled done button and the non-cancelable dialog keep the user from starting
        // another save while one is pending. The pixel reads happen in onDrawFrame on the GL
        // thread, so only a frame is requested here.
        doneBtn.setEnabled(false);
        saveRequested = true;
        saveDialog = new LoadingDialog(this);
        saveDialog.show();
        saveDialog.setCancelable(false);
        // GL 线程触发一次重绘，让下一帧读取像素
        surfaceView.queueEvent(this::refreshSurface);
    }

    //获取到屏幕上带背景的图像
    private Bitmap readFramebufferRotated() {
        // Reads whatever framebuffer is bound, at surface size; during saving that is the screen,
        // because onDrawFrame has already unbound maskFrame. At 4 bytes per pixel, a 1080x1440
        // surface needs a 6,220,800-byte direct buffer.
        int w = surfaceView.getWidth();
        int h = surfaceView.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);

        buffer.position(0);
        // glReadPixels returns rows starting at the bottom. The bitmap is then flipped
        // vertically before use.
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);

        bmp = BitmapUtil.flipVertical(bmp, true);

        // normalizeBitmap may return a new bitmap; the intermediate one is recycled only when it
        // was replaced.
        Bitmap tempBmp = bmp;
        bmp = BitmapUtil.normalizeBitmap(bmp);
        if (tempBmp != bmp && !tempBmp.isRecycled()) {
            tempBmp.recycle();
        }
        return bmp;
    }

    //获取到屏幕上透明图层的图像
    private Bitmap readSavedBitmap() {
        // Must be called while maskFrame is bound. It reads the mask at the same memoryScale size
        // that onDrawFrame bound, then scales it to the surface size, for example from 500x400 up
        // to 1000x800 on a 1000x800 surface.
        int w = (int) (sourceBitmap.getWidth() * EraserHelper.INSTANCE.memoryScale), h = (int) (sourceBitmap.getHeight() * EraserHelper.INSTANCE.memoryScale);
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
        buffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);
        bmp = BitmapUtil.scaleBitmap(bmp, surfaceView.getWidth(), surfaceView.getHeight());
        bmp = BitmapUtil.flipVertical(bmp, true);
        Bitmap temp = bmp;
        bmp = BitmapUtil.normalizeBitmap(bmp);
        if (temp != bmp && !temp.isRecycled()) temp.recycle();
        return bmp;
    }

    //把屏幕上的坐标转化为图片的坐标比例
    private PointF mapTouchToImage(PointF touchPoint) {
        // Returns the touch as a fraction of the unscaled canvas by undoing, in turn, the brush
        // offset, the centering, the view translation, the rotation and the scale. Example with
        // layout 1000x800 and no offset, rotation or translation: at scale 1, (250, 200) maps to
        // (0.25, 0.25); at scale 2 it maps to (750/1000/2, 600/800/2) = (0.375, 0.375), the canvas
        // point the enlarged view shows there.
        PointF point = new PointF(touchPoint.x, touchPoint.y);

        float angle = -surfaceView.getRotation();
        double radian = angle * (Math.PI / 180);

        // y offset
        point.y -= offsetY;

        // affine centered in canvas
        point.x -= projectLayoutSize.width / 2f;
        point.y -= projectLayoutSize.height / 2f;

        // remove offset area move
        point.x -= surfaceView.getTranslationX();
        point.y -= surfaceView.getTranslationY();

        // remove rotation
        float tempX = (float) (point.x * Math.cos(radian) - point.y * Math.sin(radian));
        // A standard 2D rotation by the negated view rotation. It turns around the canvas center
        // because the point was centered first.
        float tempY = (float) (point.x * Math.sin(radian) + point.y * Math.cos(radian));
        point.x = tempX;
        point.y = tempY;

        // remove scale
        point.x += projectLayoutSize.width * surfaceView.getScaleX() / 2.0;
        point.y += projectLayoutSize.height * surfaceView.getScaleY() / 2.0;
        point.x /= projectLayoutSize.width;
        point.x /= surfaceView.getScaleX();
        point.y /= projectLayoutSize.height;
        point.y /= surfaceView.getScaleY();
        return point;
    }

    //切换选中的模式按钮
    private void selectModeButton(ImageView view) {
        // Clears every button and label, then highlights the given button and the label at the
        // same index. The view must be in modeButtons, since indexOf returns -1 otherwise and
        // modeTexts.get then fails.
        for (int i = 0; i < modeButtons.size(); i++) {
            modeButtons.get(i).setSelected(false);
            modeTexts.get(i).setSelected(false);
            modeTexts.get(i).setTextColor(Color.WHITE);
        }

        view.setSelected(true);
        TextView textView = modeTexts.get(modeButtons.indexOf(view));
        textView.setSelected(true);
        textView.setTextColor(0xff4061fa);
    }


}
