/*
 * Lets the user erase or restore parts of one layer image over the project background, with the
 * mask drawn by OpenGL ES on surfaceView. Start-up runs as a chain: initViewState posts
 * computeLayout, which sizes the rects and starts decodeImages on a worker thread; that waits for
 * onSurfaceCreated through glReadyLatch, then posts initSubviews, which queues initGlResources on
 * the GL thread. Touch, seek-bar and button handlers on the UI thread queue GL events that set
 * flags such as strokeStarted, commitRequested, reverseRequested, captureRequested and pendingOp.
 * onDrawFrame consumes those flags to run the erase pass, record undo steps in EraserHelper and
 * capture bitmaps. Saving writes two PNGs and returns their paths and the placement rect to the
 * caller.
 */
package prilaren.com.pack.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;
import com.prilaren.segment.SegHelper;
import com.prilaren.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.face.FaceInfoBean;
import prilaren.com.pack.databinding.ActivityEraserBinding;
import prilaren.com.pack.dialog.AutoApplyingDialog;
import prilaren.com.pack.dialog.AutoModeSelectDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.TipsLeftRightDialog;
import prilaren.com.pack.helper.EraserHelper;
import prilaren.com.pack.helper.PathHistoryHelper;
import prilaren.com.pack.helper.PortraitSeparateManager;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveDialog;
import prilaren.com.pack.interactive.InteractiveManager;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.filter.ReverseMaskRenderer;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.filter.MaskCompositeFilter;
import prilaren.com.pack.label.model.MaskStep;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.MatrixUtil;
import prilaren.com.pack.util.PointUtil;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.OkStickersLayoutGrand;
import prilaren.com.pack.view.TouchEraserView;
import prilaren.com.pack.view.anim.AnimationOverlayView;
import prilaren.com.pack.view.magnifier.MagnifierLayout;

/**
 * Acts as the VideoTextureView renderer, so onSurfaceCreated, onDrawFrame and onSurfaceChanged run
 * on that view's GL thread. UI code reaches GL state only through surfaceView.queueEvent.
 */
public class EraserActivity extends Activity implements VideoTextureView.Renderer {
    // ── 布局 ──
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.menuContainer1)
    RelativeLayout menuContainer1;
    @BindView(R.id.menuContainer2)
    LinearLayout menuContainer2;
    @BindView(R.id.ivEditEye)
    ImageView ivEditEye;
    @BindView(R.id.eraserCloseBtn)
    ImageView eraserCloseBtn;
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
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    @BindView(R.id.offsetSeekBar)
    SeekBar offsetSeekBar;
    @BindView(R.id.hardnessSeekBar)
    SeekBar hardnessSeekBar;
    @BindView(R.id.opacitySeekBar)
    SeekBar opacitySeekBar;
    /**
     * Holds the four tool panels. Each of the size, opacity, hardness and offset buttons hides all
     * of them and then shows its own.
     */
    @BindViews({R.id.rlRadius, R.id.rlOffset, R.id.rlHardness, R.id.rlOpacity})
    List<RelativeLayout> seekBarList;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView; // 擦除编辑区
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.offsetSmallView)
    CircleColorView offsetSmallView;
    @BindView(R.id.offsetBigView)
    CircleColorView offsetBigView;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.magnifierLayout)
    MagnifierLayout magnifierLayout;
    @BindView(R.id.ivSmartSwitch)
    ImageView ivSmartSwitch;
    @BindView(R.id.touchPointView)
    TouchEraserView touchPointView;
    @BindView(R.id.adjustHint)
    TextView adjustHint;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.ivAutoHint)
    ImageView ivAutoHint;
    @BindView(R.id.animation_view)
    LottieAnimationView animationView;
    @BindView(R.id.tabLottie)
    View tabLottie;

    /**
     * toolButtons and toolLabels are parallel lists: the label at index i belongs to the button at
     * index i. selectTool depends on this, so add entries to both lists in the same order.
     */
    List<ImageView> toolButtons = new ArrayList<>();
    List<TextView> toolLabels = new ArrayList<>();
    LoadingDialog loadingDialog;
    /**
     * Also serves as a liveness flag. Auto results are applied only while this dialog is still
     * showing, so dismissing it through cancel makes late results be dropped.
     */
    AutoApplyingDialog autoApplyingDialog;
    LoadingDialog saveDialog;
    /**
     * Same role for the scissor cutout: onCutoutResult and startCutoutActivity do nothing once
     * this dialog is no longer showing.
     */
    LoadingDialog cutoutDialog;
    /**
     * 人脸检测状态：0 = 未完成, 1 = 检测到人像, 2 = 其他
     */
    int faceDetectState;
    /**
     * Gates onDrawFrame. It stays false until onFirstFrameReady, so no frame uses sourceBitmap or
     * the textures before initGlResources has uploaded them.
     */
    boolean surfaceReady = false;
    /**
     * Set on the GL thread by onReverseMode. onDrawFrame reads it twice, first to copy the mask
     * through reverseRenderer and then to record the reverse step, and clears it after the second
     * read.
     */
    boolean reverseRequested = false;
    /**
     * Set on the UI thread by startSave and cleared by saveTempImages. onDrawFrame reads it once
     * per frame into a local variable, so the capture and the save always belong to the same
     * frame.
     */
    boolean captureRequested = false;
    /**
     * 0 = 无, 1 = 智能抠图, 2 = 剪刀抠图
     */
    int pendingOp = 0;
    Bitmap lastResult = null;
    // ── 启动参数 ──
    String imagePath;
    /**
     * 1 makes onFirstFrameReady open the scissor cutout at once. 0 allows the auto hint animation
     * when a face was detected.
     */
    int eraserFrom;
    String projectImagePath;
    long projectId;
    /**
     * Arrives through the "rect" extra in the editor's canvas units. computeLayout rescales it to
     * this screen's pixels relative to containerRect, and every later use of it expects pixels.
     */
    LayoutUtils.CropRect sourceRect;
    /**
     * Degrees, applied to surfaceView, the restore overlay and imageMatrix so that all three show
     * the layer at the same angle.
     */
    float initialRotation;
    /**
     * 图层相关
     */
    int layerIndex;
    // ── 位图 ──
    Bitmap sourceBitmap;
    Bitmap backgroundBitmap;
    // ── 渲染器 ──
    EraserRenderer eraseFilter;
    MaskCompositeFilter overlayFilter;
    ReverseMaskRenderer reverseRenderer;
    /**
     * Recreated by setupGlParams around EraserHelper.maskTexture and passed to every requestRender
     * call. onResume redraws only once it exists.
     */
    SurfaceTexture surfaceTexture;
    // ── 裁剪矩形 ──
    LayoutUtils.CropRect imageRect;
    // ── 帧缓冲 ──
    FrameBuffer currentFrame;
    FrameBuffer reverseFrame;
    // ── 布局矩形 ──
    LayoutUtils.CropRect containerRect;
    /**
     * One per stroke. drawLatch opens when onDrawFrame consumes strokeStarted, and captureLatch
     * opens when the commit is recorded. A new stroke may begin only after the previous
     * captureLatch has opened.
     */
    StrokeTask pendingStroke;
    /**
     * Vertical distance in pixels by which the brush sits above the finger. The offset bar sets it
     * to imageRect.height × 0.2 × progress / 100, so height 1000 at progress 50 gives 100 px.
     */
    float offsetY;
    /**
     * 0 = 人像, 1 = 景物
     */
    int autoMode;
    /**
     * 0 until an auto result is applied. Portrait results set 1 or 2 and scene results set 3 or 4.
     * The Done button logs a different event for each value.
     */
    int resultType;

    /**
     * Synchronises one stroke between the UI, worker and GL threads. Worker threads wait on
     * drawLatch before they queue a commit, and onTouchMove checks both latches to decide whether
     * points may still be added.
     */
    private static class StrokeTask {
        public CountDownLatch drawLatch = new CountDownLatch(1);
        public CountDownLatch captureLatch = new CountDownLatch(1);
        long startTime = System.currentTimeMillis();
        public boolean isDrawDone() {
            return drawLatch.getCount() == 0;
        }

        public boolean isCaptureDone() {
            return captureLatch.getCount() == 0;
        }
    }

    /**
     * Closes the cutout dialog, if it is showing, before the memory toast, so that a failed
     * capture leaves no dialog open.
     */
    private void showCutoutMemoryError() {
        if (cutoutDialog != null && cutoutDialog.isShowing()) {
            cutoutDialog.dismiss();
        }

        ToastUtil.showToast(R.string.MemoryLimited);
    }

    /**
     * Moves the magnifier out from under the finger. It docks at the bottom when the touch, lifted
     * by offsetY, falls inside the top-left 160 dp square, and at the top otherwise. At density 3
     * that square is 480 px, so a touch at (100, 300) with no offset docks it at the bottom.
     */
    private void positionMagnifier(PointF pointF) {
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) magnifierLayout.getLayoutParams();
        int padding = ScreenUtil.dp2px(160);
        if(pointF.x < padding && pointF.y-offsetY < padding){
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin=ScreenUtil.dp2px(15);
        }else{
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.topMargin=ScreenUtil.dp2px(15);
        }
        magnifierLayout.setLayoutParams(layoutParams);
    }

    private void showAutoMemoryError() {
        if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
            autoApplyingDialog.dismiss();
        }
        // 显示提示
        ToastUtil.showToast(R.string.MemoryLimited);
    }

    /**
     * Centres the small dot on the finger at (x, y) and the brush circle at (x, y − offsetY),
     * where convertToSurface also places the stroke. At density 3 the dot is 18 px wide, so x =
     * 500 gives a left margin of 491.
     */
    private void positionOffsetViews(float x, float y) {

        // 更新偏移小圆点位置


        int smallCircleDia = ScreenUtil.dp2px(3) * 2;
        int bigCircleDia = offsetBigView.width;


        FrameLayout.LayoutParams smallCircleParams = new FrameLayout.LayoutParams(smallCircleDia, smallCircleDia);
        smallCircleParams.leftMargin = (int) (x - smallCircleDia / 2);
        smallCircleParams.topMargin = (int) (y - smallCircleDia / 2);
        offsetSmallView.setLayoutParams(smallCircleParams);

        // 更新大圆点位置
        FrameLayout.LayoutParams bigCircleParams = new FrameLayout.LayoutParams(bigCircleDia, bigCircleDia);
        bigCircleParams.leftMargin = (int) (x - bigCircleDia / 2);
        bigCircleParams.topMargin = (int) (y - bigCircleDia / 2 - offsetY);
        offsetBigView.setLayoutParams(bigCircleParams);

    }

    // ── 自动 / 抠图 ──
    SegHelper.SegTask cancelToken;

    /**
     * Dismisses the cutout dialog and recycles the blank capture before showing a generic failure
     * toast.
     */
    private void onCutoutFailed(Bitmap resultBitmap) {
        if (cutoutDialog != null && cutoutDialog.isShowing()) {
            cutoutDialog.dismiss();
        }

        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }

        ToastUtil.showToast(R.string.Something_went_wrong);
    }

    /**
     * Sets the brush from a slider value with radius = imageRect.width × (0.01 + progress / 800).
     * Progress 50 on a 1000 px image gives 0.0725 and a 72 px circle. The magnifier circle uses
     * magnifierScale as zoom unless the slider is past half its range, in which case zoom is 1.
     */
    private void setBrushSize(int progress) {
        radiusSeekBar.setProgress(progress);

        // 1) 更新工具层半径
        float sizeRatio = 0.01f + (progress / 800f);
        float radiusPx = imageRect.width * sizeRatio;
        offsetBigView.setRadius((int) radiusPx);
        if (magnifierLayout != null) {
            float zoom = MagnifierLayout.magnifierScale;
            if (radiusSeekBar.getProgress() > radiusSeekBar.getMax() / 2) {
                zoom = 1.0f;
            }
            magnifierLayout.setOffsetBigViewRadius((int) ((imageRect.width * zoom) * sizeRatio));
        }
        // Recentres both circles on the small dot's current centre so that the brush circle is
        // drawn again with the new radius in the same place.
        positionOffsetViews((offsetSmallView.getLeft()+offsetSmallView.getWidth()/2), offsetSmallView.getTop()+offsetSmallView.getHeight()/2);

        // 2) 同步到 GL
        float brushRadius = radiusPx / surfaceView.getWidth();
        surfaceView.queueEvent(() -> setBrushRadius(brushRadius));
    }

    /**
     * Dismisses the auto dialog and recycles the bitmap without a toast. It is used when
     * segmentation returned an empty bitmap.
     */
    private void onAutoFailedRecycle(Bitmap bitmap) {
        if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
            autoApplyingDialog.dismiss();
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Clears every button and label, then highlights the chosen pair. The argument must be an
     * entry of toolButtons, because its index is used to find its label.
     */
    private void selectTool(ImageView selected) {
        for (int i = 0; i < toolButtons.size(); i++) {
            toolButtons.get(i).setSelected(false);
            toolLabels.get(i).setSelected(false);
            toolLabels.get(i).setTextColor(Color.WHITE);
        }
        selected.setSelected(true);
        int idx = toolButtons.indexOf(selected);
        toolLabels.get(idx).setSelected(true);
        toolLabels.get(idx).setTextColor(0xFF4061FA);

        // 恢复模式下显示原图半透明叠层
        if (selected == restoreBtn) {
            binding.ivRestoreOverlay.setVisibility(View.VISIBLE);
        } else
            binding.ivRestoreOverlay.setVisibility(View.INVISIBLE);
    }

    // ── 加载 ──
    CountDownLatch glReadyLatch;

    /**
     * Opens the scissor editor only while the cutout dialog is still up. The captured bitmap
     * travels through the PathHistoryHelper singleton rather than the intent, and the result comes
     * back to onActivityResult under request code 3008.
     */
    private void startCutoutActivity(Bitmap resultBitmap) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (cutoutDialog == null) {
            return;
        }

        if (!cutoutDialog.isShowing()) {
            return;
        }

        cutoutDialog.dismiss();

        Intent intent = new Intent(EraserActivity.this, CutoutActivity.class);
        PathHistoryHelper.getInstance().originBitmap = resultBitmap;
        if (currentInteractive != null) {
            intent.putExtra("interactiveId", currentInteractive.id);
            intent.putExtra("stepIdx", stepIdx);
            intent.putExtra("isUseSelfPic", useSelfPic);
        }
        startActivityForResult(intent, 3008);
    }

    /**
     * Both choices dismiss the dialog, store autoMode and start the same auto pipeline. autoMode
     * decides which segmentation path onAutoMaskResult takes.
     */
    private void showAutoModeDialog() {
        final AutoModeSelectDialog dialog = AutoModeSelectDialog.newInstance(EraserActivity.this);
        dialog.show();
        dialog.listener = new AutoModeSelectDialog.ModeSelectListener() {
            @Override
            public void onPortraitSelected(AutoModeSelectDialog dialog) {
                dialog.dismiss();
                autoMode = 0;
                startAutoProcessing();
                EventTracker.logCategoryEvent("编辑页面","橡皮擦_智能_人像_点击");
            }

            @Override
            public void onSceneSelected(AutoModeSelectDialog dialog) {
                dialog.dismiss();
                autoMode = 1;
                startAutoProcessing();
                EventTracker.logCategoryEvent("编辑页面","橡皮擦_智能_景物_点击");
            }
        };
    }

    /**
     * Same cleanup as onAutoFailedRecycle. It is used when the scaled source or the clip bitmap
     * could not be created.
     */
    private void onAutoFailed(Bitmap resultBitmap) {
        if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
            autoApplyingDialog.dismiss();
        }

        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }

    }

    /**
     * 将 view 坐标转换为背景图内的归一化坐标
     */
    private PointF convertToBackground(PointF downPointF) {
        PointF cpPoint = new PointF(downPointF.x, downPointF.y);
        cpPoint.x -= containerRect.x;
        cpPoint.y -= containerRect.y;
        cpPoint.y = cpPoint.y - offsetY;
        LogUtil.log("EraserActivity", "coordinateBackgroundConvert: " + cpPoint.x + "/" + cpPoint.y);
        cpPoint.x -= containerRect.width / 2.f;
        cpPoint.y -= containerRect.height / 2.f;
        cpPoint.x -= backImageView.getTranslationX();
        cpPoint.y -= backImageView.getTranslationY();

        // 缩放带来的偏移，以锚点计算
        cpPoint.x = (cpPoint.x + containerRect.width / 2.f - backImageView.getPivotX()) / backImageView.getScaleX() + backImageView.getPivotX();
        cpPoint.y = (cpPoint.y + containerRect.height / 2.f - backImageView.getPivotY()) / backImageView.getScaleY() + backImageView.getPivotY();
        float newX = cpPoint.x / containerRect.width;
        float newY = cpPoint.y / containerRect.height;
        cpPoint.x = newX;
        cpPoint.y = 1 - newY;
        LogUtil.log("EraserActivity", "coordinateBgConvert: " + cpPoint.x + "/" + cpPoint.y + " / " + newX + "/" + newY);
        return cpPoint;
    }

    /**
     * Runs pendingAction without a null check. Its only caller checks for null first.
     */
    private void runPendingAction() {
        pendingAction.run();
    }

    /**
     * Next step of an interactive tutorial. Touch-up, the reverse button and the auto-mask and
     * cutout completions run it. Most tutorial actions clear or replace it when they advance.
     */
    Runnable pendingAction;

    /**
     * 将 view 坐标转换为 surfaceView 内容坐标
     */
    private PointF convertToSurface(PointF viewPoint) {
        PointF cpPoint = new PointF(viewPoint.x, viewPoint.y);


        cpPoint.x -= containerRect.xInt();
        cpPoint.y -= containerRect.yInt();
        cpPoint.y = cpPoint.y - offsetY;
        cpPoint.x -= sourceRect.x + sourceRect.width / 2.0f;
        cpPoint.y -= sourceRect.y + sourceRect.height / 2.0f;


        cpPoint.x -= surfaceView.getTranslationX();
        cpPoint.y -= surfaceView.getTranslationY();


        float x = cpPoint.x;
        float y = cpPoint.y;
        // The constant is π/180, and the minus sign rotates the point by the opposite of the
        // view's rotation.
        double angle = surfaceView.getRotation() * -0.017453292519943295;
        cpPoint.x = (float) (x * Math.cos(angle) - y * Math.sin(angle));
        cpPoint.y = (float) (x * Math.sin(angle) + y * Math.cos(angle));

        cpPoint.x += sourceRect.width * surfaceView.getScaleX() / 2.0;
        cpPoint.y += sourceRect.height * surfaceView.getScaleY() / 2.0;
        cpPoint.x = cpPoint.x / sourceRect.width / surfaceView.getScaleX();
        cpPoint.y = cpPoint.y / sourceRect.height / surfaceView.getScaleY();

        return cpPoint;
    }

    // ── 交互式教程引导 ──
    private Interactive currentInteractive;
    private int stepIdx;

    private void runPendingActionSafely() {
        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    /**
     * Load failures are detected on worker and GL threads, so the finish runs on the UI thread.
     */
    private void finishWithMemoryError() {
        runOnUiThread(this::onLoadFailed);
    }

    /**
     * Runs on the GL thread with the scissor cutout result. The bitmap becomes a new mask texture,
     * and the old frame and texture are kept as the undo base before doErase records the change.
     * Only tutorial 7 advances afterwards.
     */
    private void applyAutoMask(Bitmap autoCutoutBitmap) {

        try {
            int cutoutTex = OpenGlUtils.uploadBitmap(autoCutoutBitmap, -1, true);
            EraserHelper.INSTANCE.maskBuffer=currentFrame;
            currentFrame = new FrameBuffer();
            EraserHelper.INSTANCE.cacheTexture = EraserHelper.INSTANCE.textureId;
            EraserHelper.INSTANCE.textureId = cutoutTex;
            EraserHelper.INSTANCE.doErase(EraserHelper.INSTANCE.maskBuffer, currentFrame, EraserHelper.INSTANCE.cacheTexture, EraserHelper.INSTANCE.textureId);
            surfaceView.requestRender(surfaceTexture);
            if (currentInteractive != null && currentInteractive.id == 7 && pendingAction != null) {
                ThreadUtil.postToMain(this::runPendingAction);
            }
        } catch (Exception e) {
            Log.e("EraserActivity", "onAutoSuccess: ", e);
        }
    }

    /**
     * Reads the framebuffer bound during the erase pass at mask resolution, so it must run on the
     * GL thread between eraseFilter.draw and bindSavedFramebuffer. A 450 × 600 mask needs
     * 1,080,000 bytes. The result is resized to surfaceView's size. Errors such as
     * OutOfMemoryError return null.
     */
    private Bitmap captureGlFrame() {
        int fbWidth  = (int) (sourceBitmap.getWidth() * EraserHelper.INSTANCE.memoryScale);
        int fbHeight = (int) (sourceBitmap.getHeight() * EraserHelper.INSTANCE.memoryScale);
        int byteSize = fbWidth * fbHeight * 4;

        try {
            ByteBuffer pixelBuf = ByteBuffer.allocateDirect(byteSize);
            pixelBuf.position(0);
            GLES20.glReadPixels(0, 0, fbWidth, fbHeight, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, pixelBuf);
            Bitmap glBitmap = Bitmap.createBitmap(fbWidth, fbHeight, Bitmap.Config.ARGB_8888);
            glBitmap.copyPixelsFromBuffer(pixelBuf);
            pixelBuf.clear();

            Bitmap rotated = BitmapUtil.resizeTo(glBitmap,surfaceView.getWidth(),surfaceView.getHeight());
            rotated = BitmapUtil.mirror(rotated, true);       // GL 上下翻转校正
            // The copy is returned, and the intermediate bitmap is recycled only if it is a
            // different object, so the returned bitmap is never the recycled one.
            Bitmap safeCopy = BitmapUtil.copyBitmap(rotated);

            if (rotated != safeCopy && !rotated.isRecycled()) {
                rotated.recycle();
            }

            return safeCopy;
        } catch (Error oom) {
            return null;
        }
    }

    /**
     * Same texture swap and undo step as applyAutoMask, for the auto segmentation result.
     * Afterwards it advances any pending tutorial step on the UI thread.
     */
    private void applyAutoMaskOnGl(Bitmap maskBmp) {
        try {
            int maskTex = OpenGlUtils.uploadBitmap(maskBmp, -1, true);
            EraserHelper.INSTANCE.maskBuffer=currentFrame;
            currentFrame = new FrameBuffer();
            EraserHelper.INSTANCE.cacheTexture = EraserHelper.INSTANCE.textureId;
            EraserHelper.INSTANCE.textureId = maskTex;
            EraserHelper.INSTANCE.doErase(EraserHelper.INSTANCE.maskBuffer, currentFrame, EraserHelper.INSTANCE.cacheTexture, EraserHelper.INSTANCE.textureId);

            surfaceView.requestRender(surfaceTexture);

            ThreadUtil.postToMain(this::runPendingActionSafely);
        } catch (Exception e) {
            Log.e("EraserActivity", "onAutoSuccess: ", e);
        }
    }

    /**
     * Reads the currently bound output at surfaceView's size and rotates it 180°. onDrawFrame
     * calls it after overlayFilter has drawn, so it captures the composited image shown on screen.
     * Errors return null.
     */
    private Bitmap captureSurfaceBitmap() {
        int w = surfaceView.getWidth();
        int h = surfaceView.getHeight();
        int bufSize = w * h * 4;

        try {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bufSize);
            byteBuffer.position(0);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(byteBuffer);
            bmp = BitmapUtil.rotate(
                    bmp, 180);
            Bitmap safeCopy = BitmapUtil.copyBitmap(bmp);

            if (bmp != safeCopy && !bmp.isRecycled()) {
                bmp.recycle();
            }

            return safeCopy;
        } catch (Error oom) {
            return null;
        }
    }

    /**
     * Gives the bounds of surfaceView after the pinch transform, relative to the container and in
     * the editor's canvas units like the "rect" extra it was placed by. Rotation is excluded
     * because it is sent separately. scaleX serves both axes since applyZoom keeps them equal.
     * Example: a 600 × 800 view at scale 1.5, centred at (540, 900), gives a 900 × 1200 rect
     * starting at (90, 300).
     */
    private LayoutUtils.CropRect getResultRect() {
        float sx = surfaceView.getScaleX();
        float actualW = surfaceView.getWidth() * sx;
        float actualH = surfaceView.getHeight() * sx;
        float tx = surfaceView.getTranslationX();
        float ty = surfaceView.getTranslationY();
        // The shown code never moves surfaceView's pivot, so it stays at the view centre, and the
        // centre is therefore the layout centre plus the translation whatever the scale.
        float centerX = surfaceView.getLeft() - containerRect.x + tx + surfaceView.getWidth() / 2;
        float centerY = surfaceView.getTop() - containerRect.y + ty + surfaceView.getHeight() / 2;
        // The inverse of the factor in computeLayout. With canvasWidth 1080 and a 900 px
        // container, k = 1.2.
        float k = getIntent().getFloatExtra("canvasWidth", containerRect.width) / containerRect.width;   // back to the editor's canvas units
        return new LayoutUtils.CropRect((centerX - actualW / 2.0f) * k, (centerY - actualH / 2.0f) * k,
                actualW * k, actualH * k);
    }

    /**
     * Hides the first-use restore hint when its mask is tapped.
     */
    private void hideRestoreHint(View v) {
        binding.restoreHintView.
                setVisibility(View.GONE);
    }

    /**
     * Both are set when a stroke starts. commitStrokeAfterPinch logs their distance.
     */
    PointF downPoint;
    PointF lastPoint;

    /**
     * The dialog cannot be dismissed by back. Its cancel path dismisses it, which makes later
     * results be dropped. The queued startAutoMode sets pendingOp so that the next frame captures
     * the composite for segmentation.
     */
    final void startAutoProcessing() {
        EventTracker.logTaggedEvent("编辑页面", "橡皮擦", "智能");
        autoApplyingDialog = new AutoApplyingDialog(this,
                getString(R.string.Auto_processing), 8000L, 90L);
        autoApplyingDialog.setCancelable(false);
        autoApplyingDialog.show();
        autoApplyingDialog.setCancelListener(this::logAutoCancel);
        surfaceView.queueEvent(this::startAutoMode);
    }

    private void setOffsetViewsHidden(boolean hidden) {

        if(hidden){

            offsetBigView.setVisibility(View.INVISIBLE);
            offsetSmallView.setVisibility(View.INVISIBLE);
        }else{
            offsetBigView.setVisibility(View.VISIBLE);
            offsetSmallView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Runs on the GL thread from onDrawFrame. pendingOp is cleared first so that only one frame is
     * captured. Scene mode (1) rescales the source to the capture size and clips the capture to a
     * rounded rectangle before segmentation. Portrait mode sends the capture as it is. Results are
     * applied through applyResultBitmap.
     */
    private void onAutoMaskResult(Bitmap bgRemoved) {
        pendingOp = 0;
        if (bgRemoved == null) {
            ThreadUtil.postToMain(this::showAutoMemoryError);
            return;
        }

        // A dismissed dialog means the user cancelled, so the capture is not processed.
        if (autoApplyingDialog == null || !autoApplyingDialog.isShowing()) {
            return;
        }

        if (BitmapUtil.isEmptyBitmap(bgRemoved)) {
            ThreadUtil.postToMain(() -> onAutoFailedRecycle(bgRemoved));
            return;
        }

        cancelToken = new SegHelper.SegTask();
        if (autoMode == 1) {
            Bitmap sourceResize
                    = Bitmap.createScaledBitmap(sourceBitmap, bgRemoved.getWidth(),
                    bgRemoved.getHeight(), false);

            Bitmap inputBitmap = bgRemoved;
            Bitmap clippedBitmap = Bitmap.createBitmap(bgRemoved.getWidth(),
                    bgRemoved.getHeight(), Bitmap.Config.ARGB_8888);
            if (sourceResize == null || clippedBitmap == null) {
                ThreadUtil.postToMain(() -> onAutoFailed(bgRemoved));
                return;
            }

            // The rounded rectangle leaves 5 px at the left and top and 10 px at the right and
            // bottom, so a 400 px wide capture keeps x from 5 to 390. SRC_IN keeps capture pixels
            // only inside the red shape. Captures of 40 px or less in either dimension skip the
            // clip.
            if (bgRemoved.getWidth() > 40 && bgRemoved.getHeight() > 40) {
                Canvas canvas = new Canvas(clippedBitmap);

                Paint paint = new Paint();
                paint.setColor(Color.RED);

                RectF clipRect = new RectF(5, 5, bgRemoved.getWidth() - 10,
                        bgRemoved.getHeight() - 10);
                canvas.drawRoundRect(clipRect, 20f, 15f, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bgRemoved, 0, 0, paint);
                inputBitmap = clippedBitmap;
            }

            // When the clip replaced the capture, the original is no longer needed. The clipped
            // copy is recycled later in handleResult.
            if (inputBitmap != bgRemoved && !bgRemoved.isRecycled()) {
                bgRemoved.recycle();
            }

            final Bitmap finalInputBitmap = inputBitmap;

            SegHelper.getInstance().segmentOpenCvOrHuman(sourceResize, inputBitmap,
                    cancelToken, new SegHelper.SegResultCallback() {
                        @Override
                        public void onFinished(Bitmap bitmapResult, SegHelper.SegTask task, int resultType) {
                            Log.e("EraserActivity", "onFinish: 0");
                            // The scene path drops stale results before it posts to the main
                            // thread. The portrait path below checks the token after it has
                            // posted.
                            if (cancelToken == task) {
                                ThreadUtil.postToMain(() -> handleResult(finalInputBitmap, bitmapResult, resultType));
                            }

                        }

                        // Applies the result only while the dialog is still showing, which means
                        // the user has not cancelled. It always recycles the segmentation input,
                        // and a missing or recycled result gives a retry toast.
                        private void handleResult(Bitmap usedInput, Bitmap bitmapResult, int resultType) {
                            if (autoApplyingDialog == null || !autoApplyingDialog.isShowing()) {
                                Log.e("EraserActivity", "onFinish: 1");
                                return;
                            }
                            Log.e("EraserActivity", "onFinish: 2");
                            autoApplyingDialog.dismiss();
                            if (usedInput != null && !usedInput.isRecycled()) {
                                usedInput.recycle();
                            }

                            if (bitmapResult != null && !bitmapResult.isRecycled()) {
                                Log.e("EraserActivity", "onFinish: 3");
                                applyResultBitmap(bitmapResult);
                                // Callback type 0 maps to resultType 3, and types 1 and 2 map to
                                // 4. Any other type leaves resultType unchanged.
                                if (resultType == 0) {
                                    EventTracker.logCategoryEvent("编辑页面", "橡皮擦_智能_景物_抠图");
                                    EraserActivity.this.resultType = 3;
                                } else if (resultType == 1 || resultType == 2) {
                                    EventTracker.logCategoryEvent("编辑页面", "橡皮擦_智能_景物_离线SDK");
                                    EraserActivity.this.resultType = 4;
                                }
                            } else {
                                ToastUtil.showToast(R.string.Failed_to_detect_Please_try_again_later);
                            }

                        }
                    });
        } else {
            // Portrait segmentation receives the dialog and the token. Its result is applied only
            // if the dialog is still up and the task is still the current token.
            SegHelper.getInstance().segmentForMode(bgRemoved, autoApplyingDialog,0,
                    cancelToken, new SegHelper.SegResultCallback() {
                        @Override
                        public void onFinished(Bitmap localBmp, SegHelper.SegTask task, int resultType) {
                            ThreadUtil.postToMain(() -> handleResult(task, bgRemoved, localBmp, resultType));
                        }

                        private void handleResult(SegHelper.SegTask task, Bitmap inputBitmap, Bitmap localBmp, int resultType) {
                            Log.e("EraserActivity", "onFinish: 0");
                            if (autoApplyingDialog == null || !autoApplyingDialog.isShowing()) {
                                Log.e("EraserActivity", "onFinish: 1");
                                return;
                            }
                            if (cancelToken == task) {
                                Log.e("EraserActivity", "onFinish: 3");
                                autoApplyingDialog.dismiss();
                                if (inputBitmap != null && !inputBitmap.isRecycled()) {
                                    inputBitmap.recycle();
                                }

                                if (localBmp != null && !localBmp.isRecycled()) {
                                    applyResultBitmap(localBmp);
                                    // Callback type 0 maps to resultType 1, and types 1 and 2 map
                                    // to 2.
                                    if (resultType == 0) {
                                        EventTracker.logCategoryEvent("编辑页面", "橡皮擦_智能_人像_百度");
                                        EraserActivity.this.resultType = 1;
                                    } else if (resultType == 1 || resultType == 2) {
                                        EventTracker.logCategoryEvent("编辑页面", "橡皮擦_智能_人像_离线SDK");
                                        EraserActivity.this.resultType = 2;
                                    }
                                } else {
                                    ToastUtil.showToast(R.string.Failed_to_detect_Please_try_again_later);
                                }

                                return;
                            }
                            Log.e("EraserActivity", "onFinish: 2");
                        }
                    });
        }
    }

    // ── 画面变换 ──
    Matrix baseMatrix;
    Matrix imageMatrix;
    PointF viewCenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEraserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        baseMatrix = new Matrix();
        imageMatrix = new Matrix();
        viewCenter = new PointF();

        initViewState();
    }

    private void initViewState() {
        // decodeImages waits on this latch, and onSurfaceCreated releases it.
        glReadyLatch = new CountDownLatch(1);
        {
            // EraserHelper is a shared singleton. It is initialised here without a bitmap and
            // again in decodeImages with the decoded layer and the project id.
            EraserHelper.INSTANCE.init(null,-1);

            showTabTutorial(false, false);
            toolButtons.add(eraseBtn);
            toolButtons.add(restoreBtn);
            toolButtons.add(reverseBtn);
            toolLabels.add(eraseTextView);
            toolLabels.add(restoreTextView);
            toolLabels.add(reverseTextView);
            // Must follow the list filling, because selectTool looks up labels by the button's
            // index.
            selectTool(eraseBtn);


            surfaceView.setOpaque(false);
            // Setting the renderer leads to onSurfaceCreated, which releases glReadyLatch.
            surfaceView.setRenderer(this);
            magnifierLayout.setOtherSurfaceView(surfaceView);
            imagePath = getIntent().getStringExtra("imagePath");
            eraserFrom = getIntent().getIntExtra("eraserFrom", 0);
            projectImagePath = getIntent().getStringExtra("projectImagePath");
            projectId = getIntent().getLongExtra("projectId", 0);
            // Still in canvas units here. computeLayout converts it to pixels.
            sourceRect = (LayoutUtils.CropRect) getIntent().getSerializableExtra("rect");
            initialRotation = getIntent().getFloatExtra("rotation", 0f);
            layerIndex = getIntent().getIntExtra("layerIndex", 1);
            // layerIndex 小于 1 时隐藏眼睛
            ivEditEye.setVisibility(layerIndex < 1 ? View.GONE : View.VISIBLE);

            offsetSmallView.fillColor = 0xAA6246FE;
            offsetSmallView.selected = false;
            offsetSmallView.setVisibility(View.INVISIBLE);

            offsetBigView.fillColor = 0x00FFFFFF;
            offsetBigView.strokeColor = 0xAA6246FE;
            offsetBigView.borderWidth = ScreenUtil.dp2px(3);
            offsetBigView.setVisibility(View.INVISIBLE);

            adjustHint.setVisibility(View.GONE);
            EventTracker.logTaggedEvent("编辑页面", "橡皮擦", "点击总次数");
            // computeLayout reads the container's measured size, so it has to run after layout.
            // Here it is posted 48 ms later.
            tabContent.postDelayed(this::computeLayout,48);

            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

            // May open tutorial dialogs and set pendingAction before any image has loaded.
            handleInteractiveState();

        }
        ivAutoHint.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams)ivAutoHint.getLayoutParams();
        // Puts the auto hint 10 % of the screen width from the end, less 8 dp. On a 1080 px screen
        // at density 3 the margin is 108 − 24 = 84 px.
        layoutParams.setMarginEnd((int)(MyApplication.screenWidth*0.1f)-ScreenUtil.dp2px(8));
        ThreadUtil.postToMainDelayed(this::playAutoHintDelayed,1000);



        Runtime runtime = Runtime.getRuntime();

        long maxMemory = runtime.maxMemory();

        long totalMemory = runtime.totalMemory();

        // Free memory is the heap not yet allocated plus the free part of the allocated heap. With
        // max 512 MB, total 200 MB and free 50 MB this gives 362 MB.
        long freeMemory = (maxMemory - totalMemory) + runtime.freeMemory();

        Log.e("EraserActivity","onCreate: total="+maxMemory/( 1024*1024)+"MB, unlocated="+(runtime.maxMemory() - runtime.totalMemory())/( 1024*1024)+"MB, free="+freeMemory/( 1024*1024)+"MB");


    }

    /**
     * Re-enables Done so that the user can retry after a failed mask capture.
     */
    private void showSaveFailure() {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        doneBtn.setEnabled(true);

        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same recovery for a failed capture of the composited surface.
     */
    private void showExportFailure() {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        doneBtn.setEnabled(true);

        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown 2 s after the restore hint. Tapping it hides the hint.
     */
    private void showRestoreHintMask() {
        if (binding != null) {
            binding.restoreHintMask.setVisibility(View.VISIBLE);


            binding.restoreHintMask.setOnClickListener(this::hideRestoreHint);
        }
    }

    // ── 触摸 ──
    boolean touchActive = false;

    /**
     * Moves work to the GL thread, because the texture upload and the undo step need the GL
     * context.
     */
    final void applyResultBitmap(Bitmap bitmap) {
        if (surfaceView == null) {
            return;
        }
        surfaceView.queueEvent(() -> applyAutoMaskOnGl(bitmap));

    }

    /**
     * Reads the tutorial extras. Id 1 at step 1 shows a dialog whose completion runs
     * onInteractiveStep. Id 5 forces the tab animation and forwards touches that the dialog does
     * not use to mainContainer, so the user can draw through it. Id 7 starts a cutout when its
     * step completes.
     */
    private void handleInteractiveState() {
        int interactiveId = getIntent().getIntExtra("interactiveId", 0);
        stepIdx = getIntent().getIntExtra("stepIdx", 0);
        useSelfPic = getIntent().getBooleanExtra("isUseSelfPic", false);

        Interactive interactive = InteractiveManager.getInstance().findInteractiveById(interactiveId);
        if (interactive == null) {
            // Without a tutorial the tab animation still plays, limited by the play count.
            showTabTutorial(true, false);
            return;
        }
        currentInteractive = interactive;

        if (interactive.id == 1 && stepIdx == 1) {
            final InteractiveDialog dialog = new InteractiveDialog(this, interactive);
            dialog.setup(stepIdx, 1, useSelfPic);
            dialog.setOnFinish(() -> finishFromInteractive(dialog));
            dialog.setOnStepComplete(() -> onInteractiveStep(dialog, interactive, interactiveId));
            dialog.show();
        }

        if (interactive.id == 5) {
            showTabTutorial(true, true);
            InteractiveDialog dialog = new InteractiveDialog(this, interactive);
            dialog.setup(1, 2, useSelfPic);
            stepIdx = 1;
            dialog.show();
            dialog.setUnConsumeListener(mainContainer, new OkStickersLayoutGrand.UnConsumeTouchListener() {
                @Override
                public boolean onUnconsumedTouch(MotionEvent ev) {
                    boolean handled = mainContainer.dispatchTouchEvent(ev);
                    Log.e("EraserActivity", "onUnConsume: " + ev.getX() + ", " + ev.getY() + "/" + handled);
                    return handled;
                }
            });
            pendingAction = new TutorialStartRunnable(this, dialog);
        }

        if (interactive.id == 7) {
            InteractiveDialog dialog = new InteractiveDialog(this, interactive);
            dialog.setup(1, 1, useSelfPic);
            dialog.show();
            dialog.setOnStepComplete(() -> {
                onInteractiveCutout(dialog, interactive);
            });
        }
    }

    /**
     * Runs on the GL thread inside onDrawFrame. The flag is cleared first so that the next frame
     * does not capture again. It writes the mask capture as "-eraser.png", then the composited
     * surface as a second PNG, recycles both and posts finishWithResult. Either capture failing
     * stops the chain with a toast.
     */
    private void saveTempImages(Bitmap originBitmap) {
        captureRequested = false;
        if (originBitmap == null) {
            ThreadUtil.postToMain(this::showSaveFailure);
            return;
        }
        final String eraserPath = FileUtils.getCacheDirPath(".temp")
                +FileUtils.getTimestamp()+"-eraser.png";
        FileUtils.saveBitmapAsPng(originBitmap, eraserPath);
        if (!originBitmap.isRecycled()) originBitmap.recycle();

        // Valid only because onDrawFrame calls this after overlayFilter has drawn, so the read
        // sees the composited frame.
        lastResult = captureSurfaceBitmap();

        if (lastResult == null) {
            ThreadUtil.postToMain(this::showExportFailure);
            return;
        }
        final String resultPath = FileUtils.getCacheDirPath(".temp")
                +FileUtils.getTimestamp()+".png";
        FileUtils.saveBitmapAsPng(lastResult,resultPath);
        if (!lastResult.isRecycled()) lastResult.recycle();

        ThreadUtil.postToMain(() -> finishWithResult(eraserPath,resultPath));


    }

    /**
     * Called at the end of initSubviews, because these handlers use imageRect, sourceBitmap and
     * the GL renderers, which exist only by then.
     */
    private void setupListeners() {
        touchPointView.eraseListener = new TouchEraserView.TouchEraseListener() {
            // Finger positions from the previous two-finger event. They are null between gestures,
            // so the first event of a pinch gives scale 1.
            PointF prevPoint1;
            PointF prevPoint2;


            @Override
            public void onDoubleUp() {
                LogUtil.log("EraserActivity", "onDoubleUp: !!!");
                menuContainer1.setVisibility(View.VISIBLE);
                magnifierLayout.setVisibility(View.INVISIBLE);
                prevPoint1 = prevPoint2 = null;
            }


            @Override
            public void onDoubleDown() {
                if(magnifierLayout.getVisibility()==View.VISIBLE)
                    magnifierLayout.setVisibility(View.INVISIBLE);
                ThreadUtil.execute(
                        () -> {

                            try {
                                StrokeTask stroke = pendingStroke;
                                if(stroke!=null)
                                    stroke.drawLatch.await();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EraserActivity.this.runOnUiThread(this::commitStrokeIfIdle);
                        }
                );
            }

            private void commitStrokeIfIdle() {
                if(!touchActive){
                    surfaceView.queueEvent(this::commitStrokeAfterPinch);
                }
            }

            private void commitStrokeAfterPinch() {
                // Length of the stroke from its first to its last point, used only in the log
                // below.
                double len=Math.pow(Math.pow(downPoint.x-lastPoint.x,2)+Math.pow(downPoint.y-lastPoint.y,2),0.5);
                Log.e("EraserActivity", "onDoubleDown: "+downPoint.toString()+lastPoint.toString()+len);
                // onDrawFrame then records the stroke as an undo step, and reset clears the
                // filter's points so that the next stroke starts empty.
                commitRequested = true;
                eraseFilter.reset();
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public TouchEraserView.TouchResult onDoubleTouch(float rawScale, float dx, float dy, float rotation, PointF p1, PointF p2) {
                if (prevPoint1 == null) {
                    recordPoints(p1, p2);
                }

                float scale = (float) (PointUtil.distance(p1, p2)
                        / PointUtil.distance(prevPoint1, prevPoint2));

                // 1. 计算 previous 和 current 的指尖中点
                PointF prevMid = PointUtil.midpoint(prevPoint1, prevPoint2);
                PointF pinchMid = PointUtil.midpoint(p1, p2);

                MatrixUtil.AffineResult affine = MatrixUtil.decomposeAffine(
                        baseMatrix, imageMatrix, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                boolean scalable=true;
                if (affine!=null){
                    if (affine.scaleX > 20 || affine.scaleX < 0.1) {
                        if (affine.scaleX > 20 && scale > 1) {
                            scalable = false;
                        }

                        if (affine.scaleX < 0.1 && scale < 1) {
                            scalable = false;
                        }
                        LogUtil.log("EraserActivity", "onDoubleAffine: 不能再缩放了" + affine.scaleX);
                    }
                }
                if(scalable){
                    imageMatrix.postScale(scale, scale, prevMid.x, prevMid.y);
                }

                // 2. 将矩阵的位移设置为 他们的 中点之差

                imageMatrix.postTranslate(pinchMid.x - prevMid.x, pinchMid.y - prevMid.y);
                // The original image uses the full matrix. The other views get the decomposed
                // scale and translation below.
                binding.ivOrigin.setImageMatrix(imageMatrix);

                // 3. 同步缩放与位移到各视图
                affine = MatrixUtil.decomposeAffine(
                        baseMatrix, imageMatrix,
                        sourceBitmap.getWidth(), sourceBitmap.getHeight());
                if (affine != null) {
                    applyZoom((float) affine.scaleX);
                    applyTranslation((float) affine.translateX, (float) affine.translateY);
                }

                recordPoints(p1, p2);
                return new TouchEraserView.TouchResult();
            }

            public void recordPoints(PointF p1, PointF p2) {
                prevPoint1 = p1;
                prevPoint2 = p2;
            }
        };
        touchPointView.drawListener = new TouchEraserView.TouchDrawListener() {
            @Override
            public void onTouchDown(PointF pointF) {
                touchActive=true;
                LogUtil.log("EraserActivity", "onTouchEvent: Down=" + pointF.x + ", " + pointF.y);
                setOffsetViewsHidden(false);
                positionOffsetViews(pointF.x, pointF.y);
                positionMagnifier(pointF);
            }

            @Override
            public void onTouchMove(PointF pointF) {
                if(touchActive){
                    touchActive=false;
                    if(menuContainer1.getVisibility()==View.VISIBLE)
                        menuContainer1.setVisibility(View.INVISIBLE);
                    if (MagnifierLayout.magnifierEnabled)
                        if(magnifierLayout.getVisibility()!= View.VISIBLE)
                            magnifierLayout.setVisibility(View.VISIBLE);
                    setOffsetViewsHidden(false);
                    downPoint=pointF;

                    lastPoint=pointF;
                    positionOffsetViews(pointF.x, pointF.y);
                    positionMagnifier(pointF);
                    // A stroke starts only when the previous one has had its commit recorded.
                    // Otherwise this gesture starts no stroke.
                    boolean canStartStroke=pendingStroke == null || pendingStroke.isCaptureDone();
                    if (canStartStroke) {
                        pendingStroke = new StrokeTask();
                        surfaceView.queueEvent(()->{
                            // Tells the next frame to keep the current mask as the undo base. That
                            // frame also releases drawLatch.
                            strokeStarted = true;
                            PointF surfacePoint = convertToSurface(pointF);
                            eraseFilter.addPoint(surfacePoint);
                            surfaceView.requestRender(surfaceTexture);
                            if (MagnifierLayout.magnifierEnabled) {
                                float zoom = MagnifierLayout.magnifierScale;
                                if (radiusSeekBar.getProgress() > radiusSeekBar.getMax() / 2) {
                                    zoom = 1;
                                }
                                float surfaceRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
                                float backgroundRatio = (float) backgroundBitmap.getWidth() / backgroundBitmap.getHeight();
                                magnifierLayout.getRotateMagnifierFilter().setCenter(new PointF(surfacePoint.x, 1 - surfacePoint.y));
                                magnifierLayout.getRotateMagnifierFilter().setShowTranslucentAlpha(0.3f);
                                magnifierLayout.getRotateMagnifierFilter().setMode(restoreBtn.isSelected() ? 1 : 0);

                                // The magnifier shows 100 dp divided by the zoom, as a fraction of
                                // the scaled surface. At density 3, zoom 2 and a 600 px surface at
                                // scale 1, this gives 150 / 600 = 0.25. Layers wider than tall
                                // measure it against the height instead.
                                float widthView = ScreenUtil.dp2px(100) / zoom;
                                float scaleW = widthView / surfaceView.getWidth() / surfaceView.getScaleX();
                                float scaleWB = widthView / backImageView.getWidth() / backImageView.getScaleX();
                                float scaleX = surfaceRatio > 1 ? widthView / surfaceView.getHeight() / surfaceView.getScaleY() : scaleW;
                                float scaleY = backgroundRatio > 1 ? widthView / backImageView.getHeight() / backImageView.getScaleY() : scaleWB;

                                magnifierLayout.getShowMagnifierFilter().setShowWidthRange(scaleX);
                                magnifierLayout.getShowMagnifierFilter().setShowWidthRangeBg(scaleY);
                                magnifierLayout.getShowMagnifierFilter().setCenter(new PointF(surfacePoint.x, 1 - surfacePoint.y));
                                magnifierLayout.getShowMagnifierFilter().setCurrPointBg(convertToBackground(pointF));
                            }
                        });

                    }

                }
                LogUtil.log("EraserActivity", "onTouchEvent: Move=" + pointF.x + ", " + pointF.y);
                lastPoint=pointF;
                positionOffsetViews(pointF.x, pointF.y);
                positionMagnifier(pointF);
                // Later moves add points only after the stroke's first frame has drawn and before
                // its commit is recorded.
                if(pendingStroke!=null&&pendingStroke.isDrawDone()&&!pendingStroke.isCaptureDone())
                    surfaceView.queueEvent(()->{
                        PointF surfacePoint = convertToSurface(pointF);
                        convertToBackground(pointF);
                        eraseFilter.addPoint(surfacePoint);
                        surfaceView.requestRender(surfaceTexture);
                        if (MagnifierLayout.magnifierEnabled) {
                            magnifierLayout.getRotateMagnifierFilter().setCenter(new PointF(surfacePoint.x, 1 - surfacePoint.y));
                            magnifierLayout.getShowMagnifierFilter().setRotation(surfaceView.getRotation());
                            magnifierLayout.getShowMagnifierFilter().setCenter(new PointF(surfacePoint.x, 1 - surfacePoint.y));
                            magnifierLayout.getShowMagnifierFilter().setCurrPointBg(convertToBackground(pointF));
                        }
                    });
            }

            @Override
            public void onTouchUp(PointF pointF) {
                magnifierLayout.setVisibility(View.INVISIBLE);
                menuContainer1.setVisibility(View.VISIBLE);
                if(pendingAction!=null)
                    pendingAction.run();

                if (!touchActive)
                ThreadUtil.execute(
                        () -> {
                            try {
                                // A move has happened when touchActive is false, so pendingStroke
                                // was set at least once before this point.
                                pendingStroke.drawLatch.await();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EraserActivity.this.runOnUiThread(this::postCommitStroke);
                        }
                );
                // Only tutorial 5 logs here, with a different event for erase and restore.
                if(currentInteractive!=null&&currentInteractive.id == 5){
                    if (eraseBtn.isSelected()) {
                        EventTracker.logCategoryEvent("编辑页面","交互式教程_橡皮擦_步骤二_擦除贴纸");
                    }else{
                        EventTracker.logCategoryEvent("编辑页面","交互式教程_橡皮擦_步骤二_恢复擦除");
                    }
                }
            }

            private void postCommitStroke() {
                surfaceView.queueEvent(this::commitStroke);
            }

            private void commitStroke() {
                commitRequested = true;
                eraseFilter.reset();
                // 同步到 GL
                surfaceView.requestRender(surfaceTexture);
            }
        };

        // ── 大小 SeekBar ──
        radiusSeekBar.setProgress(20);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (adjustHint.getVisibility() != View.VISIBLE) {
                    adjustHint.setVisibility(View.VISIBLE);
                }
                adjustHint.setText(getString(R.string.Size) + ":" + seekBar.getProgress());
                // 1) 更新工具层半径
                float sizeRatio = 0.01f + (progress / 800f);
                float radiusPx = imageRect.width * sizeRatio;
                offsetBigView.setRadius((int) radiusPx);
                if (magnifierLayout != null) {
                    float zoom = MagnifierLayout.magnifierScale;
                    if (radiusSeekBar.getProgress() > radiusSeekBar.getMax() / 2) {
                        zoom = 1.0f;
                    }
                    magnifierLayout.setOffsetBigViewRadius((int) ((imageRect.width * zoom) * sizeRatio));
                }
                positionOffsetViews((offsetSmallView.getLeft()+offsetSmallView.getWidth()/2), offsetSmallView.getTop()+offsetSmallView.getHeight()/2);

                // 2) 同步到 GL
                float brushRadius = radiusPx / surfaceView.getWidth();
                surfaceView.queueEvent(() -> setBrushRadius(brushRadius));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("EraserActivity", "v-onProgressChange: " + seekBar.getProgress());
                setOffsetViewsHidden(false);
                adjustHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("EraserActivity", "v-onStopTrackingTouch: ");
                // Reapplies the current tool after the drag: mode 0 when erase is selected and 1
                // otherwise.
                surfaceView.queueEvent(() -> eraseFilter.setMode(eraseBtn.isSelected() ? 0 : 1));
                adjustHint.setVisibility(View.GONE);
            }
        });

        offsetSeekBar.setProgress(0);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (adjustHint.getVisibility() != View.VISIBLE) {
                    adjustHint.setVisibility(View.VISIBLE);
                }
                adjustHint.setText(getString(R.string.Offset) + ":" + seekBar.getProgress());
                // Progress 100 lifts the brush by 20 % of the image height.
                float sizeRatio = 0.2f * (seekBar.getProgress() / 100.0f);
                offsetY = imageRect.height * sizeRatio;

                positionOffsetViews((offsetSmallView.getLeft()+offsetSmallView.getWidth()/2), offsetSmallView.getTop()+offsetSmallView.getHeight()/2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOffsetViewsHidden(false);
                offsetBigView.postInvalidate();
                adjustHint.setVisibility(View.VISIBLE);
                EventTracker.logTaggedEvent("橡皮擦", "偏移", "点击");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                adjustHint.setVisibility(View.GONE);
            }
        });


        // While the finger is down or moving, the original image is shown and the restore overlay
        // is hidden. On any other action the result is shown again, and the overlay returns in
        // restore mode. Returning true keeps the event stream.
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    binding.ivOrigin.setVisibility(View.VISIBLE);
                    binding.ivRestoreOverlay.setVisibility(View.INVISIBLE);
                } else {
                    // 隐藏原图，显示效果图
                    binding.ivOrigin.setVisibility(View.INVISIBLE);
                    if (binding.restoreBtn.isSelected())
                        binding.ivRestoreOverlay.setVisibility(View.VISIBLE);
                }

                return true;
            }
        });

        // EraserHelper calls these with the affected MaskStep. Undo reinstates the step's to frame
        // and texture, and redo reinstates its from pair. A null frame is replaced by an empty
        // FrameBuffer so that onDrawFrame can resize it. The erase, restore and reverse listeners
        // share the same body.
        EraserHelper.INSTANCE.eraseListener = new EraserHelper.UndoListener() {
            @Override
            public void undo(MaskStep link) {
                surfaceView.queueEvent(() -> {
                    // 恢复 textureId 和 currentFrame
                    EraserHelper.INSTANCE.textureId = link.toIndex;
                    Log.e("EraserActivity", "onUndo: " + link.toIndex);
                    currentFrame = link.to;
                    if (currentFrame == null) {
                        currentFrame = new FrameBuffer();
                    }
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void redo(MaskStep link) {
                surfaceView.queueEvent(() -> {
                    // 恢复 textureId 和 currentFrame
                    EraserHelper.INSTANCE.textureId = link.fromIndex;
                    currentFrame = link.from;
                    surfaceView.requestRender(surfaceTexture);
                });
            }

        };

        EraserHelper.INSTANCE.restoreListener = new EraserHelper.UndoListener() {
            @Override
            public void undo(MaskStep link) {
                Log.e("EraserActivity", "onUndo: " + link.toIndex + "," + link.fromIndex);
                surfaceView.queueEvent(() -> {
                    // 恢复 textureId 和 currentFrame
                    EraserHelper.INSTANCE.textureId = link.toIndex;
                    currentFrame = link.to;
                    if (currentFrame == null) {
                        currentFrame = new FrameBuffer();
                    }
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void redo(MaskStep link) {
                surfaceView.queueEvent(() -> {
                    // 恢复 textureId 和 currentFrame
                    EraserHelper.INSTANCE.textureId = link.fromIndex;
                    currentFrame = link.from;
                    surfaceView.requestRender(surfaceTexture);
                });
            }

        };
        EraserHelper.INSTANCE.reverseListener = new EraserHelper.UndoListener() {
            @Override
            public void undo(MaskStep link) {
                surfaceView.queueEvent(() -> {
                    // 恢复 textureId 和 currentFrame
                    EraserHelper.INSTANCE.textureId = link.toIndex;
                    currentFrame = link.to;
                    if (currentFrame == null) {
                        currentFrame = new FrameBuffer();
                    }
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void redo(MaskStep link) {
                surfaceView.queueEvent(() -> {
                    // 恢复 textureId 和 currentFrame
                    EraserHelper.INSTANCE.textureId = link.fromIndex;
                    currentFrame = link.from;
                    surfaceView.requestRender(surfaceTexture);
                });
            }
        };

        // Reacts only to user drags, so setProgress calls leave the brush alone. Values above 0.3
        // pass through unchanged, and lower ones are eased through easeOpacity.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                if (adjustHint.getVisibility() != View.VISIBLE) {
                    adjustHint.setVisibility(View.VISIBLE);
                }
                adjustHint.setText(getString(R.string.Opacity) + ":" + seekBar.getProgress());
                float opacity = seekBar.getProgress() / 100f;
                float easedOpacity = easeOpacity(opacity, 0.3f, 0.2f);
                offsetBigView.setOpacity(easedOpacity);
                if (magnifierLayout != null) {
                    magnifierLayout.getOffsetBigView().setOpacity(easedOpacity);
                }
                surfaceView.queueEvent(() -> {
                    eraseFilter.setOpacity(easedOpacity);
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EventTracker.logTaggedEvent("橡皮擦", "不透明度", "点击");
                setOffsetViewsHidden(false);
                adjustHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                adjustHint.setVisibility(View.GONE);
            }
        });

        // Hardness is the slider value divided by 100. It reaches the on-screen circle, the
        // magnifier circle and the GL filter.
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                if (adjustHint.getVisibility() != View.VISIBLE) {
                    adjustHint.setVisibility(View.VISIBLE);
                }
                adjustHint.setText(getString(R.string.Hardness) + ":" + seekBar.getProgress());
                float hardness = seekBar.getProgress() / 100f;
                offsetBigView.setHardness(hardness);
                if (magnifierLayout != null) {
                    magnifierLayout.getOffsetBigView().setHardness(hardness);
                }
                surfaceView.queueEvent(() -> {
                    eraseFilter.setHardness(hardness);
                    surfaceView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setOffsetViewsHidden(false);
                EventTracker.logTaggedEvent("橡皮擦", "硬度", "点击");
                adjustHint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                adjustHint.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the GL thread. A selected switch gives smart mode 1.
     */
    private void syncSmartSwitch() {
        eraseFilter.setSmartMode(ivSmartSwitch.isSelected() ? 1 : 0);
    }

    private void onEraseClick() {
        selectTool(eraseBtn);
        surfaceView.queueEvent(this::resetEraseMode);
        EventTracker.logTaggedEvent("编辑页面","橡皮擦","擦除");
    }

    ActivityEraserBinding binding;

    /**
     * Hides the tab animation when show is false. Otherwise it plays unless it has already run
     * twice and is not forced. Plays outside a tutorial increase the stored count. The animation
     * hides itself when it ends or when tapped.
     */
    final void showTabTutorial(boolean show, boolean forceShow) {
        if (!show) {
            tabLottie.setVisibility(View.INVISIBLE);
            animationView.cancelAnimation();
            return;
        }
        int doneCount = StatusManager.getInstance().getEraserLottieTimes();
        if (!forceShow && doneCount >= 2) {
            return;
        }
        if (currentInteractive == null) {
            doneCount++;
            StatusManager.getInstance().setEraserLottieTimes(doneCount);
        }
        animationView.playAnimation();
        tabLottie.setVisibility(View.VISIBLE);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tabLottie.setVisibility(View.INVISIBLE);
                animationView.cancelAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        tabLottie.setOnClickListener(this::onTabLottieClick);
    }

    /**
     * Returns the image, the overlay, the surface and the background to their untransformed state
     * and resets the touch view's scale. The filter scale follows on the GL thread.
     */
    private void resetTransform() {
        binding.ivOrigin.setImageMatrix(baseMatrix);
        binding.ivRestoreOverlay.setTranslationX(0);
        binding.ivRestoreOverlay.setTranslationY(0);
        surfaceView.setTranslationX(0);
        surfaceView.setTranslationY(0);
        backImageView.setTranslationX(0);
        backImageView.setTranslationY(0);
        surfaceView.setScaleX(1);
        surfaceView.setScaleY(1);
        backImageView.setScaleX(1);
        backImageView.setScaleY(1);
        binding.ivRestoreOverlay.setScaleX(1);
        binding.ivRestoreOverlay.setScaleY(1);
        touchPointView.currentScale = 1;
        surfaceView.queueEvent(this::syncFilterScale);
    }

    /**
     * Runs on the UI thread once the images are decoded and the GL surface exists. It sizes the
     * background to containerRect and the surface and overlay to sourceRect, builds the initial
     * image matrix, then queues GL initialisation and installs the listeners.
     */
    private void initSubviews() {
        // 隐藏加载
        binding.loadingView.setVisibility(View.GONE);

        if (isDestroyed() || isFinishing()) return;

        FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) backImageView.getLayoutParams();
        bgParams.leftMargin = containerRect.xInt();
        bgParams.topMargin = containerRect.yInt();
        bgParams.width = containerRect.wInt();
        bgParams.height = containerRect.hInt();
        backImageView.setLayoutParams(bgParams);

        binding.ivRestoreOverlay.setImageBitmap(sourceBitmap);
        binding.ivRestoreOverlay.setAlpha(0.3f);

        // 背景图
        backImageView.setImageBitmap(backgroundBitmap);

        // 原图
        binding.ivOrigin.setImageBitmap(sourceBitmap);

        // 读取 智能开关 状态
        ivSmartSwitch.setSelected(PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch",true));
        // surfaceView 尺寸 = 原图 rect
        FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(
                sourceRect.wInt(), sourceRect.hInt());
        surfaceParams.leftMargin = sourceRect.xInt() + containerRect.xInt();
        surfaceParams.topMargin = sourceRect.yInt() + containerRect.yInt();
        surfaceView.setLayoutParams(surfaceParams);


        binding.ivRestoreOverlay.setLayoutParams(surfaceParams);

        // 应用初始矩阵：translate -> scale -> rotate
        float dx = surfaceParams.leftMargin + surfaceParams.width / 2.f;
        float dy = surfaceParams.topMargin + surfaceParams.height / 2.f;
        PointF targetPoint = new PointF(dx, dy);
        PointF sourcePoint = new PointF(sourceBitmap.getWidth() / 2.f, sourceBitmap.getHeight() / 2.f);
        viewCenter.set(targetPoint);
        imageMatrix.postTranslate(targetPoint.x - sourcePoint.x, targetPoint.y - sourcePoint.y);
        imageMatrix.postScale((float) surfaceParams.width / sourceBitmap.getWidth(), (float) surfaceParams.height / sourceBitmap.getHeight(), viewCenter.x, viewCenter.y);
        imageMatrix.postRotate(initialRotation, viewCenter.x, viewCenter.y);
        binding.ivOrigin.setImageMatrix(imageMatrix);
        baseMatrix.set(imageMatrix);

        surfaceView.setRotation(initialRotation);
        binding.ivRestoreOverlay.setRotation(initialRotation);


        // The pivot is in backImageView's local coordinates, which start at the container origin,
        // so the background scales about the same point as surfaceView's centre.
        backImageView.setPivotX(sourceRect.x + sourceRect.width / 2);
        backImageView.setPivotY(sourceRect.y + sourceRect.height / 2);
        Log.e("EraserActivity", "initSubviews: 修改了backImageView的锚点");
        // Ratio 0.035 matches the radius slider's default progress of 20.
        offsetBigView.setRadius((int) (imageRect.width * 0.035));
        offsetSmallView.setRadius(ScreenUtil.dp2px(3));

        if (magnifierLayout != null) {
            float zoom = MagnifierLayout.magnifierScale;
            if (radiusSeekBar.getProgress() > radiusSeekBar.getMax() / 2) {
                zoom = 1.0f;
            }
            // 更新大圆点半径
            magnifierLayout.setOffsetBigViewRadius((int) ((imageRect.width * zoom) * 0.035));
        }

        // 初始化圆点位置到 tabContent 中心
        float x = tabContent.getWidth() / 2f;
        float y = tabContent.getHeight() / 2f;
        positionOffsetViews(x, y);

        // The listeners are installed here and not earlier, so touches never reach handlers that
        // would use the not-yet-created layout.
        surfaceView.queueEventDelayed(this::initGlResources,48);
        setupListeners();
    }

    private void hideSizeHint() {
        if (adjustHint != null)
            adjustHint.setVisibility(View.INVISIBLE);
    }

    final void onRestoreClick() {
        selectTool(restoreBtn);
        surfaceView.queueEvent(this::onRestoreMode);
        EventTracker.logTaggedEvent("编辑页面","橡皮擦","恢复");
    }

    private void onReverseClick() {
        surfaceView.queueEvent(this::onReverseMode);
        EventTracker.logTaggedEvent("编辑页面","橡皮擦","反转");
    }

    private void setBrushRadius(float radius) {
        eraseFilter.setRadius(radius);
    }

    private void hideOffsetHint() {
        if (adjustHint != null)
            adjustHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Clamps the zoom to at least 0.1, and NaN, infinite or non-positive values become 1. NaN is
     * not below 0.1, so the second test is the one that catches it. The same scale goes to the
     * surface, the background and the overlay.
     */
    private void applyZoom(float scale) {
        float minScale = 0.1f;
        touchPointView.minScale = minScale;
        if (scale < minScale) {
            scale = minScale;
        }

        if (Float.isNaN(scale) || Float.isInfinite(scale) || scale <= 0f) {
            scale = 1f;
        }

        surfaceView.setScaleX(scale);
        surfaceView.setScaleY(scale);
        backImageView.setScaleX(scale);
        backImageView.setScaleY(scale);
        binding.ivRestoreOverlay.setScaleX(scale);
        binding.ivRestoreOverlay.setScaleY(scale);
        surfaceView.queueEvent(this::syncFilterScaleAsync);
    }

    /**
     * Moves the three views together so that the mask, background and overlay stay aligned. The
     * return value is always 0.
     */
    private int applyTranslation(float tx, float ty) {
        binding.ivRestoreOverlay.setTranslationX(tx);
        binding.ivRestoreOverlay.setTranslationY(ty);
        surfaceView.setTranslationX(tx);
        surfaceView.setTranslationY(ty);
        backImageView.setTranslationX(tx);
        backImageView.setTranslationY(ty);
        return 0;
    }

    /**
     * Finishes with RESULT_CANCELED after a memory toast, so the caller receives no result.
     */
    private void onLoadFailed() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void hideHardnessHint() {
        if (adjustHint != null)
            adjustHint.setVisibility(View.INVISIBLE);
    }

    private void hideOpacityHint() {
        if (adjustHint != null)
            adjustHint.setVisibility(View.INVISIBLE);
    }

    /**
     * Only sets a flag and requests a frame. The capture and the file writing happen in
     * onDrawFrame. Done stays disabled until the save finishes or fails.
     */
    final void startSave() {
        doneBtn.setEnabled(false);
        captureRequested = true;
        saveDialog = new LoadingDialog(this);
        saveDialog.show();
        saveDialog.setCancelable(false);
        surfaceView.queueEvent(this::flushSurface);
        EventTracker.logTaggedEvent("编辑页面","橡皮擦","橡皮擦确定");
    }

    /**
     * Reads only the image bounds. If EXIF reports 90° or 270°, width and height swap, so a 4000 ×
     * 3000 photo rotated 90° gives ratio 0.75. Both rects fit their ratios into the container.
     * sourceRect is scaled by containerRect.width / canvasWidth, so 900 / 1080 turns x = 216 into
     * 180.
     */
    private void computeLayout() {
        //根据内容大小比例自动确定大小

        // 用户输入原图
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float ratio1 = (float) options.outWidth / options.outHeight;
        if (BitmapUtil.getImageRotation(imagePath)%180 != 0) {
            ratio1 = (float) options.outHeight / options.outWidth;
        }

        // 背景图
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(projectImagePath, options);
        float ratio2 = (float) options.outWidth / options.outHeight;

        LayoutUtils.LayoutSize size1 = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        imageRect = LayoutUtils.computeCrop(size1, ratio1);
        containerRect = LayoutUtils.computeCrop(size1, ratio2);
        if (imageRect == null || containerRect == null) {
            finishWithMemoryError();
            return;
        }
        float k = containerRect.width / getIntent().getFloatExtra("canvasWidth", containerRect.width);   // the editor's canvas units to this view's pixels
        sourceRect = new LayoutUtils.CropRect(sourceRect.x * k, sourceRect.y * k, sourceRect.width * k, sourceRect.height * k);

        // Decoding runs on a worker thread so that it can wait on glReadyLatch without blocking
        // the UI.
        ThreadUtil.executeDelayed(this::decodeImages,160);
    }

    private void playAutoHintDelayed() {
        playAutoHintAnimation();
    }

    /**
     * Runs on the GL thread. initialize is true for first use and applies default radius and erase
     * mode. false restores radius, scale and mode from the controls after the surface is
     * recreated. Any previous SurfaceTexture is released first.
     */
    private void setupGlParams(boolean initialize) {
        Log.e("EraserActivity", "setGLParamsOnGLThread: " + initialize);
        if (surfaceTexture != null) surfaceTexture.release();
        surfaceTexture = new SurfaceTexture(EraserHelper.INSTANCE.maskTexture);
        eraseFilter.reset();
        eraseFilter.setOpacity(1.f);
        eraseFilter.setHardness(0.7f);
        float aspectRatio = (float) surfaceView.getWidth() / surfaceView.getHeight();
        eraseFilter.setAspectRatio(aspectRatio);

        eraseFilter.setSmartMode(ivSmartSwitch.isSelected() ? 1 : 0);
        if (initialize) {
            eraseFilter.setRadius(imageRect.width * 0.035f / surfaceView.getWidth());
            eraseFilter.setMode(0);
        } else {
            // Progress 40 gives 0.06. With imageRect width 1000 and a 600 px surface, the radius
            // is 0.1.
            float r = ((radiusSeekBar.getProgress() / 800.0f) + 0.01f) * imageRect.width / surfaceView.getWidth();
            eraseFilter.setRadius(r);
            eraseFilter.setScale(surfaceView.getScaleX());
            eraseFilter.setMode(eraseBtn.isSelected() ? 0 : 1);
        }
    }

    /**
     * Bounces the hint twice by 20 dp over 2 s and hides it at the end. It appears only when a
     * face was detected and the editor was not opened for cutout.
     */
    private void playAutoHintAnimation() {
        if(faceDetectState==1&&eraserFrom == 0){
            ivAutoHint.setVisibility(View.VISIBLE);
            float translationY = ivAutoHint.getTranslationY();
            float dpJump = ScreenUtil.dp2px(20);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivAutoHint, "translationY",translationY, translationY
                    - dpJump, translationY, translationY-dpJump,translationY);
            objectAnimator.setDuration(2000);
            objectAnimator.start();
            objectAnimator.addListener(new Animator.AnimatorListener() {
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
        }else
            ivAutoHint.setVisibility(View.GONE);
    }

    boolean useSelfPic;
    // Last tutorial step shown by EraseTutorialCompleteRunnable (5 once the final step is up).
    int shownStep;

    /**
     * With the user's own picture, the real auto flow runs and pendingAction shows the next
     * tutorial step after the mask is applied. Otherwise a bundled mask is loaded on a worker
     * thread behind a loading dialog.
     */
    private void onInteractiveStep(final InteractiveDialog dialog, Interactive interactive, int interactiveId) {
        pendingAction = null;
        if (useSelfPic) {
            System.currentTimeMillis();
            ImageView autoBtn =  findViewById(R.id.autoBtn);
            pendingAction = () -> onAutoRunTutorial(dialog);
            showAutoModeDialog();
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            final long start = System.currentTimeMillis();
            ThreadUtil.execute(() -> loadAutoMask(interactive, interactiveId, start, loadingDialog, dialog));
        }
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_多图层_步骤二_点击Auto");
    }

    /**
     * The cutout starts first. The runnable is stored for when its result is applied.
     */
    private void onInteractiveCutout(InteractiveDialog dialog, Interactive interactive) {
        startCutout();
        pendingAction = new CutoutTutorialRunnable(this, dialog, interactive);
    }

    /**
     * Runs on the GL thread, queued from onDestroy, so GL objects are freed with their context
     * current. A throw stops the remaining releases and is logged instead of propagated.
     */
    private void releaseResources() {
        try {
            EraserHelper.INSTANCE.release();
            if (surfaceTexture != null) surfaceTexture.release();
            if (currentFrame != null) currentFrame.release();
            if (reverseFrame != null) reverseFrame.release();
            if (eraseFilter != null) eraseFilter.release();
            if (overlayFilter != null) overlayFilter.release();
            if (reverseRenderer != null) reverseRenderer.release();
            if (magnifierLayout != null)
                magnifierLayout.release();
            if (surfaceView != null)
                surfaceView.release();
        } catch (
                Throwable ignore) {
            ignore.printStackTrace();
        }

    }

    /**
     * The queued startCutoutMode sets pendingOp to 2, so the next frame captures the composite and
     * hands it to onCutoutResult.
     */
    private void startCutout() {
        EventTracker.logCategoryEvent("编辑页面", "橡皮擦_剪刀抠图_点击");
        cutoutDialog = new LoadingDialog(this);
        cutoutDialog.setCancelable(false);
        cutoutDialog.show();
        surfaceView.queueEvent(this::startCutoutMode);
    }

    /**
     * Runs on the GL thread from onDrawFrame. Empty captures fail with a toast. Otherwise the
     * scissor editor is opened on the UI thread.
     */
    private void onCutoutResult(Bitmap bitmap) {
        if (bitmap == null) {
            ThreadUtil.postToMain(this::showCutoutMemoryError);
            return;
        }

        pendingOp = 0;
        if (cutoutDialog == null || !cutoutDialog.isShowing()) {
            return;
        }

        if (BitmapUtil.isEmptyBitmap(bitmap)) {
            ThreadUtil.postToMain(() -> onCutoutFailed(bitmap));
            return;
        }
        {


            ThreadUtil.postToMain(() -> startCutoutActivity(bitmap));
        }
    }

    /**
     * A missing or recycled result gives a memory toast instead of a mask update.
     */
    private void onSelfCutoutDone(Bitmap bitmap){
        if (surfaceView == null) {
            return;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            surfaceView.queueEvent(() -> applyAutoMask(bitmap));
        } else {
            ToastUtil.showToast(R.string.Memory_Insufficient);
        }
    }

    private void finishFromInteractive(InteractiveDialog dialog) {
        dialog.dismiss();
        finish();
    }

    // ── 抠图流程回调 ──

    private void finishWithResult(String eraserPath, String resultPath) {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }

        Intent intent = new Intent(EraserActivity.this, EditActivity.class);
        intent.putExtra("eraserPath", eraserPath);
        intent.putExtra("imagePath", resultPath);
        intent.putExtra("resultRect", getResultRect());

        intent.putExtra("rotation", surfaceView.getRotation());
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    private void onAutoRunTutorial(final InteractiveDialog dialog) {
        ThreadUtil.postToMain(() -> showPerfectMeTutorial(dialog));
    }

    /**
     * Adds the save animation over the tool tabs and moves the dialog to step 3. The stored action
     * then moves it to step 4, and completing that step saves. The action clears pendingAction
     * first, so it runs once.
     */
    private void showPerfectMeTutorial(final InteractiveDialog dialog) {
        final AnimationOverlayView anim = new AnimationOverlayView(this);
        anim.play("interactive/perfectme_save", 42, true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = tabContent.getWidth();
        params.height = tabContent.getHeight();
        tabContent.addView(anim, params);
        anim.start();
        showTabTutorial(true, true);
        dialog.setup(stepIdx, 3, useSelfPic);
        dialog.setUnConsumeListener(mainContainer, new OkStickersLayoutGrand.UnConsumeTouchListener() {
            @Override
            public boolean onUnconsumedTouch(MotionEvent ev) {
                boolean handled = mainContainer.dispatchTouchEvent(ev);
                Log.e("EraserActivity", "onUnConsume:0 " + ev.getX() + ", " + ev.getY() + "/" + handled);
                return handled;
            }
        });
        pendingAction = new Runnable() {
            private void confirmSave(InteractiveDialog stepDialog) {
                stepDialog.dismiss();
                startSave();
                EventTracker.logCategoryEvent("编辑页面", "交互式教程_多图层_步骤三_点击橡皮擦确定");
            }

            @Override
            public void run() {
                pendingAction = null;
                dialog.setup(stepIdx, 4, useSelfPic);
                dialog.setUnConsumeListener(mainContainer, new OkStickersLayoutGrand.UnConsumeTouchListener() {
                    @Override
                    public boolean onUnconsumedTouch(MotionEvent ev) {
                        boolean handled = mainContainer.dispatchTouchEvent(ev);
                        Log.e("EraserActivity", "onUnConsume:1 " + ev.getX() + ", " + ev.getY() + "/" + handled);
                        return handled;
                    }
                });
                dialog.setOnStepComplete(() -> confirmSave(dialog));
            }
        };
    }

    private void refreshMagnifier() {
        if (magnifierLayout != null) {
            magnifierLayout.refresh();
        }
    }

    /**
     * The back key is ignored. The activity can be left only through the back button, Done, a
     * tutorial finish or a load failure.
     */
    @Override
    public void onBackPressed() {
    }

    private void onTutorialSaveClick(final InteractiveDialog dialog) {
        dialog.dismiss();
        startSave();
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_多图层_步骤二_点击橡皮擦确定");
    }

    private void resetEraseMode() {
        eraseFilter.reset();
        eraseFilter.setMode(0);
    }

    /**
     * Shows the tutorial result after the bundled mask is ready. Completing this step saves
     * directly.
     */
    private void showPerfectMeAfterLoad(LoadingDialog loadingDialog, final InteractiveDialog dialog) {
        surfaceView.requestRender(surfaceTexture);
        loadingDialog.dismiss();
        final AnimationOverlayView anim = new AnimationOverlayView(this);
        anim.play("interactive/perfectme_save", 42, true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = tabContent.getWidth();
        params.height = tabContent.getHeight();
        tabContent.addView(anim, params);
        anim.start();
        dialog.setup(stepIdx, 2, useSelfPic);
        dialog.setOnStepComplete(() -> onTutorialSaveClick(dialog));
    }

    private void syncFilterScale() {
        if (eraseFilter != null && surfaceView != null) {
            eraseFilter.setScale(surfaceView.getScaleX());
        }
    }

    /**
     * 低于阈值 p1 时按三次曲线过渡到 p2，高于阈值原样返回
     */
    private float easeOpacity(float opacity, float p1, float p2) {
        if (opacity > p1) {
            return opacity;
        }

        // For opacity 0.15 with thresholds 0.3 and 0.2: t = 0.5, and the result is (0.1 × 0.5 + 0)
        // × 0.25 + 0.2 = 0.2125. t = 0 gives 0.2 and t = 1 gives 0.3, so the curve meets the
        // unchanged values at the threshold.
        float t = opacity / p1;
        return ((p2 * 2.0f - p1) * t + (2.0f * p1 - 3.0f * p2)) * t * t + p2;
    }

    /**
     * Runs on the GL thread and makes the bundled mask the mask texture. The next step appears at
     * least 1.5 s after loading began: a 400 ms load waits 1100 ms more, and loads over 1.5 s wait
     * 1 ms.
     */
    private void onAutoMaskReady(Bitmap originalAutoMaskBitmap, long timeStart, LoadingDialog loadingDialog, final InteractiveDialog dialog) {
        try {
            int texId = OpenGlUtils.uploadBitmap(originalAutoMaskBitmap, -1, true);
            EraserHelper.INSTANCE.maskTexture = texId;
            long currentMillis = System.currentTimeMillis();
            long maxInteractiveLatency = 1500L;
            final long delay = (currentMillis - timeStart <= maxInteractiveLatency) ?
                    maxInteractiveLatency - currentMillis + timeStart : 1L;
            ThreadUtil.postToMainDelayed(() -> showPerfectMeAfterLoad(loadingDialog, dialog), delay);
        } catch (Exception e) {
            Log.e("EraserActivity", "onAutoSuccess: ", e);
        }
    }

    private void onRestoreMode() {
        eraseFilter.reset();
        Log.e("EraserActivity", "onClick: mode=1");

        eraseFilter.setMode(1);
    }

    /**
     * Both branches of the condition give the same file in the tutorial's asset directory, decoded
     * to the layer's size.
     */
    private void loadAutoMask(Interactive interactive, int interactiveId, long timeStart, LoadingDialog loadingDialog, final InteractiveDialog dialog) {
        String path = interactive.getFileAssetsDir() + "抠图.png";

        final Bitmap originalBitmap = BitmapUtil.decodeSampled(interactiveId == 1 ? interactive.getFileAssetsDir() + "抠图.png" : path,
                sourceBitmap.getWidth(), sourceBitmap.getHeight());
        surfaceView.queueEvent(() -> onAutoMaskReady(originalBitmap, timeStart, loadingDialog, dialog));
    }

    /**
     * Runs on the GL thread. The next frame performs the copy and records the reverse step.
     */
    private void onReverseMode() {
        eraseFilter.reset();
        reverseRequested = true;
        surfaceView.requestRender(surfaceTexture);
    }

    private void onTabLottieClick(View v) {
        StatusManager.getInstance().setShowDoodleGuide(false);
        tabLottie.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
    }

    private void syncFilterScaleAsync() {
        if (eraseFilter != null && surfaceView != null) {
            eraseFilter.setScale(surfaceView.getScaleX());
        }

    }

    /**
     * Runs on the UI thread 1 s after GL initialisation. From here frames draw, tutorials get a
     * larger brush, the auto hint may play, and a cutout starts if the editor was opened for one.
     */
    private void onFirstFrameReady() {
        surfaceReady = true;
        surfaceView.requestRender(surfaceTexture);
        if (currentInteractive != null) {
            setBrushSize(50);
        }

        loadingDialog.dismiss();
        if(faceDetectState==1){
            playAutoHintAnimation();
        }else{
            faceDetectState=2;
        }
        if (eraserFrom == 1) {
            startCutout();
        }
    }

    private void flushSurface() {
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Runs on the GL thread. The helper's two bitmaps become the mask and working textures, and
     * the undo cache starts at the working texture. An upload result of −1 ends the activity.
     * Otherwise the filter, viewport and magnifier are configured before the delayed first-frame
     * step.
     */
    private void initGlResources() {
        EraserHelper.INSTANCE.maskTexture = OpenGlUtils.uploadBitmap(EraserHelper.INSTANCE.originalBitmap, -1, false);
        EraserHelper.INSTANCE.pendingTexture = OpenGlUtils.uploadBitmap(EraserHelper.INSTANCE.maskBitmap, -1, false);
        EraserHelper.INSTANCE.textureId = EraserHelper.INSTANCE.pendingTexture;
        EraserHelper.INSTANCE.cacheTexture = EraserHelper.INSTANCE.pendingTexture;

        if (EraserHelper.INSTANCE.maskTexture == -1 || EraserHelper.INSTANCE.pendingTexture == -1) {
            finishWithMemoryError();
        } else {
            Log.e("EraserActivity", "initSubviews:1 surfaceView"+Thread.currentThread());
            setupGlParams(true);
            surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, sourceRect.wInt(), sourceRect.hInt());
            surfaceView.requestRender(surfaceTexture);
            if (MagnifierLayout.magnifierEnabled) {
                magnifierLayout.setBackgroundImageOnGL(backgroundBitmap);

                float surfaceRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
                float magnifierRatio = (float) surfaceView.getWidth() / surfaceView.getHeight();
                float backgroundRatio = (float) backgroundBitmap.getWidth() / backgroundBitmap.getHeight();
                magnifierLayout.getRotateMagnifierFilter().setAspect(surfaceRatio);
                magnifierLayout.getRotateMagnifierFilter().setSurfaceAspect(magnifierRatio);
                magnifierLayout.getRotateMagnifierFilter().setRotation(surfaceView.getRotation());

                magnifierLayout.getShowMagnifierFilter().setRatio(surfaceRatio);
                magnifierLayout.getShowMagnifierFilter().setRatioBg(backgroundRatio);
                magnifierLayout.getShowMagnifierFilter().setAspect((float) magnifierLayout.getWidth() / magnifierLayout.getHeight());
            }
            ThreadUtil.postToMainDelayed(this::onFirstFrameReady,1000);
        }
    }

    /**
     * Runs on a worker thread. Outside tutorials a copy at most 200 px wide is sent for face
     * detection, so a 900 × 1200 imageRect gives 200 × 266. It decodes both bitmaps, initialises
     * EraserHelper with the layer and waits up to 8 s for the GL surface before posting
     * initSubviews.
     */
    private void decodeImages() {
        int interactiveId = getIntent().getIntExtra("interactiveId", 0);

        final int resizeDimension = 200;
        if (interactiveId == 0) {
            int sampledWidth = resizeDimension > imageRect.width ? (int) imageRect.width : resizeDimension;
            int sampledHeight = (int) (sampledWidth * (imageRect.height / imageRect.width));
            Bitmap detectBitmap = BitmapUtil.decodeSampled(imagePath, sampledWidth, sampledHeight);
            final long startTime = System.currentTimeMillis();
            PortraitSeparateManager.INSTANCE.detectFaceAsync(detectBitmap, new PortraitSeparateManager.FaceCallback() {
                @Override
                public void onResult(boolean success, int faceCount, List<FaceInfoBean> faceInfoBeans, final float probability) {
                    // A face counts only above 0.8 probability and only while the state is still
                    // undecided.
                    if(success&&probability>0.8&&faceDetectState==0){
                        faceDetectState=1;
                    }else{
                        faceDetectState=2;
                    }

                    long endTime = System.currentTimeMillis();
                    Log.e("EraserActivity","onFaceDetectListener: "+(endTime-startTime)+" / probability ="+probability);
                }
            });
        }
        sourceBitmap = BitmapUtil.decodeSampled(imagePath, (int) imageRect.width, (int) imageRect.height);
        backgroundBitmap = BitmapUtil.decodeSampled(projectImagePath, (int) containerRect.width, (int) containerRect.height);
        if (sourceBitmap == null || backgroundBitmap == null) {
            finishWithMemoryError();
            return;
        }

        Log.e("EraserActivity", "resize: " + sourceBitmap.getWidth() + ", " + sourceBitmap.getHeight() + " / "
                + backgroundBitmap.getWidth() + ", " + backgroundBitmap.getHeight() + " / "
                + imageRect.width + ", " + imageRect.height + " / " + containerRect.width + ", " + containerRect.height);

        EraserHelper.INSTANCE.init(sourceBitmap,projectId);
        if (EraserHelper.INSTANCE.maskBitmap == null || EraserHelper.INSTANCE.maskBitmap.getWidth() == 0) {
            finishWithMemoryError();
        } else {
            try {
                LogUtil.log("EraserActivity", "resizeImage: 开始等待" + System.currentTimeMillis());
                // A timeout waiting for onSurfaceCreated is handled like an allocation failure.
                boolean awaitOk = glReadyLatch.await(8, TimeUnit.SECONDS);
                if (!awaitOk) {
                    finishWithMemoryError();
                    return;
                }
                LogUtil.log("EraserActivity", "resizeImage: 结束等待" + System.currentTimeMillis());
                ThreadUtil.postToMain(this::initSubviews);
            } catch (InterruptedException e) {
                finishWithMemoryError();
            }
        }
    }

    /**
     * Logs the cancel and dismisses the dialog. The dismissal is what makes the pending auto
     * results be discarded.
     */
    private void logAutoCancel() {
        EventTracker.logTaggedEvent("橡皮擦", "应用", "取消");
        EventTracker.logTaggedEvent("橡皮擦", "智能", "取消");

        if (autoApplyingDialog != null)
            autoApplyingDialog.dismiss();
    }

    private void startCutoutMode() {
        pendingOp = 2;
        surfaceView.requestRender(surfaceTexture);
    }

    private void startAutoMode() {
        pendingOp = 1;
        surfaceView.requestRender(surfaceTexture);
    }

    // ── VideoTextureView.Renderer ──

    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e("EraserActivity", "onGLSurfaceCreated: ");
        boolean recreate = eraseFilter != null;
        eraseFilter = new EraserRenderer();
        overlayFilter = new MaskCompositeFilter();
        reverseRenderer = new ReverseMaskRenderer();
        currentFrame = new FrameBuffer();
        reverseFrame = new FrameBuffer();
        magnifierLayout.initGl(eglCore);
        if (recreate) {
            setupGlParams(false);
        }
        if (glReadyLatch != null && glReadyLatch.getCount() > 0) {
            glReadyLatch.countDown();
        }
    }

    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        if (!surfaceReady) {
            return;
        }

        EraserHelper inst = EraserHelper.INSTANCE;
        int orgW = (int) (sourceBitmap.getWidth() * inst.memoryScale);
        int orgH = (int) (sourceBitmap.getHeight() * inst.memoryScale);
        int w = orgW;
        int h = orgH;

        // Reverse first copies the current mask texture into reverseFrame through reverseRenderer
        // and takes that copy as the new input. The erase pass below then works on the copy.
        if (reverseRequested) {
            LogUtil.log("EraserActivity", "onDrawFrame: reverse");
            inst.cacheTexture = inst.textureId;
            reverseFrame.setSize(w, h);
            GLES20.glViewport(0, 0, w, h);
            reverseRenderer.draw(inst.textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
            reverseFrame.bindSavedFramebuffer();
            inst.textureId = reverseFrame.getTextureId();

            reverseFrame = new FrameBuffer();
            inst.maskBuffer = currentFrame;
            currentFrame = new FrameBuffer();
        }

        LogUtil.log("EraserActivity", "onDrawFrame: fbW=" + w + ", fbH=" + h + ", " + strokeStarted + ", " + commitRequested + ", " + inst.memoryScale);
        // At a stroke start the current frame and texture are kept as the undo base and drawing
        // continues into a new frame. Releasing drawLatch lets the worker threads queue the
        // commit.
        if (strokeStarted) {
            LogUtil.log("EraserActivity", "onDrawFrame: " + commitRequested);
            strokeStarted = false;

            if (pendingStroke != null) {
                pendingStroke.drawLatch.countDown();
            }

            inst.cacheTexture = inst.textureId;
            inst.maskBuffer = currentFrame;
            currentFrame = new FrameBuffer();
        }

        currentFrame.setSize(w, h);
        GLES20.glViewport(0, 0, w, h);
        eraseFilter.draw(inst.maskTexture, inst.textureId,
                GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

        Bitmap maskResult = null;
        // Read back after the erase pass and before bindSavedFramebuffer, at the same size as
        // currentFrame. It is null if an Error was thrown during the read-back. A save requested
        // while this frame runs waits for the next one.
        boolean capture = captureRequested;
        if (capture) {
            maskResult = captureGlFrame();
        }

        // Ends the erase pass. textureId switches to currentFrame's texture, so later passes in
        // this frame and the next frame read this result.
        currentFrame.bindSavedFramebuffer();
        inst.textureId = currentFrame.getTextureId();


        // Records the stroke as an erase step in mode 0 and as a restore step otherwise. Releasing
        // captureLatch then allows the next stroke to begin.
        if (commitRequested) {
            if (eraseFilter.mode == 0) {
                EraserHelper.INSTANCE.doErase(EraserHelper.INSTANCE.maskBuffer, currentFrame, EraserHelper.INSTANCE.cacheTexture, EraserHelper.INSTANCE.textureId);
            } else {
                EraserHelper.INSTANCE.doRestore(EraserHelper.INSTANCE.maskBuffer, currentFrame, EraserHelper.INSTANCE.cacheTexture, EraserHelper.INSTANCE.textureId);
            }

            commitRequested = false;
            if (pendingStroke != null) {
                pendingStroke.captureLatch.countDown();
            }
        }

        if (reverseRequested) {
            EraserHelper.INSTANCE.doReverse(EraserHelper.INSTANCE.maskBuffer, currentFrame, EraserHelper.INSTANCE.cacheTexture, EraserHelper.INSTANCE.textureId);
            reverseRequested = false;
        }

        LogUtil.log("EraserActivity", "onDrawFrame: " + inst.textureId + ", surfaceViewW =" + surfaceView.getWidth() + ", H =" + surfaceView.getHeight());
        // The magnifier draws into its own buffer at surface size, and its view refresh is queued
        // as a separate GL event.
        if (MagnifierLayout.magnifierEnabled) {


            int magnifierSurfaceWidth = surfaceView.getWidth();
            int magnifierSurfaceHeight = surfaceView.getHeight();
            magnifierLayout.getShowMagnifyBuffer().setSize(magnifierSurfaceWidth, magnifierSurfaceHeight);
            GLES20.glViewport(0, 0, magnifierSurfaceWidth, magnifierSurfaceHeight);
            magnifierLayout.getRotateMagnifierFilter().draw(inst.maskTexture, inst.textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);
            magnifierLayout.getShowMagnifyBuffer().bindSavedFramebuffer();
            surfaceView.queueEvent(this::refreshMagnifier);
        }

        // Composites the mask over the original onto the visible surface, which
        // captureSurfaceBitmap reads afterwards.
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        overlayFilter.draw(inst.maskTexture, inst.textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

        if (capture) {
            saveTempImages(maskResult);
        }

        // The capture happens here, after the composite, so segmentation and cutout see exactly
        // what is on screen.
        if (pendingOp == 1) {
            onAutoMaskResult(captureSurfaceBitmap());
        } else if (pendingOp == 2) {
            onCutoutResult(captureSurfaceBitmap());
        }

    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e("EraserActivity", "onGLSurfaceChanged: "+width+", "+height);
    }

    /**
     * Both flags are written only in GL-thread events and cleared in onDrawFrame, so they need no
     * locking.
     */
    private boolean strokeStarted = false;
    private boolean commitRequested = false;

    int autoFaceState;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3008) {
            if (resultCode == RESULT_OK) {
                resetTransform();
                PathHistoryHelper helper = PathHistoryHelper.getInstance();
                if (helper.originBitmap != null
                        && helper.originBitmap != helper.resultBitmap
                        && !helper.originBitmap.isRecycled()) {
                    helper.originBitmap.recycle();
                }

                EventTracker.logCategoryEvent("编辑页面", "橡皮擦_剪刀抠图_确定");
                onSelfCutoutDone(PathHistoryHelper.getInstance().resultBitmap);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick({R.id.autoBtn, R.id.backBtn, R.id.cutoutBtn, R.id.doneBtn, R.id.eraseBtn,
            R.id.eraserCloseBtn, R.id.hardnessBtn, R.id.ivEditEye, R.id.ivHelp, R.id.ivRedo,
            R.id.ivSmartSwitch, R.id.ivUndo, R.id.offsetBtn, R.id.opacityBtn, R.id.restoreBtn,
            R.id.reverseBtn, R.id.sizeBtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                Stack<MaskStep> undoStack = EraserHelper.INSTANCE.undoStack;
                // With nothing to undo the activity closes directly. Otherwise a dialog asks
                // first: the left button leaves and the right button stays.
                if (undoStack == null || undoStack.size() == 0) {
                    finish();
                } else {
                    final TipsLeftRightDialog dialog = TipsLeftRightDialog.newInstance(EraserActivity.this);
                    dialog.show();
                    dialog.setTexts(getString(R.string.Do_you_want_to_give_up),
                            getString(R.string.ok),getString(R.string.cancel));
                    dialog.listener = new TipsLeftRightDialog.LeftRightListener() {
                        @Override
                        public void onLeftClick() {
                            dialog.dismiss();
                            EventTracker.logCategoryEvent("编辑页面","橡皮擦_剪刀抠图_退出_确定");
                            finish();
                        }

                        @Override
                        public void onRightClick() {
                            EventTracker.logCategoryEvent("编辑页面","橡皮擦_剪刀抠图_退出_返回");
                            dialog.dismiss();
                        }
                    };
                }
                break;

            case R.id.doneBtn:
                startSave();
                // Logs which kind of auto result is being saved. resultType 0 logs nothing.
                if(resultType==1)EventTracker.logCategoryEvent("编辑页面","橡皮擦_智能_人像_百度_确定");
                else if(resultType==2)EventTracker.logCategoryEvent("编辑页面","橡皮擦_智能_人像_离线SDK_确定");
                else if(resultType==3)EventTracker.logCategoryEvent("编辑页面","橡皮擦_智能_景物_抠图_确定");
                else if(resultType==4)EventTracker.logCategoryEvent("编辑页面","橡皮擦_智能_景物_离线SDK_确定");
                break;

            case R.id.eraserCloseBtn:
                // Toggles the second menu row, and the close button's selected state mirrors it.
                if (menuContainer2.getVisibility() == View.VISIBLE) {
                    menuContainer2.setVisibility(View.INVISIBLE);
                    eraserCloseBtn.setSelected(true);
                } else {
                    eraserCloseBtn.setSelected(false);
                    menuContainer2.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivEditEye:
                // A selected eye hides the background, so only the layer is shown.
                view.setSelected(!view.isSelected());
                backImageView.setVisibility(view.isSelected() ? View.INVISIBLE : View.VISIBLE);
                break;

            case R.id.autoBtn:
                showAutoModeDialog();
                break;

            case R.id.cutoutBtn:
                startCutout();
                break;

            case R.id.eraseBtn:
                onEraseClick();
                break;

            case R.id.restoreBtn:
                // The hint appears on the first use of restore only, because the preference is set
                // at once. Its mask follows after 2 s.
                if (!PrefsManager.getInstance().getPrefs().getBoolean("sp.hasShowEraserRestoreHint", false)) {
                    binding.restoreHintView.setVisibility(View.VISIBLE);
                    binding.restoreHintMask.setVisibility(View.INVISIBLE);
                    PrefsManager.getInstance().getPrefs().putBoolean("sp.hasShowEraserRestoreHint", true);
                    ThreadUtil.postToMainDelayed(this::showRestoreHintMask, 2000);
                }
                onRestoreClick();
                break;

            case R.id.reverseBtn:
                // The tutorial step runs after the reverse has only been queued, not drawn.
                onReverseClick();
                if(pendingAction!=null)
                    pendingAction.run();
                break;

            case R.id.sizeBtn:
                // Shows only the chosen panel and flashes its value for 1 s.
                for (int i = 0; i < seekBarList.size(); i++)
                    this.seekBarList.get(i).setVisibility(View.GONE);
                binding.rlRadius.setVisibility(View.VISIBLE);
                adjustHint.setVisibility(View.VISIBLE);
                adjustHint.setText(getString(R.string.Size) + ":" + radiusSeekBar.getProgress());
                ThreadUtil.postToMainDelayed(this::hideSizeHint, 1000);
                break;

            case R.id.opacityBtn:
                for (int i = 0; i < seekBarList.size(); i++)
                    this.seekBarList.get(i).setVisibility(View.GONE);
                binding.rlOpacity.setVisibility(View.VISIBLE);
                adjustHint.setVisibility(View.VISIBLE);
                adjustHint.setText(getString(R.string.Opacity) + ":" + opacitySeekBar.getProgress());
                ThreadUtil.postToMainDelayed(this::hideOpacityHint, 1000);
                break;

            case R.id.hardnessBtn:
                for (int i = 0; i < seekBarList.size(); i++)
                    this.seekBarList.get(i).setVisibility(View.GONE);
                binding.rlHardness.setVisibility(View.VISIBLE);
                adjustHint.setVisibility(View.VISIBLE);
                adjustHint.setText(getString(R.string.Hardness) + ":" + hardnessSeekBar.getProgress());
                ThreadUtil.postToMainDelayed(this::hideHardnessHint, 1000);
                break;

            case R.id.offsetBtn:
                for (int i = 0; i < seekBarList.size(); i++)
                    this.seekBarList.get(i).setVisibility(View.GONE);
                binding.rlOffset.setVisibility(View.VISIBLE);
                adjustHint.setVisibility(View.VISIBLE);
                adjustHint.setText(getString(R.string.Offset) + ":" + offsetSeekBar.getProgress());
                ThreadUtil.postToMainDelayed(this::hideOffsetHint, 1000);
                break;

            case R.id.ivSmartSwitch:
                // Flips the switch, stores the new state and applies it on the GL thread.
                ivSmartSwitch.setSelected(!ivSmartSwitch.isSelected());
                PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true);
                PrefsManager.getInstance().getPrefs().putBoolean("EraserSmartSwitch", ivSmartSwitch.isSelected());
                surfaceView.queueEvent(this::syncSmartSwitch);
                break;

            case R.id.ivUndo:
                EventTracker.logTaggedEvent("编辑页面","橡皮擦","撤销");
                EraserHelper.INSTANCE.undo();
                break;

            case R.id.ivRedo:
                EventTracker.logTaggedEvent("编辑页面","橡皮擦","重做");
                EraserHelper.INSTANCE.redo();
                break;

            case R.id.ivHelp:

                // Opens the tutorial at index 4 of the configured list.
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("tutorial", ConfigManager.getInstance()
                        .getTutorials().get(4));
                startActivity(intent);
                EventTracker.logTaggedEvent("教程","功能页面","");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backImageView != null) {
            backImageView.setImageBitmap(null);
        }

        if (binding.ivOrigin != null) {
            binding.ivOrigin.setImageBitmap(null);
        }

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }

        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        if (surfaceView != null) {
            surfaceView.queueEvent(this::releaseResources);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceView != null && surfaceTexture != null) {
            surfaceView.requestRender(surfaceTexture);
        }

    }

}
