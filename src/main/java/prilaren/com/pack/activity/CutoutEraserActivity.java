/*
 * Runs a full-screen mask editor in which the user brushes over an image to erase or restore parts
 * of a cutout mask, or asks a segmentation helper for an automatic mask, and then exports the
 * composited result as a PNG. Work is split between two threads. The main thread handles touches,
 * seek bars and dialogs. The view's GL thread owns the textures, framebuffers and renderers, and
 * the main thread hands work to it with queueEvent and a few flags that onDrawFrame reads.
 * Start-up runs in a fixed order: onCreate posts setupImageLayout, a background thread waits for
 * onSurfaceCreated to release a latch, setupLayout places the views and queues initSubviews to
 * upload textures, and onTextureReady finally lets frames draw. Mask texture ids and the edit
 * history live in the shared CutoutEraserHelper instance, whose undo and redo listeners swap masks
 * back in on the GL thread.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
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
import prilaren.com.pack.dialog.AutoApplyingDialog;
import prilaren.com.pack.dialog.AutoModeSelectDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.TipsLeftRightDialog;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.filter.MaskCompositeFilter;
import prilaren.com.pack.label.model.MaskStep;
import prilaren.com.pack.helper.CutoutEraserHelper;
import prilaren.com.pack.helper.PathHistoryHelper;
import prilaren.com.pack.interactive.Interactive;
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
import prilaren.com.pack.view.CircleGradientColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchPointView;

/**
 * Acts as the renderer of surfaceView, so onSurfaceCreated, onDrawFrame and onSurfaceChanged run
 * on the view's GL thread rather than the main thread.
 */
public class CutoutEraserActivity
        extends Activity
        implements VideoTextureView.Renderer {

    private static final String TAG = "CutoutEraserActivity";
    /**
     * Preferences key counting how many times the auto hint has been shown; setupLayout stops
     * showing the hint after five.
     */
    private static final String PREF_KEY_AUTO_HINT = "sp_cutout_eraser_auto_hint_times";

    /**
     * These views are bound by ButterKnife in onCreate and can be used only after that call.
     */
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.touchPointView)
    TouchPointView touchPointView;
    @BindView(R.id.offsetBigView)
    CircleGradientColorView offsetBigView;
    @BindView(R.id.offsetSmallView)
    CircleColorView offsetSmallView;
    @BindView(R.id.ivEditEye)
    ImageView ivEditEye;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.ivSmartSwitch)
    ImageView ivSmartSwitch;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.restoreBtn)
    ImageView restoreBtn;
    @BindView(R.id.eraseBtn)
    ImageView eraseBtn;
    @BindView(R.id.autoBtn)
    ImageView autoBtn;
    @BindView(R.id.eraseTextView)
    TextView eraseTextView;
    @BindView(R.id.restoreTextView)
    TextView restoreTextView;
    @BindView(R.id.opacitySeekBar)
    SeekBar opacitySeekBar;
    @BindView(R.id.offsetSeekBar)
    SeekBar offsetSeekBar;
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    @BindView(R.id.hardnessSeekBar)
    SeekBar hardnessSeekBar;
    @BindView(R.id.rlAutoHint)
    RelativeLayout rlAutoHint;
    @BindView(R.id.settingContainer)
    RelativeLayout settingContainer;

    /**
     * Parallel lists filled in onCreate: entry i of tabLabels is the label for icon i, which
     * selectTab relies on.
     */
    List<ImageView> tabIcons = new ArrayList<>();
    List<TextView> tabLabels = new ArrayList<>();

    Bitmap sourceBitmap;
    /**
     * Placement of the fitted image inside container, computed by setupImageLayout. It drives view
     * layout, brush size and touch conversion, so it must be set before any listener fires.
     */
    LayoutUtils.CropRect imageLayout;
    /**
     * Vertical distance in pixels that the brush sits above the finger, set from offsetSeekBar. It
     * is subtracted both in convertTouchPoint and in the preview circle, so the two always agree.
     */
    float offsetY;
    /**
     * Start and latest touch of the current stroke. At pinch start they are compared to tell a
     * still first finger from a real stroke.
     */
    PointF downPoint;
    PointF currentPoint;
    /**
     * Gate for onDrawFrame. It stays false until onTextureReady, so no frame draws before the
     * textures exist.
     */
    boolean surfaceReady = false;
    /**
     * Set on the main thread by startExport and consumed by the next onDrawFrame, which saves from
     * the GL thread.
     */
    boolean savePending = false;
    AutoApplyingDialog autoApplyingDialog;
    /**
     * Set by markAutoPending on the GL thread; the next frame captures the screen and starts
     * segmentation.
     */
    boolean autoPending = false;
    /**
     * Checked together with the result in both segmentation callbacks; a result applies only while
     * this is 0.
     */
    int autoState = 0;
    Bitmap savedBitmap = null;
    /**
     * Token of the newest segmentation request. Callbacks carrying a different task are dropped,
     * so a stale result cannot replace a newer one.
     */
    SegHelper.SegTask autoTask;
    LoadingDialog saveLoadingDialog;
    /**
     * True from touch down until the next frame consumes it; that frame snapshots the pre-stroke
     * mask as the undo base.
     */
    boolean touchingPoint = false;
    /**
     * Set on touch up; the next frame records an erase or restore history step and then clears it.
     */
    boolean needsHistoryRecord = false;
    // Set once the user has edited or run auto cutout; leaving then asks for confirmation.
    boolean hasEdits = false;
    private Interactive interactive;
    private Runnable onImageReady;

    // 智能扣图MaskTexture
    FrameBuffer maskFrame;
    // 智能扣图OpenGL渲染器
    EraserRenderer cutoutRenderer;
    /**
     * Composites source and mask for the screen in the second pass of onDrawFrame.
     */
    MaskCompositeFilter displayRenderer;
    // 抠图目标公用surfaceTexture
    SurfaceTexture surfaceTexture;

    // 0:人像 1:景物
    int autoMode;
    // 0:无 1:人像百度 2:人像离线SDK 3:景物抠图 4:景物离线SDK
    int autoResultType;
    LoadingDialog loadingDialog;

    /**
     * Released once by onSurfaceCreated. awaitGlAndProcess waits on it, so layout and texture
     * upload start only after the GL objects exist.
     */
    private CountDownLatch glReadyLatch = new CountDownLatch(1);
    private boolean ready = false;

    /**
     * Runs on the GL thread, queued by setupLayout. Uploads the source image and the helper's mask
     * bitmap as textures, creates the surface texture and brush defaults, and tells the view its
     * size. One second later, on the main thread, onTextureReady lets frames draw.
     */
    private void initSubviews() {
        CutoutEraserHelper helper = CutoutEraserHelper.instance;
        helper.originTextureId = OpenGlUtils.uploadBitmap(sourceBitmap, -1, false);
        helper.backupTextureId = OpenGlUtils.uploadBitmap(helper.maskBitmap, -1, false);
        // The uploaded mask doubles as the starting current mask, so the first frame shows the
        // mask the helper was given.
        helper.maskTextureId = helper.backupTextureId;

        Log.e(TAG, "initSubviews:1 surfaceView" + Thread.currentThread());
        setupGlParams(true);

        surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, imageLayout.wInt(), imageLayout.hInt());

        surfaceView.requestRender(surfaceTexture);

        ThreadUtil.postToMainDelayed(() -> onTextureReady(), 1000L);
    }

    /**
     * Runs on the GL thread. The render it requests makes onDrawFrame capture the current screen
     * for segmentation.
     */
    private void markAutoPending() {
        autoPending = true;
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Used when a capture cannot be used: closes the progress dialog and frees the capture.
     */
    private void recycleAutoResult(Bitmap bitmap) {
        if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
            autoApplyingDialog.dismiss();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void recycleAutoFailed(Bitmap bitmap) {
        if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
            autoApplyingDialog.dismiss();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Re-selects the auto button so the user can try again, then reports the failure.
     */
    private void showAutoFailed() {
        autoBtn.setSelected(true);
        System.gc();
        ToastUtil.showToast(R.string.Something_went_wrong);
    }


    /**
     * GL thread. Uploads the segmentation result as the new mask and records it as an undoable
     * step. The framebuffer and texture in use before become the helper's maskBuffer and
     * resultTextureId, and a fresh framebuffer takes over for later strokes.
     */
    private void applyAutoResult(Bitmap resultBitmap) {
        int newMaskTex = OpenGlUtils.uploadBitmap(resultBitmap, -1, true);
        CutoutEraserHelper helper = CutoutEraserHelper.instance;
        helper.maskBuffer = maskFrame;
        maskFrame = new FrameBuffer();
        helper.resultTextureId = helper.maskTextureId;
        helper.maskTextureId = newMaskTex;
        // The step receives both the old and the new buffer and texture, so undo can put the old
        // mask back.
        helper.applyAutoCutout(helper.maskBuffer, maskFrame, helper.resultTextureId, helper.maskTextureId);
        surfaceView.requestRender(surfaceTexture);
        if (onImageReady != null) {
            onImageReady.run();
        }
    }

    /**
     * GL thread; mirrors the switch state into the renderer as 1 for selected and 0 otherwise.
     */
    private void syncSmartMode() {
        cutoutRenderer.setSmartMode(ivSmartSwitch.isSelected() ? 1 : 0);
    }

    /**
     * Shown when the export capture fails; the dialog closes but the activity stays open.
     */
    private void showMemoryLimited() {
        if (saveLoadingDialog != null) {
            saveLoadingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the saved PNG path to the caller under the imagePath extra, with RESULT_OK.
     */
    private void finishWithImagePath(String path) {
        if (saveLoadingDialog != null) {
            saveLoadingDialog.dismiss();
        }
        Intent result = new Intent();
        result.putExtra("imagePath", path);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * GL thread. Resets the renderer before switching to mode 0, which onDrawFrame records as an
     * erase step.
     */
    private void setEraseMode() {
        cutoutRenderer.reset();
        cutoutRenderer.setMode(0);
    }

    /**
     * Mode 1 is recorded by onDrawFrame as a restore step.
     */
    private void setRestoreMode() {
        cutoutRenderer.reset();
        Log.e(TAG, "onClick: mode=1");
        cutoutRenderer.setMode(1);
    }

    /**
     * Keeps the renderer's brush in step with the view zoom; queued by applyZoom.
     */
    private void updateBrushScale() {
        cutoutRenderer.setScale(surfaceView.getScaleX());
    }

    private void refreshSurface() {
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Background thread. Waits up to eight seconds for the GL surface. On timeout or interrupt the
     * activity shows an error and closes; otherwise layout continues on the main thread.
     */
    private void awaitGlAndProcess() {
        try {
            if (!glReadyLatch.await(8L, TimeUnit.SECONDS)) {
                showLoadFailed();
                return;
            }
            ThreadUtil.postToMain(() -> setupLayout());
        } catch (InterruptedException e) {
            showLoadFailed();
        }
    }

    /**
     * Starts auto cutout once a mode is chosen. It does nothing while the auto button is
     * deselected, which is the state after an auto result is applied, until a stroke, undo or
     * failure re-selects it. It shows a non-cancelable progress dialog and then asks the GL thread
     * to capture the screen.
     */
    private void startAutoProcess() {
        rlAutoHint.setVisibility(View.GONE);

        if (!autoBtn.isSelected()) {
            return;
        }
        EventTracker.logTaggedEvent("编辑页面", "剪刀裁剪", "智能");
        hasEdits = true;

        // The dialog gets a 12000 ms duration and an integer from 70 to 89: Math.random() in [0,1)
        // times 20 gives 0 to 19 after the cast.
        autoApplyingDialog = new AutoApplyingDialog(
                this,
                getString(R.string.Auto_processing),
                12000L,
                (int) (Math.random() * 20) + 70
        );
        autoApplyingDialog.setCancelable(false);
        autoApplyingDialog.show();
        autoApplyingDialog.setCancelListener(new AutoApplyingDialog.CancelListener() {
            @Override
            public void onCancel() {
                EventTracker.logTaggedEvent("剪刀抠图", "应用", "取消");
                EventTracker.logTaggedEvent("剪刀抠图", "智能", "取消");
                // The cancel listener closes the dialog only while interactive is null.
                if (interactive == null) {
                    autoApplyingDialog.dismiss();
                }
            }
        });

        // The capture has to happen on the GL thread, so it is deferred to the next frame through
        // markAutoPending.
        surfaceView.queueEvent(() -> markAutoPending());
    }

    /**
     * GL thread, called from onDrawFrame with the screen capture. Clears the pending flag first so
     * the request runs once, then starts a new segmentation task. Mode 1 sends the capture with a
     * rounded inset border cut away, plus the source scaled to the same size; other modes send the
     * capture alone. Callbacks apply a result only if it belongs to the newest task and the dialog
     * is still open.
     */
    private void runAutoCutout(Bitmap maskBitmap) {
        autoPending = false;
        autoState = 0;

        EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "剪刀auto");
        // A capture that BitmapUtil.isInvalid rejects ends the request; captureSurface returns
        // null on memory errors. The dialog is then closed on the main thread.
        if (BitmapUtil.isInvalid(maskBitmap)) {
            ThreadUtil.postToMain(() -> recycleAutoResult(maskBitmap));
            return;
        } else {
            autoTask = new SegHelper.SegTask();

            if (autoMode == 1) {
                // Scales the source to the capture size, with filtering off, so both inputs line
                // up pixel for pixel.
                Bitmap scaledOrigin = Bitmap.createScaledBitmap(
                        sourceBitmap,
                        maskBitmap.getWidth(),
                        maskBitmap.getHeight(),
                        false
                );
                Bitmap trimmedMask = Bitmap.createBitmap(
                        maskBitmap.getWidth(),
                        maskBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888
                );
                if (scaledOrigin != null && trimmedMask != null) {
                    // Only captures larger than 40 pixels in each direction are trimmed; smaller
                    // ones pass through unchanged.
                    if (maskBitmap.getWidth() > 40 && maskBitmap.getHeight() > 40) {
                        Canvas canvas = new Canvas(trimmedMask);
                        // Draws an opaque red rounded rectangle inset 5 pixels from each edge,
                        // with corner radii 20 and 15. The capture is then drawn with SRC_IN, so
                        // only its pixels inside that rectangle survive. For a 400 by 300 capture
                        // the kept area spans 5 to 395 by 5 to 295.
                        Paint paint = new Paint();
                        paint.setColor(Color.RED);
                        int contentWidth = 5;
                        float x = contentWidth;
                        float y = contentWidth;
                        float width = maskBitmap.getWidth() - contentWidth * 2;
                        float height = maskBitmap.getHeight() - contentWidth * 2;
                        canvas.drawRoundRect(
                                new RectF(x, y, x + width, y + height),
                                20,
                                15,
                                paint
                        );
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(maskBitmap, 0, 0, paint);
                    } else {
                        trimmedMask = maskBitmap;
                    }

                    // The original capture is freed once a trimmed copy replaces it. When it is
                    // passed through unchanged it must stay alive.
                    if (trimmedMask != maskBitmap && !maskBitmap.isRecycled()) {
                        maskBitmap.recycle();
                    }

                    SegHelper.getInstance().segmentOpenCvOrHuman(
                            scaledOrigin,
                            trimmedMask,
                            autoTask,
                            new SegHelper.SegResultCallback() {
                                // Ignores results from an older task. A result applies only when
                                // the dialog is still open, the result is non-null and autoState
                                // is 0. Type 0 sets autoResultType to 3 and types 1 and 2 set it
                                // to 4, for the export events in onClick. Any other outcome takes
                                // the failure path, which re-enables auto.
                                @Override
                                public void onFinished(Bitmap result, SegHelper.SegTask task, int type) {
                                    if (autoTask != task) {
                                        return;
                                    }
                                    if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
                                        autoApplyingDialog.dismiss();
                                        if (result != null && autoState == 0) {
                                            applyAutoBitmap(result);
                                            if (type == 0) {
                                                EventTracker.logCategoryEvent("编辑页面", "剪刀抠图_智能_景物_抠图");
                                                autoResultType = 3;
                                            } else if (type == 1 || type == 2) {
                                                EventTracker.logCategoryEvent("编辑页面", "剪刀抠图_智能_景物_离线SDK");
                                                autoResultType = 4;
                                            }
                                        } else {
                                            onAutoFailed();
                                        }
                                    }
                                }
                            });
                } else {
                    // Reached when either working bitmap is null; closes the dialog and frees the
                    // capture.
                    ThreadUtil.postToMain(() -> recycleAutoFailed(maskBitmap));
                    return;
                }
            } else {
                // Other modes pass the capture and the progress dialog to the helper, and results
                // are moved to the main thread before they are handled.
                SegHelper.getInstance().segmentForMode(
                        maskBitmap,
                        autoApplyingDialog,
                        0,
                        autoTask,
                        new SegHelper.SegResultCallback() {
                            // Main thread. Makes the same checks as the mode 1 path in the other
                            // order: first the dialog must still be open, then the task must be
                            // current. Type 0 sets autoResultType to 1, and types 1 and 2 set it
                            // to 2.
                            private void handleAutoResult(
                                    SegHelper.SegTask task,
                                    Bitmap result,
                                    int type
                            ) {
                                Log.e(TAG, "onAuto: main1");
                                if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
                                    if (autoTask != task) {
                                        return;
                                    }
                                    autoApplyingDialog.dismiss();
                                    if (result != null && autoState == 0) {
                                        applyAutoBitmap(result);
                                        if (type == 0) {
                                            EventTracker.logCategoryEvent("编辑页面", "剪刀抠图_智能_人像_百度");
                                            autoResultType = 1;
                                        } else if (type == 1 || type == 2) {
                                            EventTracker.logCategoryEvent("编辑页面", "剪刀抠图_智能_人像_离线SDK");
                                            autoResultType = 2;
                                        }
                                    } else {
                                        onAutoFailed();
                                    }
                                }
                            }

                            @Override
                            public void onFinished(Bitmap result, SegHelper.SegTask task, int type) {
                                ThreadUtil.postToMain(() -> handleAutoResult(task, result, type));
                            }
                        }
                );
            }
        }
    }

    /**
     * Callable from any thread; the failure UI always runs on the main thread.
     */
    private void onAutoFailed() {
        ThreadUtil.postToMain(() -> showAutoFailed());
    }

    /**
     * Entry point for the auto button. Ignored while auto is deselected. Otherwise
     * onPortraitSelected sets mode 0 and onSceneSelected sets mode 1, and each choice closes the
     * dialog and starts processing.
     */
    private void showAutoModeDialog() {
        if (!autoBtn.isSelected()) {
            return;
        }
        System.gc();

        EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "auto");
        AutoModeSelectDialog dialog = AutoModeSelectDialog.newInstance(this);
        dialog.show();
        dialog.listener = new AutoModeSelectDialog.ModeSelectListener() {
            @Override
            public void onPortraitSelected(AutoModeSelectDialog d) {
                d.dismiss();
                autoMode = 0;
                startAutoProcess();
                EventTracker.logCategoryEvent("编辑页面", "剪刀抠图_智能_人像_点击");
            }

            @Override
            public void onSceneSelected(AutoModeSelectDialog d) {
                d.dismiss();
                autoMode = 1;
                startAutoProcess();
                EventTracker.logCategoryEvent("编辑页面", "剪刀抠图_智能_景物_点击");
            }
        };
    }

    /**
     * Main thread. Deselects auto so it cannot start again on top of this result, then hands the
     * bitmap to the GL thread.
     */
    private void applyAutoBitmap(Bitmap resultBitmap) {
        autoBtn.setSelected(false);
        surfaceView.queueEvent(() -> applyAutoResult(resultBitmap));
    }

    /**
     * GL thread, right after the composite is drawn, so the capture holds the finished frame. The
     * flag is cleared before the null check, so a failed capture does not retry on every frame.
     */
    private void saveCutoutImage() {
        savedBitmap = captureSurface();
        savePending = false;

        if (savedBitmap == null) {
            ThreadUtil.postToMain(() -> showMemoryLimited());
            return;
        }
        // The output goes to the cache .temp folder under a timestamp file name.
        String outputPath = FileUtils.getCacheDirPath(".temp")
                + FileUtils.getTimestamp()
                + ".png";
        FileUtils.saveBitmapAsPng(savedBitmap, outputPath);
        if (!savedBitmap.isRecycled()) {
            savedBitmap.recycle();
        }
        ThreadUtil.postToMain(() -> finishWithImagePath(outputPath));
    }

    /**
     * Updates the tab UI at once and switches the renderer to erase on the GL thread.
     */
    private void selectEraseTab() {
        selectTab(eraseBtn);
        surfaceView.queueEvent(() -> setEraseMode());
        EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "擦除");
    }

    /**
     * Updates the tab UI at once and switches the renderer to restore on the GL thread.
     */
    private void selectRestoreTab() {
        selectTab(restoreBtn);
        surfaceView.queueEvent(() -> setRestoreMode());
        EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "恢复");
    }

    /**
     * Applies a pinch zoom to the edit view and the preview image together. The lower bound keeps
     * the view's shorter side at least 30dp on screen: with a 600 px view and 30dp equal to 90 px,
     * the minimum scale is 0.15. NaN slips past the minimum check because comparisons with NaN are
     * false, so the second check turns NaN, infinite or non-positive values into 1.
     */
    private void applyZoom(float scale) {
        int brushLimit = ScreenUtil.dp2px(30);
        int viewSize = surfaceView.getWidth() > surfaceView.getHeight()
                ? surfaceView.getHeight()
                : surfaceView.getWidth();
        touchPointView.minScale = brushLimit / (float) viewSize;

        if (scale < touchPointView.minScale) {
            scale = touchPointView.minScale;
        }
        if (Float.isNaN(scale) || Float.isInfinite(scale) || scale <= 0) {
            scale = 1;
        }

        surfaceView.setScaleX(scale);
        surfaceView.setScaleY(scale);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        surfaceView.queueEvent(() -> updateBrushScale());
    }

    /**
     * Moves both views by the drag delta and snaps an axis to the middle of tabContent when the
     * view centre comes within 10dp of it. Returns 0 for no snap, 1 when only x snapped, and 2
     * when y snapped, whether or not x did too.
     */
    private int snapToCenter(float deltaX, float deltaY) {
        float offsetX = surfaceView.getTranslationX() + deltaX;
        float offsetY = surfaceView.getTranslationY() + deltaY;
        int centerX = tabContent.getWidth() / 2;
        int centerY = tabContent.getHeight() / 2;
        float snapThreshold = ScreenUtil.dp2px(10);
        int snapResult = 0;

        // Centre of the view on screen after the pending translation is applied.
        float currentCx = surfaceView.getLeft() + surfaceView.getWidth() / 2 + offsetX;
        float currentCy = surfaceView.getTop() + surfaceView.getHeight() / 2 + offsetY;
        if (Math.abs(currentCx - centerX) < snapThreshold) {
            offsetX = centerX - surfaceView.getWidth() / 2 - surfaceView.getLeft();
            snapResult = 1;
        }
        if (Math.abs(currentCy - centerY) < snapThreshold) {
            snapResult = 2;
            offsetY = centerY - surfaceView.getHeight() / 2 - surfaceView.getTop();
        }

        imageView.setTranslationX(offsetX);
        imageView.setTranslationY(offsetY);
        surfaceView.setTranslationX(offsetX);
        surfaceView.setTranslationY(offsetY);
        return snapResult;
    }

    /**
     * Positions the brush preview. The small dot sits on the finger and the big circle is raised
     * by offsetY, which is where convertTouchPoint places the brush. Margins centre each circle on
     * its point: a 60 px circle at (300, 500) with offsetY 40 gets margins 270 and 430.
     */
    private void updateOffsetCircle(float cx, float cy) {
        int smallSize = ScreenUtil.dp2px(3) * 2;
        int bigSize = offsetBigView.diameter;

        FrameLayout.LayoutParams smallParams = new FrameLayout.LayoutParams(smallSize, smallSize);
        smallParams.leftMargin = (int) (cx - smallSize / 2f);
        smallParams.topMargin = (int) (cy - smallSize / 2f);
        offsetSmallView.setLayoutParams(smallParams);

        FrameLayout.LayoutParams bigParams = new FrameLayout.LayoutParams(bigSize, bigSize);
        bigParams.leftMargin = (int) (cx - bigSize / 2);
        bigParams.topMargin = (int) (cy - bigSize / 2 - offsetY);
        offsetBigView.setLayoutParams(bigParams);
    }

    /**
     * Main thread. Disables the done button against repeat taps and shows a blocking dialog. The
     * queued render lets onDrawFrame run the save on the GL thread.
     */
    private void startExport() {
        doneBtn.setEnabled(false);
        savePending = true;
        saveLoadingDialog = new LoadingDialog(this);
        saveLoadingDialog.show();
        saveLoadingDialog.setCancelable(false);
        surfaceView.queueEvent(() -> refreshSurface());
    }

    /**
     * The icon must be in tabIcons; otherwise indexOf returns -1 and get throws.
     */
    private void selectTab(ImageView selectedIcon) {
        for (int i = 0; i < tabIcons.size(); i++) {
            tabIcons.get(i).setSelected(false);
            tabLabels.get(i).setSelected(false);
            tabLabels.get(i).setTextColor(Color.WHITE);
        }
        selectedIcon.setSelected(true);
        int index = tabIcons.indexOf(selectedIcon);
        TextView selectedLabel = tabLabels.get(index);
        selectedLabel.setSelected(true);
        selectedLabel.setTextColor(0xFF4061FA);
    }

    /**
     * Dispatches the bound buttons. Back leaves at once when nothing was edited and asks first
     * otherwise. Done starts the export and logs which auto result is in use, if any. The eye
     * button hides the layer behind the edit view, and undo and redo go through the helper's
     * history. The smart switch saves its new state and mirrors it to the renderer on the GL
     * thread.
     */
    @OnClick({
            R.id.ivRedo,
            R.id.backBtn,
            R.id.ivUndo,
            R.id.doneBtn,
            R.id.autoBtn,
            R.id.eraseBtn,
            R.id.restoreBtn,
            R.id.ivEditEye,
            R.id.eraseSettingBtn,
            R.id.ivSettingDone,
            R.id.ivSmartSwitch,
            R.id.rlAutoHint
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "返回");
                if (!hasEdits) {
                    finish();
                    return;
                }
                TipsLeftRightDialog dialog = TipsLeftRightDialog.newInstance(this);
                dialog.show();
                dialog.setTexts(
                        getString(R.string.Do_you_want_to_give_up),
                        getString(R.string.ok),
                        getString(R.string.cancel)
                );
                dialog.listener = new TipsLeftRightDialog.LeftRightListener() {
                    @Override
                    public void onLeftClick() {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onRightClick() {
                        dialog.dismiss();
                    }
                };
                return;

            case R.id.doneBtn:
                startExport();
                EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "确定");
                // autoResultType is set by the segmentation callbacks; only values 1 to 4 log an
                // extra event.
                if (autoResultType == 1) {
                    EventTracker.logCategoryEvent("编辑页面", "剪刀抠图_智能_人像_百度_确定");
                } else if (autoResultType == 2) {
                    EventTracker.logCategoryEvent("编辑页面", "剪刀抠图_智能_人像_离线SDK_确定");
                } else if (autoResultType == 3) {
                    EventTracker.logCategoryEvent("编辑页面", "剪刀抠图_智能_景物_抠图_确定");
                } else if (autoResultType == 4) {
                    EventTracker.logCategoryEvent("编辑页面", "剪刀抠图_智能_景物_离线SDK_确定");
                }
                return;
            case R.id.autoBtn:
                showAutoModeDialog();
                return;

            case R.id.eraseBtn:
                EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "擦除");
                selectEraseTab();
                return;

            case R.id.restoreBtn:
                EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "恢复");
                selectRestoreTab();
                return;

            case R.id.ivEditEye:
                // Selected means hidden: the back image is invisible while the eye button is
                // selected.
                v.setSelected(!v.isSelected());
                backImageView.setVisibility(v.isSelected() ? View.INVISIBLE : View.VISIBLE);
                return;

            case R.id.ivUndo:
                EventTracker.logTaggedEvent("编辑页面", "橡皮擦", "撤销");
                CutoutEraserHelper.instance.undo();
                return;

            case R.id.ivRedo:
                EventTracker.logTaggedEvent("编辑页面", "橡皮擦", "重做");
                CutoutEraserHelper.instance.redo();
                return;
            case R.id.rlAutoHint:
                rlAutoHint.setVisibility(View.GONE);
                break;
            case R.id.eraseSettingBtn:
                settingContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.ivSettingDone:
                settingContainer.setVisibility(View.GONE);
                break;
            case R.id.ivSmartSwitch:
                ivSmartSwitch.setSelected(!ivSmartSwitch.isSelected());
                PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true);
                // Saved under EraserSmartSwitch, which setupLayout reads on the next open with
                // true as the default.
                PrefsManager.getInstance().getPrefs().putBoolean("EraserSmartSwitch", ivSmartSwitch.isSelected());
                surfaceView.queueEvent(() -> syncSmartMode());
                break;
        }
    }

    /**
     * Main thread, posted from onCreate so that container has been measured. Fits the image's
     * aspect ratio into container, then waits for the GL surface off the main thread. A missing or
     * recycled source closes the activity.
     */
    private void setupImageLayout() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            showLoadFailed();
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        float imageAspect = sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
        LayoutUtils.LayoutSize frame = new LayoutUtils.LayoutSize(
                container.getWidth(),
                container.getHeight()
        );

        imageLayout = LayoutUtils.computeCrop(frame, imageAspect);
        ThreadUtil.execute(() -> awaitGlAndProcess());
    }

    /**
     * Maps a touch point in view coordinates to image coordinates that run from 0 to 1 across the
     * image on each axis. It subtracts the image origin and brush offset, moves the origin to the
     * image centre, removes the view's translation, undoes its rotation, and divides out size and
     * scale. Example: an image at (0, 100) sized 1000 by 800, with no offset, pan, rotation or
     * zoom, turns touch (500, 500) into (0, 0) from centre and then (0.5, 0.5).
     */
    private PointF convertTouchPoint(PointF touch) {
        PointF converted = new PointF(touch.x, touch.y);

        converted.x -= imageLayout.xInt();
        converted.y -= imageLayout.yInt();
        converted.y -= offsetY;
        converted.x -= imageLayout.width / 2f;
        converted.y -= imageLayout.height / 2f;

        Log.e(TAG, "coordinateConvert: x=" + converted.x + ", " + converted.y);

        converted.x -= surfaceView.getTranslationX();
        converted.y -= surfaceView.getTranslationY();

        // Rotates by minus the view rotation. The old x is kept because the formula for y still
        // needs it.
        float oldX = converted.x;
        converted.x = (float) (oldX * Math.cos(-surfaceView.getRotation() * Math.PI / 180)
                - converted.y * Math.sin(-surfaceView.getRotation() * Math.PI / 180));
        converted.y = (float) (oldX * Math.sin(-surfaceView.getRotation() * Math.PI / 180)
                + converted.y * Math.cos(-surfaceView.getRotation() * Math.PI / 180));

        // Shifts back from the centre to the top-left of the scaled image and divides by the
        // scaled size, so x becomes x / (width * scale) + 0.5.
        converted.x += imageLayout.width * surfaceView.getScaleX() / 2f;
        converted.y += imageLayout.height * surfaceView.getScaleY() / 2f;
        converted.x /= imageLayout.width;
        converted.y /= imageLayout.height;
        converted.x /= surfaceView.getScaleX();
        converted.y /= surfaceView.getScaleY();
        return converted;
    }

    /**
     * GL thread. Creates a new surface texture on the source texture and sets the brush up again.
     * On first load the radius is 3.5% of the image width relative to the view width, matching
     * radius seek bar progress 20, and the mode is erase. After a surface recreate, radius, zoom
     * and mode are read back from the seek bar, the view and the selected tab, while opacity and
     * hardness return to 1 and 0.7.
     */
    private void setupGlParams(boolean isFirstLoad) {
        Log.e(TAG, "setGLParamsOnGLThread: " + isFirstLoad);
        surfaceTexture = new SurfaceTexture(CutoutEraserHelper.instance.originTextureId);
        cutoutRenderer.reset();
        cutoutRenderer.setOpacity(1f);
        cutoutRenderer.setHardness(0.7f);
        cutoutRenderer.setAspectRatio((float) surfaceView.getWidth() / surfaceView.getHeight());
        cutoutRenderer.setSmartMode(ivSmartSwitch.isSelected() ? 1 : 0);

        if (isFirstLoad) {
            cutoutRenderer.setRadius(imageLayout.width * 0.035f / surfaceView.getWidth());
            cutoutRenderer.setMode(0);
        } else {
            cutoutRenderer.setRadius((radiusSeekBar.getProgress() / 800f + 0.01f) *
                    imageLayout.width / surfaceView.getWidth());
            cutoutRenderer.setScale(surfaceView.getScaleX());
            cutoutRenderer.setMode(eraseBtn.isSelected() ? 0 : 1);
        }
    }

    /**
     * Callable from any thread; routes the failure to the UI thread.
     */
    private void showLoadFailed() {
        runOnUiThread(() -> showLoadFailedAndExit());
    }

    /**
     * 画面Bitmap快照
     */
    private Bitmap captureSurface() {
        // Must run on the GL thread. Reads w*h RGBA pixels at 4 bytes each, so a 1080 by 1440 view
        // needs about 6.2 MB. glReadPixels returns rows bottom-first, and the rotate-then-mirror
        // steps turn the image upright. Any Error, such as running out of memory, yields null,
        // which both callers handle.
        int w = surfaceView.getWidth();
        int h = surfaceView.getHeight();
        int capacity = w * h * 4;
        try {
            ByteBuffer pixels = ByteBuffer.allocateDirect(capacity);
            pixels.position(0);
            GLES20.glReadPixels(0, 0, w, h,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            Bitmap page = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            page.copyPixelsFromBuffer(pixels);
            Bitmap flipped = BitmapUtil.rotate(page, 180);
            Bitmap mirrored = BitmapUtil.mirror(flipped);
            // Frees the intermediate bitmap only if mirror returned a different bitmap.
            if (flipped != mirrored && !flipped.isRecycled()) {
                flipped.recycle();
            }
            return mirrored;
        } catch (Error e) {
            return null;
        }
    }

    /**
     * Maps a slider fraction to opacity. Values above threshold are returned unchanged. Below it,
     * a cubic starts at base with zero slope and rises to threshold, so the result never drops
     * below base. With threshold 0.3 and base 0.2: 0 gives 0.2, 0.15 gives 0.2125, and 0.3 gives
     * 0.3.
     */
    private float easeCurve(float value, float threshold, float base) {
        if (value > threshold) {
            return value;
        }
        float t = (value - 0f) / (threshold - 0f);
        return ((2f * base - threshold) * t + (2f * threshold - 3f * base)) * t * t + base;
    }

    /**
     * Wires the touch, pinch, seek bar and history callbacks; called once from setupLayout after
     * imageLayout is known. UI work stays on the main thread, and anything touching the renderer,
     * textures or maskFrame is queued to the GL thread.
     */
    private void setupListeners() {
        touchPointView.twoTouchListener = new TouchPointView.TwoTouchCallback() {
            // GL thread, at pinch start. If the first finger moved less than 10dp since touch
            // down, the mask goes back to resultTextureId, the snapshot taken before that stroke,
            // so the brief first-finger stroke is discarded. The stroke is then reset.
            private void onDoubleDown() {
                double dx = downPoint.x - currentPoint.x;
                double dy = downPoint.y - currentPoint.y;
                double distance = Math.pow(dx * dx + dy * dy, 0.5);
                Log.e(TAG, "onDoubleDown: " + downPoint.toString() + currentPoint.toString() + distance);
                if (distance < ScreenUtil.dp2px(10)) {
                    CutoutEraserHelper helper = CutoutEraserHelper.instance;
                    helper.maskTextureId = helper.resultTextureId;
                }
                cutoutRenderer.reset();
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void onPinchStart() {
                // Cancels any snapshot that onDrawFrame has not yet taken for the stroke being
                // abandoned.
                touchingPoint = false;
                surfaceView.queueEvent(() -> onDoubleDown());
            }

            @Override
            public void onPinchEnd() {

            }

            @Override
            public void onScale(float scale) {
                applyZoom(scale);
            }

            @Override
            public int snapAxis(float deltaX, float deltaY) {
                return snapToCenter(deltaX, deltaY);
            }

            // Rotation is accepted but not applied to the views.
            @Override
            public boolean onRotate(float degrees) {
                return true;
            }
        };
        touchPointView.listener = new TouchPointView.PointTouchListener() {
            private void applyDownPoint(PointF touch) {
                cutoutRenderer.addPoint(convertTouchPoint(touch));
                surfaceView.requestRender(surfaceTexture);
            }

            private void applyMovePoint(PointF touch) {
                cutoutRenderer.addPoint(convertTouchPoint(touch));
                surfaceView.requestRender(surfaceTexture);
            }

            private void applyBrushReset() {
                cutoutRenderer.reset();
                surfaceView.requestRender(surfaceTexture);
            }

            // Marks the activity as edited, shows the preview circles at the finger and starts a
            // stroke. Setting touchingPoint makes the next frame save the current mask as the undo
            // base.
            @Override
            public void onTouchDown(PointF touch) {
                hasEdits = true;
                rlAutoHint.setVisibility(View.GONE);
                offsetBigView.setVisibility(View.VISIBLE);
                offsetSmallView.setVisibility(View.VISIBLE);
                downPoint = touch;
                currentPoint = touch;
                touchingPoint = true;
                updateOffsetCircle(touch.x, touch.y);
                surfaceView.queueEvent(() -> applyDownPoint(touch));
            }

            // Ends the stroke. The next frame records it as a history step, and auto becomes
            // available again.
            @Override
            public void onTouchUp(PointF touch) {
                touchingPoint = false;
                needsHistoryRecord = true;
                autoBtn.setSelected(true);
                surfaceView.queueEvent(() -> applyBrushReset());
            }

            @Override
            public void onTouchMove(PointF touch) {
                currentPoint = touch;
                updateOffsetCircle(touch.x, touch.y);
                surfaceView.queueEvent(() -> applyMovePoint(touch));
            }
        };
        radiusSeekBar.setProgress(20);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private void applyRadius(float radius) {
                cutoutRenderer.setRadius(radius);
            }

            private void applyEraseMode() {
                cutoutRenderer.setMode(eraseBtn.isSelected() ? 0 : 1);
            }

            // Only user changes apply. The radius fraction is progress/800 + 0.01, so progress 20
            // gives 0.035, the start-up value. The preview circle gets that fraction of the image
            // width in pixels, and the renderer gets the same length relative to the view width.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                float normalizedRadius = ((progress / 800f) + 1 / 100f);
                offsetBigView.setRadius((int) (imageLayout.width * normalizedRadius));
                updateOffsetCircle(
                        offsetSmallView.getLeft() + offsetSmallView.getWidth() / 2,
                        offsetSmallView.getTop() + offsetSmallView.getHeight() / 2
                );
                float textureRadius = imageLayout.width * normalizedRadius / surfaceView.getWidth();
                surfaceView.queueEvent(() -> applyRadius(textureRadius));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStartTrackingTouch: ");
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStopTrackingTouch: ");
                // Re-applies the selected tab's mode after dragging ends.
                surfaceView.queueEvent(() -> applyEraseMode());
            }
        });

        offsetSeekBar.setProgress(0);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                // The brush offset grows by 20% of the image height per 100 progress: progress 50
                // on an 800 px image gives 80 px.
                offsetY = (progress / 100f) * 0.2f * imageLayout.height;
                // Redraws the preview around the current dot centre so the big circle moves to the
                // new offset.
                updateOffsetCircle(
                        offsetSmallView.getLeft() + offsetSmallView.getWidth() / 2,
                        offsetSmallView.getTop() + offsetSmallView.getHeight() / 2
                );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                offsetBigView.postInvalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the untouched source over the edit while the compare button is held; any
                // other action hides it again.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        // History callbacks for erase steps. Undo swaps in the step's to texture and framebuffer,
        // using a fresh framebuffer when none was stored; redo swaps in the from pair. Both run on
        // the GL thread because onDrawFrame reads these fields.
        CutoutEraserHelper.instance.eraseListener = new CutoutEraserHelper.CutoutActionListener() {
            private void applyFromState(MaskStep link) {
                CutoutEraserHelper.instance.maskTextureId = link.fromIndex;
                maskFrame = link.from;
                surfaceView.requestRender(surfaceTexture);
            }

            private void applyToState(MaskStep link) {
                CutoutEraserHelper.instance.maskTextureId = link.toIndex;
                Log.e(TAG, "onUndo: " + link.toIndex);
                maskFrame = link.to != null ? link.to : new FrameBuffer();
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void undo(MaskStep link) {
                autoBtn.setSelected(true);
                surfaceView.queueEvent(() -> applyToState(link));
            }

            @Override
            public void redo(MaskStep link) {
                // A step of kind 4 leaves auto deselected, as applyAutoBitmap does; any other kind
                // re-enables it.
                if (link.kind == 4) {
                    autoBtn.setSelected(false);
                } else {
                    autoBtn.setSelected(true);
                }
                surfaceView.queueEvent(() -> applyFromState(link));
            }
        };
        // Same swaps for restore steps; auto is always re-enabled.
        CutoutEraserHelper.instance.restoreListener = new CutoutEraserHelper.CutoutActionListener() {
            private void applyFromState(MaskStep link) {
                CutoutEraserHelper.instance.maskTextureId = link.fromIndex;
                maskFrame = link.from;
                surfaceView.requestRender(surfaceTexture);
            }

            private void applyToState(MaskStep link) {
                CutoutEraserHelper.instance.maskTextureId = link.toIndex;
                maskFrame = link.to != null ? link.to : new FrameBuffer();
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void undo(MaskStep link) {
                autoBtn.setSelected(true);
                Log.e(TAG, "onUndo: " + link.toIndex + "," + link.fromIndex);
                surfaceView.queueEvent(() -> applyToState(link));
            }

            @Override
            public void redo(MaskStep link) {
                autoBtn.setSelected(true);
                surfaceView.queueEvent(() -> applyFromState(link));
            }
        };
        // Same swaps for a third kind of step, without changing the auto button.
        CutoutEraserHelper.instance.reverseListener = new CutoutEraserHelper.CutoutActionListener() {
            private void applyFromState(MaskStep link) {
                CutoutEraserHelper.instance.maskTextureId = link.fromIndex;
                maskFrame = link.from;
                surfaceView.requestRender(surfaceTexture);
            }

            private void applyToState(MaskStep link) {
                CutoutEraserHelper.instance.maskTextureId = link.toIndex;
                maskFrame = link.to != null ? link.to : new FrameBuffer();
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void undo(MaskStep link) {
                surfaceView.queueEvent(() -> applyToState(link));
            }

            @Override
            public void redo(MaskStep link) {
                surfaceView.queueEvent(() -> applyFromState(link));
            }
        };
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private void applyOpacity(float opacity) {
                cutoutRenderer.setOpacity(opacity);
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider fraction goes through easeCurve, so opacity stays at or above 0.2.
                float opacity = easeCurve(progress / 100f, 0.3f, 0.2f);
                offsetBigView.setOpacity(opacity);
                surfaceView.queueEvent(() -> applyOpacity(opacity));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private void applyHardness(float hardness) {
                cutoutRenderer.setHardness(hardness);
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Hardness is the plain fraction, 0 to 1 for progress 0 to 100.
                float hardness = progress / 100f;
                offsetBigView.setHardness(hardness);
                surfaceView.queueEvent(() -> applyHardness(hardness));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Main thread, once the GL surface exists. Places the back image, edit view and preview image
     * on imageLayout, and loads the source into both image views. Restores the smart switch, sizes
     * the preview circles and decides on the auto hint. Finally it queues texture upload on the GL
     * thread and attaches the listeners.
     */
    private void setupLayout() {
        FrameLayout.LayoutParams maskParams =
                (FrameLayout.LayoutParams) backImageView.getLayoutParams();
        maskParams.leftMargin = imageLayout.xInt();
        maskParams.topMargin = imageLayout.yInt();
        maskParams.width = imageLayout.wInt();
        maskParams.height = imageLayout.hInt();
        backImageView.setLayoutParams(maskParams);

        imageView.setImageBitmap(sourceBitmap);
        backImageView.setImageBitmap(sourceBitmap);

        ivSmartSwitch.setSelected(PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true));

        FrameLayout.LayoutParams scaledParams = new FrameLayout.LayoutParams(
                imageLayout.wInt(),
                imageLayout.hInt()
        );
        scaledParams.leftMargin = imageLayout.xInt();
        scaledParams.topMargin = imageLayout.yInt();
        surfaceView.setLayoutParams(scaledParams);
        imageView.setLayoutParams(scaledParams);

        offsetBigView.setRadius((int) (imageLayout.width * 0.035));
        offsetSmallView.setRadius(ScreenUtil.dp2px(3));
        updateOffsetCircle(tabContent.getWidth() / 2, tabContent.getHeight() / 2);

        RelativeLayout.LayoutParams autoHintParams =
                (RelativeLayout.LayoutParams) rlAutoHint.getLayoutParams();
        autoHintParams.leftMargin = MyApplication.screenWidth / 6 - ScreenUtil.dp2px(20);
        rlAutoHint.setLayoutParams(autoHintParams);

        // The hint shows on the first five opens. The stored count is read and incremented, and it
        // is saved only when the hint shows, so once the count passes 5 the hint stays hidden.
        int prevHintCount = PrefsManager.getInstance().getPrefs().getInt(PREF_KEY_AUTO_HINT, 0);
        int hintCount = prevHintCount + 1;
        if (hintCount > 5) {
            rlAutoHint.setVisibility(View.GONE);
        } else if (interactive == null) {
            rlAutoHint.setVisibility(View.VISIBLE);
            PrefsManager.getInstance().getPrefs().putInt(PREF_KEY_AUTO_HINT, hintCount);
        }

        surfaceView.queueEventDelayed(() -> initSubviews(), 48L);

        setupListeners();
    }

    /**
     * Used when the image or GL setup fails; the caller receives RESULT_CANCELED.
     */
    private void showLoadFailedAndExit() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Main thread, one second after initSubviews. From this point onDrawFrame draws.
     */
    private void onTextureReady() {
        if (loadingDialog != null && surfaceView != null) {
            loadingDialog.dismiss();
        }
        surfaceReady = true;
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * GL thread. Creates the renderers and the first mask framebuffer. An existing renderer means
     * the surface was recreated, so brush settings are applied again; on first creation
     * initSubviews sets them later. The latch is released only once.
     */
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e(TAG, "onGLSurfaceCreated: ");
        boolean isRecreate = cutoutRenderer != null;

        cutoutRenderer = new EraserRenderer();
        displayRenderer = new MaskCompositeFilter();
        maskFrame = new FrameBuffer();
        if (isRecreate) {
            setupGlParams(false);
        }
        if (glReadyLatch != null && glReadyLatch.getCount() > 0) {
            glReadyLatch.countDown();
        }
    }

    /**
     * GL thread. Draws the brush pass at mask resolution and adopts its output as the current
     * mask, and records a history step after a stroke ends. It then composites source and mask at
     * view size. Last, it handles a pending save or auto capture, both of which read back the
     * frame just drawn.
     */
    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        if (!surfaceReady) {
            return;
        }

        CutoutEraserHelper helper = CutoutEraserHelper.instance;
        // Mask resolution is the source size times the helper's scaleFactor: 2000 by 1500 at 0.5
        // gives 1000 by 750.
        int texWidth = (int) (sourceBitmap.getWidth() * helper.scaleFactor);
        int texHeight = (int) (sourceBitmap.getHeight() * helper.scaleFactor);

        // First frame of a stroke. The current mask becomes the undo base through resultTextureId
        // and maskBuffer, and later drawing goes to a new framebuffer so the base is not
        // overwritten.
        if (touchingPoint) {
            touchingPoint = false;
            helper.resultTextureId = helper.maskTextureId;
            helper.maskBuffer = maskFrame;
            maskFrame = new FrameBuffer();
        }

        maskFrame.setSize(texWidth, texHeight);
        GLES20.glViewport(0, 0, texWidth, texHeight);

        cutoutRenderer.draw(
                helper.originTextureId,
                helper.maskTextureId,
                GlUtils.VERTEX_BUFFER,
                GlUtils.TEXTURE_BUFFER,
                GlUtils.TEXTURE_BUFFER
        );

        // After the brush pass, the mask frame's texture becomes the current mask for the
        // composite and for the next frame.
        maskFrame.bindSavedFramebuffer();
        helper.maskTextureId = maskFrame.getTextureId();

        if (needsHistoryRecord) {
            // Mode 0 records an erase step and any other mode a restore step, each with the before
            // and after buffers and textures.
            if (cutoutRenderer.mode == 0) {
                helper.applyErase(helper.maskBuffer, maskFrame, helper.resultTextureId, helper.maskTextureId);
            } else {
                helper.applyRestore(helper.maskBuffer, maskFrame, helper.resultTextureId, helper.maskTextureId);
            }
            needsHistoryRecord = false;
        }

        Log.e(TAG, "onDrawFrame: " + helper.maskTextureId +
                ", " + surfaceView.getWidth() + ", " + surfaceView.getHeight());
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        displayRenderer.draw(
                helper.originTextureId,
                helper.maskTextureId,
                GlUtils.VERTEX_BUFFER,
                GlUtils.TEXTURE_BUFFER,
                GlUtils.TEXTURE_BUFFER
        );

        // The save runs before the auto check; both read back what displayRenderer just drew.
        if (savePending) {
            saveCutoutImage();
        }
        if (autoPending) {
            runAutoCutout(captureSurface());
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e(TAG, "onGLSurfaceChanged: " + width + ", " + height);
    }

    /**
     * Binds the views, makes erase the starting tab and auto available, takes the source bitmap
     * from PathHistoryHelper and registers as the view's renderer. Layout waits 48 ms so that
     * container has a size, and a loading dialog stays up until onTextureReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout_eraser);
        ButterKnife.bind(this);

        tabIcons.add(eraseBtn);
        tabIcons.add(restoreBtn);
        tabLabels.add(eraseTextView);
        tabLabels.add(restoreTextView);

        rlAutoHint.setVisibility(View.INVISIBLE);
        autoBtn.setSelected(true);
        selectTab(eraseBtn);

        surfaceView.setOpaque(false);
        surfaceView.setRenderer(this);

        sourceBitmap = PathHistoryHelper.getInstance().originBitmap;

        offsetSmallView.fillColor = 0xAA6246FE;
        offsetSmallView.selected = false;
        offsetSmallView.setVisibility(View.INVISIBLE);
        offsetBigView.setVisibility(View.INVISIBLE);

        EventTracker.logTaggedEvent("编辑页面", "橡皮擦", "点击总次数");
        tabContent.postDelayed(() -> setupImageLayout(), 48);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * Detaches the bitmaps from the image views, then releases the helper, the view and each GL
     * object this activity holds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backImageView != null) {
            backImageView.setImageBitmap(null);
        }
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        CutoutEraserHelper.instance.release();
        if (surfaceView != null) {
            surfaceView.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (maskFrame != null) {
            maskFrame.release();
        }
        if (cutoutRenderer != null) {
            cutoutRenderer.release();
        }
        if (displayRenderer != null) {
            displayRenderer.release();
        }
    }

    /**
     * The system back key does nothing. Leaving goes through backBtn, which asks for confirmation
     * once hasEdits is set.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Redraws on return once the surface texture exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceView != null && surfaceTexture != null) {
            surfaceView.requestRender(surfaceTexture);
        }
    }
}
