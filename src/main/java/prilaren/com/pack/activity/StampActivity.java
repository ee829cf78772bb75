/*
 * Lets the user clone-stamp an image: a draggable marker picks the source point, and strokes
 * painted elsewhere copy pixels from that offset, rendered with OpenGL into a VideoTextureView.
 * Startup runs in stages. onCreate posts computeImageLayout, which fits the image into the
 * container and schedules loadSourceBitmap through ThreadUtil.executeDelayed. That method decodes
 * the image, waits on glReadyLatch for onSurfaceCreated, then posts layoutImageAndStart, which
 * queues initGl on the GL thread. Touch and button handlers on the UI thread set boolean flags or
 * queue renderer updates with surfaceView.queueEvent, and onDrawFrame acts on them in each frame.
 * Texture ids and undo history live in the shared StampHelper singleton.
 */
package prilaren.com.pack.activity;

import android.animation.ObjectAnimator;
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
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.connector.model.StampStep;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.feature.tool.CloneShowFilter;
import prilaren.com.pack.feature.tool.CloneStampBrushFilter;
import prilaren.com.pack.helper.StampEraserHelper;
import prilaren.com.pack.helper.StampHelper;
import prilaren.com.pack.manager.ConfigManager;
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
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchStampView;

/**
 * Serves as the renderer of its own VideoTextureView. The view calls onSurfaceCreated, onDrawFrame
 * and onSurfaceChanged, and UI-thread code reaches GL state only through flags and queued events.
 */
public class StampActivity extends Activity implements VideoTextureView.Renderer {
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.touchPointView)
    TouchStampView touchPointView;
    @BindView(R.id.rlSmartSetting)
    RelativeLayout rlSmartSetting;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.cloneBtn)
    ImageView cloneBtn;
    @BindView(R.id.stampCloneTextView)
    TextView cloneTextView;
    @BindView(R.id.stampBtn)
    ImageView stampBtn;
    @BindView(R.id.stampStampTextView)
    TextView stampTextView;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.ivSmartDone)
    ImageView ivSmartDone;
    @BindView(R.id.sizeSeekBar)
    SeekBar sizeSeekBar;
    @BindView(R.id.opacitySeekBar)
    SeekBar opacitySeekBar;
    @BindView(R.id.hardnessSeekBar)
    SeekBar hardnessSeekBar;
    @BindView(R.id.ivClone)
    ImageView ivClone;
    @BindView(R.id.rlHint1)
    RelativeLayout rlHint1;
    @BindView(R.id.rlHint2)
    RelativeLayout rlHint2;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    /**
     * rlSettingList, seekBarList and tvNameList are parallel by index: entry i of each belongs to
     * the same setting (size, opacity, hardness), and selectSettingTab depends on that order.
     */
    @BindViews({R.id.rlSize, R.id.rlOpacity, R.id.rlHardness})
    List<RelativeLayout> rlSettingList;
    @BindViews({R.id.sizeSeekBar, R.id.opacitySeekBar, R.id.hardnessSeekBar})
    List<SeekBar> seekBarList;
    @BindViews({R.id.tvSize, R.id.tvOpacity, R.id.tvHardness})
    List<TextView> tvNameList;
    @BindView(R.id.tvHint)
    TextView tvHint;
    @BindView(R.id.ivHelp)
    ImageView ivHelp;
    @BindView(R.id.ivErase)
    ImageView ivErase;

    @BindView(R.id.tvSize)
    TextView tvSize;
    @BindView(R.id.tvOpacity)
    TextView tvOpacity;
    @BindView(R.id.tvHardness)
    TextView tvHardness;
    @BindView(R.id.rlOpacity)
    RelativeLayout rlOpacity;
    @BindView(R.id.rlSize)
    RelativeLayout rlSize;
    @BindView(R.id.rlHardness)
    RelativeLayout rlHardness;

    /**
     * onCreate fills both lists in the same order (clone, then stamp), so switchMode can find a
     * button's label through the button's index.
     */
    List<ImageView> modeButtons = new ArrayList<>();
    List<TextView> modeLabels = new ArrayList<>();

    /**
     * Changed only by switchMode. The touch callbacks and the history commit in onDrawFrame both
     * branch on this value.
     */
    int mode = 0;  // 0: 选择clone源, 1: 印章


    /**
     * onTouchDown sets both points for a stamp-mode stroke and onTouchMove keeps lastPoint
     * current. onPinchStart compares the two to tell a tap from a real stroke when a second finger
     * lands.
     */
    private PointF lastPoint;
    private PointF downPoint;

    /**
     * Built in initGl around sourceTexture. It serves only as the handle passed to requestRender
     * and onSurfaceTextureSizeChanged.
     */
    SurfaceTexture surfaceTexture;
    CloneStampBrushFilter stampRenderer;
    CloneShowFilter cloneRenderer;
    /**
     * primaryLayer holds the brush pass and secondaryLayer the composite. Both are replaced with
     * fresh buffers at each stroke start, and the undo and redo listeners swap them back from a
     * StampStep.
     */
    FrameBuffer primaryLayer;
    FrameBuffer secondaryLayer;
    VideoRenderer screenRenderer;
    String imagePath;
    long projectId;
    /**
     * Decoded at the fitted frame size. Its width and height set the target size when the erase
     * result is loaded in onActivityResult.
     */
    Bitmap sourceBitmap;
    /**
     * Rectangle of the image fitted inside the container, in container pixels. Its x and y are
     * subtracted in toCanvasPoint, and its size sizes both the surface and the comparison image.
     */
    LayoutUtils.CropRect frameInfo;
    LoadingDialog saveDialog;
    private LoadingDialog eraseDialog;

    LoadingDialog loadingDialog;

    /**
     * These flags are written on the UI thread and consumed in onDrawFrame. surfaceReady gates
     * drawing, saving triggers a capture, strokeActive triggers a layer snapshot, commitPending
     * triggers a history step, eraseRequested triggers an eraser capture, and pendingEraseResult
     * switches the patch source.
     */
    boolean surfaceReady = false;
    boolean saving = false;
    boolean pendingEraseResult = false;
    boolean strokeActive = false;
    boolean commitPending = false;
    boolean eraseRequested = false;
    boolean firstStampHint = false;

    /**
     * The queued lambda in onTouchDown reads this field when it runs on the GL thread, not when it
     * is queued. It therefore sees whatever the latest touch down stored.
     */
    private PointF canvasTouchPoint = new PointF();

    /**
     * Offset from the marker to the finger, as fractions of the scaled surface width and height.
     * Null means it is not yet fixed. The first stamp touch after the marker is placed computes
     * it, and onTouchUp in clone mode clears it.
     */
    private float [] stampOffset;

    /**
     * Count of one, released by onSurfaceCreated. loadSourceBitmap waits on it so initGl never
     * runs before the renderers and framebuffers exist.
     */
    private CountDownLatch glReadyLatch = new CountDownLatch(1);

    public static int eraseRequestCode = 1001;

    /**
     * Reached through onLoadFailed when decoding fails or the GL surface is not ready in time. It
     * ends the screen with RESULT_CANCELED instead of leaving the loading dialog up.
     */
    private void onMemoryLimitReached() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Only the original image path is passed, as backImagePath. The edited pixels reach the eraser
     * through StampEraserHelper, which onDrawFrame fills before scheduling this. The erase result
     * returns through onActivityResult with eraseRequestCode.
     */
    private void openStampEraser() {
        if (eraseDialog != null) {
            eraseDialog.dismiss();
        }
        Intent intent = new Intent(this, StampEraserActivity.class);
        intent.putExtra("backImagePath", getIntent().getStringExtra("imagePath"));
        startActivityForResult(intent, eraseRequestCode);
    }

    /**
     * Runs on the main thread one second after initGl. Setting progress to 50 fires the size
     * listener (attached earlier in layoutImageAndStart) when the value changes, which sizes the
     * marker and the brush radius. Hiding imageView reveals the GL surface, and the guide opens
     * only while the isFirstEnterStamp preference is still true.
     */
    private void onEnterStamp(){
        surfaceReady = true;
        sizeSeekBar.setProgress(50);
        surfaceView.requestRender(surfaceTexture);
        loadingDialog.dismiss();
        imageView.setVisibility(View.INVISIBLE);
        ivClone.setVisibility(View.VISIBLE);
        if (PrefsManager.getInstance().getPrefs().getBoolean("isFirstEnterStamp",true)){
            Intent intent = new Intent(this,GuideActivity.class);
            intent.putExtra("tutorial", ConfigManager.getInstance().getTutorials().get(5));
            startActivity(intent);
            PrefsManager.getInstance().getPrefs().putBoolean("isFirstEnterStamp",false);
            EventTracker.logTaggedEvent("教程","功能页面","");

        }
    }

    /**
     * Runs on the GL thread, queued by layoutImageAndStart. The source bitmap is uploaded once,
     * and patchTexture and compositeTexture start as aliases of it, so the first frames show the
     * unedited image. brushTexture and maskTexture likewise start from the helper's maskBitmap.
     */
    private void initGl() {
        StampHelper instance = StampHelper.instance;
        instance.sourceBitmap = sourceBitmap;
        instance.sourceTexture = OpenGlUtils.uploadBitmap(instance.sourceBitmap, -1, false);
        instance.patchTexture = instance.sourceTexture;
        instance.compositeTexture = instance.sourceTexture;
        instance.brushTexture = OpenGlUtils.uploadBitmap(instance.maskBitmap, -1, false);
        instance.maskTexture = instance.brushTexture;
        surfaceTexture = new SurfaceTexture(instance.sourceTexture);
        Log.e("StampActivity", "initSubviews:1 surfaceView" + " / " + instance.sourceTexture);

        // Null offset and points mean no dab is drawn until a stamp-mode touch supplies them.
        stampRenderer.setOffset(null);
        stampRenderer.setPoints(null);
        // The brush is given the image's height-to-width ratio so its radius stays round on a
        // non-square image; a 3000×2000 bitmap gives 0.667.
        stampRenderer.setRatio((float) sourceBitmap.getHeight() / sourceBitmap.getWidth());
        stampRenderer.setOpacity(0.4f);
        stampRenderer.setHardness(0.4f);
        stampRenderer.setRadius(0.1f);

        // The surface is told its size from frameInfo here, because onSurfaceChanged only logs.
        surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, frameInfo.wInt(), frameInfo.hInt());
        surfaceView.requestRender(surfaceTexture);
        // Drawing stays disabled until onEnterStamp sets surfaceReady after this 1000 ms delay.
        ThreadUtil.postToMainDelayed(() -> {
            onEnterStamp();
        }, 1000);
    }

    /**
     * Runs on the GL thread. Like the start of a stroke, it stores the current state and starts
     * fresh layers. It then uploads the erased bitmap as brushTexture and records the change as one
     * history step.
     */
    private void applyEraseResult(Bitmap patch) {
        try {
            stampRenderer.setPoints(null);
            StampHelper instance = StampHelper.instance;
            instance.previousCompositeTexture = instance.compositeTexture;
            instance.previousBrushTexture = instance.brushTexture;
            instance.previousPrimaryLayer = primaryLayer;
            instance.previousSecondaryLayer = secondaryLayer;
            primaryLayer = new FrameBuffer();
            secondaryLayer = new FrameBuffer();
            instance.brushTexture = OpenGlUtils.uploadBitmap(patch, -1, true);
            // The previous composite fills both the before and after composite slots of the step.
            // compositeTexture itself is rebuilt from the new brushTexture on the next frame.
            instance.addCloneStamp(instance.previousPrimaryLayer, primaryLayer, instance.previousSecondaryLayer, secondaryLayer, instance.previousBrushTexture, instance.brushTexture, instance.previousCompositeTexture, instance.previousCompositeTexture);
            surfaceView.requestRender(surfaceTexture);
        } catch (Exception e) {
            // Clearing the flag here stops the next frame from adopting the composite as the patch
            // after a failed upload.
            pendingEraseResult = false;
            Log.e("StampActivity", "applyEraseResult: ", e);
        }
    }


    /**
     * Re-enables the done button that startSave disabled, so the user can try to save again.
     */
    private void onSaveFailed() {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
        doneBtn.setEnabled(true);
    }

    /**
     * The intent only carries the result data: setResult hands its imagePath extra back to the
     * caller and does not start EditActivity.
     */
    private void finishWithImage(String path) {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("imagePath", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Queued from zoomBy so the brush radius follows the zoom on the GL thread; scaleX stands for
     * both axes because zoomBy keeps them equal.
     */
    private void onZoomChanged() {
        if (stampRenderer != null) {
            stampRenderer.setRadiusScale(surfaceView.getScaleX());
        }
    }

    /**
     * Queued by startSave. The requested frame sees saving set and captures the screen.
     */
    private void refreshSurface() {
        surfaceView.requestRender(surfaceTexture);
    }


    /**
     * Blocks for up to 8 seconds waiting for onSurfaceCreated to count down glReadyLatch. The
     * renderers and framebuffers must exist before layoutImageAndStart queues initGl. A
     * timeout, an interrupt or a failed decode all end in onLoadFailed.
     */
    private void loadSourceBitmap() {
        // Decoding at the fitted frame size keeps the bitmap no larger than needed for display.
        sourceBitmap = BitmapUtil.decodeSampledBitmap(imagePath, (int) frameInfo.width, (int) frameInfo.height);
        if (sourceBitmap == null) {
            onLoadFailed();
        } else {
            StampHelper.instance.setSourceBitmap(sourceBitmap);
            try {
                if (glReadyLatch.await(8, TimeUnit.SECONDS)) {
                    // The layout work touches views, so it is posted back to the main thread once
                    // the GL objects exist.
                    ThreadUtil.postToMain(this::layoutImageAndStart);
                } else {
                    onLoadFailed();
                }
            } catch (InterruptedException ex) {
                onLoadFailed();
            }
        }
    }

    /**
     * Moves the marker relative to its current position; the int casts in the callers drop
     * fractions, so left 100 with offsetX 12.7 becomes 112.
     */
    private void moveCloneView(int offsetX, int offsetY) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivClone.getLayoutParams();
        params.leftMargin = ivClone.getLeft() + offsetX;
        params.topMargin = ivClone.getTop() + offsetY;
        ivClone.setLayoutParams(params);
    }

    /**
     * Maps a touch to pixels of the zoomed and panned surface, with the origin at its top-left.
     * Example: frame at (0,100), surface 1000×800, scale 2, translation (50,0), touch (600,500).
     * The steps give (600,400), then (100,0), then (1100,800), then (1050,800). Callers divide by
     * the scaled size, here 2000×1600, giving 0.525 and 0.5.
     */
    private PointF toCanvasPoint(PointF touchPoint) {
        // 转画布坐标系，左上角为起点
        PointF touchPoint2 = new PointF(
                touchPoint.x - frameInfo.x,
                touchPoint.y - frameInfo.y
        );

        // 转换成TextureView中心点为原点
        PointF touchPoint3 = new PointF(
                touchPoint2.x - surfaceView.getWidth() / 2f,
                touchPoint2.y - surfaceView.getHeight() / 2f
        );

        //转换由于缩放带来的差值，以画布中心点为基准
        PointF touchPoint4 = new PointF(
                touchPoint3.x + surfaceView.getWidth()*surfaceView.getScaleX() / 2,
                touchPoint3.y + surfaceView.getHeight()*surfaceView.getScaleY() / 2
        );


        // 减去平移量
        float startX = surfaceView.getTranslationX();
        float startY = surfaceView.getTranslationY();

        PointF touchPoint5 = new PointF(
                touchPoint4.x - startX,
                touchPoint4.y - startY
        );

        Log.e("StampActivity", "onConvert: "+touchPoint2.toString()+touchPoint5.toString());
        return touchPoint5;
    }

    /**
     * Called on the GL thread from onDrawFrame. saving is cleared first so the next frame does not
     * capture again. A null capture reports failure on the main thread, and otherwise the PNG is
     * written to the cache's .temp folder under a timestamp name and the bitmap is recycled.
     */
    private void saveStampResult(Bitmap screenBitmap) {
        saving = false;
        if (screenBitmap == null) {
            ThreadUtil.postToMain(this::onSaveFailed);
            return;
        }
        String path = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
        FileUtils.saveBitmapAsPng(screenBitmap, path);
        if (!screenBitmap.isRecycled()) screenBitmap.recycle();
        ThreadUtil.postToMain(() -> {
            finishWithImage(path);
        });
    }

    /**
     * Adds a scale delta and clamps the result to [1, 8]: 7.6 + 0.7 gives 8, and 1.2 − 0.5 gives
     * 1. The same value goes to both axes of both views, so the comparison image stays aligned
     * with the surface.
     */
    private void zoomBy(float scale) {
        float newScaleX = Math.min(Math.max(1, surfaceView.getScaleX() + scale), 8);
        surfaceView.setScaleX(newScaleX);
        surfaceView.setScaleY(newScaleX);
        imageView.setScaleX(newScaleX);
        imageView.setScaleY(newScaleX);
        surfaceView.queueEvent(this::onZoomChanged);
    }

    /**
     * tvName must be one of tvNameList; otherwise indexOf returns −1 and get throws. Every panel
     * is hidden before the chosen one is shown, so exactly one setting panel stays visible.
     */
    private void selectSettingTab(TextView tvName) {
        for (int i = 0; i < tvNameList.size(); i++) {
            tvNameList.get(i).setSelected(false);
            rlSettingList.get(i).setVisibility(View.INVISIBLE);
        }
        int index = tvNameList.indexOf(tvName);
        tvNameList.get(index).setSelected(true);
        rlSettingList.get(index).setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same accumulated translation to the surface and the comparison image so they
     * stay over each other.
     */
    private void panBy(float dx, float dy) {
        float translationX = surfaceView.getTranslationX() + dx;
        float translationY = surfaceView.getTranslationY() + dy;
        surfaceView.setTranslationX(translationX);
        surfaceView.setTranslationY(translationY);
        imageView.setTranslationX(translationX);
        imageView.setTranslationY(translationY);
    }

    /**
     * Disabling the button and the non-cancelable dialog block a second save while the capture is
     * pending. The work happens in the frame that refreshSurface requests.
     */
    private void startSave() {
        doneBtn.setEnabled(false);
        saving = true;
        saveDialog = new LoadingDialog(this);
        saveDialog.show();
        saveDialog.setCancelable(false);
        surfaceView.queueEvent(this::refreshSurface);
        EventTracker.logTaggedEvent("编辑页面","印章","印章确定");
    }

    /**
     * Reads only the image bounds. An EXIF rotation of 90 or 270 swaps the ratio, so a 4000×3000
     * photo rotated 90° fits as 0.75. It relies on the container already being laid out when this
     * posted call runs, then starts decoding after 160 ms.
     */
    private void computeImageLayout() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float ratio = (float) options.outWidth / options.outHeight;
        if (BitmapUtil.getExifRotation(imagePath) % 180 != 0) ratio = (float) options.outHeight / options.outWidth;
        frameInfo = LayoutUtils.getFitRect(new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight()), ratio);
        ThreadUtil.executeDelayed(this::loadSourceBitmap, 160);
    }

    /**
     * Centers the marker on (x, y): with a 132 px marker, the point (500,400) gives margins of 434
     * and 334.
     */
    private void moveCloneTo(float x, float y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivClone.getLayoutParams();
        params.leftMargin = (int) (x - ivClone.getWidth() / 2);
        params.topMargin = (int) (y - ivClone.getHeight() / 2);
        ivClone.setLayoutParams(params);
    }

    /**
     * Places the second hint halfway down tabContent before showing it.
     */
    private void showSecondHint() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rlHint2.getLayoutParams();
        param.topMargin = tabContent.getHeight()/2;
        rlHint2.setLayoutParams(param);
        rlHint2.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the selection and white text of every mode, then highlights the chosen one. Clone
     * mode recenters the marker in tabContent and unselects it, while stamp mode selects it.
     * Either way the hint text is replaced and slides from y = 30 to 0 over 200 ms.
     */
    private void switchMode(ImageView modeButton) {
        for (int i = 0; i < modeButtons.size(); i++) {
            modeButtons.get(i).setSelected(false);
            modeLabels.get(i).setSelected(false);
            modeLabels.get(i).setTextColor(0xFFFFFFFF);
        }
        modeButton.setSelected(true);
        TextView textView = modeLabels.get(modeButtons.indexOf(modeButton));
        textView.setSelected(true);
        textView.setTextColor(0xFF4061FA);
        if (modeButton == cloneBtn) {
            mode = 0;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivClone.getLayoutParams();
            params.leftMargin = tabContent.getWidth()/2 - ivClone.getWidth()/2;
            params.topMargin = tabContent.getHeight()/2 - ivClone.getHeight()/2;
            ivClone.setLayoutParams(params);
            ivClone.setSelected(false);
            tvHint.setText("*"+getString(R.string.Drag_the_marker_to_the_area_that_you_want_to_clone));
        } else {
            mode = 1;
            ivClone.setSelected(true);
            tvHint.setText("*"+getString(R.string.Use_your_finger_and_start_stamping_elsewhere));
        }
        Log.e("StampActivity", "changeMode: "+ tvHint.getY());
        tvHint.setY(30);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tvHint, "y", 0);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Can be called from loadSourceBitmap off the main thread, so the UI work is moved with
     * runOnUiThread.
     */
    private void onLoadFailed() {
        runOnUiThread(this::onMemoryLimitReached);
    }

    /**
     * Runs on the GL thread right after the brush pass and reads whatever framebuffer is bound at
     * that point, at memoryScale size. For example, a scale of 0.5 on a 1080×1440 surface reads
     * 540×720, or 1,555,200 bytes. The result is scaled back to full size and flipped, because
     * glReadPixels returns rows bottom-up. The intermediate bitmap is recycled only when
     * normalizeBitmap returned a different one.
     */
    private Bitmap captureEditedBitmap() {
        int w = (int) (surfaceView.getWidth() * StampHelper.instance.memoryScale);
        int h = (int) (surfaceView.getHeight() * StampHelper.instance.memoryScale);
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
        buffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap patch = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        patch.copyPixelsFromBuffer(buffer);
        patch = BitmapUtil.scaleBitmap(patch, surfaceView.getWidth(), surfaceView.getHeight());
        patch = BitmapUtil.flipBitmap(patch, true);
        Bitmap result = BitmapUtil.normalizeBitmap(patch);
        if (patch != result && !patch.isRecycled()) patch.recycle();
        return result;
    }

    /**
     * Reads the full-size screen output after the screen pass. flipVertical turns GL's bottom-up
     * rows into a top-down bitmap.
     */
    private Bitmap captureScreenBitmap() {
        int w = surfaceView.getWidth();
        int h = surfaceView.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
        buffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap screenshot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        screenshot.copyPixelsFromBuffer(buffer);
        screenshot = BitmapUtil.flipVertical(screenshot);
        Bitmap result = BitmapUtil.normalizeBitmap(screenshot);
        if (screenshot != result && !screenshot.isRecycled()) screenshot.recycle();
        return result;
    }

    /**
     * Called from the GL thread. The 500 ms delay runs openStampEraser on the main thread after
     * StampEraserHelper has been filled.
     */
    private void scheduleEraser() {
        ThreadUtil.postToMainDelayed(this::openStampEraser, 500);
    }

    /**
     * Runs on the GL thread before any draw. The renderers and framebuffers must exist before
     * initGl configures stampRenderer. The count check releases the latch only once, even if the
     * surface is created again.
     */
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        Log.e("StampActivity", "onGLSurfaceCreated: ");
        GlUtils.checkGlError("aaaa1");
        stampRenderer = new CloneStampBrushFilter();
        cloneRenderer = new CloneShowFilter();
        primaryLayer = new FrameBuffer();
        secondaryLayer = new FrameBuffer();
        screenRenderer = new VideoRenderer();
        GlUtils.checkGlError("aaaa2");
        if (glReadyLatch != null && glReadyLatch.getCount() > 0) {
            glReadyLatch.countDown();
        }
    }

    /**
     * Each ready frame runs three passes. patchTexture and brushTexture are drawn into
     * primaryLayer, the source and that brush output are combined into secondaryLayer, and
     * compositeTexture is drawn to the screen. The two offscreen passes use the memoryScale size
     * and the screen pass uses the full surface size.
     */
    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        GlUtils.checkGlError("drawaaaa1");
        // Frames are ignored until onEnterStamp sets surfaceReady, which happens one second after
        // initGl has uploaded the textures.
        if (!surfaceReady) return;
        int w = (int) (surfaceView.getWidth() * StampHelper.instance.memoryScale);
        int h = (int) (surfaceView.getHeight() * StampHelper.instance.memoryScale);
        GlUtils.checkGlError("drawaaaa2");

        // The snapshot taken here is the pre-stroke state that addStampPatch records and that
        // onPinchStart restores.
        if (strokeActive) {
            // 新的一笔开始，保存上一笔的纹理和图层
            strokeActive = false;
            StampHelper instance = StampHelper.instance;
            instance.previousCompositeTexture = instance.compositeTexture;
            instance.previousBrushTexture = instance.brushTexture;
            instance.previousPrimaryLayer = primaryLayer;
            instance.previousSecondaryLayer = secondaryLayer;
            primaryLayer = new FrameBuffer(); // 幹凈的緩沖區
            secondaryLayer = new FrameBuffer();
        }
        StampHelper instance = StampHelper.instance;
        Log.e("StampActivity", "onDrawFrame: "+instance.patchTexture+", "+instance.brushTexture+", "+surfaceView.getWidth()+", "+surfaceView.getHeight());

        // 画笔渲染到第一层
        GlUtils.checkGlError("drawaaaa3");
        this.primaryLayer.setSize(w, h);
        GLES20.glViewport(0, 0, w, h);
        GlUtils.checkGlError("drawaaaa3.1");
        this.stampRenderer.draw(instance.patchTexture, instance.brushTexture,
                GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);
        GlUtils.checkGlError("drawaaaa3.2");

        // The erase capture is taken after the brush pass, so it includes the current dab. The
        // eraser dialog stays up until openStampEraser dismisses it.
        if (eraseRequested) {
            eraseRequested = false;
            StampEraserHelper.instance.init(captureEditedBitmap(), surfaceView.getWidth(), surfaceView.getHeight());
            scheduleEraser();
        }
        GlUtils.checkGlError("drawaaaa4");
        primaryLayer.bindSavedFramebuffer();
        // The brush output becomes brushTexture, so the next frame's brush pass builds on this one.
        instance.brushTexture = primaryLayer.getTextureId();
        secondaryLayer.setSize(w, h);
        GLES20.glViewport(0, 0, w, h);
        // 原图与第一层合成到第二层
        this.cloneRenderer.draw(instance.sourceTexture, instance.brushTexture);
        secondaryLayer.bindSavedFramebuffer();
        // The composite becomes compositeTexture, which is what the screen pass displays.
        instance.compositeTexture = this.secondaryLayer.getTextureId();
        GlUtils.checkGlError("drawaaaa5");
        // Only stamp-mode strokes become history steps. The step pairs the pre-stroke snapshot
        // with this frame's layers and textures.
        if (this.commitPending && mode == 1) {
            this.commitPending = false;
            instance.addStampPatch(instance.previousPrimaryLayer, this.primaryLayer, instance.previousSecondaryLayer, this.secondaryLayer, instance.previousBrushTexture, instance.brushTexture, instance.previousCompositeTexture, instance.compositeTexture);
        }
        GlUtils.checkGlError("drawaaaa6");
        // The viewport is restored to full size because the offscreen passes shrank it to the
        // memoryScale size.
        GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
        // 合成结果输出到屏幕
        screenRenderer.draw(null, null, GlUtils.SCREEN_TEXTURE_COORDS, null, instance.compositeTexture, -1, 0, 0, 0, false);
        GlUtils.checkGlError("drawaaaa7");
        // After an erase result, later brush passes sample the erased composite instead of the
        // earlier patch.
        if (pendingEraseResult) {
            pendingEraseResult = false;
            instance.patchTexture = instance.compositeTexture;
        }
        GlUtils.checkGlError("drawaaaa8");
        // The capture comes last so it contains this frame's screen output.
        if (saving) {
            saveStampResult(this.captureScreenBitmap());
        }
        GlUtils.checkGlError("drawaaaa9");
    }

    /**
     * Only logs: the render size comes from frameInfo in initGl, not from this callback.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e("StampActivity", "onGLSurfaceChanged: "+width+", "+height);
    }

    /**
     * Non-OK results go to super, and an OK result with another request code is ignored. The
     * erased image is loaded at the source bitmap's size and applied on the GL thread. A null
     * bitmap shows a toast, and an exception (for example null data) lands in the catch, which
     * also clears pendingEraseResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == StampActivity.eraseRequestCode) {
                try {
                    Bitmap patch = BitmapUtil.loadScaledBitmap(data.getStringExtra("imagePath"), sourceBitmap.getWidth(), sourceBitmap.getHeight(), false);
                    if (patch == null) {
                        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pendingEraseResult = true;
                    surfaceView.queueEvent(() -> {
                        applyEraseResult(patch);
                    });
                } catch (Exception ex) {
                    pendingEraseResult = false;
                    Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Finishing without setResult returns the default RESULT_CANCELED, so the caller keeps its
     * image.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Each id is handled on the main thread. ivErase sets eraseRequested and requests a render so
     * the next frame captures the bitmap for the eraser. ivUndo and ivRedo go through StampHelper,
     * which calls back into the listeners set in setupTouchListeners. stampBtn swaps the first
     * hint for the second the first time it is used.
     */
    @OnClick({R.id.backBtn, R.id.doneBtn, R.id.cloneBtn, R.id.ivUndo, R.id.ivHelp, R.id.ivRedo, R.id.ivSmartDone, R.id.stampSettingBtn, R.id.stampBtn, R.id.ivErase})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.doneBtn:
                startSave();
                break;
            case R.id.cloneBtn:
                if (rlHint2.getVisibility() == View.VISIBLE) rlHint2.setVisibility(View.GONE);
                switchMode(cloneBtn);
                break;
            case R.id.stampSettingBtn:
                rlSmartSetting.setVisibility(View.VISIBLE);
                break;
            case R.id.stampBtn:
                if (rlHint1.getVisibility() == View.VISIBLE) {
                    rlHint1.setVisibility(View.GONE);
                    showSecondHint();
                    firstStampHint = false;
                }
                switchMode(stampBtn);
                break;
            case R.id.ivSmartDone:
                rlSmartSetting.setVisibility(View.GONE);
                break;
            case R.id.ivUndo:
                StampHelper.instance.undo();
                break;
            case R.id.ivRedo:
                StampHelper.instance.redo();
                break;
            case R.id.ivHelp:
                Intent intent = new Intent(this,GuideActivity.class);
                intent.putExtra("tutorial", ConfigManager.getInstance().getTutorials().get(5));
                startActivity(intent);
                EventTracker.logTaggedEvent("教程","功能页面","");
                break;
            case R.id.ivErase:
                eraseDialog = new LoadingDialog(this);
                eraseDialog.setCancelable(false);
                eraseDialog.show();
                eraseRequested = true;
                surfaceView.requestRender(surfaceTexture);
                break;
        }
    }

    private void setupTouchListeners() {
        // Holding the compare button shows the original image and hides the edited surface, and
        // any other action restores them. Returning true keeps the move and up events coming to
        // this listener.
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    imageView.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    surfaceView.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        touchPointView.twoTouchListener = new TouchStampView.StampTwoTouchCallback() {

            @Override
            public void onTransform(float scale, float rotation, float dx, float dy) {
                StampActivity.this.zoomBy(scale);
                StampActivity.this.panBy(dx, dy);
            }

            @Override
            public void onPinchStart() {
                if (StampActivity.this.downPoint != null && StampActivity.this.lastPoint != null) {
                    if (mode == 1) {
                        double dist = Math.pow(
                                Math.pow(downPoint.x - lastPoint.x, 2)
                                        + Math.pow(downPoint.y - lastPoint.y, 2)
                                , 0.5);
                        Log.e("StampActivity", "onDoubleDown: " + downPoint.toString() + lastPoint.toString() + dist);
                        if (dist < ScreenUtil.dp2px(10f)) {
                            StampHelper instance = StampHelper.instance;
                            instance.brushTexture = instance.previousBrushTexture;
                            instance.compositeTexture = instance.previousCompositeTexture;
                        }
                    }
                    StampActivity.this.strokeActive = false;
                    StampActivity.this.surfaceView.queueEvent(() -> {
                        StampActivity.this.stampRenderer.setPoints(null);
                        StampActivity.this.surfaceView.requestRender(StampActivity.this.surfaceTexture);
                    });
                }
            }
        };

        touchPointView.listener = new TouchStampView.StampTouchListener() {
            @Override
            public void onTouchDown(PointF pt) {
                rlHint1.setVisibility(View.GONE);
                rlHint2.setVisibility(View.GONE);
                if (mode == 0) {
                    moveCloneTo(pt.x, pt.y);
                }

                if(mode == 1){
                    downPoint = pt;
                    lastPoint = pt;
                    strokeActive = true;
                    canvasTouchPoint = toCanvasPoint(pt);  //手指所在点（像素）

                    PointF cloneTouchPoint = new PointF(
                            ivClone.getLeft() + ivClone.getWidth() / 2,  //取X中间
                            ivClone.getTop() + ivClone.getHeight() / 2
                    );

                    PointF cloneCanvasPoint = toCanvasPoint(cloneTouchPoint);  //clone标记所在点（像素）

                    float width = surfaceView.getWidth()*surfaceView.getScaleX();
                    float height = surfaceView.getHeight()*surfaceView.getScaleY();

                    Log.e("StampActivity", "onTouchDown: "+cloneCanvasPoint.x+","+cloneCanvasPoint.y+" / "+canvasTouchPoint.x+", "+canvasTouchPoint.y);

                    // 移动clone的位置
                    if(stampOffset!=null){
                        moveCloneTo(pt.x - stampOffset[0]*width, pt.y - stampOffset[1]*height);
                    }

                    surfaceView.queueEvent(() -> {
                        // The offset is computed only on the first stamp touch after the marker
                        // was placed. A finger at (700,500) and a marker at (500,550) on a
                        // 1000×1000 scaled surface give (0.2, −0.05).
                        if(stampOffset == null){
                            stampOffset = new float [] {
                                (canvasTouchPoint.x - cloneCanvasPoint.x) / width,  //比例
                                (canvasTouchPoint.y - cloneCanvasPoint.y) / height
                            };
                            stampRenderer.setOffset(stampOffset); // 设置偏移
                            // Once previousCompositeTexture is no longer -1, the brush clones from the
                            // current composite (compositeTexture) rather than the original source.
                            if(StampHelper.instance.previousCompositeTexture != -1){
                                //section2及以后，patch应该是undo
                                StampHelper.instance.patchTexture = StampHelper.instance.compositeTexture;
                            }
                        }

                        // 起点与终点相同
                        float [] points = new float[4];
                        // Points are divided by the scaled size, which normalizes them to 0–1 of
                        // the surface, and equal start and end points draw a single dab.
                        points[0] = canvasTouchPoint.x / width;
                        points[1] = canvasTouchPoint.y / height;
                        points[2] = canvasTouchPoint.x / width;
                        points[3] = canvasTouchPoint.y / height;
                        stampRenderer.setPoints(points);
                        Log.e("StampActivity", "onTouchDown: "+stampOffset[0]+", "+stampOffset[1]);
                        StampActivity.this.surfaceView.requestRender(StampActivity.this.surfaceTexture);
                    });
                }

            }

            @Override
            public void onTouchMove(PointF pt) {
                // Only tracked so onPinchStart can measure how far the stroke moved.
                lastPoint = pt;
            }

            @Override
            public void onStampMove(PointF pt0, PointF pt1, float offsetX, float offsetY) {
                // 移动处理
                if (mode == 0) {
                    moveCloneView((int)offsetX, (int)offsetY);
                } else {
                    moveCloneView((int)offsetX, (int)offsetY);
                    surfaceView.queueEvent(() -> {
                        //point变化就变，stampOffset偏量什么也不用变
                        PointF pA = toCanvasPoint(pt0);
                        PointF pB = toCanvasPoint(pt1);

                        Log.e("StampActivity", "onAffine: "+pA.toString() + ", " + pB.toString());
                        float scaleTransformRatioX = surfaceView.getScaleX() * surfaceView.getWidth();
                        // zoomBy keeps scaleX and scaleY equal, so scaling the height by getScaleX
                        // gives the same value as getScaleY.
                        float scaleTransformRatioY = surfaceView.getScaleX() * surfaceView.getHeight();
                        float [] points = new float[4];
                        points[0] = pA.x / scaleTransformRatioX;
                        points[1] = pA.y / scaleTransformRatioY;
                        points[2] = pB.x / scaleTransformRatioX;
                        points[3] = pB.y / scaleTransformRatioY;
                        stampRenderer.setPoints(points);
                        surfaceView.requestRender(surfaceTexture);
                    });
                }
            }

            @Override
            public void onTouchUp(PointF pt) {
                if(firstStampHint){
                    firstStampHint = false;
                    showSecondHint();
                }
                if (mode == 0) {
                    switchMode(stampBtn);
                    stampOffset = null;
                } else {
                    strokeActive = false;
                    commitPending = true;
                    surfaceView.queueEvent(() -> {
                        stampRenderer.setPoints(null);
                        surfaceView.requestRender(surfaceTexture);
                    });
                }

            }
        };


        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("StampActivity", "onProgressChanged: "+progress);
                float maxRadius = ScreenUtil.dp2px(44);
                float minRadius = ScreenUtil.dp2px(22);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivClone.getLayoutParams();

                int size = (int) (minRadius + progress / 100f * (maxRadius - minRadius));
                int lastLeftMargin = params.leftMargin;
                int lastTopMargin = params.topMargin;
                int lastSize = params.width;
                params.width = size * 2;
                params.height = size * 2;
                params.leftMargin = lastLeftMargin - (size * 2 - lastSize)/2;
                params.topMargin = lastTopMargin - (size * 2 - lastSize)/2;
                ivClone.setLayoutParams(params);

                float r = (float) size / surfaceView.getWidth();
                surfaceView.queueEvent(() -> {
                    stampRenderer.setRadius(r);
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dividing progress by 100 gives 0–1 when the bar's maximum is 100, and the value
                // is handed to the renderer on the GL thread.
                float opacity = progress / 100f;
                surfaceView.queueEvent(() -> {
                    stampRenderer.setOpacity(opacity);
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
                // Same mapping as opacity: progress divided by 100 is applied to the renderer on
                // the GL thread.
                float hardness = progress / 100f;
                surfaceView.queueEvent(() -> {
                    stampRenderer.setHardness(hardness);
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Both listeners apply a StampStep the same way. Undo restores the brush from startIndex,
        // the composite from endLevel and the undo layers. Redo uses endIndex, startLevel and the
        // redo layers, falling back to fresh buffers when the step holds none. Each then requests
        // a render.
        StampHelper.instance.cloneListener = new StampHelper.StampUndoListener() {
            @Override
            public void onUndo(StampStep link) {
                StampHelper.instance.brushTexture = link.startIndex;
                StampHelper.instance.compositeTexture = link.endLevel;
                primaryLayer = link.undoPrimaryLayer;
                secondaryLayer = link.undoSecondaryLayer;
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void onRedo(StampStep link) {
                StampHelper.instance.brushTexture = link.endIndex;
                StampHelper.instance.compositeTexture = link.startLevel;
                primaryLayer = link.redoPrimaryLayer != null ? link.redoPrimaryLayer : new FrameBuffer();
                secondaryLayer = link.redoSecondaryLayer != null ? link.redoSecondaryLayer : new FrameBuffer();
                surfaceView.requestRender(surfaceTexture);
            }
        };

        StampHelper.instance.maskListener = new StampHelper.StampUndoListener() {
            @Override
            public void onUndo(StampStep link) {
                StampHelper.instance.brushTexture = link.startIndex;
                StampHelper.instance.compositeTexture = link.endLevel;
                primaryLayer = link.undoPrimaryLayer;
                secondaryLayer = link.undoSecondaryLayer;
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void onRedo(StampStep link) {
                StampHelper.instance.brushTexture = link.endIndex;
                StampHelper.instance.compositeTexture = link.startLevel;
                primaryLayer = link.redoPrimaryLayer != null ? link.redoPrimaryLayer : new FrameBuffer();
                secondaryLayer = link.redoSecondaryLayer != null ? link.redoSecondaryLayer : new FrameBuffer();
                surfaceView.requestRender(surfaceTexture);
            }
        };
    }

    /**
     * Runs on the main thread once the bitmap and GL objects are ready. The surface and comparison
     * image get the same frame rectangle so they overlay exactly. The marker is centered in
     * tabContent and the first hint is placed beside it. Listeners are attached before initGl is
     * queued, so the setProgress in onEnterStamp reaches the size listener.
     */
    private void layoutImageAndStart() {
        imageView.setImageBitmap(sourceBitmap);
        FrameLayout.LayoutParams surfaceViewParams = new FrameLayout.LayoutParams(frameInfo.wInt(), frameInfo.hInt());
        surfaceViewParams.leftMargin = frameInfo.xInt();
        surfaceViewParams.topMargin = frameInfo.yInt();
        surfaceView.setLayoutParams(surfaceViewParams);
        imageView.setLayoutParams(surfaceViewParams);
        RelativeLayout.LayoutParams cloneViewParams = new RelativeLayout.LayoutParams((int)(frameInfo.width*0.4f), (int)(frameInfo.width*0.4f));
        cloneViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        FrameLayout.LayoutParams cloneMarkerParams = (FrameLayout.LayoutParams) ivClone.getLayoutParams();
        cloneMarkerParams.leftMargin = tabContent.getWidth()/2 - ivClone.getWidth()/2;
        cloneMarkerParams.topMargin = tabContent.getHeight()/2 - ivClone.getHeight()/2;
        ivClone.setLayoutParams(cloneMarkerParams);
        RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) rlHint1.getLayoutParams();
        hintParams.leftMargin = tabContent.getWidth()/2 + ScreenUtil.dp2px(55) - rlHint1.getWidth()/2 + ScreenUtil.dp2px(10);
        hintParams.topMargin = tabContent.getHeight()/2 + ScreenUtil.dp2px(35);
        rlHint1.setLayoutParams(hintParams);
        rlHint1.setVisibility(View.VISIBLE);
        firstStampHint = true;
        setupTouchListeners();
        surfaceView.queueEventDelayed(this::initGl, 48);
    }

    /**
     * Order matters here. The helper's old bitmap is cleared and the mode lists are filled before
     * switchMode iterates them. The renderer is set before anything is queued on the surface, and
     * the loading dialog stays up until onEnterStamp or a load failure dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp);
        ButterKnife.bind(this);

        StampHelper.instance.setSourceBitmap(null);
        modeButtons.add(cloneBtn);
        modeButtons.add(stampBtn);

        modeLabels.add(cloneTextView);
        modeLabels.add(stampTextView);
        for (int i = 0; i < tvNameList.size(); i++) {
            int index = i;
            tvNameList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSettingTab(tvNameList.get(index));
                }
            });
        }
        rlHint1.setVisibility(View.INVISIBLE);
        rlHint2.setVisibility(View.INVISIBLE);
        switchMode(cloneBtn);
        selectSettingTab(tvSize);

        surfaceView.setOpaque(false);
        surfaceView.setRenderer(this);
        imagePath = getIntent().getStringExtra("imagePath");
        projectId = getIntent().getLongExtra("projectId", 0L);

        // Posted so the container has been measured when computeImageLayout reads its size.
        tabContent.postDelayed(this::computeImageLayout, 48);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        EventTracker.logTaggedEvent("编辑页面","印章","点击次数");
        findViewById(R.id.tvTitle).setOnClickListener(this::onTitleClick);
    }

    private void onTitleClick(View view) {
    }

    /**
     * Frees the source bitmap, the helper's state, the surface, its SurfaceTexture, both
     * framebuffers and the three renderers. Each null check skips objects never created when setup
     * did not finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) sourceBitmap.recycle();
        StampHelper.instance.release();
        if (surfaceView != null) surfaceView.release();
        if (surfaceTexture != null) surfaceTexture.release();
        if (primaryLayer != null) primaryLayer.release();
        if (secondaryLayer != null) secondaryLayer.release();
        if (screenRenderer != null) screenRenderer.release();
        if (stampRenderer != null) stampRenderer.release();
        if (cloneRenderer != null) cloneRenderer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Once initGl has created surfaceTexture, returning to this screen (for example from the guide
     * or eraser) triggers a redraw.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(surfaceView != null && surfaceTexture != null){
            surfaceView.requestRender(surfaceTexture);
        }
    }
}
