/*
 * Lets the user paint a colour/grey mask over a photo on a GL surface and returns the composed
 * image as the activity result. Setup runs in a chain: onCreate posts decodeImageBounds, which
 * sizes the layout and hands off to a worker (loadEditorBitmaps); that worker decodes the bitmaps
 * and waits on readyLatch until onSurfaceCreated releases it; setupEditor then queues
 * loadEraserAndStart on the GL thread, and glReady is set a second later. Touch, seek bar and
 * button handlers run on the main thread and queue their renderer changes with
 * surfaceView.queueEvent. onDrawFrame then paints into maskFrameBuffer, writes the mask to a PNG
 * in cacheDir when a stroke, save or apply is pending, and records a ColorSplashHistory step. Undo
 * and redo reload a saved mask through setEraserPath; Done composes the full-size result on a
 * worker.
 */
package prilaren.com.pack.activity;

import android.animation.Animator;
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
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.cerdillac.phototoom.R;
import com.prilaren.segment.SegHelper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.dialog.AutoApplyingDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.filter.ReverseMaskRenderer;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.filter.MaskCompositeFilter;
import prilaren.com.pack.label.model.SplashStep;
import prilaren.com.pack.helper.ColorSplashHistory;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveDialog;
import prilaren.com.pack.interactive.InteractiveManager;
import prilaren.com.pack.manager.PathManager;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.BitmapAnalyzer;
import prilaren.com.pack.util.BitmapPathExtractor;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.CircleGradientColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;
import prilaren.com.pack.view.anim.AnimationOverlayView;

public class ColorSplashActivity extends Activity implements VideoTextureView.Renderer {

    private static final String TAG = "ColorSplashActivity";
    /**
     * Every mask PNG written by this screen goes here under a timestamp name. onDestroy deletes
     * the whole folder on a worker thread.
     */
    private static final String cacheDir = PathManager.getInstance().getTempDir() + "colorSplash/";

    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.settingContainer)
    RelativeLayout settingContainer;
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    @BindView(R.id.offsetSeekBar)
    SeekBar offsetSeekBar;
    @BindView(R.id.opacitySeekBar)
    SeekBar opacitySeekBar;
    @BindView(R.id.hardnessSeekBar)
    SeekBar hardnessSeekBar;
    @BindView(R.id.radiusView)
    CircleColorView radiusView;
    @BindView(R.id.offsetBigView)
    CircleGradientColorView offsetBigView;
    @BindView(R.id.offsetSmallView)
    CircleColorView offsetSmallView;

    @BindView(R.id.touchPointView)
    TouchEventView touchPointView;

    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.bottomMenu)
    View bottomMenu;

    @BindView(R.id.ivCompare)
    ImageView ivCompare;

    @BindView(R.id.ivSmartSwitch)
    ImageView ivSmartSwitch;

    @BindViews({R.id.colorTextView, R.id.grayTextView, R.id.reverseTextView, R.id.autoTextView})
    List<TextView> tvList;
    @BindViews({R.id.colorSelect, R.id.graySelect, R.id.reverseSelect, R.id.autoSelect})
    List<ImageView> ivList;
    @BindView(R.id.animation_view)
    LottieAnimationView animationView;
    @BindView(R.id.tabLottie)
    View tabLottie;

    @BindView(R.id.tabContent)
    FrameLayout tabContent;

    @BindView(R.id.radiusContainer)
    RelativeLayout radiusContainer;

    @BindView(R.id.tvHint)
    TextView tvHint;

    private long projectId;
    private String imagePath;
    private LoadingDialog loadingDialog;
    /**
     * Full decoded image, capped at CanvasSize.MAX_SIZE. It becomes the GL source texture, is the
     * input to segmentation, and sets the output size in saveComposedImage.
     */
    private Bitmap sourceBitmap;
    /**
     * Reduced copy of sourceBitmap that the two image views display. saveComposedImage also
     * stretches it under the masked source with DST_OVER.
     */
    private Bitmap scaledBitmap;
    /**
     * imageSize, tabRect and maskSize come from identical computeCrop calls and so start out
     * equal. imageSize drives brush and indicator sizes, tabRect places tabContent, and maskSize
     * drives touch mapping and the surface size.
     */
    private LayoutUtils.CropRect imageSize;
    private LayoutUtils.CropRect tabRect;
    private LayoutUtils.CropRect maskSize;


    /**
     * Vertical gap in pixels between the finger and the brush. The offset seek bar sets it between
     * 0 and 20% of the image height at progress 100; mapTouchToImage subtracts it and
     * updateOffsetViews lifts the big circle by it.
     */
    private float offsetY;
    /**
     * Its parameter and drawing calls are queued onto the GL thread through
     * surfaceView.queueEvent, or made from the Renderer callbacks.
     */
    private EraserRenderer gpuRenderer;

    private SurfaceTexture surfaceTexture;
    /**
     * Mask texture fed to the eraser pass. After each frame it points at maskFrameBuffer's
     * texture, so the next frame paints on top of the last result; -1 until a mask is loaded.
     */
    private int textureId = -1;

    /**
     * Set on the main thread one second after loadEraserAndStart uploads the textures. Until then
     * onDrawFrame returns at once.
     */
    private boolean glReady = false;
    /**
     * Count of one, released by onSurfaceCreated. loadEditorBitmaps blocks on it so setupEditor
     * never runs before a GL surface exists.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    private PointF touchDownPoint;

    /**
     * Path of the PNG holding the current mask. It stays null when the intent gives none, until
     * loadEraserAndStart saves a blank one.
     */
    private String eraserPath;
    /**
     * Mask path before the latest change. It becomes oldPath in each recorded history step and is
     * reloaded when a second finger lands right after a drawn touch-down.
     */
    private String previousPath;
    private InteractiveDialog interactiveDialog;

    /**
     * Both flags are written on the GL thread and consumed by onDrawFrame. Down makes the next
     * frame snapshot previousPath; up makes it save the mask and record a stroke.
     */
    private boolean singleFingerDown = false;
    private boolean singleFingerUp = false;
    /**
     * pendingSave is set after an auto result is uploaded and pendingApply by the reverse button.
     * Each makes the next frame save the mask and record a save or apply step, then clears itself.
     */
    private boolean pendingSave = false;
    private boolean pendingApply = false;
    private ReverseMaskRenderer reverseRenderer;
    private FrameBuffer resultFrameBuffer;
    private MaskCompositeFilter compositeRenderer;
    private FrameBuffer maskFrameBuffer;
    /**
     * Run on the GL thread right after an auto mask is uploaded. startAutoApply sets it to carry
     * the tutorial on.
     */
    private Runnable pendingAction;
    private AutoApplyingDialog autoApplyingDialog;
    private PointF lastTouchPoint;

    private SegHelper.SegTask segTask;


    /**
     * Installs every gesture and slider handler and the four history listeners. setupEditor calls
     * it last, after the views are sized and the mask load has been queued.
     */
    private void initTouchAndSeekListeners() {
        // 双指手势：捏合缩放，双指拖拽
        touchPointView.doubleTouchListener = new TouchEventView.DoubleTouchListener() {
            @Override
            public void onDoubleDown() {
                Log.e(TAG, "onDoubleDown isSingleFingerDown:"+ singleFingerDown +" isSingleFingerUp:"+ singleFingerUp);
                // A pinch that begins just after a drawn touch-down would leave the first finger's
                // marks in the frame buffer. When both flags were already consumed, reloading
                // previousPath, which onDrawFrame set at touch-down, drops those marks. If a flag
                // is still pending, only the in-progress stroke is reset and redrawn.
                surfaceView.queueEvent(() -> {
                    final boolean nothingDrawn = !ColorSplashActivity.this.singleFingerDown && !ColorSplashActivity.this.singleFingerUp;
                    gpuRenderer.reset();
                    if (nothingDrawn) {
                        setEraserPath(previousPath);
                    } else {
                        surfaceView.requestRender(surfaceTexture);
                    }
                });
            }

            // 双指拖拽
            @Override
            public int onTranslate(float dx, float dy) {
                // The returned code comes from applyPanOffset: 0 means no snap, 1 means it snapped
                // to the horizontal centre and 2 to the vertical centre (2 wins when both apply).
                return ColorSplashActivity.this.applyPanOffset(dx, dy);
            }

            @Override
            public boolean onRotate(float gestureScaleFactor) {
                return false;
            }

            // 捏合缩放
            @Override
            public void onScale(float gestureScaleFactor) {
                applyZoomScale(gestureScaleFactor);
            }

            //双指抬起
            @Override
            public void onDoubleUp() {

            }
        };

        touchPointView.touchPointListener = new TouchEventView.TouchPointListener() {
            @Override
            public void onTouchDown(PointF point) {
                // The indicators are only visible while a finger is down.
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);

                ColorSplashActivity.this.touchDownPoint = point;
                lastTouchPoint = point;
                updateOffsetViews(point.x, point.y);
                // singleFingerDown is set on the GL thread, in the same queued task that adds the
                // first point. The next onDrawFrame on that thread therefore sees both together.
                surfaceView.queueEvent(() -> {
                    singleFingerDown = true;
                    addTouchPoint(point);
                });
            }

            @Override
            public void onTouchMove(PointF point) {
                lastTouchPoint = point;
                ColorSplashActivity.this.updateOffsetViews(point.x, point.y);
                surfaceView.queueEvent(() -> moveTouchPoint(point));
            }

            @Override
            public void onTouchUp(PointF point) {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
                // Setting singleFingerUp makes the next frame write the mask to disk and record a
                // stroke in history. The reset here ends the stroke in the renderer.
                surfaceView.queueEvent(() -> {
                    singleFingerUp = true;
                    resetStroke();
                });
            }

            private void resetStroke() {
                gpuRenderer.reset();
                surfaceView.requestRender(surfaceTexture);
            }

            private void moveTouchPoint(PointF point) {
                gpuRenderer.addPoint(mapTouchToImage(point));
                surfaceView.requestRender(surfaceTexture);
            }

            private void addTouchPoint(PointF point) {
                gpuRenderer.addPoint(mapTouchToImage(point));
                surfaceView.requestRender(surfaceTexture);
            }
        };

        radiusSeekBar.setProgress(40);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Brush radius as a fraction of the image width: progress 0 gives 0.01, and the
                // initial progress 40 gives 0.01 + 40/800 = 0.06, so 60 px on a 1000 px wide
                // image.
                float radiusProgress = 0.01f + progress / 800f;
                radiusView.setRadius((int) (imageSize.width * radiusProgress));
                offsetBigView.setRadius((int) (imageSize.width * radiusProgress));
                // The indicators are re-centred on the small dot's current centre, so the resized
                // big circle stays around the same point.
                updateOffsetViews(offsetSmallView.getLeft() + offsetSmallView.getWidth() / 2f, offsetSmallView.getTop() + offsetSmallView.getHeight() / 2f);

                // The renderer takes the radius relative to the surface width. With a 1000 px
                // image, progress 40 and a 1000 px surface this is 0.06.
                final float radius = imageSize.width * radiusProgress / surfaceView.getWidth();
                surfaceView.queueEvent(() -> applyRadius(radius));
            }

            private void applyRadius(float radius) {
                gpuRenderer.setRadius(radius);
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
                offsetBigView.setVisibility(View.INVISIBLE);
                offsetSmallView.setVisibility(View.INVISIBLE);
                surfaceView.queueEvent(() -> applyMode());
            }

            private void applyMode() {
                // Mode 1 when the colour tab's marker is visible, otherwise 0. This is re-applied
                // when the user lets go of the radius bar.
                gpuRenderer.setMode(ivList.get(0).getVisibility() == View.VISIBLE? 1: 0);
            }
        });

        offsetSeekBar.setProgress(0);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Progress 50 gives 0.1, so offsetY becomes 100 px on a 1000 px tall image.
                float offsetRadio = progress / 100f * 0.2f;
                offsetY = imageSize.height * offsetRadio;
                updateOffsetViews(offsetSmallView.getLeft() + offsetSmallView.getWidth() / 2f, offsetSmallView.getTop() + offsetSmallView.getHeight() / 2f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                offsetBigView.postInvalidate();
                EventTracker.logTaggedEvent("橡皮擦", "偏移", "点击");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
            }
        });

        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // softenCurve with threshold 0.3 and newMin 0.2 keeps opacity at 0.2 or more:
                // progress 0 gives 0.2, progress 15 gives 0.2125, and from 30 up it equals
                // progress/100.
                float opacity = softenCurve(progress / 100f, 0.3f, 0.2f);
                offsetBigView.setAlpha(opacity);
                surfaceView.queueEvent(() -> applyOpacity(opacity));
            }
            private void applyOpacity(float opacity) {
                gpuRenderer.setOpacity(opacity);
                surfaceView.requestRender(surfaceTexture);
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
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check here, so a programmatic change also updates the view
                // and the renderer.
                float hardness = progress / 100f;
                offsetBigView.setHardness(hardness);
                surfaceView.queueEvent(() -> applyHardness(hardness));
            }

            private void applyHardness(float hardness) {
                gpuRenderer.setHardness(hardness);
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                EventTracker.logTaggedEvent("橡皮擦", "硬度", "点击");
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.INVISIBLE);
                offsetBigView.setVisibility(View.INVISIBLE);
            }
        });

        // Holding the compare button shows the unedited image on top; see onCompareTouch.
        ivCompare.setOnTouchListener((v, event) -> onCompareTouch(v, event));

        // In all four listeners, undo loads the path in step.oldPath and redo loads the path in
        // step.newPath.
        ColorSplashHistory.instance.init();
        ColorSplashHistory.instance.strokeListener = new ColorSplashHistory.HistoryListener() {
            @Override
            public void onUndo(SplashStep step) {
                setEraserPath(step.oldPath);
            }

            @Override
            public void onRedo(SplashStep step) {
                setEraserPath(step.newPath);
            }
        };

        ColorSplashHistory.instance.smartStrokeListener = new ColorSplashHistory.HistoryListener() {
            @Override
            public void onUndo(SplashStep step) {
                setEraserPath(step.oldPath);
            }

            @Override
            public void onRedo(SplashStep step) {
                setEraserPath(step.newPath);
            }
        };

        ColorSplashHistory.instance.saveListener = new ColorSplashHistory.HistoryListener() {
            @Override
            public void onUndo(SplashStep step) {
                setEraserPath(step.oldPath);
            }

            @Override
            public void onRedo(SplashStep step) {
                setEraserPath(step.newPath);
            }
        };

        ColorSplashHistory.instance.applyListener = new ColorSplashHistory.HistoryListener() {
            @Override
            public void onUndo(SplashStep step) {
                setEraserPath(step.oldPath);
            }

            @Override
            public void onRedo(SplashStep step) {
                setEraserPath(step.newPath);
            }
        };
    }

    /**
     * Plays the hint at most while the stored play count is below 2, and never while the tutorial
     * dialog is open. Each play increments the stored count first. Tapping the overlay or the end
     * of the animation hides it.
     */
    private void showTutorialAnimation() {
        if (interactiveDialog != null) return;
        int times = StatusManager.getInstance().getColorSplashLottieTimes();
        if (times >= 2) return;
        StatusManager.getInstance().setColorSplashLottieTimes(times + 1);
        animationView.playAnimation();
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
        tabLottie.setVisibility(View.VISIBLE);
        tabLottie.setOnClickListener(v -> onTabLottieClick(v));
    }

    /**
     * Runs on the main thread once the bitmaps are decoded and the GL surface exists. It sizes
     * tabContent and the indicators from the crop rects and queues the GL mask load 48 ms later.
     * Only then does it install the listeners, whose renderer work is queued behind that load.
     */
    private void setupEditor() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        params.leftMargin = tabRect.xInt();
        params.topMargin = tabRect.yInt();
        params.width = tabRect.wInt();
        params.height = tabRect.hInt();
        tabContent.setLayoutParams(params);

        imageView.setImageBitmap(scaledBitmap);
        backImageView.setImageBitmap(scaledBitmap);

        // The smart-brush switch defaults to on when no preference is stored.
        ivSmartSwitch.setSelected(PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true));

        // The radius preview box is a square 40% of the image width, centred in its parent.
        RelativeLayout.LayoutParams radiusParams = new RelativeLayout.LayoutParams((int) (imageSize.width * 0.4f), (int) (imageSize.width * 0.4f));
        radiusParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        radiusContainer.setLayoutParams(radiusParams);
        radiusContainer.postInvalidate();

        showTutorialAnimation();

        // 设置偏移指示 View
        radiusView.setRadius((int) (imageSize.width * 0.075));
        // The initial indicator radius is 7.5% of the image width, which matches the radius
        // initGlParams(true) gives the renderer. A 1000 px wide image gives 75 px.
        offsetBigView.setRadius((int) (imageSize.width * 0.075));
        offsetSmallView.setRadius(ScreenUtil.dp2px(3));
        updateOffsetViews(imageSize.width / 2f, imageSize.height / 2f);
        surfaceView.queueEventDelayed(() -> loadEraserAndStart(), 48);

        initTouchAndSeekListeners();
    }

    /**
     * Converts a point in view pixels to normalised 0..1 mask coordinates by undoing the brush
     * offset, pan, rotation and zoom in turn. Example: with a 1000x800 mask, scale 2 and no pan,
     * rotation or offset, touch (750, 400) becomes (250, 0) from centre, then 250 + 1000 = 1250,
     * and 1250 / 1000 / 2 = 0.625. A point 250 px right of centre at 2x is 125 px in the unscaled
     * mask, i.e. 625 / 1000.
     */
    private PointF mapTouchToImage(PointF point) {
        PointF transPoint = new PointF(point.x, point.y);

        // The rotation is negated so that rotating the point inverts the view's own rotation.
        double rotA = surfaceView.getRotation() * (-Math.PI / 180);
        transPoint.y = transPoint.y - offsetY;
        transPoint.x = transPoint.x - maskSize.width / 2f;
        transPoint.y = transPoint.y - maskSize.height / 2f;

        transPoint.x = transPoint.x - surfaceView.getTranslationX();
        transPoint.y = transPoint.y - surfaceView.getTranslationY();
        double oldX = transPoint.x;
        double oldY = transPoint.y;
        transPoint.x = (float) (oldX * Math.cos(rotA) - oldY * Math.sin(rotA));
        transPoint.y = (float) (oldX * Math.sin(rotA) + oldY * Math.cos(rotA));
        // Adding half the scaled size moves the origin from the mask centre back to its top-left
        // corner in scaled pixels.
        transPoint.x = (float) (transPoint.x + maskSize.width * surfaceView.getScaleX() / 2.0);
        transPoint.y = (float) (transPoint.y + maskSize.height * surfaceView.getScaleY() / 2.0);

        transPoint.x = transPoint.x / maskSize.width / surfaceView.getScaleX();
        transPoint.y = transPoint.y / maskSize.height / surfaceView.getScaleY();
        return transPoint;
    }

    /**
     * Shifts the current path into previousPath before switching. The texture itself is replaced
     * on the GL thread.
     */
    private void setEraserPath(@Nullable String path) {
        previousPath = eraserPath;
        eraserPath = path;

        surfaceView.queueEvent(() -> loadTextureFromPath(path));
    }

    /**
     * Runs on the GL thread. A path uploads that bitmap into editTexture. Null deletes the
     * existing texture and leaves editTexture and textureId at -1.
     */
    private void loadTextureFromPath(String path) {
        if (path != null) {
            Bitmap bitmap = BitmapUtil.loadBitmap(path);
            ColorSplashHistory.instance.editTexture = OpenGlUtils.uploadBitmap(bitmap, ColorSplashHistory.instance.editTexture, true);
        } else {
            final int old = ColorSplashHistory.instance.editTexture;
            if (old != -1) {
                GLES20.glDeleteTextures(1, new int[]{old}, 0);
                ColorSplashHistory.instance.editTexture = -1;
            }
        }
        textureId = ColorSplashHistory.instance.editTexture;
        surfaceView.requestRender(surfaceTexture);
    }


    @OnClick({R.id.backBtn, R.id.grayBtn, R.id.reverseBtn, R.id.autoBtn, R.id.colorBtn, R.id.doneBtn, R.id.eraseSettingBtn, R.id.ivUndo, R.id.ivRedo, R.id.ivSettingDone, R.id.ivSmartSwitch})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.colorBtn:
                // Colour tab: marker moved, stroke reset, and the renderer put in mode 1; grey
                // uses mode 0. Both log a tutorial event only while the tutorial dialog exists.
                selectTab(ivList.get(0));
                surfaceView.queueEvent(() -> applyColorMode());
                if (interactiveDialog != null) {
                    EventTracker.logCategoryEvent("编辑页面", "交互式教程_泼色_使用自己的图片_步骤二_上色");
                }
                break;

            case R.id.grayBtn:
                selectTab(ivList.get(1));
                surfaceView.queueEvent(() -> resetMaskState());
                if (interactiveDialog != null) {
                    EventTracker.logCategoryEvent("编辑页面", "交互式教程_泼色_使用自己的图片_步骤二_去色");
                }
                break;

            case R.id.reverseBtn:
                // Reverse does not change the selected tab. It only flags an apply pass for the
                // next frame.
                surfaceView.queueEvent(() -> requestApplyAll());
                break;
            case R.id.autoBtn:
                runAutoColorMode();
                break;
            case R.id.ivUndo:
                ColorSplashHistory.instance.undo();
                break;
            case R.id.ivRedo:
                ColorSplashHistory.instance.redo();
                break;
            case R.id.doneBtn:
                startSaving();
                break;
            case R.id.eraseSettingBtn:
                settingContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.ivSettingDone:
                settingContainer.setVisibility(View.GONE);
                break;
            case R.id.ivSmartSwitch:
                // The toggled state is stored in preferences and then pushed to the renderer as
                // smart mode 1 or 0 on the GL thread.
                ivSmartSwitch.setSelected(!ivSmartSwitch.isSelected());
                PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true);
                PrefsManager.getInstance().getPrefs().putBoolean("EraserSmartSwitch", ivSmartSwitch.isSelected());
                surfaceView.queueEvent(() -> updateSmartSwitch());
                break;
        }
    }

    private void updateSmartSwitch() {
        gpuRenderer.setSmartMode(ivSmartSwitch.isSelected() ? 1 : 0);
    }

    private void applyColorMode() {
        gpuRenderer.reset();
        Log.e(TAG, "onClick: mode=" + 1);
        gpuRenderer.setMode(1);
    }

    private void resetMaskState() {
        gpuRenderer.reset();
        gpuRenderer.setMode(0);
    }

    /**
     * Runs on the GL thread. pendingApply makes the next onDrawFrame run reverseRenderer over the
     * mask and record the result as an apply step.
     */
    private void requestApplyAll() {
        gpuRenderer.reset();
        pendingApply = true;
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Starts automatic masking. A one-element array serves as a cancel flag shared between the
     * dialog's cancel listener on the main thread and the worker running runAutoColorTask. Any
     * earlier auto dialog is dismissed first so that only one is shown.
     */
    private void runAutoColorMode() {
        EventTracker.logCategoryEvent("编辑页面", "工具_colorsplash_自动");

        final boolean[] isCancel = {false};

        if (autoApplyingDialog != null) {
            autoApplyingDialog.dismiss();
        }
        autoApplyingDialog = new AutoApplyingDialog(this, getString(R.string.Auto_processing), 8000L, 90L);
        autoApplyingDialog.setCancelable(false);
        autoApplyingDialog.show();

        autoApplyingDialog.setCancelListener(() -> onAutoCancel(isCancel));
        ThreadUtil.execute(() -> runAutoColorTask(isCancel));
    }


    /**
     * dispatchContainerTouch and dispatchMenuTouch forward events the tutorial dialog intercepts
     * to the real container or bottom menu, so the screen still reacts under the overlay.
     */
    private boolean dispatchContainerTouch(MotionEvent e) {
        return container.dispatchTouchEvent(e);
    }

    private boolean dispatchMenuTouch(MotionEvent event) {
        return bottomMenu.dispatchTouchEvent(event);
    }

    /**
     * Adds an overlay sized to tabContent and plays the frames from the given asset folder. A null
     * listener means nothing runs when it finishes.
     */
    private void showSaveAnimation(AnimationOverlayView.AnimationFinishListener onFinish) {
        String animDir = "interactive/perfectme_save";
        AnimationOverlayView animationOverlayView = new AnimationOverlayView(ColorSplashActivity.this);
        animationOverlayView.play(animDir, 42, true);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = tabContent.getWidth();
        lp.height = tabContent.getHeight();
        tabContent.addView(animationOverlayView, lp);
        animationOverlayView.setAnimationFinishListener(onFinish);
        animationOverlayView.start();
    }

    /**
     * Continues the tutorial at stage 4 after the overlay ends, with a looping hint. The first
     * ACTION_DOWN in the container hides the hint and disables the dialog's own touch handling. An
     * ACTION_UP while still at stage 4 moves to stage 5 after 100 ms, where the action button
     * saves through startSaving. Every event is still passed on to the container.
     */
    private void continueTutorial(int stepIdx, boolean useSelfPic) {
        interactiveDialog.setBottomMenuEnabled(false);
        showSaveAnimation(() -> {
            tabLottie.setVisibility(View.VISIBLE);
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            animationView.playAnimation();
            interactiveDialog.setupStep(stepIdx, 4, useSelfPic);
            interactiveDialog.setOnBottomTouchListener(bottomMenu, event -> dispatchMenuTouch(event));
            interactiveDialog.setOnContainerTouchListener(container, event -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tabLottie.setVisibility(View.INVISIBLE);
                    animationView.pauseAnimation();
                    interactiveDialog.setBottomMenuEnabled(false);
                    interactiveDialog.setContainerEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (interactiveDialog.getStep() == 4) {
                        container.postDelayed(() -> {
                            interactiveDialog.setupStep(stepIdx, 5, useSelfPic);
                            interactiveDialog.setOnBottomTouchListener(bottomMenu, touchEvent -> dispatchMenuTouch(touchEvent));
                            interactiveDialog.setOnContainerTouchListener(container, touchEvent -> dispatchContainerTouch(touchEvent));
                            interactiveDialog.setOnActionListener(() -> {
                                interactiveDialog.dismiss();
                                startSaving();
                                EventTracker.logCategoryEvent("编辑页面", "交互式教程_泼色_步骤二_确定");
                            });
                        }, 100);

                    }
                }
                return dispatchContainerTouch(event);
            });
        });
    }

    /**
     * With the user's own photo, this runs real automatic masking and sets pendingAction so the
     * tutorial resumes once the mask is uploaded. Otherwise it loads the bundled dst.jpg at the
     * source size, pairs it with an opaque black mask of the same size, and uploads both on the GL
     * thread.
     */
    private void startAutoApply(boolean useSelfPic, int stepIdx, Interactive interactive) {
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_泼色_步骤二_auto");
        if (useSelfPic) {
            pendingAction = () -> runTutorialStep(stepIdx, useSelfPic);
            runAutoColorMode();
        } else {
            autoApplyingDialog = new AutoApplyingDialog(this, getString(R.string.Auto_processing), 1500L, 99L);
            autoApplyingDialog.setCancelable(false);
            autoApplyingDialog.setCancelListener(() -> {});
            autoApplyingDialog.show();

            long startMillis = System.currentTimeMillis();
            ThreadUtil.execute(() -> {
                String demoImg = interactive.getFileAssetsDir() + "dst.jpg";
                Bitmap resultBitmap = BitmapUtil.decodeSized(demoImg, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                Bitmap workingBitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(workingBitmap);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawRect(new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), paint);
                surfaceView.queueEvent(() -> finishAutoApply(resultBitmap, workingBitmap, startMillis, stepIdx, useSelfPic, demoImg));
            });
        }
    }

    /**
     * Callers include worker and GL threads, so the failure handling is posted to the main thread.
     */
    private void showLoadFailure() {
        runOnUiThread(() -> {
            showOutOfMemoryAndExit();
        });
    }

    /**
     * pendingAction runs on the GL thread, so the tutorial UI step is posted back to the main
     * thread.
     */
    private void runTutorialStep(int stepIdx, boolean useSelfPic) {
        ThreadUtil.postToMain(() -> continueTutorial(stepIdx, useSelfPic));
    }

    private void showMemoryLimitToast() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        // Re-enabling Done lets the user retry after a failed save.
        doneBtn.setEnabled(true);
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on a worker thread. The mask is scaled to the full source size. SRC_IN keeps the source
     * only where the mask has alpha; DST_OVER then fills the remaining transparent pixels with
     * scaledBitmap stretched over the full size. An unreadable mask or any failure shows the
     * memory toast instead of returning a result.
     */
    private void saveComposedImage() {
        String path;
        // eraserPath is read from disk, so it must name a saved PNG. A mask that fails to load
        // ends the save with the memory toast.
        Bitmap mask = BitmapUtil.loadBitmap(eraserPath);
        if (mask != null && !mask.isRecycled()) {
            Bitmap finalMutable;
            try {
                // The mask is brought to the source's pixel size. The result's resolution is
                // therefore the source's, whatever size the mask was saved at.
                Bitmap scaledMask = BitmapUtil.resizeBitmap(mask, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                finalMutable = BitmapUtil.toMutable(scaledMask);
                Canvas canvas = new Canvas(finalMutable);

                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(sourceBitmap, 0, 0, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                canvas.drawBitmap(scaledBitmap, null, new Rect(0, 0, finalMutable.getWidth(), finalMutable.getHeight()), paint);
            } catch (Throwable e) {
                Log.e(TAG, "onDone: ", e);
                ThreadUtil.postToMain(this::showMemoryLimitToast);
                return;
            }

            // The result goes to the .temp cache folder under a timestamp name. Only the path
            // travels back to the caller.
            String path2 = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
            FileUtils.saveBitmapAsPng(finalMutable, path2);
            path = path2;
            // The composed bitmap is recycled once written, since nothing else holds it.
            if (!finalMutable.isRecycled()) {
                finalMutable.recycle();
            }
        } else {
            ThreadUtil.postToMain(this::showMemoryLimitToast);
            return;
        }

        ThreadUtil.postToMain(() -> finishSaveWithPath(path));
    }

    private void finishSaveWithPath(String path) {
        if (loadingDialog != null) loadingDialog.dismiss();
        returnResultPath(path);
    }

    /**
     * Returns the path in the imagePath extra with RESULT_OK and closes the screen. The tutorial
     * path passes the asset path of its demo image here instead of a saved file.
     */
    private void returnResultPath(String path) {
        EventTracker.logTaggedEvent("工具", "colorsplash", "确定");
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("imagePath", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs on the GL thread. The demo image becomes the source texture and the black bitmap
     * becomes the mask.
     */
    private void finishAutoApply(Bitmap image, Bitmap resultBitmap, long startMillis, int stepIdx, boolean useSelfPic, String dst) {
        ColorSplashHistory.instance.sourceTexture = OpenGlUtils.uploadBitmap(image, ColorSplashHistory.instance.sourceTexture, true);
        textureId = ColorSplashHistory.instance.editTexture = OpenGlUtils.uploadBitmap(resultBitmap, ColorSplashHistory.instance.editTexture, true);
        long l2 = System.currentTimeMillis();
        // The dialog stays up for at least 1500 ms in total. Example: if 600 ms have passed, the
        // delay is 1500 - 600 = 900 ms; if 2000 ms have passed, it is 1 ms.
        if (l2 - startMillis <= 1500) {
            l2 = 1500 - l2 + startMillis;
        } else {
            l2 = 1L;
        }
        ThreadUtil.postToMainDelayed(() -> {
            onAutoApplyDone(stepIdx, useSelfPic, dst);
        }, l2);
    }

    /**
     * Redraws, closes the dialog, plays the overlay and moves the tutorial to stage 3. That
     * stage's action returns the demo image path as the result.
     */
    private void onAutoApplyDone(int stepIdx, boolean useSelfPic, String dst) {
        surfaceView.requestRender(surfaceTexture);
        autoApplyingDialog.dismiss();
        showSaveAnimation(null);
        interactiveDialog.setupStep(stepIdx, 3, useSelfPic);
        interactiveDialog.setOnActionListener(() -> onInteractiveFinishWithPath(dst));
    }

    private void onInteractiveFinishWithPath(String dst) {
        interactiveDialog.dismiss();
        returnResultPath(dst);
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_泼色_步骤二_确定");
    }

    private void dismissAutoDialog() {
        if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
            autoApplyingDialog.dismiss();
        }
    }

    /**
     * Runs on the main thread. The dialog is dismissed before the checks, so it closes even when
     * the bitmap can't be used.
     */
    private void showResultBitmap(Bitmap bitmap) {
        if (autoApplyingDialog != null && autoApplyingDialog.isShowing()) {
            autoApplyingDialog.dismiss();
        }

        if (surfaceView == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }

        surfaceView.queueEvent(() -> applyMaskBitmap(bitmap));
    }

    /**
     * Runs on the GL thread. pendingSave makes the next frame write the new mask and record it as
     * a save step, so it can be undone.
     */
    private void applyMaskBitmap(Bitmap bitmap) {
        try {
            ColorSplashHistory.instance.editTexture = OpenGlUtils.uploadBitmap(
                    bitmap,
                    ColorSplashHistory.instance.editTexture,
                    true
            );

            textureId = ColorSplashHistory.instance.editTexture;
            pendingSave = true;
            surfaceView.requestRender(surfaceTexture);

            if (pendingAction != null) {
                pendingAction.run();
            }
        } catch (Throwable ex) {
            Log.e(TAG, "onFinish2: ", ex);
        }
    }

    private void showAutoMemoryToast() {
        if (autoApplyingDialog != null) {
            autoApplyingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Worker body for automatic masking: it loads the current mask, stops quietly if the user
     * cancelled meanwhile, and otherwise starts segmentation of sourceBitmap. composeMask receives
     * the result. A mask that can't be loaded shows the memory toast.
     */
    private void runAutoColorTask(boolean[] isCancel) {
        Runnable onMemoryLimit = () -> {
            showAutoMemoryToast();
        };

        Bitmap bitmap = BitmapUtil.loadBitmap(eraserPath);

        // The flag is cleared after it is honoured, but the array belongs to this run alone.
        if (isCancel[0]) {
            isCancel[0] = false;
            return;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            segTask = new SegHelper.SegTask();

            SegHelper.getInstance().segmentHumanOrBaidu(sourceBitmap, segTask, (segmented, task, status) -> {
                composeMask(isCancel, bitmap, onMemoryLimit, segmented, task, status);
            });
        } else {
            ThreadUtil.postToMain(onMemoryLimit);
        }
    }

    /**
     * Runs from the dialog's cancel button. It only sets the flag; a worker still running checks
     * it at its next checkpoint.
     */
    private void onAutoCancel(boolean[] isCancel) {
        if (autoApplyingDialog != null) {
            autoApplyingDialog.dismiss();
        }

        isCancel[0] = true;
    }

    /**
     * segmented is the segmentation result bitmap and bitmap is the current mask. The result is their
     * union (mask drawn over the resized segmentation with the default SRC_OVER). SRC_IN then
     * turns every pixel black while keeping its alpha, so a pixel with segmentation alpha 255 and
     * mask alpha 0 ends up opaque black.
     */
    private void composeMask(boolean[] isCancel, Bitmap bitmap, Runnable onMemoryLimit, Bitmap segmented, SegHelper.SegTask task, int status) {
        if (isCancel[0] || bitmap.isRecycled() || segmented == null || segmented.isRecycled()) {
            isCancel[0] = false;
            ThreadUtil.postToMain(() -> dismissAutoDialog());
            return;
        }

        // If the activity is going away, the result is dropped without a toast or dialog change.
        if (surfaceView == null || isDestroyed() || isFinishing()) {
            return;
        }

        final Bitmap result;

        try {
            // The segmentation is resized to the mask's dimensions, so the union lines up pixel
            // for pixel with the saved mask.
            Bitmap resized = BitmapUtil.resizeBitmap(segmented, bitmap.getWidth(), bitmap.getHeight());
            Bitmap mutable = BitmapUtil.toMutable(resized);

            Canvas canvas = new Canvas(mutable);
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_IN);

            // The loaded mask is recycled, since only the combined copy is passed on.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            result = mutable;
        } catch (Throwable throwable) {
            Log.e(TAG, "onFinish1: ", throwable);
            ThreadUtil.postToMain(onMemoryLimit);
            return;
        }

        ThreadUtil.postToMain(() -> showResultBitmap(result));
    }

    /**
     * Ends the screen with RESULT_CANCELED after a long memory toast.
     */
    private void showOutOfMemoryAndExit() {
        if (loadingDialog != null) loadingDialog.dismiss();
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Opens the tutorial dialog at stage 2 only when the intent names the interactive with id 8
     * and stepIdx is 1. Otherwise interactiveDialog stays null, which elsewhere skips tutorial
     * events and allows the hint animation.
     */
    private void readIntentAndShowInteractive() {
        int interactiveId = getIntent().getIntExtra("interactiveId", 0);
        int step = getIntent().getIntExtra("stepIdx", 0);
        boolean useSelfPic = getIntent().getBooleanExtra("isUseSelfPic", false);

        Interactive interactive = InteractiveManager.getInstance().findInteractiveById(interactiveId);
        if (interactive == null) return;

        // 泼色交互教程的第二步
        if (interactive.id == 8 && step == 1) {
            interactiveDialog = new InteractiveDialog(this, interactive);
            interactiveDialog.setupStep(step, 2, useSelfPic);
            interactiveDialog.setOnCloseListener(() -> dismissInteractiveAndFinish());
            interactiveDialog.setOnActionListener(() -> startAutoApply(useSelfPic, step, interactive));
            interactiveDialog.show();
        }
    }

    private void dismissInteractiveAndFinish() {
        interactiveDialog.dismiss();
        finish();
    }

    /**
     * The colour tab is selected first, so mode 1 is the starting brush. The renderer is set
     * before loading begins so onSurfaceCreated can release the latch. decodeImageBounds is posted
     * 48 ms later because it reads the container's measured size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_splash);
        ButterKnife.bind(this);

        selectTab(ivList.get(0));

        surfaceView.setOpaque(false);
        surfaceView.setRenderer(this);

        imagePath = getIntent().getStringExtra("imagePath");
        projectId = getIntent().getLongExtra("projectId", 0L);
        eraserPath = getIntent().getStringExtra("eraserPath");

        radiusContainer.setVisibility(View.INVISIBLE);
        radiusView.fillColor = -11836933;
        radiusView.selected = false;
        offsetSmallView.fillColor = 0xAA6246FE;
        offsetSmallView.selected = false;
        offsetSmallView.setVisibility(View.INVISIBLE);

        readIntentAndShowInteractive();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        tabContent.postDelayed(this::decodeImageBounds, 48);

    }

    /**
     * Reads only the image header to get its size. When the stored rotation is 90 or 270, width
     * and height are swapped in the ratio: a 4000x3000 file rotated 90 gives 0.75. The bitmaps are
     * then decoded on a worker 160 ms later.
     */
    private void decodeImageBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;

        float imageRatio = width / (float) height;
        if (BitmapUtil.readRotation(imagePath) % 180 != 0) {
            imageRatio = height / (float) width;
        }

        // All three rects share one parent size and ratio.
        LayoutUtils.LayoutSize parent = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        imageSize = LayoutUtils.computeCrop(parent, imageRatio);
        tabRect = LayoutUtils.computeCrop(parent, imageRatio);
        maskSize = LayoutUtils.computeCrop(parent, imageRatio);

        ThreadUtil.executeDelayed(() -> loadEditorBitmaps(), 160);
    }

    /**
     * Worker step that decodes sourceBitmap and scaledBitmap, failing the screen if either is
     * null. Face detection runs on another worker and, when a face is found, shows the hint for 2
     * seconds.
     */
    private void loadEditorBitmaps() {
        sourceBitmap = BitmapUtil.decodeLimited(imagePath, CanvasSize.MAX_SIZE);
        if (sourceBitmap == null) {
            showLoadFailure();
            return;
        }

        ThreadUtil.execute(() -> {
            boolean hasFace = BitmapAnalyzer.hasFace(sourceBitmap);
            ThreadUtil.postToMain(() -> {
                if (hasFace) {
                    tvHint.setVisibility(View.VISIBLE);
                    ThreadUtil.postToMainDelayed(() -> {
                        tvHint.setVisibility(View.INVISIBLE);
                    }, 2000);
                }
            });
        });

        scaledBitmap = BitmapPathExtractor.scaleDown(sourceBitmap);
        if (scaledBitmap == null) {
            showLoadFailure();
            return;
        }

        Log.e(TAG, "resize: " + sourceBitmap.getWidth() + ", " + sourceBitmap.getHeight() + " / "
                + scaledBitmap.getWidth() + ", " + scaledBitmap.getHeight() + " / "
                + imageSize.width + ", " + imageSize.height + " / " + tabRect.width + ", " + tabRect.height);

        try {
            // Blocks this worker until onSurfaceCreated releases the latch. After 8 s without a
            // GL surface, or on interrupt, the load fails.
            if (!readyLatch.await(8000, TimeUnit.MILLISECONDS)) {
                showLoadFailure();
                return;
            }
            ThreadUtil.postToMain(() -> {
                setupEditor();
            });
        } catch (InterruptedException e) {
            showLoadFailure();
        }
    }

    // 不超过阈值时用三次曲线平滑映射到 [newMin, threshold]
    private float softenCurve(float value, float threshold, float newMin) {
        // From the threshold up the input is returned unchanged.
        if (value > threshold) {
            return value;
        }
        float t = value / threshold;
        // Cubic blend: value 0 maps to newMin with zero slope, and value equal to threshold maps
        // to threshold with slope 1, so the curve joins the identity above it without a kink. With
        // threshold 0.3 and newMin 0.2 the cubic term is 0.1 and the square term 0, so 0.15 gives
        // 0.2125.
        return ((2 * newMin - threshold) * t + (2 * threshold - 3 * newMin)) * t * t + newMin;
    }

    /**
     * The argument must be one of ivList, because its index picks the matching TextView in tvList.
     * Every marker is hidden and every label reset before the chosen pair is highlighted.
     */
    private void selectTab(ImageView imageView) {
        for (int i = 0; i < ivList.size(); i++) {
            ivList.get(i).setVisibility(View.INVISIBLE);
            tvList.get(i).setSelected(false);
            tvList.get(i).setTextColor(Color.WHITE);
        }
        imageView.setVisibility(View.VISIBLE);
        TextView textView = tvList.get(ivList.indexOf(imageView));
        textView.setSelected(true);
        textView.setTextColor(0xFF4061FA);
    }


    /**
     * 加载或新建遮罩图片，上传为纹理并初始化渲染参数
     */
    private void loadEraserAndStart() {
        // Runs on the GL thread.
        if (isFinishing() || isDestroyed()) return;
        Bitmap stroke = null;
        try {
            if (eraserPath != null) {
                stroke = BitmapUtil.loadBitmap(eraserPath);
            } else {
                // Without an incoming mask, a blank transparent bitmap the size of the surface is
                // created and saved. After that, eraserPath always names a file that undo and auto
                // mode can load.
                stroke = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
                eraserPath = cacheDir + FileUtils.getTimestamp();
                FileUtils.saveBitmapAsPng(stroke, eraserPath);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // previousPath starts equal to eraserPath, so a pinch before any stroke reloads the same
        // mask.
        previousPath = this.eraserPath;
        // 加载 OpenGL 纹理
        if (stroke == null || stroke.getWidth() == 0) {
            // A mask that is null or zero width, including one that failed to load, ends the
            // screen.
            showLoadFailure();
            return;
        }
        ColorSplashHistory.instance.sourceTexture = OpenGlUtils.uploadBitmap(sourceBitmap, -1, false);

        // Both uploads pass -1, creating fresh textures. The ids are kept in ColorSplashHistory,
        // which the undo and auto paths also update.
        int brushTexture = OpenGlUtils.uploadBitmap(stroke, -1, true);
        textureId = ColorSplashHistory.instance.editTexture = brushTexture;
        initGlParams(true);
        surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, maskSize.wInt(), maskSize.hInt());
        surfaceView.requestRender(surfaceTexture);

        // glReady is set one second later on the main thread, which starts drawing and closes the
        // loading dialog, unless the activity is finishing.
        ThreadUtil.postToMainDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                glReady = true;
                surfaceView.requestRender(surfaceTexture);
                loadingDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Runs on the GL thread. It replaces the SurfaceTexture with one built on the source texture
     * and restores the brush settings. The initial call uses the 7.5% radius and colour mode. A
     * later call, after the GL context is rebuilt, reads radius, zoom and mode back from the seek
     * bar, view scale and selected tab.
     */
    private void initGlParams(boolean initial) {
        Log.e(TAG, "setGLParamsOnGLThread: " + initial);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(ColorSplashHistory.instance.sourceTexture);
        gpuRenderer.reset();
        gpuRenderer.setOpacity(1f);
        gpuRenderer.setHardness(0.7f);
        gpuRenderer.setAspectRatio((float) surfaceView.getWidth() / surfaceView.getHeight());
        gpuRenderer.setSmartMode(ivSmartSwitch.isSelected() ? 1:0);
        if (initial) {
            gpuRenderer.setRadius(imageSize.width * 0.075f / surfaceView.getWidth());
            gpuRenderer.setMode(1);
        } else {
            // Same formula as the radius seek bar: progress 40 on a 1000 px image and 1000 px
            // surface gives 0.06.
            float radiusProgress = 0.01f + radiusSeekBar.getProgress() / 800f;
            final float radius = imageSize.width * radiusProgress / surfaceView.getWidth();
            gpuRenderer.setRadius(radius);
            gpuRenderer.setScale(surfaceView.getScaleX());
            gpuRenderer.setMode(ivList.get(0).getVisibility() == View.VISIBLE? 1: 0);
        }
    }

    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e(TAG, "onGLSurfaceCreated: ");
        // 渲染器已存在说明 GL 环境被重建，需要重新设置参数
        final boolean recreated = gpuRenderer != null;
        // The renderers and framebuffers are created once and kept across surface recreation.
        if (gpuRenderer == null) {
            gpuRenderer = new EraserRenderer();
        }
        if (compositeRenderer == null) {
            compositeRenderer = new MaskCompositeFilter();
        }
        if (reverseRenderer == null) {
            reverseRenderer = new ReverseMaskRenderer();
        }
        if (maskFrameBuffer == null) {
            maskFrameBuffer = new FrameBuffer();
        }
        if (resultFrameBuffer == null) {
            resultFrameBuffer = new FrameBuffer();
        }
        // Only a second or later call re-applies the parameters. On the first call the mask load
        // in loadEraserAndStart does that.
        if (recreated) {
            initGlParams(false);
        }
        // The latch is counted down at most once, releasing the waiting worker in
        // loadEditorBitmaps.
        if (readyLatch != null && readyLatch.getCount() > 0) {
            readyLatch.countDown();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e(TAG, "onGLSurfaceChanged: " + width + ", " + height);
    }

    /**
     * Runs on the GL thread after glReady. Order per frame: an optional apply pass over the mask,
     * a snapshot of previousPath on touch-down, the eraser pass into maskFrameBuffer, an optional
     * save plus history record, then the display composite.
     */
    @Override
    public void onDrawFrame(SurfaceTexture st) {
        if (!glReady) return;
        ColorSplashHistory _history = ColorSplashHistory.instance;

        int fbW = surfaceView.getWidth();
        int fbH = surfaceView.getHeight();
        Log.e(TAG, "onDrawFrame: fbW=" + fbW + ", fbH=" + fbH);

        // Apply pass: the current mask goes through reverseRenderer, and its output replaces
        // textureId. The eraser pass below then works on the processed mask, and the result is
        // recorded as an apply.
        if (pendingApply) {
            resultFrameBuffer.setSize(fbW, fbH);
            GLES20.glViewport(0, 0, fbW, fbH);
            reverseRenderer.draw(textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER);
            textureId = resultFrameBuffer.getTextureId();

            resultFrameBuffer.bindSavedFramebuffer();
        }

        // The first frame after a touch-down records the mask path as it was before this stroke.
        if (singleFingerDown) {
            Log.e(TAG, "onDrawFrame isSingleFingerDown:true");
            singleFingerDown = false;
            previousPath = eraserPath;
        }

        // The eraser pass combines the source texture with the current mask and the queued brush
        // points, producing the new mask in maskFrameBuffer.
        maskFrameBuffer.setSize(fbW, fbH);
        GLES20.glViewport(0, 0, fbW, fbH);
        gpuRenderer.draw(_history.sourceTexture, textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

        // maskFrameBuffer is read back and written as a new PNG. The old path and the new path
        // then form the oldPath/newPath pair of each recorded step.
        if (singleFingerUp || pendingSave || pendingApply) {
            previousPath = eraserPath;
            Bitmap bm = maskFrameBuffer.readBitmap();
            eraserPath = cacheDir + FileUtils.getTimestamp();
            FileUtils.saveBitmapAsPng(bm, eraserPath);
            bm.recycle();


            // Mode 0 strokes are recorded with recordStroke and any other mode with
            // recordSmartStroke.
            if (singleFingerUp) {
                if (gpuRenderer.mode == 0) {
                    ColorSplashHistory.instance.recordStroke(previousPath, eraserPath);
                } else {
                    ColorSplashHistory.instance.recordSmartStroke(previousPath, eraserPath);
                }
                singleFingerUp = false;
            }

            if (pendingSave) {
                ColorSplashHistory.instance.recordSave(previousPath, eraserPath);
                pendingSave = false;
            }

            if (pendingApply) {
                ColorSplashHistory.instance.recordApply(previousPath, eraserPath);
                pendingApply = false;
            }
        }

        // textureId now points at this frame's output, so the next frame's eraser pass starts from
        // it. That is how strokes accumulate.
        textureId = maskFrameBuffer.getTextureId();
        maskFrameBuffer.bindSavedFramebuffer();
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        // The composite draws the source and the new mask together for display.
        compositeRenderer.draw(_history.sourceTexture, textureId, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

    }

    /**
     * Places the small dot on the finger and the big brush circle offsetY higher, where
     * mapTouchToImage puts the brush. Example: a touch at (300, 500) with diameter 150 and offsetY
     * 100 gives the big circle margins (225, 325).
     */
    private void updateOffsetViews(float x, float y) {
        final int bigSize = offsetBigView.diameter;
        final int smallSize = ScreenUtil.dp2px(3) * 2;
        FrameLayout.LayoutParams smallParams = new FrameLayout.LayoutParams(smallSize, smallSize);
        smallParams.leftMargin = (int) (x - smallSize / 2);
        smallParams.topMargin = (int) (y - smallSize / 2);
        offsetSmallView.setLayoutParams(smallParams);

        FrameLayout.LayoutParams bigParams = new FrameLayout.LayoutParams(bigSize, bigSize);
        bigParams.leftMargin = (int) (x - bigSize / 2);
        bigParams.topMargin = (int) (y - bigSize / 2 - offsetY);
        offsetBigView.setLayoutParams(bigParams);

    }

    /**
     * imageView shows scaledBitmap above the surface. It is visible during DOWN and MOVE and
     * hidden on any other action, so releasing or cancelling shows the edit again. Returning true
     * keeps receiving the rest of the gesture.
     */
    private boolean onCompareTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * The lower scale limit keeps the shorter side at least 30 dp on screen. On a 1000 px side
     * with 30 dp = 90 px it is 0.09, and it is also handed to touchPointView. A NaN, infinite or
     * non-positive scale falls back to 1. All three layered views get the same scale so they stay
     * aligned.
     */
    private void applyZoomScale(float scale) {
        float minSide = Math.min(surfaceView.getWidth(), surfaceView.getHeight());
        final float minScale = (float) ScreenUtil.dp2px(30) / minSide;
        touchPointView.minScale = minScale;
        if (scale < minScale) {
            scale = minScale;
        }
        if (Float.isNaN(scale) || Float.isInfinite(scale) || scale <= 0f) scale = 1f;

        surfaceView.setScaleX(scale);
        surfaceView.setScaleY(scale);
        backImageView.setScaleX(scale);
        backImageView.setScaleY(scale);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);

        surfaceView.queueEvent(() -> syncRenderScale());
    }

    private void syncRenderScale() {
        gpuRenderer.setScale(surfaceView.getScaleX());
    }

    /**
     * Moves the three layered views by the drag delta and snaps an axis to the container's centre
     * when the image centre comes within 10 dp of it. Example: with the centre landing 6 dp right
     * of tabContent's centre, toRenderX is set to put it exactly there and 1 is returned.
     */
    private int applyPanOffset(float dx, float dy) {
        float toRenderX = surfaceView.getTranslationX() + dx;
        float toRenderY = surfaceView.getTranslationY() + dy;
        int moveType = 0;
        float centX = tabContent.getWidth() / 2f;
        float centY = tabContent.getHeight() / 2f;
        float threshold = ScreenUtil.dp2px(10);
        if (Math.abs(surfaceView.getLeft() + surfaceView.getWidth() / 2f + toRenderX - centX) < threshold) {
            toRenderX = centX - surfaceView.getWidth() / 2f - surfaceView.getLeft();
            moveType = 1;
        }
        if (Math.abs(surfaceView.getTop() + surfaceView.getHeight() / 2f + toRenderY - centY) < threshold) {
            toRenderY = centY - surfaceView.getHeight() / 2f - surfaceView.getTop();
            moveType = 2;
        }
        imageView.setTranslationX(toRenderX);
        imageView.setTranslationY(toRenderY);

        surfaceView.setTranslationX(toRenderX);
        surfaceView.setTranslationY(toRenderY);

        backImageView.setTranslationX(toRenderX);
        backImageView.setTranslationY(toRenderY);

        return moveType;
    }

    private void onTabLottieClick(View v) {
        tabLottie.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
    }

    /**
     * Releases the dialogs, bitmaps, shared history, GL objects and the surface, then deletes
     * cacheDir on a worker before calling super.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) loadingDialog.dismiss();
        if (autoApplyingDialog != null) autoApplyingDialog.dismiss();
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) scaledBitmap.recycle();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) sourceBitmap.recycle();

        ColorSplashHistory.instance.release();

        if (maskFrameBuffer != null) maskFrameBuffer.release();
        if (resultFrameBuffer != null) resultFrameBuffer.release();
        if (gpuRenderer != null) {
            gpuRenderer.release();
        }
        if (compositeRenderer != null) {
            compositeRenderer.release();
        }
        if (reverseRenderer != null) {
            reverseRenderer.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (surfaceView != null) {
            surfaceView.release();
        }

        ThreadUtil.execute(() -> {
            PathManager.getInstance().deleteDir(cacheDir);
        });
        super.onDestroy();
    }

    /**
     * Redraws once the surface is usable again, so the mask is visible after returning to the
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceView != null && surfaceTexture != null) {
            surfaceView.requestRender(surfaceTexture);
        }
    }

    /**
     * Disables Done and shows a non-cancellable loading dialog. The save then runs off the main
     * thread. Done is re-enabled only by the failure toast; success finishes the screen.
     */
    private void startSaving() {
        doneBtn.setEnabled(false);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCancelable(false);

        ThreadUtil.execute(() -> saveComposedImage());
    }
}
