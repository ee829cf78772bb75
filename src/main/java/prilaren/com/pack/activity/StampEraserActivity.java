/*
 * Edits the mask of a stamp over a background photo. The background path from the intent is
 * measured and fitted into the container, the bitmap is decoded on a worker thread, and views are
 * laid out only after the GL surface releases a latch. The source and mask bitmaps held by
 * StampEraserHelper are then uploaded as textures. Touches become normalized surface points for an
 * EraserRenderer on the GL thread; each frame paints into an offscreen FrameBuffer whose texture
 * feeds the next frame, then a MaskCompositeFilter draws the result on screen. Finished strokes go
 * to the helper for undo and redo, and the done button saves the next frame as a PNG whose path is
 * returned.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.filter.MaskCompositeFilter;
import prilaren.com.pack.label.model.MaskStep;
import prilaren.com.pack.helper.StampEraserHelper;
import prilaren.com.pack.helper.StampHelper;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.point.model.VideoRenderer;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.CircleGradientColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchEventView;

// The stamp eraser screen: preview the stamp over the background image, paint eraser / restore
// strokes using an offscreen framebuffer, and finally read the result back and save it as a PNG.
public class StampEraserActivity extends Activity implements VideoTextureView.Renderer {

    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.eraseBtn)
    ImageView eraseBtn;
    @BindView(R.id.restoreBtn)
    ImageView restoreBtn;
    @BindView(R.id.eraseTextView)
    TextView eraseTextView;
    @BindView(R.id.restoreTextView)
    TextView restoreTextView;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    /**
     * GL surface for the composited preview. Every renderer and texture call is queued to its
     * thread through queueEvent or queueEventDelayed, never made directly from the UI thread.
     */
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    /**
     * Shows the raw source bitmap. It gets the same scale and translation as the surface, and the
     * compare button swaps it in for the surface.
     */
    @BindView(R.id.imageView)
    MyImageView imageView;
    /**
     * Background photo drawn behind the non-opaque surface. The eye button toggles its visibility.
     */
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    /**
     * Delivers single-finger strokes to touchPointListener and two-finger pinch and pan gestures
     * to doubleTouchListener. Both are installed in initListeners.
     */
    @BindView(R.id.touchPointView)
    TouchEventView touchPointView;
    @BindView(R.id.radiusSeekBar)
    SeekBar radiusSeekBar;
    /**
     * Brush circle preview drawn offsetY above the finger. Its radius follows radiusSeekBar, and
     * its opacity and hardness follow the setting sliders.
     */
    @BindView(R.id.offsetBigView)
    CircleGradientColorView offsetBigView;
    @BindView(R.id.offsetSmallView)
    CircleColorView offsetSmallView;
    @BindView(R.id.offsetSeekBar)
    SeekBar offsetSeekBar;

    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.ivSmartSwitch)
    ImageView ivSmartSwitch;
    @BindView(R.id.ivEditEye)
    ImageView ivEditEye;
    @BindView(R.id.hardnessSeekBar)
    SeekBar hardnessSeekBar;
    @BindView(R.id.opacitySeekBar)
    SeekBar opacitySeekBar;

    /**
     * Vertical pixel distance between the finger and the painted point. Set from offsetSeekBar as
     * progress / 100 * 0.2 * layout.height, so it spans 0 to 20% of the fitted height. For
     * example, progress 50 with a height of 1000 gives 100 px. It is subtracted in convertPoint
     * and raises offsetBigView in updateOffsetViews.
     */
    float offsetY;

    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.settingContainer)
    RelativeLayout settingContainer;

    // Background image path and its decoded bitmap.
    String backImagePath;
    Bitmap backBitmap;

    /**
     * Fitted rectangle of the background inside container, produced by computeLayout. It is null
     * until computeLayout runs, and it drives view placement, brush radius and convertPoint.
     */
    LayoutUtils.CropRect layout;

    /**
     * Created in setupGlParams around the id of sourceTexture, released and recreated there, and
     * released in releaseResources. requestRender is always given this object.
     */
    SurfaceTexture previewTexture;

    /**
     * Recreated in each onSurfaceCreated. It is touched only on the GL thread.
     */
    EraserRenderer eraserRenderer;
    MaskCompositeFilter compositeRenderer;
    /**
     * Framebuffer that receives the next offscreen pass. A stroke start swaps it for a new one,
     * and the undo and redo handlers replace it with a step's stored buffer.
     */
    FrameBuffer resultFrameBuffer;
    VideoRenderer videoRenderer;

    /**
     * Shown from onCreate until onPreviewReady or finishWithMemoryError dismisses it. exportDialog
     * covers saving only.
     */
    LoadingDialog loadingDialog;
    LoadingDialog exportDialog;
    // Tab selection state.
    List<ImageView> tabButtons = new ArrayList<>();
    List<TextView> tabLabels = new ArrayList<>();

    // Set once the preview is ready to be drawn.
    boolean previewReady = false;
    // Set by the done button; the next frame is captured and saved on the GL thread.
    boolean exporting = false;
    /**
     * Holds the captured frame only while saveResult writes it. It is recycled right after.
     */
    Bitmap resultBitmap = null;

    /**
     * Written on the UI thread by touch callbacks and read by the next onDrawFrame on the GL
     * thread. That frame consumes and clears each flag.
     */
    boolean strokeActive = false;
    boolean strokePending = false;

    /**
     * Count of one. onSurfaceCreated releases it, and loadBitmap waits on it so the views are laid
     * out only after the GL renderers exist.
     */
    private CountDownLatch surfaceLatch = new CountDownLatch(1);
    /**
     * Touch-down point and latest move point of the current single-finger stroke. resetStrokeStart
     * compares them when a second finger lands.
     */
    private PointF firstPoint;
    private PointF secondPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp_eraser);
        ButterKnife.bind(this);

        // The helper is a shared singleton whose sourceBitmap and maskBitmap are read later by
        // loadBitmap, layoutViews and setupEditor.
        StampEraserHelper.instance.init(null, 0, 0);
        // The adds are paired in the same order so that buttons and labels share indices.
        tabButtons.add(eraseBtn);
        tabButtons.add(restoreBtn);
        tabLabels.add(eraseTextView);
        tabLabels.add(restoreTextView);

        // Erase is the starting tab, matching mode 0 set by setupGlParams(true).
        selectTab(eraseBtn);

        // A non-opaque surface lets backImageView show through wherever the composite is
        // transparent.
        surfaceView.setOpaque(false);
        // From here the GL thread calls onSurfaceCreated, onSurfaceChanged and onDrawFrame on this
        // activity.
        surfaceView.setRenderer(this);
        backImagePath = getIntent().getStringExtra("backImagePath");
        // ARGB fill for the cursor dot, with alpha 0xAA. The cursor views stay hidden until a
        // touch or slider drag shows them.
        offsetSmallView.fillColor = 0xAA6246FE;
        offsetSmallView.showBorder = false;
        offsetSmallView.setVisibility(View.INVISIBLE);
        offsetBigView.setVisibility(View.INVISIBLE);

        // Analytics event recording that the screen was opened.
        EventTracker.logTaggedEvent("编辑页面", "印章", "点击总次数");
        // Delayed so the container has been measured; computeLayout reads container.getWidth and
        // getHeight.
        tabContent.postDelayed(this::computeLayout, 48);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The background bitmap is recycled here on the UI thread. GL objects belong to the
        // surface's context, so their release is queued to the GL thread.
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
        }
        if (surfaceView != null) {
            surfaceView.queueEvent(this::releaseResources);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // previewTexture is null until setupGlParams has run. Once it exists, a frame is redrawn
        // on return to the screen.
        if (surfaceView != null && previewTexture != null) {
            surfaceView.requestRender(previewTexture);
        }
    }

    /**
     * The back key is ignored. The screen is left only through backBtn, the done flow, or an error
     * exit.
     */
    @Override
    public void onBackPressed() {

    }

    // Cubic ease for the opacity slider below {@code mid}, starting at {@code lowEnd}.
    private float easeOpacity(float progress, float mid, float lowEnd) {
        // Above mid the value passes through unchanged. Below it, a cubic in t = progress / mid
        // equals lowEnd at t = 0 and mid at t = 1, and its slope at t = 1 matches the identity
        // line, so the two pieces join smoothly. Example with mid 0.3 and lowEnd 0.2: progress
        // 0.15 gives t = 0.5, then 0.1 * 0.125 + 0 * 0.25 + 0.2 = 0.2125. An opacity slider at
        // zero still yields 0.2.
        if (progress > mid) return progress;
        float t = progress / mid;
        return (lowEnd * 2 - mid) * t * t * t + (2 * mid - 3 * lowEnd) * t * t + lowEnd;
    }

    @OnClick({R.id.backBtn, R.id.eraseBtn, R.id.restoreBtn, R.id.doneBtn,
            R.id.ivSmartSwitch, R.id.ivUndo, R.id.ivRedo, R.id.ivEditEye, R.id.eraseSettingBtn, R.id.ivSettingDone})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                this.finish();
                break;
            case R.id.eraseBtn:
                onEraseClick();
                break;
            case R.id.restoreBtn:
                onRestoreClick();
                break;
            case R.id.doneBtn:
                onDoneClick();
                break;
            case R.id.ivEditEye:
                // Toggles the background layer. The eye icon is selected while the background is
                // hidden.
                backImageView.setVisibility(backImageView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                ivEditEye.setSelected(backImageView.getVisibility() != View.VISIBLE);
                break;
            case R.id.ivUndo:
                EventTracker.logTaggedEvent("编辑页面", "印章", "撤销");
                // Runs on the UI thread. The ActionHandler methods set in initListeners queue
                // their texture changes to the GL thread.
                StampEraserHelper.instance.undo();
                break;
            case R.id.ivRedo:
                EventTracker.logTaggedEvent("编辑页面", "印章", "重做");
                StampEraserHelper.instance.redo();
                break;
            case R.id.eraseSettingBtn:
                // Opens the brush settings panel. ivSettingDone hides it again with GONE.
                settingContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.ivSettingDone:
                settingContainer.setVisibility(View.GONE);
                break;
            case R.id.ivSmartSwitch:
                // Flips the smart switch and saves it under EraserSmartSwitch, the same key
                // layoutViews reads with a default of true. The renderer update is then queued to
                // the GL thread.
                ivSmartSwitch.setSelected(!ivSmartSwitch.isSelected());
                PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true);
                PrefsManager.getInstance().getPrefs().putBoolean("EraserSmartSwitch", ivSmartSwitch.isSelected());
                surfaceView.queueEvent(StampEraserActivity.this::updateSmartSwitch);
                break;
        }
    }

    /**
     * Runs on the GL thread. The source goes to sourceTexture, and the mask texture becomes both
     * maskTexture and the starting resultTexture.
     */
    private void setupEditor() {
        // create texture
        StampEraserHelper.instance.sourceTexture =
                OpenGlUtils.uploadBitmap(StampEraserHelper.instance.sourceBitmap, -1, false);
        StampEraserHelper.instance.maskTexture =
                OpenGlUtils.uploadBitmap(StampEraserHelper.instance.maskBitmap, -1, false);
        // At the start both names hold the same texture id, so the first eraser pass reads the
        // untouched mask.
        StampEraserHelper.instance.resultTexture = StampEraserHelper.instance.maskTexture;
        Log.e("StampEraserActivity", "initSubviews:1 surfaceView" + Thread.currentThread());
        // setupGlParams creates previewTexture, which the requestRender calls below need.
        setupGlParams(true);
        surfaceView.onSurfaceTextureSizeChanged(previewTexture, layout.wInt(), layout.hInt());
        surfaceView.requestRender(previewTexture);
        // onDrawFrame returns early until previewReady is set on the main thread one second later.
        ThreadUtil.postToMainDelayed(this::onPreviewReady, 1000);
    }

    private void updateSmartSwitch() {
        // Smart mode is 1 when the switch is selected and 0 otherwise. The same mapping is used in
        // setupGlParams.
        eraserRenderer.setSmartMode(ivSmartSwitch.isSelected() ? 1 : 0);
    }

    private void releaseResources() {
        // Runs on the GL thread, queued from onDestroy. Each object is null-checked because the
        // surface may never have been created.
        StampEraserHelper.instance.release();
        if (previewTexture != null) {
            previewTexture.release();
        }
        if (resultFrameBuffer != null) {
            resultFrameBuffer.release();
        }
        if (eraserRenderer != null) {
            eraserRenderer.release();
        }
        if (compositeRenderer != null) {
            compositeRenderer.release();
        }
        if (surfaceView != null) {
            surfaceView.release();
        }
    }

    private void showMemoryLimited() {
        // Reached when captureFrame returns null. Re-enabling done allows another attempt, since
        // saveResult has already cleared exporting.
        if (exportDialog != null) {
            exportDialog.dismiss();
        }
        doneBtn.setEnabled(true);
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    private void returnResult(String imagePath) {
        if (exportDialog != null) {
            exportDialog.dismiss();
        }
        // The path of the saved PNG is returned to the caller under imagePath with RESULT_OK.
        Intent data = new Intent(StampEraserActivity.this, StampActivity.class);
        data.putExtra("imagePath", imagePath);
        setResult(RESULT_OK, data);
        finish();
    }

    private void enterEraseMode() {
        eraserRenderer.reset();
        // Mode 0 selects the erase branch in onDrawFrame, and mode 1 selects the restore branch.
        eraserRenderer.setMode(0);
    }

    private void enterRestoreMode() {
        eraserRenderer.reset();
        Log.e("StampEraserActivity", "onClick: mode=1");
        eraserRenderer.setMode(1);
    }

    private void syncBrushScale() {
        // Passes the view's zoom to the renderer. It is queued from applyZoom after the views have
        // been scaled.
        eraserRenderer.setScale(surfaceView.getScaleX());
    }

    // Triggers a draw on the GL thread so the current texture state is re-composited.
    private void requestRender() {
        surfaceView.requestRender(previewTexture);
    }

    private void loadBitmap() {
        // Decode the background at the on-screen display size.
        backBitmap = BitmapUtil.decodeScaled(backImagePath, (int) layout.width, (int) layout.height);
        if (backBitmap == null) {
            // Codes 1 to 4 are logged by finishWithMemoryError: 1 for a failed decode, 2 for a
            // missing mask, 3 for a latch timeout, 4 for an interrupt.
            exitOnError(1);
            return;
        }
        Bitmap maskBitmap = StampEraserHelper.instance.maskBitmap;
        // Runs on a worker thread from computeLayout. A mask that is null or zero wide ends the
        // screen before any GL setup.
        if (maskBitmap == null || maskBitmap.getWidth() == 0) {
            exitOnError(2);
            return;
        }

        try {
            // Blocks this worker thread for up to 8 seconds waiting for onSurfaceCreated.
            if (!surfaceLatch.await(8, TimeUnit.SECONDS)) {
                exitOnError(3);
                return;
            }
            // View changes must happen on the main thread, so the layout is posted there.
            ThreadUtil.postToMain(this::layoutViews);

        } catch (InterruptedException e) {
            exitOnError(4);
        }
    }

    private void saveResult(Bitmap resultBitmap) {
        // Final capture runs on the GL thread at export time.
        this.resultBitmap = captureFrame();
        // Cleared before the null check, so a failed capture does not retry on every following
        // frame.
        exporting = false;
        if (this.resultBitmap == null) {
            ThreadUtil.postToMain(this::showMemoryLimited);
            return;
        }
        // Named from the .temp cache directory plus a timestamp, with a .png suffix.
        String imagePath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
        //save result in cache file
        FileUtils.saveBitmapAsPng(this.resultBitmap, imagePath);
        // Only the path is handed back, so the bitmap is freed once it is written.
        if (!this.resultBitmap.isRecycled()) {
            this.resultBitmap.recycle();
        }

        ThreadUtil.postToMain(() -> {
            returnResult(imagePath);
        });
    }

    private void onEraseClick() {
        selectTab(eraseBtn);
        // The tab highlight changes on the UI thread, and the renderer mode switch is queued to
        // the GL thread.
        surfaceView.queueEvent(this::enterEraseMode);
        EventTracker.logTaggedEvent("编辑页面", "印章", "擦除");
    }

    private void onRestoreClick() {
        selectTab(restoreBtn);
        surfaceView.queueEvent(this::enterRestoreMode);
        EventTracker.logTaggedEvent("编辑页面", "印章", "恢复");
    }

    private void applyZoom(float scale) {
        // Minimum scale keeps the surface's shorter side at least 30dp on screen. Example: a 900
        // by 1200 px surface where 30dp is 90 px gives base 0.1, and scaled by 0.1 the short side
        // is 90 px.
        float base = ScreenUtil.dp2px(30) / (float) (surfaceView.getWidth() > surfaceView.getHeight() ? surfaceView.getHeight() : surfaceView.getWidth());
        // The gesture view also receives the floor, so its own scale tracking stops there.
        touchPointView.minScale = base;

        if (scale < base) {
            scale = base;
        }

        // A NaN scale fails the comparison above and passes through unclamped. This check then
        // resets it, or any non-finite or non-positive value, to 1.
        if (Float.isNaN(scale) || Float.isInfinite(scale) || scale <= 0) {
            scale = 1;
        }
        // The surface, source image and background are scaled together so they stay aligned, and
        // the brush scale is synced on the GL thread afterwards.
        surfaceView.setScaleX(scale);
        surfaceView.setScaleY(scale);

        imageView.setScaleX(scale);
        imageView.setScaleY(scale);

        backImageView.setScaleX(scale);
        backImageView.setScaleY(scale);
        surfaceView.queueEvent(this::syncBrushScale);
    }

    /**
     * Translates the stacked preview layers by (dx, dy), snapping their center
     * to the canvas center when it comes within 10dp.
     * Returns 1 when the horizontal center snapped, 2 when the vertical center
     * snapped (this takes precedence), 0 otherwise.
     */
    private int applyTranslation(float dx, float dy) {
        // The offset accumulates on the surface's current translation, which all three layers
        // share.
        float left = surfaceView.getTranslationX() + dx;
        float top = surfaceView.getTranslationY() + dy;

        int lineType = 0;
        float midX = tabContent.getWidth() / 2;
        float midY = tabContent.getHeight() / 2;
        float snapDist = ScreenUtil.dp2px(10);

        // Center of the surface after the move, in the coordinates used for the midpoints.
        // Example: midX 540, surface left 40, width 1000 and translation 5 give a center of 545.
        // If 10dp is 30 px, that is within range, so left snaps to 540 - 500 - 40 = 0.
        float centerX = surfaceView.getLeft() + surfaceView.getWidth() / 2 + left;
        float centerY = surfaceView.getTop() + surfaceView.getHeight() / 2 + top;
        if (Math.abs(centerX - midX) < snapDist) {
            left = midX - surfaceView.getWidth() / 2 - surfaceView.getLeft();
            lineType = 1;
        }
        // Runs after the horizontal check, so when both axes snap the return value is 2.
        if (Math.abs(centerY - midY) < snapDist) {
            top = midY - surfaceView.getHeight() / 2 - surfaceView.getTop();
            lineType = 2;
        }

        // The source image, surface and background get the same translation and stay stacked.
        imageView.setTranslationX(left);
        imageView.setTranslationY(top);

        surfaceView.setTranslationX(left);
        surfaceView.setTranslationY(top);

        backImageView.setTranslationX(left);
        backImageView.setTranslationY(top);

        return lineType;
    }

    private void onDoneClick() {
        // Disabled so a second tap cannot start another export. showMemoryLimited enables it again
        // on failure.
        doneBtn.setEnabled(false);

        // Read by onDrawFrame on the GL thread. The queued requestRender below makes sure a frame
        // runs to see it.
        exporting = true;
        exportDialog = new LoadingDialog(this);
        exportDialog.show();
        // Not cancelable, so the dialog stays up until returnResult or showMemoryLimited dismisses
        // it.
        exportDialog.setCancelable(false);
        surfaceView.queueEvent(this::requestRender);
        EventTracker.logTaggedEvent("编辑页面", "印章", "印章确定");
    }

    private void computeLayout() {
        // Only the bounds are decoded to get the aspect ratio, without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(backImagePath, options);
        float imageRatio = options.outWidth / (float) options.outHeight;
        // For a 90 or 270 degree rotation the displayed image is transposed. Example: a 4000 by
        // 3000 file rotated 90 degrees gives a ratio of 0.75.
        if (BitmapUtil.readRotation(backImagePath) % 180 != 0) {
            imageRatio = options.outHeight / (float) options.outWidth;
        }

        layout = LayoutUtils.fitCenter(new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight()), imageRatio);

        // The full decode and the latch wait run on a background thread, not on the UI thread.
        ThreadUtil.executeDelayed(this::loadBitmap, 160);
    }

    /**
     * Radius is a fraction of the surface width. With initial, 3.5% of the layout width is used;
     * otherwise the current slider, scale and tab are re-applied.
     */
    private void setupGlParams(boolean initial) {
        Log.e("StampEraserActivity", "setGLParamsOnGLThread: " + initial);

        // When the surface is recreated, the old SurfaceTexture is released before its replacement
        // is made.
        if (previewTexture != null) {
            previewTexture.release();
        }
        previewTexture = new SurfaceTexture(StampEraserHelper.instance.sourceTexture);

        eraserRenderer.reset();
        // Opacity 1.0 and hardness 0.7 are the renderer defaults set here on every call.
        eraserRenderer.setOpacity(1.0f);
        eraserRenderer.setHardness(0.7f);
        float previewAspect = surfaceView.getWidth() / (float) surfaceView.getHeight();
        eraserRenderer.setAspectRatio(previewAspect);

        eraserRenderer.setSmartMode(ivSmartSwitch.isSelected() ? 1 : 0);
        if (initial) {
            // The radius is a fraction of surface width. Example: a layout width of 1000 on a 1000
            // px wide surface gives 0.035.
            eraserRenderer.setRadius(layout.width * 0.035f / surfaceView.getWidth());
            eraserRenderer.setMode(0);
        } else {
            // Same mapping as the radius slider. The default progress of 20 gives 20 / 800 + 0.01
            // = 0.035, matching the initial value.
            float p = radiusSeekBar.getProgress() / 800f + 0.01f;
            float r = p * layout.width / surfaceView.getWidth();
            eraserRenderer.setRadius(r);
            // A recreated renderer has lost its zoom and mode, so both are taken again from the
            // view scale and the selected tab.
            eraserRenderer.setScale(surfaceView.getScaleX());
            eraserRenderer.setMode(eraseBtn.isSelected() ? 0 : 1);
        }
    }

    // Places the cursor dot at the given point and the brush circle above it, shifted up by offsetY.
    private void updateOffsetViews(float cx, float cy) {
        float radius = offsetY;
        // The cursor dot is 6dp across (3dp times 2) and centered on (cx, cy).
        int size = ScreenUtil.dp2px(3) * 2;
        int bigDiameter = offsetBigView.diameter;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = (int) (cx - size / 2);
        params.topMargin = (int) (cy - size / 2);
        offsetSmallView.setLayoutParams(params);

        FrameLayout.LayoutParams bigParams = new FrameLayout.LayoutParams(bigDiameter, bigDiameter);
        bigParams.leftMargin = (int) (cx - bigDiameter / 2);
        // The circle's center is raised by offsetY, so it sits over the point convertPoint paints.
        bigParams.topMargin = (int) (cy - bigDiameter / 2 - radius);
        offsetBigView.setLayoutParams(bigParams);
    }

    // Lays out the background, preview and stamp views to the fitted rect, then starts GL setup.
    private void layoutViews() {

        // The background reuses its existing params. The surface and source image share one new
        // params object with the same rectangle.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backImageView.getLayoutParams();
        params.leftMargin = layout.xInt();
        params.topMargin = layout.yInt();
        params.width = layout.wInt();
        params.height = layout.hInt();
        backImageView.setLayoutParams(params);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layout.wInt(), layout.hInt());
        layoutParams.leftMargin = layout.xInt();
        layoutParams.topMargin = layout.yInt();

        surfaceView.setLayoutParams(layoutParams);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(StampEraserHelper.instance.sourceBitmap);
        backImageView.setImageBitmap(backBitmap);

        // The switch state must be set before setupEditor runs, because setupGlParams reads
        // ivSmartSwitch.
        ivSmartSwitch.setSelected(PrefsManager.getInstance().getPrefs().getBoolean("EraserSmartSwitch", true));
        // 3.5% of the layout width matches the initial brush radius and radiusSeekBar's default of
        // 20.
        offsetBigView.setRadius((int) (layout.width * 0.035));
        offsetSmallView.setRadius(ScreenUtil.dp2px(3));
        // The cursor starts at the center of the tab content.
        updateOffsetViews(tabContent.getWidth() / 2, tabContent.getHeight() / 2);

        // GL setup is queued after the layout change, and the listeners are installed at once.
        surfaceView.queueEventDelayed(this::setupEditor, 48);
        initListeners();
    }

    private void exitOnError(int errorCode) {
        // May be called from the worker thread in loadBitmap, so the UI work is moved to the main
        // thread.
        runOnUiThread(() -> finishWithMemoryError(errorCode));
    }

    private void finishWithMemoryError(int errorCode) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Log.e("StampEraserActivity", "exitWithMemoryLimited: " + errorCode);
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        // The caller gets RESULT_CANCELED for every error exit.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onPreviewReady() {
        // Called on the main thread one second after setupEditor. From now on onDrawFrame renders,
        // and this request draws the first visible frame.
        previewReady = true;
        surfaceView.requestRender(previewTexture);
        loadingDialog.dismiss();
    }

    // Maps a touch point in the tab content to normalized coordinates on the preview surface.
    private PointF convertPoint(PointF input) {
        // Example with layout x 0, y 100, width 1000, height 800, no offset, translation or
        // rotation, and scale 1: input (500, 500) becomes (500, 400), then (0, 0), then (500,
        // 400), then (0.5, 0.5).
        PointF out = new PointF(input.x, input.y);

        // left-top origin
        out.x -= layout.x;
        out.y -= layout.y;

        // cursor offset
        out.y -= offsetY;

        // center origin
        out.x -= layout.width / 2f;
        out.y -= layout.height / 2f;

        Log.e("StampEraserActivity", "coordinateConvert: x=" + out.x + ", " + out.y);

        // translate
        out.x -= surfaceView.getTranslationX();
        out.y -= surfaceView.getTranslationY();

        // rotation
        double rad = -0.017453292519943295 * surfaceView.getRotation();
        float tx = (float) (out.x * Math.cos(rad) - out.y * Math.sin(rad));
        float ty = (float) (out.x * Math.sin(rad) + out.y * Math.cos(rad));
        out.x = tx;
        out.y = ty;

        // back to a corner origin
        out.x += layout.width * surfaceView.getScaleX() / 2;
        out.y += layout.height * surfaceView.getScaleY() / 2;

        // Divides by the layout size and then by scale. With scale 2 and the setup above, input
        // (750, 500) goes through (250, 0) and (1250, 800) to (1.25, 1.0), ending at (0.625, 0.5).
        out.x /= layout.width;
        out.y /= layout.height;

        // scale
        out.x /= surfaceView.getScaleX();
        out.y /= surfaceView.getScaleY();

        return out;
    }

    // VideoTextureView.Renderer
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e("StampEraserActivity", "onGLSurfaceCreated: ");
        // True when the surface is being recreated. In that case the new renderers get their
        // parameters back from the current sliders and tab.
        boolean hadRenderer = eraserRenderer != null;

        eraserRenderer = new EraserRenderer();
        compositeRenderer = new MaskCompositeFilter();

        resultFrameBuffer = new FrameBuffer();

        videoRenderer = new VideoRenderer();
        if (hadRenderer) {
            setupGlParams(false);
        }
        // The count check means only the first surface creation releases the waiting loadBitmap.
        if (surfaceLatch != null && surfaceLatch.getCount() > 0) {
            surfaceLatch.countDown();
        }

    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e("StampEraserActivity", "onGLSurfaceChanged: " + width + ", " + height);

    }

    @Override
    public void onDrawFrame(SurfaceTexture previewTexture) {
        // Frames before onPreviewReady draw nothing, even though the textures already exist.
        if (!previewReady) {
            return;
        }
        StampEraserHelper helper = StampEraserHelper.instance;
        // The offscreen pass uses the background size times StampHelper's memoryScale, not the
        // on-screen size. Example: 1000 by 800 with a scale of 0.5 gives 500 by 400.
        int renderWidth = (int) (backBitmap.getWidth() * StampHelper.instance.memoryScale);
        int renderHeight = (int) (backBitmap.getHeight() * StampHelper.instance.memoryScale);
        // Start of a stroke. The framebuffer holding the pre-stroke result is handed to the helper
        // as previousBuffer, its texture is kept as previousTexture, and a new framebuffer receives the
        // stroke. The snapshot is taken only if a frame runs while strokeActive is still set,
        // because onTouchUp and onDoubleTouchDown clear it.
        if (strokeActive) {
            strokeActive = false;
            helper.previousTexture = helper.resultTexture;
            helper.previousBuffer = resultFrameBuffer;
            resultFrameBuffer = new FrameBuffer();
        }
        // Offscreen pass. The eraser combines sourceTexture with the current resultTexture into
        // resultFrameBuffer, and that output becomes the new resultTexture. Each frame therefore builds on
        // the previous one.
        resultFrameBuffer.bind(renderWidth, renderHeight);
        GLES20.glViewport(0, 0, renderWidth, renderHeight);
        eraserRenderer.draw(
                helper.sourceTexture,
                helper.resultTexture,
                GlUtils.VERTEX_BUFFER,
                GlUtils.TEXTURE_BUFFER,
                GlUtils.TEXTURE_BUFFER
        );
        resultFrameBuffer.unbind();
        helper.resultTexture = resultFrameBuffer.getTexture();

        // Set by onTouchUp. It hands the pre-stroke state (previousBuffer, previousTexture) and the
        // post-stroke state (resultFrameBuffer, resultTexture) to the helper once per finished stroke. Mode 0
        // is erase and 1 is restore, matching enterEraseMode and enterRestoreMode.
        if (strokePending) {
            if (eraserRenderer.mode == 0) {
                helper.doErase(
                        helper.previousBuffer,
                        resultFrameBuffer,
                        helper.previousTexture,
                        helper.resultTexture
                );
            } else {
                helper.restoreStroke(
                        helper.previousBuffer,
                        resultFrameBuffer,
                        helper.previousTexture,
                        helper.resultTexture
                );
            }
            strokePending = false;
        }

        Log.e("StampEraserActivity", "onDrawFrame: " + helper.sourceTexture + ", " + helper.resultTexture + ", " + surfaceView.getWidth() + ", " + surfaceView.getHeight());

        // The viewport returns to the surface size for the on-screen composite.
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        compositeRenderer.draw(
                helper.sourceTexture,
                helper.resultTexture,
                GlUtils.VERTEX_BUFFER,
                GlUtils.TEXTURE_BUFFER,
                GlUtils.TEXTURE_BUFFER
        );

        // Runs after the composite is drawn, so captureFrame reads this frame's output.
        if (exporting) {
            saveResult(null);
        }
    }

    private void selectTab(ImageView button) {
        // Every tab is first reset to unselected with white text. The chosen one is then marked
        // with blue text.
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setSelected(false);
            tabLabels.get(i).setSelected(false);
            tabLabels.get(i).setTextColor(0xffffffff);
        }
        button.setSelected(true);
        // button must be in tabButtons; otherwise indexOf returns -1 and get throws.
        TextView label = tabLabels.get(tabButtons.indexOf(button));
        label.setSelected(true);
        label.setTextColor(0xff4061fa);
    }

    private Bitmap captureFrame() {

        // Called on the GL thread from saveResult. The capture is surface-sized, not the size of
        // the offscreen pass.
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        Bitmap bitmap = null;
        try {
            // Four bytes per RGBA pixel, so 1000 by 800 needs 3,200,000 bytes. glReadPixels takes
            // a direct buffer.
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);

            buffer.position(0);
            // Reads from the framebuffer bound at the time. onDrawFrame has already unbound
            // resultFrameBuffer, so this is the composited view.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);

            // GL rows start at the bottom. A 180 degree rotation followed by a horizontal flip is
            // a vertical flip, which puts the first row on top.
            Bitmap rotated = BitmapUtil.rotate(bitmap, 180);
            Bitmap flipped = BitmapUtil.flipHorizontal(rotated);
            // The intermediate is freed only when flipping produced a separate bitmap.
            if (rotated != flipped && !rotated.isRecycled()) {
                rotated.recycle();
            }
            return flipped;
        } catch (Error e) {
            return null;
        }
    }

    private void initListeners() {
        touchPointView.doubleTouchListener = new TouchEventView.DoubleTouchListener() {

            @Override
            public void onDoubleDown() {
                // Cleared so a pending stroke snapshot is not taken once a second finger turns the
                // touch into a gesture.
                strokeActive = false;
                surfaceView.queueEvent(this::resetStrokeStart);
            }

            private void resetStrokeStart() {
                // Euclidean distance between where the first finger went down and where it last
                // moved.
                double distance = Math.pow(Math.pow(firstPoint.x - secondPoint.x, 2) + Math.pow(firstPoint.y - secondPoint.y, 2), 0.5);
                Log.e("StampEraserActivity", "onDoubleDown: " + firstPoint.toString() + secondPoint.toString() + distance);
                // firstPoint is the touch-down point and secondPoint the last move. If the first
                // finger moved less than 10dp before the second landed, resultTexture goes back to the
                // pre-stroke texture, so the start of a pinch leaves no mark.
                if (distance < ScreenUtil.dp2px(10)) {
                    StampEraserHelper.instance.resultTexture = StampEraserHelper.instance.previousTexture;
                }
                // Clears the renderer's stroke state before the gesture, and a redraw shows the
                // result.
                eraserRenderer.reset();
                surfaceView.requestRender(previewTexture);
            }

            @Override
            public void onDoubleUp() {

            }

            @Override
            public void onScale(float scale) {
                applyZoom(scale);
            }

            @Override
            public int onTranslate(float dx, float dy) {
                return applyTranslation(dx, dy);
            }

            @Override
            public boolean onRotate(float move) {
                // Returns true without rotating the views, so the surface rotation used in
                // convertPoint stays as it is.
                return true;
            }
        };

        touchPointView.touchPointListener = new TouchEventView.TouchPointListener() {

            @Override
            public void onTouchDown(PointF point) {
                // Shows the cursor, records the start point, and sets strokeActive so the frame
                // drawing this point first snapshots the pre-stroke buffer.
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                firstPoint = point;
                secondPoint = point;
                strokeActive = true;
                updateOffsetViews(point.x, point.y);
                surfaceView.queueEvent(() -> beginStamp(point));
            }

            private void beginStamp(PointF point) {
                // The point is converted on the GL thread, using view scale and translation as
                // they are when the task runs.
                eraserRenderer.addPoint(convertPoint(point));
                surfaceView.requestRender(previewTexture);
            }

            @Override
            public void onTouchUp(PointF point) {
                // strokePending is set before endStamp is queued, so the frame that endStamp
                // requests records the finished stroke.
                strokeActive = false;
                strokePending = true;
                surfaceView.queueEvent(this::endStamp);
            }

            private void endStamp() {
                eraserRenderer.reset();
                surfaceView.requestRender(previewTexture);
            }

            @Override
            public void onTouchMove(PointF point) {
                // Only secondPoint moves, and firstPoint stays at the touch-down point for the
                // pinch check.
                secondPoint = point;
                updateOffsetViews(point.x, point.y);
                surfaceView.queueEvent(() -> moveStamp(point));
            }

            private void moveStamp(PointF point) {
                eraserRenderer.addPoint(convertPoint(point));
                surfaceView.requestRender(previewTexture);
            }
        };

        // Default progress 20 maps to 0.035, the same fraction setupGlParams(true) uses.
        radiusSeekBar.setProgress(20);
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                // p runs linearly from 0.01 at progress 0, rising 0.00125 per step. Progress 80
                // gives 0.11.
                float p = progress / 800f + 0.01f;
                // The preview circle's radius in pixels is p times the layout width. The renderer
                // gets the same size as a fraction of surface width.
                offsetBigView.setRadius((int) (p * layout.width));
                // The cursor views are re-placed around the dot's current center, so the circle
                // grows in place.
                updateOffsetViews(offsetSmallView.getLeft() + offsetSmallView.getWidth() / 2, offsetSmallView.getTop() + offsetSmallView.getHeight() / 2);
                float radiusScale = (layout.width * p) / surfaceView.getWidth();
                surfaceView.queueEvent(() -> applyRadius(radiusScale));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("StampEraserActivity", "onStartTrackingTouch: ");
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
            }

            private void applyRadius(float radius) {
                eraserRenderer.setRadius(radius);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("StampEraserActivity", "onStopTrackingTouch: ");
                // On release, the mode matching the selected tab is applied again on the GL
                // thread.
                surfaceView.queueEvent(() -> applyEraseMode());
            }

            private void applyEraseMode() {
                eraserRenderer.setMode(eraseBtn.isSelected() ? 0 : 1);
            }
        });

        offsetSeekBar.setProgress(0);
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                // Example: progress 25 with a layout height of 800 gives 0.05 * 800 = 40 px.
                offsetY = (progress / 100f * 0.2f) * layout.height;
                updateOffsetViews(offsetSmallView.getLeft() + offsetSmallView.getWidth() / 2, offsetSmallView.getTop() + offsetSmallView.getHeight() / 2);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                offsetBigView.postInvalidate();
                EventTracker.logTaggedEvent("橡皮擦", "偏移", "点击");
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the button is held, the raw source image replaces the surface. Any other
                // action restores the surface. The touch is always consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    imageView.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    surfaceView.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        // apply sets resultTexture and resultFrameBuffer from the link's "from" side, and revert from its
        // "to" side. Both run on the GL thread.
        StampEraserHelper.instance.eraseListener = new StampEraserHelper.ActionHandler() {
            // Sets the step's "to" texture and framebuffer as current, then redraws.
            private void revertState(MaskStep link) {
                StampEraserHelper.instance.resultTexture = link.toIndex;
                Log.e("StampEraserActivity", "onUndo: " + link.toIndex);
                resultFrameBuffer = link.to;
                // A step with no stored "to" buffer gets a new FrameBuffer, so onDrawFrame always
                // has one to bind.
                if (resultFrameBuffer == null) {
                    resultFrameBuffer = new FrameBuffer();
                }
                surfaceView.requestRender(previewTexture);
            }

            public void apply(MaskStep link) {
                surfaceView.queueEvent(() -> applyState(link));
            }

            private void applyState(MaskStep link) {
                StampEraserHelper.instance.resultTexture = link.fromIndex;
                resultFrameBuffer = link.from;
                surfaceView.requestRender(previewTexture);
            }

            public void revert(MaskStep link) {
                surfaceView.queueEvent(() -> revertState(link));
            }
        };

        // Same handling as eraseListener, registered for restore steps.
        StampEraserHelper.instance.restoreListener = new StampEraserHelper.ActionHandler() {
            public void apply(MaskStep link) {
                surfaceView.queueEvent(() -> applyState(link));
            }

            private void applyState(MaskStep link) {
                StampEraserHelper.instance.resultTexture = link.fromIndex;
                resultFrameBuffer = link.from;
                surfaceView.requestRender(previewTexture);
            }

            public void revert(MaskStep link) {
                Log.e("StampEraserActivity", "onUndo: " + link.toIndex + "," + link.fromIndex);
                surfaceView.queueEvent(() -> revertState(link));
            }

            private void revertState(MaskStep link) {
                StampEraserHelper.instance.resultTexture = link.toIndex;
                resultFrameBuffer = link.to;
                if (resultFrameBuffer == null) {
                    resultFrameBuffer = new FrameBuffer();
                }
                surfaceView.requestRender(previewTexture);
            }
        };

        // Same shape as the other two handlers: apply uses the "from" side and revert the "to"
        // side, with a null "to" buffer replaced.
        StampEraserHelper.instance.reverseListener = new StampEraserHelper.ActionHandler() {
            public void apply(MaskStep link) {
                surfaceView.queueEvent(() -> applyState(link));
            }

            private void applyState(MaskStep link) {
                StampEraserHelper.instance.resultTexture = link.fromIndex;
                resultFrameBuffer = link.from;
                surfaceView.requestRender(previewTexture);
            }

            public void revert(MaskStep link) {
                surfaceView.queueEvent(() -> revertState(link));
            }

            private void revertState(MaskStep link) {
                StampEraserHelper.instance.resultTexture = link.toIndex;
                resultFrameBuffer = link.to;
                if (resultFrameBuffer == null) {
                    resultFrameBuffer = new FrameBuffer();
                }
                surfaceView.requestRender(previewTexture);
            }
        };

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress out of 100 is eased before use. The preview circle and the renderer get
                // the same value, so progress 15 sets 0.2125 on both.
                float opacity = progress / 100f;
                float easedOpacity = easeOpacity(opacity, 0.3f, 0.2f);
                offsetBigView.setOpacity(easedOpacity);
                surfaceView.queueEvent(() -> applyOpacity(easedOpacity));
            }

            private void applyOpacity(float alpha) {
                eraserRenderer.setOpacity(alpha);
                surfaceView.requestRender(previewTexture);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                EventTracker.logTaggedEvent("橡皮擦", "不透明度", "点击");
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Hardness is linear in progress, 0 to 1 for progress 0 to 100. It goes to the
                // preview circle at once and to the renderer through the GL thread.
                float hardness = progress / 100f;
                offsetBigView.setHardness(hardness);
                surfaceView.queueEvent(() -> applyHardness(hardness));
            }

            private void applyHardness(float hardness) {
                eraserRenderer.setHardness(hardness);
                surfaceView.requestRender(previewTexture);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                offsetSmallView.setVisibility(View.VISIBLE);
                offsetBigView.setVisibility(View.VISIBLE);
                EventTracker.logTaggedEvent("橡皮擦", "硬度", "点击");
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

}
