/*
 * Erasing and restoring parts of a photo with two stacked GL texture views: the primary view
 * (surfaceView) paints restore strokes and the secondary view (surfaceView2) paints removal and
 * quick-erase strokes, each into an offscreen framebuffer whose output texture acts as a mask.
 * Touch callbacks map screen points to 0–1 texture coordinates and queue them onto each view's GL
 * queue. Flags set elsewhere (reset, capture, save, history) are read and cleared by the next
 * onDrawFrame, so a flag must be set before the render that should act on it is requested. A
 * captured removal mask is inpainted, cut to the source's alpha and uploaded as the new image
 * texture. RetouchState holds the shared textures and history and calls back four listeners on
 * undo and redo. Startup runs onCreate, then loadImageSize, then loadImages waiting for the
 * primary GL surface, then setupLayout, then both GL inits, and only then the ready flags.
 */
package prilaren.com.pack.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;
import com.prilaren.hdl.inpaint.Inpaint;

import org.opencv.photo.Photo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.helper.RetouchState;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.filter.ReverseMaskRenderer;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.filter.MaskCompositeFilter;
import prilaren.com.pack.bitmap.model.RetouchStep;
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
import prilaren.com.pack.view.CircleGradientColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

public class RetouchActivity extends Activity implements VideoTextureView.Renderer {

    private static final String TAG = "RetouchActivity";

    /**
     * Set when leaving restore mode for quick or removal mode; applyRestoreResult reads it once to
     * push a quick-stroke history entry for the baked restore result, then clears it.
     */
    boolean pendingQuickReset;
    /**
     * Shown in onCreate; dismissed by onPrimaryReady, onSecondaryReady or showMemoryLimitAndExit.
     */
    LoadingDialog initDialog;
    /**
     * Replaced with a new dialog by each long operation (startInpaint, startDone,
     * startInpaintDialog); every hideLoading variant dismisses whichever instance is current.
     */
    LoadingDialog loadingDialog;
    /**
     * Decoded with the same target size as originalBitmap and shown in both backImageView and
     * imageView.
     */
    Bitmap thumbnailBitmap;
    /**
     * Its width and height times RetouchState.fboScale give the offscreen framebuffer size used by
     * both draw callbacks and by captureSecondaryBitmap.
     */
    Bitmap originalBitmap;
    /**
     * Working copy that inpainting reads from and that maskBitmaps uses as the alpha shape; the
     * restore branch of onStrokeDone replaces it with a flattened screen capture.
     */
    Bitmap inpaintSourceBitmap;
    /**
     * Mask from the previous removal pass; copied into the removal history entry and recycled when
     * the next pass rotates the masks.
     */
    Bitmap previousMaskBitmap;
    /**
     * Opaque mask built from the latest removal capture; kept so an Alter rerun and later history
     * entries can inpaint with the same mask.
     */
    Bitmap currentMaskBitmap;
    /**
     * Activity-owned copy of RetouchState's base mask; applyRestoreResult uploads it again to give
     * the restore view a clean output texture.
     */
    Bitmap baseMaskBitmap;
    /**
     * Activity-owned copy of RetouchState's removal mask; uploaded again whenever the secondary
     * view's strokes should be cleared.
     */
    Bitmap removalMaskBitmap;
    Inpaint inpainter;
    String filePath;
    @BindView(R.id.radiusContainer)
    RelativeLayout radiusContainer;
    long projectId;
    /**
     * Set on the main thread one second after each GL init; until then the matching onDrawFrame
     * returns at once, since the textures and originalBitmap may not exist yet.
     */
    boolean primaryReady = false;
    boolean secondaryReady = false;
    /**
     * Set by startDone; the next primary draw calls saveEditedImage after its screen pass.
     */
    boolean pendingSave = false;
    /**
     * Pixel distance the brush sits above the finger, from offsetSeekBar. Subtracted from touches
     * in mapTouchToImage and used to lift the big ring in updateOffsetViews.
     */
    float offsetY;
    /**
     * Quick mode and restore mode are exclusive; with both false the screen is in removal mode.
     */
    boolean isQuickMode;
    boolean isRestoreMode;
    /**
     * True once a removal result exists for the current mask; Go then reruns inpainting on that
     * mask instead of capturing a new one.
     */
    boolean hasEdit;
    /**
     * Set on restore touch-up; the next primary draw pushes one primary-stroke history entry and
     * clears it.
     */
    boolean savePrimaryStroke = false;
    /**
     * Set on touch-down in restore mode; the next primary draw keeps the current output as the
     * snapshot and starts a fresh framebuffer, so one stroke becomes one undoable step.
     */
    boolean resetPrimaryOnDraw = false;
    /**
     * Makes the next secondary draw read back its mask and pass it to onStrokeDone as the removal
     * input.
     */
    boolean captureSecondary = false;
    /**
     * Makes the next primary draw read back and call onStrokeDone on the restore branch.
     */
    boolean capturePrimary = false;
    boolean resetSecondaryOnDraw = false;
    /**
     * Set by startInpaint(true); after the restore pass finishes, onStrokeDone turns it into a
     * secondary capture so inpainting follows.
     */
    boolean pendingCapture = false;
    /**
     * Created on the primary GL queue in setupPrimaryGl around RetouchState.primaryTexture; every
     * requestRender for the primary view passes it.
     */
    SurfaceTexture primarySurfaceTexture;
    /**
     * Current stroke target of the primary view; swapped on stroke reset and by undo and redo.
     */
    FrameBuffer primaryFrameBuffer;
    FrameBuffer primaryPreviewBuffer;
    /**
     * Primary renderer objects are recreated on every primary onSurfaceCreated and used only on
     * that view's GL queue.
     */
    EraserRenderer primaryRenderer;
    MaskCompositeFilter primaryResultRenderer;
    ReverseMaskRenderer primaryReverseRenderer;
    /**
     * Secondary counterparts of the primary GL objects, owned by surfaceView2's GL queue.
     */
    SurfaceTexture secondarySurfaceTexture;
    FrameBuffer secondaryFrameBuffer;
    FrameBuffer secondaryPreviewBuffer;
    EraserRenderer secondaryRenderer;
    MaskCompositeFilter secondaryResultRenderer;
    ReverseMaskRenderer secondaryReverseRenderer;
    /**
     * In inpaintImage, true passes OpenCV's INPAINT_NS flag to the inpainter. It is set true after
     * each removal pass, flipped after each Alter, and flipped on removal and quick-result undo
     * and redo.
     */
    boolean useNsInpaint;
    /**
     * Set by applySecondaryRemoval outside quick mode; the next secondary draw pushes a
     * removal-result history entry and clears it.
     */
    boolean showHint = false;
    /**
     * Go button visibility recorded at touch-up, before the stroke changes it, and stored with the
     * secondary stroke entry so undo can restore it.
     */
    int btnGoVisibility;
    /**
     * Set when a removal stroke starts while a result exists; passed with the next secondary
     * stroke entry and then cleared.
     */
    boolean wasOffsetVisible;
    /**
     * Set on a removal (not quick) touch-up; the next secondary draw pushes one secondary-stroke
     * entry and clears it.
     */
    boolean secondaryNeedsSnapshot = false;
    /**
     * Parallel to modeTexts: index 0 removal, 1 quick, 2 restore. selectMode relies on both lists
     * having this order.
     */
    List<ImageView> modeButtons = new ArrayList<>();
    List<TextView> modeTexts = new ArrayList<>();
    /**
     * All three rects come from the same computeCropRect call inputs in loadImageSize, so they
     * hold equal values in separate objects.
     */
    LayoutUtils.CropRect viewSize;
    LayoutUtils.CropRect imageSize;
    LayoutUtils.CropRect canvasSize;
    /**
     * Image texture in use before the latest result upload; recorded for the history entries that
     * need the old texture.
     */
    int lastTextureId;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.quickBtn)
    ImageView quickBtn;
    @BindView(R.id.removalBtn)
    ImageView removalBtn;
    @BindView(R.id.restoreBtn)
    ImageView restoreBtn;
    @BindView(R.id.quickSelect)
    ImageView quickSelect;
    @BindView(R.id.restoreSelect)
    ImageView restoreSelect;
    @BindView(R.id.removalSelect)
    ImageView removalSelect;
    @BindView(R.id.quickTextView)
    TextView quickTextView;
    @BindView(R.id.restoreTextView)
    TextView restoreTextView;
    @BindView(R.id.removalTextView)
    TextView removalTextView;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.surfaceView2)
    VideoTextureView surfaceView2;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.radiusView)
    CircleColorView radiusView;
    @BindView(R.id.touchPointView)
    TouchEventView touchPointView;
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    @BindView(R.id.offsetBigView)
    CircleGradientColorView offsetBigView;
    @BindView(R.id.offsetSeekBar)
    SeekBar offsetSeekBar;
    @BindView(R.id.offsetSmallView)
    CircleColorView offsetSmallView;
    @BindView(R.id.btnGo)
    TextView btnGo;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.rlHint)
    RelativeLayout rlHint;
    @BindView(R.id.tabLottie)
    View tabLottie;
    @BindView(R.id.animation_view)
    LottieAnimationView animationView;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    /**
     * Start and latest point of the current one-finger stroke; onDoubleDown measures their
     * distance to spot a near-tap.
     */
    private PointF touchStartPoint;
    private PointF touchCurrentPoint;
    /**
     * Counted down by the first primary onSurfaceCreated; loadImages waits on it for up to eight
     * seconds before building the layout.
     */
    private CountDownLatch glReadyLatch = new CountDownLatch(1);

    /**
     * Renderer for surfaceView2, which shows the removal and quick-erase mask over the photo.
     */
    private VideoTextureView.Renderer secondaryRendererListener = new VideoTextureView.Renderer() {
        // On a recreated surface (renderer already present) the brush settings are reapplied from
        // the seek bar and zoom; on first creation initSecondaryGl does this later.
        @Override
        public void onSurfaceCreated(EglCore eglCore) {
            Log.e(TAG, "onGLSurfaceCreated: ");
            boolean isRecreate = secondaryRenderer != null;
            secondaryRenderer = new EraserRenderer();
            secondaryResultRenderer = new MaskCompositeFilter();
            secondaryReverseRenderer = new ReverseMaskRenderer();
            secondaryFrameBuffer = new FrameBuffer();
            secondaryPreviewBuffer = new FrameBuffer();
            if (isRecreate)
                setupSecondaryGl(false);
        }

        // Two passes: the stroke pass into the offscreen framebuffer at image resolution, then the
        // composite pass to the screen at view size, with capture and history work in between.
        @Override
        public void onDrawFrame(SurfaceTexture texture) {
            if (!secondaryReady) return;

            RetouchState state = RetouchState.instance;

            // If fboScale were 0.5, a 2000x1500 original would give a 1000x750 stroke framebuffer.
            int fbW = (int) (originalBitmap.getWidth() * state.fboScale);
            int fbH = (int) (originalBitmap.getHeight() * state.fboScale);

            if (resetSecondaryOnDraw) {
                // 上一次输出变成“基准”
                state.secondarySnapshotTexture = state.secondaryOutputTexture;
                // The old framebuffer is kept as the snapshot buffer rather than released, so undo
                // can return to it; the new stroke goes into a fresh FrameBuffer.
                state.secondarySnapshotBuffer = secondaryFrameBuffer;
                resetSecondaryOnDraw = false;
                secondaryFrameBuffer = new FrameBuffer();
            }
            // The stroke target and viewport both use framebuffer resolution so the stroke pass
            // covers the whole mask.
            secondaryFrameBuffer.setSize(fbW, fbH);
            GLES20.glViewport(0, 0, fbW, fbH);
            // The stroke pass takes the image texture and the previous output texture as inputs.
            secondaryRenderer.draw(
                    state.secondaryTexture,
                    state.secondaryOutputTexture,
                    GlUtils.VERTEX_BUFFER,
                    GlUtils.TEXTURE_BUFFER,
                    GlUtils.TEXTURE_BUFFER
            );

            // Readback runs straight after the stroke pass, while the framebuffer-sized target is
            // still current, which is why captureSecondaryBitmap reads fbW by fbH pixels.
            Bitmap secondaryBitmap = null;
            if (captureSecondary) {
                secondaryBitmap = captureSecondaryBitmap();
            }

            secondaryFrameBuffer.bindSavedFramebuffer();
            // 新输出
            int newOut = secondaryFrameBuffer.getTextureId();
            state.secondaryOutputTexture = newOut;
            if (secondaryNeedsSnapshot) {
                // History entry with before and after buffers and textures plus the Go button
                // state, so undo can restore the mask and the button together.
                RetouchState.instance.pushSecondaryStroke(
                        state.secondarySnapshotBuffer,
                        secondaryFrameBuffer,
                        state.secondarySnapshotTexture,
                        newOut, btnGoVisibility, wasOffsetVisible
                );
                wasOffsetVisible = false;
                secondaryNeedsSnapshot = false;
            }

            // The masks are copied into the entry because onStrokeDone recycles and replaces
            // previousMaskBitmap and currentMaskBitmap on the next pass; with no earlier mask the
            // old copy is null.
            if (showHint) {
                Bitmap oldBitmap = null;
                if (previousMaskBitmap != null && !previousMaskBitmap.isRecycled()) {
                    oldBitmap = previousMaskBitmap.copy(previousMaskBitmap.getConfig(), true);
                }
                RetouchState.instance.pushRemovalResult(oldBitmap, currentMaskBitmap.copy(currentMaskBitmap.getConfig(), true),
                        lastTextureId,
                        state.primaryTexture,
                        state.secondarySnapshotBuffer,
                        secondaryFrameBuffer,
                        state.secondarySnapshotTexture,
                        state.secondaryOutputTexture
                );
                showHint = false;
            }

            // --------------- 画到屏幕 -----------------
            GLES20.glViewport(0, 0, surfaceView2.getWidth(), surfaceView2.getHeight());
            // Composite pass to the screen using the image and the current mask output.
            secondaryResultRenderer.draw(
                    state.secondaryTexture,
                    state.secondaryOutputTexture,
                    GlUtils.VERTEX_BUFFER,
                    GlUtils.TEXTURE_BUFFER,
                    GlUtils.TEXTURE_BUFFER
            );

            // Runs after the screen pass on this GL queue; true selects the removal branch, which
            // inpaints synchronously here.
            if (captureSecondary) {
                onStrokeDone(secondaryBitmap, true);
            }
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
        }
    };

    /**
     * Go with hasEdit true reruns inpainting on the stored mask and returns, keeping the Alter
     * label. Otherwise it relabels to Alter and starts the full chain: restore capture, then
     * secondary capture, then inpaint.
     */
    @OnClick({R.id.backBtn, R.id.doneBtn, R.id.quickBtn, R.id.restoreBtn, R.id.btnGo, R.id.removalBtn, R.id.ivUndo, R.id.ivHelp, R.id.ivRedo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.doneBtn:
                startDone();
                break;
            case R.id.quickBtn:
                selectQuickMode();
                EventTracker.logCategoryEvent("编辑页面", "工具_retouch_快速擦除");
                break;
            case R.id.removalBtn:
                selectRemovalMode();
                EventTracker.logCategoryEvent("编辑页面", "工具_retouch_移除物体");
                break;
            case R.id.restoreBtn:
                selectRestoreMode();
                EventTracker.logCategoryEvent("编辑页面", "工具_retouch_恢复");
                break;
            case R.id.btnGo:
                if (hasEdit) {
                    startInpaintDialog();
                    EventTracker.logCategoryEvent("编辑页面", "工具_retouch_移除物体_切换");
                    return;
                } else {
                    btnGo.setText(R.string.Alter);
                    startInpaint(true);
                    EventTracker.logCategoryEvent("编辑页面", "工具_retouch_移除物体_go");
                }
                break;
            case R.id.ivUndo:
                // RetouchState decides which step to undo or redo and calls back one of the four
                // listeners installed in setupTouchAndSeekListeners.
                RetouchState.instance.undo();
                break;
            case R.id.ivRedo:
                RetouchState.instance.redo();
                break;
            case R.id.ivHelp:
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("tutorial", ConfigManager.getInstance().getTutorialById(12));
                startActivity(intent);
                EventTracker.logTaggedEvent("教程", "功能页面", "");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retouch);
        ButterKnife.bind(this);
        // Called with nulls before any bitmap is decoded; loadImages calls it again with the real
        // bitmaps.
        RetouchState.instance.setup(null, null);
        inpainter = new Inpaint();
        // Order must match modeTexts: selectMode uses the same index in both lists, and index 0 is
        // the only mode that leaves btnGo visible.
        modeButtons.add(removalSelect);
        modeButtons.add(quickSelect);
        modeButtons.add(restoreSelect);

        modeTexts.add(removalTextView);
        modeTexts.add(quickTextView);
        modeTexts.add(restoreTextView);
        // The screen starts in removal mode; isQuickMode and isRestoreMode are both still false.
        selectMode(removalSelect);

        // GL Setup
        surfaceView.setOpaque(false);
        // The activity renders the primary view; secondaryRendererListener renders the second one.
        surfaceView.setRenderer(this);
        surfaceView2.setOpaque(false);
        surfaceView2.setRenderer(secondaryRendererListener);

        filePath = getIntent().getStringExtra("imagePath");
        projectId = getIntent().getLongExtra("projectId", 0);
        radiusContainer.setVisibility(View.INVISIBLE);
        radiusView.fillColor = 0xFF4B61FB;
        radiusView.selected = false;
        offsetSmallView.fillColor = 0xAA6246FE;
        offsetSmallView.selected = false;
        offsetSmallView.setVisibility(View.INVISIBLE);
        // Delayed because loadImageSize reads the container's measured size, which is zero before
        // the first layout pass.
        tabContent.postDelayed(() -> {
            loadImageSize();
        }, 48);

        initDialog = new LoadingDialog(this);
        initDialog.show();
    }

    /**
     * A recreation reapplies brush settings at once; on first creation initPrimaryGl does it after
     * the images are loaded.
     */
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e(TAG, "onGLSurfaceCreated: ");
        boolean isRecreate = primaryRenderer != null;
        primaryRenderer = new EraserRenderer();
        primaryResultRenderer = new MaskCompositeFilter();
        primaryReverseRenderer = new ReverseMaskRenderer();
        primaryFrameBuffer = new FrameBuffer();
        primaryPreviewBuffer = new FrameBuffer();
        if (isRecreate)
            setupPrimaryGl(false);

        // Only the first creation matters to loadImages; later recreations find the count already
        // at zero.
        if (glReadyLatch != null && glReadyLatch.getCount() > 0) {
            glReadyLatch.countDown();
        }
    }

    /**
     * Same two-pass flow as the secondary view. Here a capture goes to onStrokeDone's restore
     * branch, a finished stroke pushes a primary-stroke entry, and a pending save runs after the
     * screen pass so the readback sees the composited frame.
     */
    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        if (!primaryReady) return;

        RetouchState state = RetouchState.instance;

        int fbW = (int) (originalBitmap.getWidth() * state.fboScale);
        int fbH = (int) (originalBitmap.getHeight() * state.fboScale);
        Log.e(TAG, "onDrawFrame: fbW=" + fbW + ", fbH=" + fbH + ", " + resetPrimaryOnDraw + ", " + savePrimaryStroke);
        if (resetPrimaryOnDraw) {
            // 上一次输出变成“基准”
            state.primarySnapshotTexture = state.primaryOutputTexture;
            state.primarySnapshotBuffer = primaryFrameBuffer;
            resetPrimaryOnDraw = false;
            primaryFrameBuffer = new FrameBuffer();
        }

        primaryFrameBuffer.setSize(fbW, fbH);
        GLES20.glViewport(0, 0, fbW, fbH);
        primaryRenderer.draw(
                state.primaryTexture,
                state.primaryOutputTexture,
                GlUtils.VERTEX_BUFFER,
                GlUtils.TEXTURE_BUFFER,
                GlUtils.TEXTURE_BUFFER
        );

        Bitmap bitmap = null;
        if (capturePrimary) {
            // Uses the same framebuffer-sized readback as the secondary view, taken after the
            // stroke pass.
            bitmap = captureSecondaryBitmap();
        }

        primaryFrameBuffer.bindSavedFramebuffer();
        // 新输出
        int newOut = primaryFrameBuffer.getTextureId();
        state.primaryOutputTexture = newOut;
        // Cleared before the push so a single touch-up produces exactly one entry.
        if (savePrimaryStroke) {
            savePrimaryStroke = false;
            RetouchState.instance.pushPrimaryStroke(
                    state.primarySnapshotBuffer,
                    primaryFrameBuffer,
                    state.primarySnapshotTexture,
                    newOut
            );
        }

        Log.e(TAG, "onDrawFrame: " + state.primaryOutputTexture + ", surfaceViewW =" + surfaceView.getWidth() + ", H =" + surfaceView.getHeight());
        // --------------- 画到屏幕 -----------------
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        primaryResultRenderer.draw(
                state.primaryTexture,
                state.primaryOutputTexture,
                GlUtils.VERTEX_BUFFER,
                GlUtils.TEXTURE_BUFFER,
                GlUtils.TEXTURE_BUFFER
        );

        if (capturePrimary) {
            // The restore branch also calls capturePrimaryBitmap, which reads the view-sized frame
            // just drawn to the screen.
            onStrokeDone(bitmap, false);
        }

        if (pendingSave) {
            // Called after the composite pass so capturePrimaryBitmap reads the final on-screen
            // pixels.
            saveEditedImage();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e(TAG, "onGLSurfaceChanged: " + width + ", " + height);
    }

    /**
     * Installed from setupLayout only, so no touch, seek or history callback runs before the
     * images, sizes and GL init are set up.
     */
    private void setupTouchAndSeekListeners() {

        touchPointView.doubleTouchListener = new TouchEventView.DoubleTouchListener() {
            // A second finger ends the brush stroke. If the first finger moved less than 10 dp and
            // a draw has already consumed the reset flag, the output goes back to the snapshot,
            // dropping the dots. Example: start (100,100), current (104,103) gives distance 5,
            // under 10 dp at any density.
            @Override
            public void onDoubleDown() {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
                if (isRestoreMode) {
                    surfaceView.queueEvent(() -> {
                        double distance = Math.pow(Math.pow(touchStartPoint.x - touchCurrentPoint.x, 2) + Math.pow(touchStartPoint.y - touchCurrentPoint.y, 2), 0.5);
                        Log.e(TAG, "onDoubleDown: " + touchStartPoint.toString() + touchCurrentPoint.toString() + distance);
                        // 单指几乎未移动：丢弃这一笔
                        if (distance < ScreenUtil.dp2px(10f) && !resetPrimaryOnDraw) {
                            RetouchState.instance.primaryOutputTexture = RetouchState.instance.primarySnapshotTexture;
                        }
                        // A reset still pending means no draw started the stroke; clearing it
                        // keeps the current framebuffer in use.
                        resetPrimaryOnDraw = false;
                        primaryRenderer.reset();
                        surfaceView.requestRender(primarySurfaceTexture);
                    });
                } else {
                    surfaceView2.queueEvent(() -> {
                        double distance = Math.pow(Math.pow(touchStartPoint.x - touchCurrentPoint.x, 2) + Math.pow(touchStartPoint.y - touchCurrentPoint.y, 2), 0.5);
                        Log.e(TAG, "onDoubleDown: " + touchStartPoint.toString() + touchCurrentPoint.toString() + distance);
                        if (distance < ScreenUtil.dp2px(10f) && !resetSecondaryOnDraw) {
                            RetouchState.instance.secondaryOutputTexture = RetouchState.instance.secondarySnapshotTexture;
                        }
                        resetSecondaryOnDraw = false;
                        secondaryRenderer.reset();
                        surfaceView2.requestRender(secondarySurfaceTexture);
                    });
                }

            }

            @Override
            public void onDoubleUp() {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
            }

            // Returns the snap code from moveCanvas: 0 none, 1 horizontal, 2 vertical.
            @Override
            public int onTranslate(float x, float y) {
                return moveCanvas(x, y);
            }

            // Rotation gestures are refused.
            @Override
            public boolean onRotate(float x) {
                return false;
            }

            // Pinch scale goes to applyZoom, which clamps it before applying it to all layers.
            @Override
            public void onScale(float scale) {
                applyZoom(scale);
            }
        };
        touchPointView.touchPointListener = new TouchEventView.TouchPointListener() {
            // The reset flag is set before the point is queued, so the draw that renders the first
            // point also snapshots the previous output. In removal mode a new stroke invalidates
            // any result: hasEdit drops and the label returns to Go.
            @Override
            public void onTouchDown(PointF point) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                touchStartPoint = point;
                touchCurrentPoint = point;
                if (isRestoreMode) {
                    resetPrimaryOnDraw = true;
                } else {
                    resetSecondaryOnDraw = true;
                }
                updateOffsetViews(point.x, point.y);
                if (isRestoreMode) {
                    surfaceView.queueEvent(() -> {
                        // Renderer calls happen on the view's GL queue, the thread that owns the
                        // renderer.
                        primaryRenderer.addPoint(mapTouchToImage(point));
                        surfaceView.requestRender(primarySurfaceTexture);
                    });
                } else {
                    if (hasEdit) {
                        wasOffsetVisible = true;
                    }
                    hasEdit = false;
                    btnGo.setText(R.string.Go);
                    surfaceView2.queueEvent(() -> {
                        secondaryRenderer.addPoint(mapTouchToImage(point));
                        surfaceView2.requestRender(secondarySurfaceTexture);
                    });
                }
            }

            // Clearing the reset flag keeps later draws of the same stroke in one framebuffer. In
            // quick mode the secondary flag is left as set on touch-down.
            @Override
            public void onTouchMove(PointF point) {
                touchCurrentPoint = point;
                if (isRestoreMode) {
                    resetPrimaryOnDraw = false;
                } else if (!isQuickMode) {
                    resetSecondaryOnDraw = false;
                }
                updateOffsetViews(point.x, point.y);
                if (isRestoreMode) {
                    surfaceView.queueEvent(() -> {
                        primaryRenderer.addPoint(mapTouchToImage(point));
                        surfaceView.requestRender(primarySurfaceTexture);
                    });
                } else {
                    surfaceView2.queueEvent(() -> {
                        secondaryRenderer.addPoint(mapTouchToImage(point));
                        surfaceView2.requestRender(secondarySurfaceTexture);
                    });
                }
            }

            // Restore strokes are marked for a primary history push and removal strokes for a
            // secondary one. Quick mode starts the full inpaint chain straight away; other modes
            // only show Go (removal) and clear both renderers' points.
            @Override
            public void onTouchUp(PointF point) {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);

                if (isRestoreMode) {
                    resetPrimaryOnDraw = false;
                    savePrimaryStroke = true;
                } else if (!isQuickMode) {
                    resetSecondaryOnDraw = false;
                    secondaryNeedsSnapshot = true;
                }
                // Read before btnGo is made visible below, so the history keeps the visibility
                // from before this stroke.
                btnGoVisibility = btnGo.getVisibility();
                if (isQuickMode) {
                    startInpaint(true);
                } else {
                    if (!isRestoreMode) {
                        btnGo.setVisibility(View.VISIBLE);
                    }
                    surfaceView.queueEvent(() -> {
                        primaryRenderer.reset();
                        surfaceView.requestRender(primarySurfaceTexture);
                    });
                    surfaceView2.queueEvent(() -> {
                        secondaryRenderer.reset();
                        surfaceView2.requestRender(secondarySurfaceTexture);
                    });
                }
            }
        };
        // While the compare button is held or moved over, imageView shows the unedited thumbnail;
        // any other action hides it. Returning true keeps the rest of the gesture coming to this
        // listener.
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
        // Progress 35 maps to 35/800 + 0.01 = 0.05375 of the view width, the same factor
        // setupLayout uses for the first ring radius.
        radiusSeekBar.setProgress(35);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Each helper runs on its own view's GL queue, since each renderer belongs to one
            // view.
            private void applyRadiusPrimary(float radius) {
                primaryRenderer.setRadius(radius);
            }

            private void applyRadiusSecondary(float radius) {
                secondaryRenderer.setRadius(radius);
            }

            // Radius as a fraction of the view width. Progress 200 gives 0.26; on a 1000 px wide
            // view the ring radius is 260 px and, with a 1000 px surface, the renderer radius is
            // 0.26.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes, such as setProgress(35), are ignored.
                if (!fromUser) return;
                float scaled = progress / 800f + 0.01f;
                radiusView.setRadius((int) (viewSize.width * scaled));
                offsetBigView.setRadius((int) (viewSize.width * scaled));
                // While dragging, the preview ring is centred on the view.
                updateOffsetViews(viewSize.width / 2, viewSize.height / 2);

                float scale = (viewSize.width * scaled) / surfaceView.getWidth();
                surfaceView.queueEvent(() -> applyRadiusPrimary(scale));
                surfaceView2.queueEvent(() -> applyRadiusSecondary(scale));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStartTrackingTouch: ");
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                updateOffsetViews(viewSize.width / 2, viewSize.height / 2);
            }

            // On release the ring goes back to the last touch, if any stroke was made.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStopTrackingTouch: ");
                offsetBigView.setVisibility(View.INVISIBLE);
                offsetSmallView.setVisibility(View.INVISIBLE);
                if (touchCurrentPoint != null)
                    updateOffsetViews(touchCurrentPoint.x, touchCurrentPoint.y);
            }
        });
        // Offset starts at zero, so the brush sits under the finger.
        offsetSeekBar.setProgress(0);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress 50 on a 1000 px tall view gives 50/100 * 0.2 * 1000 = 100 px above the
            // finger.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                offsetY = progress / 100f * 0.2f * viewSize.height;
                updateOffsetViews(viewSize.width / 2, viewSize.height / 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                offsetBigView.postInvalidate();
                updateOffsetViews(viewSize.width / 2, viewSize.height / 2);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
                if (touchCurrentPoint != null)
                    updateOffsetViews(touchCurrentPoint.x, touchCurrentPoint.y);
            }
        });
        // Undo and redo of restore strokes. Entries of kind 6 also swap the image texture and
        // chain one more undo or redo; either way the screen switches to restore mode.
        RetouchState.instance.primaryStrokeListener = new RetouchState.RetouchStateListener() {
            @Override
            public void onUndo(RetouchStep spec) {
                Log.e(TAG, "onUndo: " + spec.undoTexture + "," + spec.redoTexture);
                ToastUtil.show(spec.undoTexture + " " + spec.redoTexture);
                surfaceView.queueEvent(() -> undoPrimaryStroke(spec));
                if (spec.kind == 6) {
                    RetouchState.instance.undo();
                }

                isQuickMode = false;
                isRestoreMode = true;
                selectMode(restoreSelect);
            }

            @Override
            public void onRedo(RetouchStep spec) {
                ToastUtil.show(spec.undoTexture + " " + spec.redoTexture);
                surfaceView.queueEvent(() -> redoPrimaryStroke(spec));
                if (spec.kind == 6) {
                    RetouchState.instance.redo();
                }
                isQuickMode = false;
                isRestoreMode = true;
                selectMode(restoreSelect);
            }

            // Runs on the primary GL queue; the framebuffer is swapped too, so the next stroke
            // continues from the restored step.
            private void redoPrimaryStroke(RetouchStep spec) {
                RetouchState.instance.primaryOutputTexture = spec.redoTexture;
                if (spec.kind == 6) {
                    RetouchState.instance.primaryTexture = spec.redoImageTexture;
                }
                primaryFrameBuffer = spec.redoBuffer;
                surfaceView.requestRender(primarySurfaceTexture);
            }

            // undoBuffer may be null for the first entry, in which case a fresh framebuffer is
            // used.
            private void undoPrimaryStroke(RetouchStep spec) {
                RetouchState.instance.primaryOutputTexture = spec.undoTexture;
                if (spec.kind == 6) {
                    RetouchState.instance.primaryTexture = spec.undoImageTexture;
                }
                primaryFrameBuffer = spec.undoBuffer;
                if (primaryFrameBuffer == null) {
                    primaryFrameBuffer = new FrameBuffer();
                }
                surfaceView.requestRender(primarySurfaceTexture);
            }
        };
        // Undo and redo of removal strokes on the secondary view. Undo restores the Go label from
        // hasResult and the stored Go visibility; redo always shows Go.
        RetouchState.instance.secondaryStrokeListener = new RetouchState.RetouchStateListener() {
            @Override
            public void onUndo(RetouchStep spec) {
                Log.e(TAG, "onUndo: " + spec.undoTexture + "," + spec.redoTexture);
                ToastUtil.show(spec.undoTexture + " " + spec.redoTexture);
                surfaceView2.queueEvent(() -> undoSecondaryStroke(spec));
                isQuickMode = false;
                isRestoreMode = false;
                if (spec.hasResult) {
                    btnGo.setText(R.string.Alter);
                } else {
                    btnGo.setText(R.string.Go);
                }
                btnGo.setVisibility(spec.goVisibility);
                selectMode(removalSelect);
            }

            @Override
            public void onRedo(RetouchStep spec) {
                ToastUtil.show(spec.undoTexture + " " + spec.redoTexture);
                surfaceView2.queueEvent(() -> redoSecondaryStroke(spec));
                isQuickMode = false;
                isRestoreMode = false;
                btnGo.setText(R.string.Go);
                btnGo.setVisibility(View.VISIBLE);
                selectMode(removalSelect);
            }

            private void redoSecondaryStroke(RetouchStep spec) {
                RetouchState.instance.secondaryOutputTexture = spec.redoTexture;
                secondaryFrameBuffer = spec.redoBuffer;
                surfaceView2.requestRender(secondarySurfaceTexture);
            }

            private void undoSecondaryStroke(RetouchStep spec) {
                RetouchState.instance.secondaryOutputTexture = spec.undoTexture;
                secondaryFrameBuffer = spec.undoBuffer;
                if (secondaryFrameBuffer == null) {
                    secondaryFrameBuffer = new FrameBuffer();
                }
                surfaceView2.requestRender(secondarySurfaceTexture);
            }
        };
        // Undo and redo of a removal result, touching both views: the secondary mask output and
        // the primary image texture. The mask bitmap is replaced by a copy so the entry keeps its
        // own.
        RetouchState.instance.removalHistoryListener = new RetouchState.RetouchStateListener() {
            @Override
            public void onUndo(RetouchStep spec) {
                Log.e(TAG, "onUndo: " + spec.undoTexture + "," + spec.redoTexture);
                ToastUtil.show(spec.undoTexture + " " + spec.redoImageTexture);
                surfaceView2.queueEvent(() -> undoSecondary(spec));
                surfaceView.queueEvent(() -> undoPrimary(spec));
                if (spec.undoMask != null && !spec.undoMask.isRecycled()) {
                    if (currentMaskBitmap != null && !currentMaskBitmap.isRecycled()) {
                        currentMaskBitmap.recycle();
                    }
                    currentMaskBitmap = spec.undoMask.copy(spec.undoMask.getConfig(), true);
                }
                btnGo.setVisibility(View.VISIBLE);
                btnGo.setText(R.string.Go);
                // With hasEdit false the next Go captures a new mask rather than rerunning on the
                // restored one.
                hasEdit = false;
                // Flipped on both undo and redo, keeping the inpaint method alternation in step
                // with the history.
                useNsInpaint = !useNsInpaint;
                isQuickMode = false;
                isRestoreMode = false;
                selectMode(removalSelect);
            }

            @Override
            public void onRedo(RetouchStep spec) {
                ToastUtil.show(spec.redoTexture + " " + spec.redoImageTexture);
                surfaceView2.queueEvent(() -> redoSecondary(spec));
                surfaceView.queueEvent(() -> redoPrimary(spec));
                if (spec.redoMask != null && !spec.redoMask.isRecycled()) {
                    if (currentMaskBitmap != null && !currentMaskBitmap.isRecycled()) {
                        currentMaskBitmap.recycle();
                    }
                    currentMaskBitmap = spec.redoMask.copy(spec.redoMask.getConfig(), true);
                }
                btnGo.setVisibility(View.VISIBLE);
                btnGo.setText(R.string.Alter);
                // With hasEdit true the next tap on Alter reruns inpainting on the redone mask.
                hasEdit = true;
                useNsInpaint = !useNsInpaint;
                isQuickMode = false;
                isRestoreMode = false;
                selectMode(removalSelect);
            }

            private void redoSecondary(RetouchStep spec) {
                RetouchState.instance.secondaryOutputTexture = spec.redoTexture;
                secondaryFrameBuffer = spec.redoBuffer;
                surfaceView2.requestRender(secondarySurfaceTexture);
            }

            private void redoPrimary(RetouchStep spec) {
                RetouchState.instance.primaryTexture = spec.redoImageTexture;
                surfaceView.requestRender(primarySurfaceTexture);
            }

            private void undoSecondary(RetouchStep spec) {
                RetouchState.instance.secondaryOutputTexture = spec.undoTexture;
                secondaryFrameBuffer = spec.undoBuffer;
                if (secondaryFrameBuffer == null) {
                    secondaryFrameBuffer = new FrameBuffer();
                }
                surfaceView2.requestRender(secondarySurfaceTexture);
            }

            private void undoPrimary(RetouchStep spec) {
                RetouchState.instance.primaryTexture = spec.undoImageTexture;
                surfaceView.requestRender(primarySurfaceTexture);
            }
        };
        // Undo and redo of image-texture results on the primary view. Entries of kind 3 return to
        // removal mode with the Alter label and flip useNsInpaint; others return to quick mode.
        RetouchState.instance.quickHistoryListener = new RetouchState.RetouchStateListener() {
            @Override
            public void onUndo(RetouchStep spec) {
                Log.e(TAG, "onUndo: " + spec.undoImageTexture + "," + spec.redoImageTexture);
                ToastUtil.show(spec.undoImageTexture + " " + spec.redoImageTexture);
                surfaceView.queueEvent(() -> undoPrimaryTexture(spec));
                if (spec.kind == 3) {
                    useNsInpaint = !useNsInpaint;
                    isQuickMode = false;
                    isRestoreMode = false;
                    btnGo.setText(R.string.Alter);
                    btnGo.setVisibility(View.VISIBLE);
                    selectMode(removalSelect);
                } else {
                    isQuickMode = true;
                    isRestoreMode = false;
                    selectMode(quickSelect);
                }
            }

            @Override
            public void onRedo(RetouchStep spec) {
                ToastUtil.show(spec.undoImageTexture + " " + spec.redoImageTexture);
                surfaceView.queueEvent(() -> redoPrimaryTexture(spec));
                if (spec.kind == 3) {
                    useNsInpaint = !useNsInpaint;
                    isQuickMode = false;
                    isRestoreMode = false;
                    btnGo.setText(R.string.Alter);
                    btnGo.setVisibility(View.VISIBLE);
                    selectMode(removalSelect);
                } else {
                    isQuickMode = true;
                    isRestoreMode = false;
                    selectMode(quickSelect);
                }
            }

            private void redoPrimaryTexture(RetouchStep spec) {
                RetouchState.instance.primaryTexture = spec.redoImageTexture;
                surfaceView.requestRender(primarySurfaceTexture);
            }

            private void undoPrimaryTexture(RetouchStep spec) {
                RetouchState.instance.primaryTexture = spec.undoImageTexture;
                surfaceView.requestRender(primarySurfaceTexture);
            }
        };
    }

    /**
     * The floor keeps the smaller side at least 30 dp on screen: a 900x1200 view at 3x density
     * gives 90/900 = 0.1. A zero-sized view gives an infinite floor, which falls back to 1.
     */
    private void applyZoom(float scaleFactor) {
        float minScale = ScreenUtil.dp2px(30f) / (float) (surfaceView.getWidth() > surfaceView.getHeight() ? surfaceView.getHeight() : surfaceView.getWidth());
        touchPointView.minScale = minScale;
        float scale = Math.max(scaleFactor, minScale);
        if (Float.isNaN(scale) || Float.isInfinite(scale) || scale <= 0f) {
            scale = 1f;
        }

        // All four stacked layers get the same scale so strokes, photo and compare image stay
        // aligned.
        surfaceView.setScaleX(scale);
        surfaceView.setScaleY(scale);
        surfaceView2.setScaleX(scale);
        surfaceView2.setScaleY(scale);
        Log.e(TAG, "onScale: " + surfaceView.getX() + " " + surfaceView.getWidth());
        backImageView.setScaleX(scale);
        backImageView.setScaleY(scale);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);

        // The renderers take the new scale on their own GL queues.
        surfaceView.queueEvent(this::syncPrimaryScale);
        surfaceView2.queueEvent(this::syncSecondaryScale);
    }

    /**
     * The parameter offsetY hides the field of the same name inside this method.
     */
    private int moveCanvas(float offsetX, float offsetY) {
        // 1. 计算新的平移
        float newTx = surfaceView.getTranslationX() + offsetX;
        float newTy = surfaceView.getTranslationY() + offsetY;

        // 2. 对齐中心判断（自动吸附中心线）
        int snap = 0;
        // Example: container centre x 540, view left 0, width 1000, new translation 35 gives
        // centre 535; within a 30 px threshold it snaps to translation 540 - 500 - 0 = 40.
        float threshold = ScreenUtil.dp2px(10f);
        float centerX = tabContent.getWidth() / 2;
        float centerY = tabContent.getHeight() / 2;
        float viewCenterX = surfaceView.getLeft() + surfaceView.getWidth() / 2 + newTx;
        float viewCenterY = surfaceView.getTop() + surfaceView.getHeight() / 2 + newTy;

        // 水平吸附中心线
        if (Math.abs(viewCenterX - centerX) < threshold) {
            newTx = centerX - surfaceView.getWidth() / 2 - surfaceView.getLeft();
            snap = 1;
        }

        // 垂直吸附中心线
        if (Math.abs(viewCenterY - centerY) < threshold) {
            newTy = centerY - surfaceView.getHeight() / 2 - surfaceView.getTop();
            // When both axes snap, the returned code is 2.
            snap = 2;
        }

        // All four layers move together, and mapTouchToImage subtracts this translation from
        // touches.
        surfaceView.setTranslationX(newTx);
        surfaceView.setTranslationY(newTy);
        surfaceView2.setTranslationX(newTx);
        surfaceView2.setTranslationY(newTy);
        backImageView.setTranslationX(newTx);
        backImageView.setTranslationY(newTy);
        imageView.setTranslationX(newTx);
        imageView.setTranslationY(newTy);
        return snap;
    }

    /**
     * The preference is cleared first, so the hint appears once per install; it hides itself after
     * three seconds.
     */
    private void showHintOnce() {
        PrefsManager.getInstance().getStore().putBoolean("isFirstRetouchGo", false);
        rlHint.setVisibility(View.VISIBLE);
        ThreadUtil.postToMainDelayed(this::hideHint, 3000);
    }

    /**
     * Used when the save readback returns null.
     */
    private void onInpaintFailed() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        Toast.makeText(RetouchActivity.this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes bounds only. For a 90 or 270 degree EXIF rotation the ratio is swapped: 4000x3000
     * stored, rotated 90, gives 0.75.
     */
    private void loadImageSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        float bitmapRatio = (float) options.outWidth / (float) options.outHeight;

        int orientation = BitmapUtil.readRotation(filePath);
        if (orientation % 180 != 0) {
            bitmapRatio = (float) options.outHeight / (float) options.outWidth;
        }
        LayoutUtils.LayoutSize guiSize = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        viewSize = LayoutUtils.computeCropRect(guiSize, bitmapRatio);
        imageSize = LayoutUtils.computeCropRect(guiSize, bitmapRatio);
        canvasSize = LayoutUtils.computeCropRect(guiSize, bitmapRatio);
        // loadImages goes through ThreadUtil.executeDelayed; it blocks on glReadyLatch and posts
        // setupLayout back to the main thread.
        ThreadUtil.executeDelayed(this::loadImages, 160);

    }

    /**
     * The tutorial plays on at most two launches, counted in StatusManager; it hides when it ends
     * or when tapped.
     */
    private void showTutorialAnimation() {
        int usedCount = StatusManager.getInstance().getRetouchLottieTimes();
        if (usedCount >= 2) return;

        usedCount += 1;
        StatusManager.getInstance().setRetouchLottieTimes(usedCount);
        animationView.playAnimation();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tabLottie.setVisibility(View.INVISIBLE);
                animationView.cancelAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        tabLottie.setVisibility(View.VISIBLE);
        tabLottie.setOnClickListener(this::onTabLottieClick);
    }

    /**
     * Runs on the primary GL queue; the next draw snapshots the current output before the restore
     * result is baked in.
     */
    private void markQuickReset() {
        resetPrimaryOnDraw = true;
        surfaceView.requestRender(primarySurfaceTexture);
    }

    private void loadImages() {
        // Both decodes use the same target size; the thumbnail feeds the image views and the
        // original feeds GL and framebuffer sizes.
        originalBitmap = BitmapUtil.decodeSampled(filePath, (int) imageSize.width, (int) imageSize.height);
        thumbnailBitmap = BitmapUtil.decodeSampled(filePath, (int) imageSize.width, (int) imageSize.height);
        inpaintSourceBitmap = originalBitmap != null ? originalBitmap.copy(originalBitmap.getConfig(), true) : null;
        // Overlay of view size filled with blue at alpha 64 of 255, handed to RetouchState.setup
        // with the original.
        Bitmap bitmap = Bitmap.createBitmap((int) viewSize.width, (int) viewSize.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(64, 0, 0, 255);

        if (originalBitmap == null) {
            onMemoryLimit();
            return;
        }
        Log.e(TAG, "resize: " + originalBitmap.getWidth() + ", " + originalBitmap.getHeight()
                + " / " + thumbnailBitmap.getWidth() + ", " + thumbnailBitmap.getHeight()
                + " / " + viewSize.width + ", " + viewSize.height
                + " / " + imageSize.width + ", " + imageSize.height);
        RetouchState.instance.setup(originalBitmap, bitmap);
        // A missing or zero-width mask from setup ends the screen with the memory-limit message.
        if (RetouchState.instance.baseMaskBitmap == null || RetouchState.instance.removalMaskBitmap == null || RetouchState.instance.baseMaskBitmap.getWidth() == 0) {
            onMemoryLimit();
            return;
        }
        // Copies are taken so the activity can upload and recycle its own masks apart from
        // RetouchState's.
        removalMaskBitmap = RetouchState.instance.removalMaskBitmap.copy(RetouchState.instance.removalMaskBitmap.getConfig(), true);
        baseMaskBitmap = RetouchState.instance.baseMaskBitmap.copy(RetouchState.instance.baseMaskBitmap.getConfig(), true);
        try {
            // Waits for the first primary onSurfaceCreated; a timeout or interrupt ends the screen
            // the same way as a failed decode.
            boolean success = glReadyLatch.await(8, TimeUnit.SECONDS);
            if (!success) {
                onMemoryLimit();
                return;
            }
            ThreadUtil.postToMain(this::setupLayout);
        } catch (InterruptedException e) {
            onMemoryLimit();
        }

    }

    /**
     * Callers include loadImages, which does not run on the UI thread, so the exit is posted
     * there.
     */
    private void onMemoryLimit() {
        runOnUiThread(this::showMemoryLimitAndExit);
    }

    /**
     * Places the image container at imageSize, sizes the radius preview to 40% of the view width
     * and sets the first ring radius (0.05375 of width, matching seek progress 35). It then queues
     * both GL inits 48 ms later and installs the listeners last.
     */
    private void setupLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        params.leftMargin = imageSize.xInt();
        params.topMargin = imageSize.yInt();
        params.width = imageSize.wInt();
        params.height = imageSize.hInt();
        tabContent.setLayoutParams(params);
        backImageView.setImageBitmap(thumbnailBitmap);
        imageView.setImageBitmap(thumbnailBitmap);

        params = new RelativeLayout.LayoutParams((int) (viewSize.width * 0.4f), (int) (viewSize.width * 0.4f));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        radiusContainer.setLayoutParams(params);
        radiusContainer.postInvalidate();
        showTutorialAnimation();

        radiusView.setRadius((int) (viewSize.width * 0.05375));
        offsetBigView.setRadius((int) (viewSize.width * 0.05375));
        offsetSmallView.setRadius(ScreenUtil.dp2px(3f));
        updateOffsetViews(viewSize.width / 2, viewSize.height / 2);
        surfaceView.queueEventDelayed(this::initPrimaryGl, 48);
        surfaceView2.queueEventDelayed(this::initSecondaryGl, 48);
        setupTouchAndSeekListeners();
    }

    /**
     * Until this runs, primary onDrawFrame returns early; the dialog shown in onCreate goes away
     * here.
     */
    private void onPrimaryReady() {
        primaryReady = true;
        surfaceView.requestRender(primarySurfaceTexture);
        initDialog.dismiss();
    }

    /**
     * Reads fbW by fbH RGBA pixels from the current framebuffer: at 1000x750 that is a
     * 3,000,000-byte direct buffer. The result is resized to view size, passed through
     * processBitmap and made mutable; the intermediate is recycled only when toMutableBitmap
     * returned a different object.
     */
    private Bitmap captureSecondaryBitmap() {
        int fbW = (int) (originalBitmap.getWidth() * RetouchState.instance.fboScale);
        int fbH = (int) (originalBitmap.getHeight() * RetouchState.instance.fboScale);
        ByteBuffer buffer = ByteBuffer.allocateDirect(fbW * fbH * 4);
        buffer.position(0);
        GLES20.glReadPixels(0, 0, fbW, fbH, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        Bitmap captureBitmap = Bitmap.createBitmap(fbW, fbH, Bitmap.Config.ARGB_8888);
        captureBitmap.copyPixelsFromBuffer(buffer);

        Bitmap processed = BitmapUtil.processBitmap(
                BitmapUtil.resize(captureBitmap, surfaceView.getWidth(), surfaceView.getHeight()),
                true);
        captureBitmap = BitmapUtil.toMutableBitmap(processed);
        if (processed != captureBitmap && !processed.isRecycled()) {
            processed.recycle();
        }
        return captureBitmap;
    }

    private void syncSecondaryScale() {
        secondaryRenderer.setScale(surfaceView2.getScaleX());
    }

    private void hideHint() {
        rlHint.setVisibility(View.INVISIBLE);
    }

    /**
     * With captureSecondary already set, this render performs the removal capture.
     */
    private void refreshSecondaryRestore() {
        secondaryRenderer.reset();
        surfaceView2.requestRender(secondarySurfaceTexture);
    }

    private void hideLoadingOnApply() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        doneBtn.setEnabled(true);
    }

    /**
     * The shape is drawn first and the colour is drawn with SRC_IN, so colour pixels survive only
     * where the shape has alpha and take that alpha. Output size follows colorBitmap, which is
     * recycled here, so callers must not use it afterwards.
     */
    private Bitmap maskBitmaps(Bitmap colorBitmap, Bitmap shapeBitmap) {
        Bitmap targetBitmap = Bitmap.createBitmap(colorBitmap.getWidth(), colorBitmap.getHeight(), colorBitmap.getConfig());

        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(shapeBitmap, 0, 0, null);
        canvas.drawBitmap(colorBitmap, 0, 0, paint);

        colorBitmap.recycle();

        return targetBitmap;
    }

    /**
     * Runs on the primary GL queue. The flattened capture becomes the new image texture, and the
     * mask output is reset to a fresh base-mask upload so later restore strokes start clean.
     */
    private void applyRestoreResult(Bitmap resultBitmap) {
        RetouchState state = RetouchState.instance;
        lastTextureId = state.primaryTexture;

        state.primaryTexture = OpenGlUtils.uploadBitmap(resultBitmap, -1, true);
        state.primaryOutputTexture = state.maskTexture = OpenGlUtils.uploadBitmap(baseMaskBitmap, -1, false);
        if (pendingQuickReset) {
            pendingQuickReset = false;
            // Records the baked restore result with old and new image textures and the snapshot
            // state, once per mode switch.
            state.pushQuickStroke(lastTextureId, state.primaryTexture, state.primarySnapshotBuffer, new FrameBuffer(), state.primarySnapshotTexture, state.primaryOutputTexture);
        }
        surfaceView.requestRender(primarySurfaceTexture);
    }

    /**
     * Runs on the primary GL queue. Quick mode records the texture change for undo; removal mode
     * instead shows the first-run hint once.
     */
    private void applyQuickResult(Bitmap resultBitmap) {
        RetouchState state = RetouchState.instance;
        lastTextureId = state.primaryTexture;
        int newTexture = state.primaryTexture = OpenGlUtils.uploadBitmap(resultBitmap, -1, true);
        if (isQuickMode) {
            state.pushQuickResult(lastTextureId, newTexture);
        } else if (PrefsManager.getInstance().getStore().getBoolean("isFirstRetouchGo", true)) {
            ThreadUtil.postToMain(this::showHintOnce);
        }
        surfaceView.requestRender(primarySurfaceTexture);
    }

    private void onTabLottieClick(View view) {
        tabLottie.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
    }

    /**
     * Leaving restore mode bakes the restore strokes first: markQuickReset is queued and
     * startInpaint(false) captures without a removal pass. From removal mode only the secondary
     * strokes are cleared. isRestoreMode is cleared last because the branch reads it.
     */
    private void selectQuickMode() {
        if (quickSelect.isSelected()) return;
        isQuickMode = true;
        selectMode(quickSelect);
        if (isRestoreMode) {
            surfaceView.queueEvent(this::markQuickReset);
            pendingQuickReset = true;
            startInpaint(false);
        } else {
            surfaceView2.queueEvent(this::refreshQuickPreview);
        }
        isRestoreMode = false;
    }

    /**
     * Used for Alter reruns: RetouchState.replaceTexture gets the old and new ids before the new
     * texture becomes the image.
     */
    private void applyInpaintResult(Bitmap resultBitmap) {
        RetouchState state = RetouchState.instance;
        int newTexture = OpenGlUtils.uploadBitmap(resultBitmap, -1, true);
        state.replaceTexture(state.primaryTexture, newTexture);
        state.primaryTexture = newTexture;
        surfaceView.requestRender(primarySurfaceTexture);
    }

    /**
     * Clears the secondary strokes before switching so the removal mask does not show in restore
     * mode.
     */
    private void selectRestoreMode() {
        if (restoreSelect.isSelected()) return;
        isQuickMode = false;
        surfaceView2.queueEvent(this::refreshMaskPreview);
        isRestoreMode = true;
        selectMode(restoreSelect);
    }

    /**
     * Used when onStrokeDone receives no captured bitmap.
     */
    private void onInpaintFailedToast() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(RetouchActivity.this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();

    }

    /**
     * Each call uploads a new texture from the activity's removal mask copy, clearing any removal
     * strokes shown.
     */
    private void refreshQuickPreview() {
        RetouchState.instance.secondaryOutputTexture = OpenGlUtils.uploadBitmap(removalMaskBitmap, -1, false);
        surfaceView2.requestRender(secondarySurfaceTexture);
    }

    // --------------- 点击状态管理/切换逻辑 ---------------
    private void selectMode(ImageView view) {
        // 当前选中view
        for (int i = 0; i < modeButtons.size(); i++) {
            // Every mode is first reset to hidden, unselected and white text, then only the chosen
            // one is shown.
            modeButtons.get(i).setVisibility(View.INVISIBLE);
            modeButtons.get(i).setSelected(false);
            modeTexts.get(i).setSelected(false);
            modeTexts.get(i).setTextColor(0xFFFFFFFF);
        }
        view.setVisibility(View.VISIBLE);
        view.setSelected(true);
        // restoreSelect gives index 2 and hides Go; removalSelect gives 0 and leaves Go as it was.
        int index = modeButtons.indexOf(view);
        if (index != 0) {
            btnGo.setVisibility(View.INVISIBLE);
        }
        TextView textView = modeTexts.get(index);
        textView.setSelected(true);
        textView.setTextColor(0xFF4061FA);
    }

    /**
     * Runs on the primary GL queue. byGlContext true is the first init, with a fixed radius of
     * 0.035 of the view width and no zoom. False is a surface recreation, restoring the seek-bar
     * radius and the current zoom. Example: progress 35, view and surface width 1000, radius
     * 0.05375.
     */
    private void setupPrimaryGl(boolean byGlContext) {
        Log.e(TAG, "setGLParamsOnGLThread: " + byGlContext);
        primarySurfaceTexture = new SurfaceTexture(RetouchState.instance.primaryTexture);
        primaryRenderer.reset();
        primaryRenderer.setOpacity(1f);
        primaryRenderer.setHardness(0.7f);
        float width = (float) surfaceView.getWidth();
        float height = (float) surfaceView.getHeight();
        float aspectRatio = width / height;
        primaryRenderer.setAspectRatio(aspectRatio);
        primaryRenderer.setMode(0);
        if (byGlContext) {
            primaryRenderer.setRadius(viewSize.width * 0.035f / surfaceView.getWidth());
            primaryRenderer.setSmartMode(0);

        } else {
            float uiScale = radiusSeekBar.getProgress() / 800f + 0.01f;
            float scaleRadius = viewSize.width * uiScale;
            float scale = scaleRadius / surfaceView.getWidth();
            primaryRenderer.setRadius(scale);
            primaryRenderer.setScale(surfaceView.getScaleX());
            primaryRenderer.setSmartMode(0);
        }
    }

    /**
     * Runs on the primary GL queue after setupLayout. The restore view's output starts as the base
     * mask texture; the ready flag follows one second later on the main thread.
     */
    private void initPrimaryGl() {
        RetouchState state = RetouchState.instance;
        state.primaryTexture = OpenGlUtils.uploadBitmap(state.primaryBitmap, -1, false);
        state.maskTexture = OpenGlUtils.uploadBitmap(RetouchState.instance.baseMaskBitmap, -1, false);
        state.primaryOutputTexture = RetouchState.instance.maskTexture;

        Log.e(TAG, "initSubviews:1 surfaceView" + Thread.currentThread());
        setupPrimaryGl(true);
        // Tells the view the texture size, using the canvas rect computed in loadImageSize.
        surfaceView.onSurfaceTextureSizeChanged(primarySurfaceTexture, canvasSize.wInt(), canvasSize.hInt());
        surfaceView.requestRender(primarySurfaceTexture);

        ThreadUtil.postToMainDelayed(this::onPrimaryReady, 1000);
    }

    /**
     * Same as setupPrimaryGl for the secondary view, with smart mode 1 instead of 0.
     */
    private void setupSecondaryGl(boolean byGlContext) {
        Log.e(TAG, "setGLParamsOnGLThread: " + byGlContext);
        secondarySurfaceTexture = new SurfaceTexture(RetouchState.instance.secondaryTexture);
        secondaryRenderer.reset();
        secondaryRenderer.setOpacity(1f);
        secondaryRenderer.setHardness(0.7f);
        float width = (float) surfaceView2.getWidth();
        float height = (float) surfaceView2.getHeight();
        float aspectRatio = width / height;
        secondaryRenderer.setAspectRatio(aspectRatio);
        secondaryRenderer.setMode(0);
        if (byGlContext) {
            secondaryRenderer.setRadius(viewSize.width * 0.035f / surfaceView.getWidth());
            secondaryRenderer.setSmartMode(1);

        } else {
            float uiScale = radiusSeekBar.getProgress() / 800f + 0.01f;
            float scaleRadius = viewSize.width * uiScale;
            float scale = scaleRadius / surfaceView2.getWidth();
            secondaryRenderer.setRadius(scale);
            secondaryRenderer.setScale(surfaceView2.getScaleX());
            secondaryRenderer.setSmartMode(1);
        }
    }

    /**
     * Secondary counterpart of initPrimaryGl: the removal view's output starts as the removal mask
     * texture.
     */
    private void initSecondaryGl() {
        RetouchState state = RetouchState.instance;
        state.secondaryTexture = OpenGlUtils.uploadBitmap(state.secondaryBitmap, -1, false);
        state.removalMaskTexture = OpenGlUtils.uploadBitmap(RetouchState.instance.removalMaskBitmap, -1, false);
        state.secondaryOutputTexture = RetouchState.instance.removalMaskTexture;

        Log.e(TAG, "initSubviews:1 surfaceView" + Thread.currentThread());
        setupSecondaryGl(true);
        surfaceView2.onSurfaceTextureSizeChanged(secondarySurfaceTexture, canvasSize.wInt(), canvasSize.hInt());
        surfaceView2.requestRender(secondarySurfaceTexture);

        ThreadUtil.postToMainDelayed(this::onSecondaryReady, 1000);

    }

    private void syncPrimaryScale() {
        primaryRenderer.setScale(surfaceView.getScaleX());
    }

    /**
     * Either ready callback dismisses the init dialog; the second dismiss finds it already gone.
     */
    private void onSecondaryReady() {
        secondaryReady = true;
        surfaceView2.requestRender(secondarySurfaceTexture);
        initDialog.dismiss();
    }

    /**
     * Same upload as refreshQuickPreview, used when entering restore mode.
     */
    private void refreshMaskPreview() {
        RetouchState.instance.secondaryOutputTexture = OpenGlUtils.uploadBitmap(removalMaskBitmap, -1, false);
        surfaceView2.requestRender(secondarySurfaceTexture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before GL setup primarySurfaceTexture is null and no render is requested.
        if (surfaceView != null && primarySurfaceTexture != null) {
            surfaceView.requestRender(primarySurfaceTexture);
        }
    }

    /**
     * Synchronized because both GL queues call it. The removal branch turns the captured mask into
     * an opaque mask, inpaints and queues the result. The restore branch flattens the screen into
     * a new inpaint source and, if pendingCapture, starts the removal capture.
     */
    private synchronized void onStrokeDone(Bitmap resultBitmap, boolean isInpainted) {
        Log.e(TAG, "onDone: ");
        if (resultBitmap == null) {
            ThreadUtil.postToMain(this::onInpaintFailedToast);
            return;
        }
        if (isInpainted) {
            hasEdit = true;
            captureSecondary = false;
            if (previousMaskBitmap != null && !previousMaskBitmap.isRecycled()) {
                previousMaskBitmap.recycle();
            }
            // The old current mask becomes the previous one, for the history entry the next
            // secondary draw pushes.
            previousMaskBitmap = currentMaskBitmap;
            float percent = BitmapUtil.getMaskCoverage(resultBitmap, false);
            Log.e(TAG, "onDone: " + percent);
            // A coverage of 1 or more (no stroke in the mask) stops here with the dialog dismissed
            // and Done enabled again. hasEdit goes back to false, as no removal result exists for
            // the current mask, so the next Go captures again; the masks stay rotated.
            if (percent >= 1f) {
                hasEdit = false;
                ThreadUtil.postToMain(this::hideLoadingOnEdit);
                return;
            } else {
                currentMaskBitmap = Bitmap.createBitmap(
                        resultBitmap.getWidth(),
                        resultBitmap.getHeight(),
                        resultBitmap.getConfig()
                );
                Canvas canvas = new Canvas(currentMaskBitmap);
                // 白色背景
                canvas.drawARGB(255, 255, 255, 255);
                // 绘制阴影掩膜
                Paint paint = new Paint();
                // Over an opaque white base, SRC_ATOP draws the capture onto white, so the mask is
                // fully opaque and transparent capture areas come out white.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawBitmap(resultBitmap, 0, 0, paint);
            }
            Bitmap maskBitmap, inpaintBitmap;
            // Both inputs are copies, so the inpainter never changes inpaintSourceBitmap or the
            // kept mask.
            inpaintBitmap = inpaintSourceBitmap.copy(inpaintSourceBitmap.getConfig(), true);
            maskBitmap = currentMaskBitmap.copy(currentMaskBitmap.getConfig(), true);

            if (inpaintBitmap == null || maskBitmap == null) {
                ThreadUtil.postToMain(this::hideLoadingOnEdit);
                return;
            }
            if (isQuickMode) {
                Log.e(TAG, "onDone: inpaint1 " + inpaintBitmap.isRecycled() + inpaintBitmap.isMutable() + maskBitmap.isRecycled() + maskBitmap.isMutable());
                inpainter.applyMask(inpaintBitmap, maskBitmap);
                Log.e(TAG, "onDone: inpaint2");
            } else {
                // After a removal pass the first Alter passes INPAINT_NS; inpaintImage then flips
                // the flag, so the next Alter uses the default call.
                useNsInpaint = true;
                Log.e(TAG, "onDone: inpaint3");
                inpainter.applyMask(inpaintBitmap, maskBitmap);
                Log.e(TAG, "onDone: inpaint4");
            }
            maskBitmap.recycle();
            // The inpainted copy is cut to the source's alpha; maskBitmaps recycles the inpainted
            // copy.
            Bitmap finalInpaintBitmap = maskBitmaps(inpaintBitmap, inpaintSourceBitmap);
            surfaceView.queueEvent(() -> applyQuickResult(finalInpaintBitmap));
            // Clears the removal strokes and, outside quick mode, sets up the history push on the
            // next secondary draw.
            surfaceView2.queueEvent(this::applySecondaryRemoval);
            if (!resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }

            ThreadUtil.postToMain(this::hideLoadingOnFinish);
        } else {
            capturePrimary = false;
            // Reads the view-sized frame just composited on the primary view, after the draw that
            // called this.
            Bitmap capture = capturePrimaryBitmap();
            Bitmap flattened = Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), capture.getConfig());
            Canvas canvas = new Canvas(flattened);
            // The photo layer is drawn first and the capture over it, so areas that are
            // transparent in the capture show the photo.
            backImageView.draw(canvas);
            canvas.drawBitmap(capture, 0, 0, null);
            capture.recycle();
            inpaintSourceBitmap.recycle();
            // The new source matches resultBitmap's size, which captureSecondaryBitmap resized to
            // the view size.
            inpaintSourceBitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
            Bitmap resized = flattened.copy(flattened.getConfig(), true);
            resized = BitmapUtil.resize(resized, resultBitmap.getWidth(), resultBitmap.getHeight());
            Canvas sourceCanvas = new Canvas(inpaintSourceBitmap);
            sourceCanvas.drawBitmap(resized, 0, 0, null);
            resized.recycle();

            if (!resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }

            surfaceView.queueEvent(() -> applyRestoreResult(flattened));

            // pendingCapture set: the restore pass is baked, so the removal capture comes next and
            // the dialog stays up. Otherwise the chain ends here.
            if (pendingCapture) {
                pendingCapture = false;
                captureSecondary = true;
                if (!isQuickMode) {
                    resetSecondaryOnDraw = true;
                }
                surfaceView2.queueEvent(this::refreshSecondaryRestore);
            } else {
                ThreadUtil.postToMain(this::hideLoadingOnApply);
            }
        }
    }

    /**
     * Like selectQuickMode, but sets the Go label and leaves quick mode off. Leaving restore mode
     * bakes the restore strokes; from quick mode only the removal strokes are cleared.
     */
    private void selectRemovalMode() {
        if (removalSelect.isSelected()) return;
        btnGo.setText(R.string.Go);
        isQuickMode = false;
        selectMode(removalSelect);

        if (isRestoreMode) {
            surfaceView.queueEvent(this::markRemovalReset);
            pendingQuickReset = true;
            startInpaint(false);
        } else {
            surfaceView2.queueEvent(this::refreshRemovalPreview);
        }
        isRestoreMode = false;
    }

    private void markRemovalReset() {
        resetPrimaryOnDraw = true;
        surfaceView.requestRender(primarySurfaceTexture);
    }

    private void refreshRemovalPreview() {
        RetouchState.instance.secondaryOutputTexture = OpenGlUtils.uploadBitmap(removalMaskBitmap, -1, false);
        surfaceView2.requestRender(secondarySurfaceTexture);
    }

    private void clearPrimaryOverlay() {
        primaryRenderer.reset();
        surfaceView.requestRender(primarySurfaceTexture);
    }

    private void resetPrimaryStrokes() {
        primaryRenderer.reset();
        surfaceView.requestRender(primarySurfaceTexture);
    }

    /**
     * Runs on the primary GL queue after the screen pass. pendingSave is cleared only after a
     * successful readback. The photo layer is drawn under the capture, saved as a PNG in the cache
     * .temp folder, and the path is returned to the caller with RESULT_OK.
     */
    private void saveEditedImage() {

        Bitmap capture = capturePrimaryBitmap();
        if (capture == null) {
            ThreadUtil.postToMain(this::onInpaintFailed);
            return;
        }
        pendingSave = false;
        String savePath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + "-eraser.png";
        Bitmap bottomLayer = Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), capture.getConfig());
        Canvas canvas = new Canvas(bottomLayer);
        backImageView.draw(canvas);
        canvas.drawBitmap(capture, 0, 0, null);
        FileUtils.saveBitmapAsPng(bottomLayer, savePath);
        if (!capture.isRecycled()) capture.recycle();
        if (!bottomLayer.isRecycled()) bottomLayer.recycle();
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("imagePath", savePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs on the secondary GL queue; uploads a fresh removal-mask texture to clear the shown
     * strokes.
     */
    private void applySecondaryRemoval() {
        RetouchState state = RetouchState.instance;
        if (!isQuickMode) {
            showHint = true;
        }
        state.secondaryOutputTexture = OpenGlUtils.uploadBitmap(removalMaskBitmap, -1, false);
        surfaceView2.requestRender(secondarySurfaceTexture);
    }

    /**
     * Reads rW by rH RGBA pixels of the frame just drawn: a 1080x1440 view needs 6,220,800 bytes.
     */
    private Bitmap capturePrimaryBitmap() {
        int rW = surfaceView.getWidth();
        int rH = surfaceView.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(rW * rH * 4);
        buffer.position(0);
        GLES20.glReadPixels(0, 0, rW, rH, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        Bitmap captureBitmap = Bitmap.createBitmap(rW, rH, Bitmap.Config.ARGB_8888);
        captureBitmap.copyPixelsFromBuffer(buffer);
        // glReadPixels returns rows bottom-up, so they are flipped vertically.
        Bitmap flipped = BitmapUtil.flipVertical(captureBitmap);
        // The flipped copy is recycled only if toMutableBitmap returned a different object.
        captureBitmap = BitmapUtil.toMutableBitmap(flipped);
        if (flipped != captureBitmap && !flipped.isRecycled()) {
            flipped.recycle();
        }
        return captureBitmap;
    }

    /**
     * Ends the screen with RESULT_CANCELED after a decode, mask or GL-wait failure.
     */
    private void showMemoryLimitAndExit() {
        if (initDialog != null) {
            initDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Undoes the offset, centre, translation, rotation and scale to give 0–1 texture coordinates.
     * On a 1000x800 canvas with scale 2 and nothing else applied, touch (750,400) gives (250,0),
     * then (1250,800), then (0.625,0.5).
     */
    private PointF mapTouchToImage(PointF touch) {
        float degrees = surfaceView.getRotation();

        PointF imgPoint = new PointF(touch.x, touch.y);
        double rotationAngle = degrees * -(Math.PI / 180f);

        // Shifting the touch up by offsetY makes the brush paint where the big ring is drawn.
        imgPoint.y -= offsetY;
        imgPoint.x -= canvasSize.width / 2f;
        imgPoint.y -= canvasSize.height / 2f;
        imgPoint.x -= surfaceView.getTranslationX();
        imgPoint.y -= surfaceView.getTranslationY();
        // 反向旋转
        float rx = (float) (imgPoint.x * Math.cos(rotationAngle)
                - imgPoint.y * Math.sin(rotationAngle));
        float ry = (float) (imgPoint.x * Math.sin(rotationAngle)
                + imgPoint.y * Math.cos(rotationAngle));
        imgPoint.x = rx;
        imgPoint.y = ry;
        imgPoint.x += (canvasSize.width * surfaceView.getScaleX()) / 2.0;
        imgPoint.y += (canvasSize.height * surfaceView.getScaleY()) / 2.0;
        // 映射到 0~1 纹理坐标
        imgPoint.x = (float) (imgPoint.x / canvasSize.width / surfaceView.getScaleX());
        // With scale 1 and no translation, the canvas centre (500,400) maps to (0.5,0.5).
        imgPoint.y = (float) (imgPoint.y / canvasSize.height / surfaceView.getScaleY());

        return imgPoint;
    }

    /**
     * Alter path: the dialog cannot be cancelled, and inpaintImage goes through
     * ThreadUtil.execute.
     */
    private void startInpaintDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancelable(false);

        ThreadUtil.execute(this::inpaintImage);
    }

    private void hideLoadingOnEdit() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        doneBtn.setEnabled(true);
    }

    /**
     * Reruns inpainting on copies of the source and the stored mask, choosing the method from
     * useNsInpaint. The cut result is uploaded on the primary GL queue and the dialog is dismissed
     * on the main thread.
     */
    private void inpaintImage() {
        Bitmap result = inpaintSourceBitmap.copy(inpaintSourceBitmap.getConfig(), true);
        Bitmap maskBitmap = currentMaskBitmap.copy(currentMaskBitmap.getConfig(), true);
        if (result != null && maskBitmap != null) {
            if (!useNsInpaint) {
                Log.e(TAG, "onDone: inpaint5");
                inpainter.applyMask(result, maskBitmap);
                Log.e(TAG, "onDone: inpaint6");
            } else {
                Log.e(TAG, "onDone: inpaint7");
                inpainter.applyMask(result, maskBitmap, Photo.INPAINT_NS);
                Log.e(TAG, "onDone: inpaint8");
            }
            maskBitmap.recycle();
            // maskBitmaps recycles result, so only the returned bitmap is used afterwards.
            Bitmap masked = maskBitmaps(result, inpaintSourceBitmap);
            surfaceView.queueEvent(() -> applyInpaintResult(masked));
            // useNsInpaint flips on every Alter.
            useNsInpaint ^= true;
            ThreadUtil.postToMain(this::hideLoadingOnDone);
            return;
        }
        ThreadUtil.postToMain(this::hideLoadingOnInpaintFail);
    }

    /**
     * The dialog is dismissed and Done is enabled again even when a copy failed and nothing was
     * inpainted.
     */
    private void hideLoadingOnInpaintFail() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        doneBtn.setEnabled(true);
    }

    private void hideLoadingOnDone() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        doneBtn.setEnabled(true);
    }

    private void hideLoadingOnFinish() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        doneBtn.setEnabled(true);
    }

    // -------------------------------------------------------------------
    // inpaint
    //  ───────────────────────────────────────────────

    private void startInpaint(boolean capture) {
        // Done stays disabled until the chain ends in one of the hideLoading methods.
        // capturePrimary is set before clearPrimaryOverlay is queued, so the render it requests
        // performs the capture.
        doneBtn.setEnabled(false);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        pendingCapture = capture;
        capturePrimary = true;
        surfaceView.queueEvent(this::clearPrimaryOverlay);
    }

    /**
     * pendingSave is set before the render request, so that render saves the image and finishes
     * the screen.
     */
    private void startDone() {
        doneBtn.setEnabled(false);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        pendingSave = true;
        surfaceView.queueEvent(this::resetPrimaryStrokes);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void updateOffsetViews(float viewX, float viewY) {
        // 小点
        float touchOffset = offsetY;
        // The small dot is centred on the finger and the big ring is raised by offsetY. Example:
        // ring diameter 100, finger (300,500), offset 60 gives ring margins (250,390).
        int diameter = offsetBigView.diameter;
        int smallDiameter = ScreenUtil.dp2px(3f) * 2;
        FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(smallDiameter, smallDiameter);
        ps.leftMargin = (int) (viewX - smallDiameter / 2);
        ps.topMargin = (int) (viewY - smallDiameter / 2);
        offsetSmallView.setLayoutParams(ps);
        // 大圈
        ps = new FrameLayout.LayoutParams(diameter, diameter);
        // The ring's left edge centres it horizontally on the finger.
        ps.leftMargin = (int) (viewX - diameter / 2);
        ps.topMargin = (int) (viewY - diameter / 2 - touchOffset);
        offsetBigView.setLayoutParams(ps);
    }

    /**
     * Recycles the bitmaps the activity owns, releases RetouchState's resources, then both views
     * and their GL objects. Each release is guarded because the GL objects may never have been
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
            thumbnailBitmap.recycle();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (inpaintSourceBitmap != null && !inpaintSourceBitmap.isRecycled()) {
            inpaintSourceBitmap.recycle();
        }
        if (currentMaskBitmap != null && !currentMaskBitmap.isRecycled()) {
            currentMaskBitmap.recycle();
        }
        if (previousMaskBitmap != null && !previousMaskBitmap.isRecycled()) {
            previousMaskBitmap.recycle();
        }
        if (removalMaskBitmap != null && !removalMaskBitmap.isRecycled()) {
            removalMaskBitmap.recycle();
        }
        if (baseMaskBitmap != null && !baseMaskBitmap.isRecycled()) {
            baseMaskBitmap.recycle();
        }

        RetouchState.instance.release();

        // GL release
        if (surfaceView != null) {
            surfaceView.release();
        }
        if (primarySurfaceTexture != null) {
            primarySurfaceTexture.release();
        }
        if (primaryFrameBuffer != null) {
            primaryFrameBuffer.release();
        }
        if (primaryPreviewBuffer != null) {
            primaryPreviewBuffer.release();
        }
        if (primaryRenderer != null) {
            primaryRenderer.release();
        }
        if (primaryResultRenderer != null) {
            primaryResultRenderer.release();
        }
        if (primaryReverseRenderer != null) {
            primaryReverseRenderer.release();
        }
        if (surfaceView2 != null) {
            surfaceView2.release();
        }

        if (secondarySurfaceTexture != null) {
            secondarySurfaceTexture.release();
        }
        if (secondaryFrameBuffer != null) {
            secondaryFrameBuffer.release();
        }
        if (secondaryPreviewBuffer != null) {
            secondaryPreviewBuffer.release();
        }
        if (secondaryRenderer != null) {
            secondaryRenderer.release();
        }
        if (secondaryResultRenderer != null) {
            secondaryResultRenderer.release();
        }
        if (secondaryReverseRenderer != null) {
            secondaryReverseRenderer.release();
        }
    }
}
