/*
 * Shows a live "dispersion" preview of one photo and lets the user tune it before saving. onCreate
 * posts loadImageSize, which sizes the layout and schedules prepareSegmentation. That step
 * registers a callback; when the segmentation model is ready, the callback builds the foreground,
 * shard mask and inpaint input, places them in BitmapStore, runs initGl on the GL thread and then
 * setupControls on the main thread. Seek bar, tab, shard, drag and pinch input all write into the
 * shared shaderParams array, and undo/redo replays recorded steps through the same handlers. Each
 * frame renders offscreen passes into a three-target ping-pong buffer, may overlay the original
 * through an eraser texture, and draws to the view. Setting isApplying makes the next frame read
 * back, save a PNG and either return it or open the eraser screen.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.DialogInterface;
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

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;
import com.prilaren.hdl.humanseg.HumanSeg;
import com.prilaren.hdl.inpaint.Inpaint;
import com.prilaren.utils.LogUtil;

import graphics.filter.art.util.BitmapLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.dispersion.ShapeBean;
import prilaren.com.pack.dialog.ApplyingDialog;
import prilaren.com.pack.bitmapcache.BitmapStore;
import prilaren.com.pack.edit.dispersion.bitmap.BitmapEffects;
import prilaren.com.pack.dispersion.DispersionFilter;
import prilaren.com.pack.dispersion.DispersionFinalFilter;
import prilaren.com.pack.dispersion.DispersionInpaintFilter;
import prilaren.com.pack.dispersion.DispersionPointSpriteFilter;
import prilaren.com.pack.filter.EraserRenderer;
import prilaren.com.pack.filter.OverlayRenderer;
import prilaren.com.pack.spec.model.DispersionStep;
import prilaren.com.pack.helper.UndoHelper;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveDialog;
import prilaren.com.pack.interactive.InteractiveManager;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.SegModelManager;
import prilaren.com.pack.point.model.BlendRenderer;
import prilaren.com.pack.point.model.FrameBuffer;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.point.model.PingPongBuffer;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleView;
import prilaren.com.pack.view.TouchEventDispersionView;

public class DispersionActivity
        extends Activity
        implements VideoTextureView.Renderer {
    /**
     * Smallest scale of bigHelpView, computed in layoutViews as 30dp divided by the view's width.
     * Stretch values 0..1 map linearly onto scales minScale..1; for example, with minScale 0.3 a
     * stretch of 0.5 gives 0.3 + 0.5 × 0.7 = 0.65. Because the field is static, every instance
     * shares it.
     */
    private static float minScale;

    /**
     * Last committed centre of the direction circles, in view pixels; onPointMove passes it to
     * recordPointMove as the start point so an undo can put the circles back.
     */
    private PointF touchPoint;

    /**
     * Current seek value in 0..100, the percentage form of shaderParams[selectedTab].
     */
    private int progress;
    /**
     * Baseline that the next recorded value change uses as oldValue; it is reset whenever a tab is
     * selected or a change is committed.
     */
    private int lastProgress;
    private int lastTab;
    /**
     * Index of the active tab, used both for ivList/tvList/labelResIds and as the shaderParams
     * slot that the seek bar edits.
     */
    private int selectedTab;

    private long projectId;
    private String imagePath;
    private String maskPath;
    private String eraserPath;
    private UndoHelper undoHelper;

    /**
     * Erodes the segmentation mask and prepares the inpainting input on the scaled photo.
     */
    private Inpaint inpainter = new Inpaint();
    /**
     * Photo decoded to at most CanvasSize.MAX_SIZE. Its width and height set the size of every
     * offscreen pass in onDrawFrame and the point-size factor in updateShapeSize. It is recycled
     * in onDestroy.
     */
    private Bitmap sourceBitmap;
    /**
     * loadImageSize fills these three rects from the same computeCrop call. bitmapSize scales the
     * segmentation input, tabLayout positions tabContent and the circles, and surfaceSize sizes
     * the SurfaceTexture.
     */
    private LayoutUtils.CropRect bitmapSize;
    private LayoutUtils.CropRect tabLayout;
    private LayoutUtils.CropRect surfaceSize;
    private SurfaceTexture surfaceTexture;
    private ApplyingDialog applyingDialog;
    private InteractiveDialog interactiveDialog;
    private Interactive interactive;

    /**
     * GL texture of the unprocessed photo; surfaceTexture is created on it, and it feeds the base,
     * point-sprite and overlay passes.
     */
    private int textureId;

    /**
     * One texture per shapeBeans entry, uploaded flipped vertically; shardIndex picks the one
     * drawn.
     */
    private int[] shardTextures;
    /**
     * Texture of BitmapStore's primary bitmap (the photo after mask preparation and shard
     * application), read by shardFilter; initFilters reuses its id on re-upload.
     */
    private int sourceTexture;
    private BlendRenderer outputRenderer;
    private OverlayRenderer overlayRenderer;

    /**
     * Three render targets cycled with prepare/swap in onDrawFrame, so a pass can read two earlier
     * outputs while writing a third.
     */
    private PingPongBuffer frameBuffer;
    private FrameBuffer pass1Buffer;
    private FrameBuffer pass2Buffer;
    private FrameBuffer pass3Buffer;
    private EraserRenderer maskProcessor;

    private DispersionFilter baseFilter;
    private DispersionInpaintFilter shardFilter;
    private DispersionPointSpriteFilter pointSpriteFilter;
    private DispersionFinalFilter finalFilter;

    /**
     * Set last in initGl, once every filter, texture and buffer exists; onDrawFrame draws nothing
     * until then.
     */
    private boolean isReady = false;
    /**
     * When true, the next onDrawFrame reads the result back and calls saveResult, which clears it
     * again.
     */
    private boolean isApplying = false;
    /**
     * Selects the apply outcome: true returns the image to the caller (done), false opens the
     * eraser screen. In onDrawFrame it also decides whether the saved image includes the eraser
     * overlay.
     */
    private boolean isDoneAction = false;

    /**
     * Slots 0..3 hold the Shards, Stretch, Size and Fade values in 0..1, in ivList order. Slots 4
     * and 5 hold the direction point in normalized device coordinates (-1..1, y up). initFilters
     * hands this same array to every filter, and later edits change its contents in place without
     * calling setParams again.
     */
    private float[] shaderParams = new float[6];
    /**
     * Index 0..4 into shapeBeans, shardTextures and shardSelectLists.
     */
    private int shardIndex = 0;

    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.surfaceView)
    VideoTextureView surfaceView;
    @BindView(R.id.bigHelpView)
    View bigHelpView;
    @BindView(R.id.bigCircle)
    CircleView bigCircle;
    @BindView(R.id.smallCircle)
    CircleView smallCircle;
    @BindView(R.id.touchPointView)
    TouchEventDispersionView touchPointView;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;

    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.tvSeek)
    TextView tvSeek;
    @BindView(R.id.tvProgress)
    TextView tvProgress;
    @BindView(R.id.seekContainer)
    View seekContainer;
    @BindView(R.id.shardsContainer)
    View shardsContainer;
    @BindView(R.id.ivSmartSwitch)
    ImageView ivSmartSwitch;
    /**
     * Highlights for shardBtn1..5; list index n corresponds to shard index n.
     */
    @BindViews({R.id.shardSelect1, R.id.shardSelect2, R.id.shardSelect3, R.id.shardSelect4, R.id.shardSelect5})
    List<ImageView> shardSelectLists;
    /**
     * Tab indicators; a tab's position here is also its index in tvList, labelResIds and
     * shaderParams.
     */
    @BindViews({R.id.shardsSelect, R.id.stretchSelect, R.id.sizeSelect, R.id.fadeSelect})
    List<ImageView> ivList = new ArrayList<>();
    @BindViews({R.id.shardsTextView, R.id.stretchTextView, R.id.sizeTextView, R.id.fadeTextView})
    List<TextView> tvList = new ArrayList<>();
    private final List<Integer> labelResIds = Arrays.asList(
            R.string.Shards,
            R.string.Stretch,
            R.string.Size,
            R.string.Fade);
    /**
     * Set to 1 when a tutorial is opened with the bundled picture, otherwise 0. It is passed to
     * generateShards, and when it is 1, onSurfaceReady starts the direction point at the left
     * middle.
     */
    private int needsInitialTouch = 0;
    /**
     * Five shard shapes; each second argument is the pointSizeFactor that updateShapeSize
     * multiplies by the bitmap-to-view width ratio, so the last two draw twice as large.
     */
    private final List<ShapeBean> shapeBeans = Arrays.asList(
            new ShapeBean(R.drawable.disperse_0, 1.0f),
            new ShapeBean(R.drawable.disperse_1, 1.0f),
            new ShapeBean(R.drawable.disperse_2, 1.0f),
            new ShapeBean(R.drawable.disperse_3, 2.0f),
            new ShapeBean(R.drawable.disperse_4, 2.0f));

    private void redrawPreview() {
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Runs on the main thread once prepareSegmentation has decoded the photo. It returns early if
     * the activity is going away, because the views may already be detached.
     */
    private void layoutViews() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        // Places tabContent exactly over the cropped image rect, so circle coordinates inside it
        // match surface coordinates.
        params.leftMargin = tabLayout.xInt();
        params.topMargin = tabLayout.yInt();
        params.width = tabLayout.wInt();
        params.height = tabLayout.hInt();
        tabContent.setLayoutParams(params);

        // 初始化大小圆
        bigCircle.setRadius(ScreenUtil.dp2px(40.0f));
        smallCircle.setRadius(ScreenUtil.dp2px(15.0f));
        // Starts both circles 40dp in from the bottom-right corner of the image rect; touchPoint
        // is set to the same spot so the first recorded move starts from there.
        positionCircles(
                tabLayout.width - ScreenUtil.dp2px(40.0f),
                tabLayout.height - ScreenUtil.dp2px(40.0f)
        );
        touchPoint = new PointF(
                tabLayout.width - ScreenUtil.dp2px(40.0f),
                tabLayout.height - ScreenUtil.dp2px(40.0f)
        );

        smallCircle.setVisibility(View.VISIBLE);
        bigCircle.setVisibility(View.VISIBLE);
        smallCircle.setAlpha(0.5f);
        bigCircle.setAlpha(0.5f);

        // If bigHelpView has not been measured yet, its width is 0 and the division gives Infinity
        // (or NaN). The 0.33 fallback keeps the scale mapping finite.
        minScale = (float) ScreenUtil.dp2px(30.0f) / bigHelpView.getWidth();
        if (Float.isNaN(minScale) || Float.isInfinite(minScale)) {
            minScale = 0.33f;
        }
        bigHelpView.setScaleX(minScale);
        bigHelpView.setScaleY(minScale);

        // 重置进度条
        if (applyingDialog != null && applyingDialog.isShowing()) {
            applyingDialog.setProgress(0);
        }
    }

    /**
     * Centres both circles on (x, y) in their FrameLayout parent, using each circle's size field
     * as the square's side. Integer division halves the size, so a size of 31 gives a left margin
     * of x − 15.
     */
    private void positionCircles(float x, float y) {
        int smallSize = smallCircle.size;
        FrameLayout.LayoutParams smallParams = new FrameLayout.LayoutParams(smallSize, smallSize);
        smallParams.leftMargin = (int) (x - smallSize / 2);
        smallParams.topMargin = (int) (y - smallSize / 2);
        smallCircle.setLayoutParams(smallParams);

        int bigSize = bigCircle.size;
        FrameLayout.LayoutParams bigParams = new FrameLayout.LayoutParams(bigSize, bigSize);
        bigParams.leftMargin = (int) (x - bigSize / 2);
        bigParams.topMargin = (int) (y - bigSize / 2);
        bigCircle.setLayoutParams(bigParams);
    }

    /**
     * Decodes the photo, posts layoutViews to the main thread, and registers the callback that
     * builds the effect inputs. If decoding fails, it shows the memory error and finishes without
     * registering anything.
     */
    private void prepareSegmentation() {
        sourceBitmap = BitmapUtil.decodeScaled(imagePath, CanvasSize.MAX_SIZE);
        if (sourceBitmap == null) {
            showMemoryError();
            return;
        }
        Log.e("DispersionActivity",
                "resize: " + sourceBitmap.getWidth() + ", " + sourceBitmap.getHeight() + " / " + bitmapSize.width + ", " + bitmapSize.height +
                        " / " + tabLayout.width + ", " + tabLayout.height);

        ThreadUtil.postToMain(DispersionActivity.this::layoutViews);

        SegModelManager.setCallback(new SegModelManager.ModelCallback() {

            // Runs when SegModelManager reports the model ready. It scales the photo to
            // bitmapSize, segments it at 640, erodes the mask by 9, extracts the foreground,
            // builds a shard mask from a 360-wide copy, and prepares the inpaint input on the
            // scaled bitmap. It then applies the shards to that bitmap, stores the three bitmaps
            // and marks the store ready.
            @Override
            public void onModelReady() {
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                if (sourceBitmap == null) {
                    return;
                }
                Bitmap bitmap = BitmapUtil.scaleBitmap(
                        sourceBitmap,
                        (int) bitmapSize.width, (int) bitmapSize.height, false);
                // 避免重用相同的bitmap
                if (bitmap == sourceBitmap) {
                    bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                }

                final long startMillis = System.currentTimeMillis();
                HumanSeg.Output segOutput = HumanSeg.getInstance().seg(bitmap, 640);
                if (segOutput.isSuccess()) {
                    // 模型结果腐蚀一下
                    inpainter.erode(segOutput.getBitmap(), 9);

                    // 提取前景
                    Bitmap fg = BitmapEffects.extractForeground(segOutput.getBitmap(), null);
                    // The mask is recycled only after extractForeground has built fg from it.
                    segOutput.getBitmap().recycle();

                    // Scales the foreground to a width of 360; for a 1080-wide foreground the
                    // factor is 1/3. The shard size is then 360 / 8 = 45.
                    Bitmap scaledFg = BitmapEffects.scaleBy(fg, 360f / fg.getWidth());
                    Bitmap shardMask = BitmapEffects.generateShards(
                            scaledFg, scaledFg.getWidth() / 8, needsInitialTouch);
                    scaledFg.recycle();

                    inpainter.prepareMask(bitmap, fg);
                    BitmapEffects.applyShards(bitmap, shardMask);

                    Log.e("DispersionActivity", String.format("预处理时间： %.2f秒, %d",
                            (System.currentTimeMillis() - startMillis) / 1000f, segOutput.getSegCount()));
                    BitmapStore.setBitmaps(bitmap, fg, shardMask);
                    BitmapStore.setReady(true);

                    // initGl creates GL objects, so it must run on the render thread.
                    // setupControls touches views, so it is posted back to the main thread after
                    // initGl returns; the controls are wired even if initGl threw.
                    surfaceView.queueEvent(() -> {
                        // 初始化滤镜
                        try {
                            initGl();
                        } catch (Exception e) {
                            LogUtil.e("DispersionActivity", "onSuccess: " + e);
                        }
                        ThreadUtil.postToMain(() -> {
                            if (isDestroyed() || isFinishing()) {
                                return;
                            }
                            setupControls();
                        });
                    });
                } else {
                    onSegmentFailed();
                }
            }
        });
    }

    /**
     * Clearing the ready flag makes a later cancelled result in onActivityResult finish the
     * activity. onApplyFailed sends the user to the re-mask screen.
     */
    private void onSegmentFailed() {
        BitmapStore.setReady(false);
        ThreadUtil.postToMain(DispersionActivity.this::onApplyFailed);
    }

    private void moveCircles(PointF point) {
        positionCircles(point.x, point.y);
    }

    /**
     * Intro animation: each step raises Stretch by 0.01 and redraws, then reschedules itself 50 ms
     * later while the value stays below 0.2. Starting from the reset value 0, this takes about 20
     * steps, roughly one second.
     */
    private void stepAnimation() {
        if (surfaceView == null || surfaceTexture == null) {
            return;
        }
        shaderParams[1] += 0.01f;
        // The stretch visuals and seek bar are updated only while the Stretch tab is shown; on
        // other tabs, only the shader value grows.
        if (selectedTab == 1) {
            float scale = shaderParams[1] * (1.0f - minScale) + minScale;
            bigHelpView.setScaleX(scale);
            bigHelpView.setScaleY(scale);
            bigCircle.setRadius(
                    (int) (ScreenUtil.dp2px(40.0f) + shaderParams[1] * ScreenUtil.dp2px(60.0f))
            );
            positionCircles(
                    smallCircle.getLeft() + smallCircle.getWidth() / 2f,
                    smallCircle.getTop() + smallCircle.getHeight() / 2f
            );
            // Truncates rather than rounds, so a float just under 0.13 shows as 12.
            lastProgress = progress = (int) (shaderParams[1] * 100);
            seekBar.setProgress(progress);
            tvProgress.setText(String.valueOf(progress));
        }
        surfaceView.requestRender(surfaceTexture);

        if (shaderParams[1] < 0.2f) {
            scheduleAnimation();
        }
    }

    /**
     * view must be one of ivList. Tab 0 shows the shard pickers instead of the seek bar; any other
     * tab shows the seek bar labelled from labelResIds.
     */
    private void selectTab(ImageView view) {
        for (int i = 0; i < ivList.size(); i++) {
            ivList.get(i).setVisibility(View.INVISIBLE);
            tvList.get(i).setSelected(false);
        }
        view.setVisibility(View.VISIBLE);
        int index = ivList.indexOf(view);
        if (index == 0) {
            shardsContainer.setVisibility(View.VISIBLE);
            seekContainer.setVisibility(View.INVISIBLE);
        } else {
            shardsContainer.setVisibility(View.INVISIBLE);
            seekContainer.setVisibility(View.VISIBLE);
        }
        TextView tv = tvList.get(index);
        tvSeek.setText(labelResIds.get(index));
        selectedTab = index;
        tv.setSelected(true);

        // Reloads the seek position from the tab's shader value and makes it the undo baseline, so
        // the next committed change on this tab records from here.
        lastProgress = progress = (int) (shaderParams[selectedTab] * 100);
        tvProgress.setText(String.valueOf(progress));
        seekBar.setProgress(lastProgress);
    }

    /**
     * Does nothing when the shard is already selected or before initGl has created shardFilter.
     */
    private void changeShard(int index, boolean doAction) {
        if (shardIndex == index) {
            return;
        }
        if (shardFilter == null) {
            return;
        }

        for (int i = 0; i < shardSelectLists.size(); i++) {
            shardSelectLists.get(i).setVisibility(View.INVISIBLE);
            shardSelectLists.get(i).setSelected(false);
        }
        // Only user clicks record a step; undo/redo replays call this with false so that replaying
        // does not add new steps.
        if (doAction) {
            // Recorded before shardIndex changes, so the step keeps the previous index as its old
            // value.
            undoHelper.recordShardChange(shardIndex, index);
        }
        shardSelectLists.get(index).setVisibility(View.VISIBLE);
        // Each shape has its own size factor, so point sizes are reset before the shape type
        // changes.
        updateShapeSize(shapeBeans.get(index));
        shardIndex = index;
        shardFilter.setShapeType(index);
        pointSpriteFilter.setShapeType(index);
        finalFilter.setShapeType(index);
        Log.e("DispersionActivity", "changeShard: " + shardIndex);
        surfaceView.queueEvent(this::redrawAfterShardChange);
    }

    /**
     * Applies a value from undo/redo: kind is the shaderParams slot and progress is a percentage,
     * so kind 2 with 50 sets Size to 0.5. For Stretch, it also rescales the help view and regrows
     * the big circle around the small circle's centre. It then switches to that tab so the seek
     * bar shows the restored value.
     */
    private void onParamChanged(int kind, int progress) {
        lastTab = kind;
        lastProgress = progress;
        shaderParams[kind] = (float) (progress / 100.0);
        if (kind == 1) {
            float scale = shaderParams[1] * (1.0f - minScale) + minScale;
            bigHelpView.setScaleX(scale);
            bigHelpView.setScaleY(scale);
            bigCircle.setRadius(
                    (int) (ScreenUtil.dp2px(40.0f) + shaderParams[1] * ScreenUtil.dp2px(60.0f))
            );
            positionCircles(
                    smallCircle.getLeft() + smallCircle.getWidth() / 2f,
                    smallCircle.getTop() + smallCircle.getHeight() / 2f
            );
        }
        selectTab(ivList.get(kind));
        surfaceView.queueEvent(this::redrawAfterParamChange);
    }

    /**
     * Request code 101 is what onActivityResult uses to recognise a new mask coming back.
     */
    private void openRemask() {
        Intent intent = new Intent(this, DispersionReMaskActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("maskPath", maskPath);
        intent.putExtra("projectId", projectId);
        startActivityForResult(intent, 101);
    }

    /**
     * Remembers the path for the next eraser launch and builds the texture on the GL thread; a
     * null path removes the eraser.
     */
    private void setEraserImage(@Nullable String path) {
        eraserPath = path;
        surfaceView.queueEvent(() -> updateEraserTexture(path));
    }

    /**
     * Called from onDrawFrame on the GL thread. It clears isApplying first so later frames do not
     * save again.
     */
    private void saveResult(Bitmap bitmap) {
        isApplying = false;
        // A null read-back shows the memory toast, which also re-enables doneBtn so the user can
        // retry.
        if (bitmap == null) {
            ThreadUtil.postToMain(DispersionActivity.this::showMemoryToast);
            return;
        }

        // Writes a timestamp-named PNG into the ".temp" cache folder, recycles the read-back, then
        // hands the path to the main thread for navigation.
        String savePath = FileUtils.getCacheDirPath(".temp")
                + FileUtils.getTimestamp() + ".png";
        FileUtils.saveBitmapAsPng(bitmap, savePath);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        ThreadUtil.postToMain(() -> openNextActivity(savePath));
    }

    /**
     * Restores a recorded point from undo/redo. It converts view pixels to normalized coordinates
     * with y flipped: on a 1000×800 view, the point (250, 200) becomes (-0.5, 0.5).
     */
    private void onPointChanged(PointF point) {
        if (point == null) return;
        moveCircles(point);
        touchPoint = new PointF(point.x, point.y);
        shaderParams[4] = (point.x / surfaceView.getWidth() * 2f - 1);
        shaderParams[5] = ((surfaceView.getHeight() - point.y) / surfaceView.getHeight() * 2f - 1);
        surfaceView.queueEvent(this::redrawAfterPointMove);
    }

    /**
     * Adds the pinch delta to the help view's current scale and clamps the result to [minScale,
     * 1]. It then inverts the scale mapping to get Stretch: with minScale 0.3, a scale of 0.65
     * gives (0.65 − 0.3) / 0.7 = 0.5. No undo step is recorded here; onTouchUp records one.
     */
    private void onScale(float factor) {
        float current = bigHelpView.getScaleX() + factor;
        Log.e("DispersionActivity", "onScale: " + current);
        if (current < minScale) current = minScale;
        if (current > 1.0f) current = 1.0f;
        bigHelpView.setScaleX(current);
        bigHelpView.setScaleY(current);
        shaderParams[1] = (current - minScale) / (1.0f - minScale);
        bigCircle.setRadius((int) (ScreenUtil.dp2px(40.0f) + shaderParams[1] * ScreenUtil.dp2px(60.0f)));
        positionCircles(
                smallCircle.getLeft() + smallCircle.getWidth() / 2f,
                smallCircle.getTop() + smallCircle.getHeight() / 2f);
        if (selectedTab == 1) {
            seekBar.setProgress((int) (shaderParams[1] * 100));
            tvProgress.setText(String.valueOf((int) (shaderParams[1] * 100)));
        }
        surfaceView.queueEvent(this::redrawPreview);
    }

    /**
     * Undo/redo path for shard changes: it shows the Shards tab and changes the shape without
     * recording a new step.
     */
    private void selectShardFromEvent(int index) {
        selectTab(ivList.get(0));
        changeShard(index, false);
        surfaceView.queueEvent(this::redrawAfterValueChange);
    }

    /**
     * Stores each deleteTexture result back into sourceTexture and nulls every filter, so a later
     * initFilters would rebuild them.
     */
    private void releaseFilters() {
        sourceTexture = OpenGlUtils.deleteTexture(sourceTexture);
        if (shardFilter != null) {
            shardFilter.release();
            shardFilter = null;
        }
        if (pointSpriteFilter != null) {
            pointSpriteFilter.release();
            pointSpriteFilter = null;
        }
        if (finalFilter != null) {
            finalFilter.release();
            finalFilter = null;
        }
        if (baseFilter != null) {
            baseFilter.release();
            baseFilter = null;
        }
    }

    /**
     * Callers run on worker or GL threads, so the dialog and finish calls are moved onto the UI
     * thread.
     */
    private void showMemoryError() {
        runOnUiThread(DispersionActivity.this::showMemoryLimitAndFinish);
    }

    /**
     * Re-uploads BitmapStore's primary bitmap into sourceTexture, reusing the existing id, and
     * creates each filter only if it is missing. This lets reloadAfterMask refresh the image
     * without rebuilding programs. A failure in setParams is only printed.
     */
    private void initFilters() {
        Bitmap bmp = BitmapUtil.copyBitmap(BitmapStore.getPrimaryBitmap(), false);
        sourceTexture = OpenGlUtils.uploadBitmap(
                bmp, sourceTexture, bmp != BitmapStore.getPrimaryBitmap());
        if (shardFilter == null) {
            shardFilter = new DispersionInpaintFilter();
        }
        if (pointSpriteFilter == null) {
            pointSpriteFilter = new DispersionPointSpriteFilter();
        }
        if (finalFilter == null) {
            finalFilter = new DispersionFinalFilter();
        }
        if (baseFilter == null) {
            baseFilter = new DispersionFilter();
        }
        try {
            shardFilter.setParams(shaderParams);
            pointSpriteFilter.setParams(shaderParams);
            finalFilter.setParams(shaderParams);
            baseFilter.setParams(shaderParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no matching interactive entry, needsInitialTouch stays 0 and no tutorial dialog is
     * built. The dialog is built only for entry 9 at step 1 and is shown later by onSurfaceReady.
     */
    private void readIntentAndInteractive() {
        int interactiveId = getIntent().getIntExtra("interactiveId", 0);
        int stepIdx = getIntent().getIntExtra("stepIdx", 0);
        boolean isUseSelfPic = getIntent().getBooleanExtra("isUseSelfPic", false);

        interactive = InteractiveManager.getInstance().findInteractiveById(interactiveId);
        if (interactive == null) {
            return;
        }
        needsInitialTouch = isUseSelfPic ? 0 : 1;
        // 交互式教程
        if (interactive.id == 9 && stepIdx == 1) {
            interactiveDialog = new InteractiveDialog(this, interactive);
            interactiveDialog.setup(stepIdx, 2, isUseSelfPic);
            interactiveDialog.setOnShowListener(dialog -> setupInteractiveListener(stepIdx, isUseSelfPic, dialog));
        }
    }

    /**
     * doneBtn stays disabled until onActivityResult or a failed save. requestRender triggers onDrawFrame, which
     * performs the save because isApplying is now true.
     */
    private void startApplying() {
        doneBtn.setEnabled(false);
        isApplying = true;
        if (applyingDialog != null) {
            applyingDialog.dismiss();
        }
        applyingDialog = new ApplyingDialog(this, getString(R.string.Applying));
        applyingDialog.show();
        applyingDialog.setProgress(4);
        applyingDialog.setCancelable(false);
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * All gestures below are ignored or unrecorded while the direction switch (ivSmartSwitch) is
     * off, except that pressing brightens the circles.
     */
    private void setupTouchListeners() {
        touchPointView.scaleListener = new TouchEventDispersionView.ScaleListener() {
            @Override
            public void onTouchDown() {
                // Snapshot of Stretch at touch start, used as the old value if a pinch ends with a
                // recorded step.
                lastProgress = (int) (shaderParams[1] * 100);
            }

            @Override
            public void onTouchUp() {
                smallCircle.setAlpha(0.5f);
                bigCircle.setAlpha(0.5f);
                if (ivSmartSwitch.isSelected()) {
                    // Recorded as a change of the Stretch value.
                    undoHelper.recordValueChange(1, lastProgress,
                            1, (int) (shaderParams[1] * 100));
                }
                lastTab = selectedTab;
                lastProgress = (int) (shaderParams[selectedTab] * 100);
            }

            @Override
            public int onScrollAxis(float dx, float dy) {
                return 0;
            }

            @Override
            public void onScale(float factor) {
                if (ivSmartSwitch.isSelected()) {
                    DispersionActivity.this.onScale(factor);
                }
            }

            @Override
            public boolean onFlingTo(float angle) {
                return false;
            }
        };
        touchPointView.pointListener = new TouchEventDispersionView.PointListener() {
            @Override
            public void onPointDown(PointF point) {
                smallCircle.setAlpha(1f);
                bigCircle.setAlpha(1f);
            }

            @Override
            public void onPointMove(PointF point) {
                if (!ivSmartSwitch.isSelected()) return;
                smallCircle.setAlpha(0.5f);
                bigCircle.setAlpha(0.5f);
                // Records each move event as its own step from the previous touchPoint. The shader
                // point and circles are updated only on release, in onPointUp.
                undoHelper.recordPointMove(touchPoint, new PointF(point.x, point.y));
                touchPoint = new PointF(point.x, point.y);
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void onPointUp(PointF point) {
                if (!ivSmartSwitch.isSelected()) return;
                shaderParams[4] = (point.x / surfaceView.getWidth() * 2f - 1);
                shaderParams[5] = ((surfaceView.getHeight() - point.y) / surfaceView.getHeight() * 2f - 1);
                moveCircles(point);
                surfaceView.requestRender(surfaceTexture);
            }
        };
    }

    /**
     * Start values: no shards, no stretch, half size, full fade, and the direction point at (1,
     * 0), the right edge at mid-height in normalized coordinates. onCreate calls this before
     * selectTab reads the array.
     */
    private void resetShaderParams() {
        shaderParams[0] = 0;
        shaderParams[1] = 0;
        shaderParams[2] = 0.5f;
        shaderParams[3] = 1;
        shaderParams[4] = 1;
        shaderParams[5] = 0;
    }

    /**
     * Runs on the main thread after initGl, and again from reloadAfterMask when the store had not
     * been ready. Besides wiring the controls, it queues createSurfaceTexture on the GL thread 48
     * ms later.
     */
    private void setupControls() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private void redrawAfterProgress() {
                surfaceView.requestRender(surfaceTexture);
            }

            private void redrawAfterStop() {
                surfaceView.requestRender(surfaceTexture);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips programmatic setProgress calls from selectTab, stepAnimation and onScale,
                // so they never write back into shaderParams.
                if (!fromUser) return;
                DispersionActivity.this.progress = progress;
                shaderParams[selectedTab] = (float) (DispersionActivity.this.progress / 100.0);
                tvProgress.setText(String.valueOf(DispersionActivity.this.progress));
                if (selectedTab == 1) {
                    float scale = shaderParams[1] * (1.0f - minScale) + minScale;
                    bigHelpView.setScaleX(scale);
                    bigHelpView.setScaleY(scale);
                    bigCircle.setRadius(
                            (int) (ScreenUtil.dp2px(40.0f) + shaderParams[1] * ScreenUtil.dp2px(60.0f))
                    );
                    positionCircles(
                            smallCircle.getLeft() + smallCircle.getWidth() / 2f,
                            smallCircle.getTop() + smallCircle.getHeight() / 2f
                    );
                }
                surfaceView.queueEvent(() -> redrawAfterProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                shaderParams[selectedTab] = (float) (DispersionActivity.this.progress / 100.0);
                surfaceView.queueEvent(() -> redrawAfterStop());
                // Records the step from the previous value to the current one on the selected tab,
                // then makes the current pair the new baseline.
                undoHelper.recordValueChange(selectedTab, lastProgress, selectedTab, progress);
                lastTab = selectedTab;
                lastProgress = progress;
            }
        });
        undoHelper.valueListener = new UndoHelper.ChangeListener() {
            @Override
            public void onUndo(DispersionStep step) {
                // Undo restores the value kept in oldValue and redo the one in newValue. kind is the
                // shaderParams index.
                onParamChanged(step.kind, step.oldValue);
            }

            @Override
            public void onRedo(DispersionStep step) {
                onParamChanged(step.kind, step.newValue);
            }
        };
        // Undo and redo swap the eraser image between the paths recorded when the eraser screen
        // returned; a null path removes the overlay.
        undoHelper.eraserListener = new UndoHelper.ChangeListener() {
            @Override
            public void onUndo(DispersionStep step) {
                setEraserImage(step.oldEraserPath);
            }

            @Override
            public void onRedo(DispersionStep step) {
                setEraserImage(step.newEraserPath);
            }
        };
        undoHelper.shardListener = new UndoHelper.ChangeListener() {
            @Override
            public void onUndo(DispersionStep step) {
                // Undo selects the index held in oldShardIndex, and redo the one held in newShardIndex.
                selectShardFromEvent(step.oldShardIndex);
            }

            @Override
            public void onRedo(DispersionStep step) {
                selectShardFromEvent(step.newShardIndex);
            }
        };
        // Point steps hold view-pixel points, which onPointChanged converts back to normalized
        // coordinates.
        undoHelper.pointListener = new UndoHelper.ChangeListener() {
            @Override
            public void onUndo(DispersionStep step) {
                onPointChanged(step.startPoint);
            }

            @Override
            public void onRedo(DispersionStep step) {
                onPointChanged(step.endPoint);
            }
        };

        surfaceView.queueEventDelayed(this::createSurfaceTexture, 48L);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                (int) (bitmapSize.width * 0.4f),
                (int) (bitmapSize.width * 0.4f)
        );
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        setupTouchListeners();
    }

    /**
     * Must run after layout, because it reads the container's measured size; onCreate therefore
     * posts it 48 ms later. It reads only the image bounds, and swaps the ratio for EXIF rotations
     * of 90 or 270: a 4000×3000 file rotated 90 becomes 0.75.
     */
    private void loadImageSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        float ratio = (float) options.outWidth / options.outHeight;
        if (BitmapUtil.getExifRotation(imagePath) % 180 != 0) {
            ratio = (float) options.outHeight / options.outWidth;
        }

        LayoutUtils.LayoutSize containerSize = new LayoutUtils.LayoutSize(
                container.getWidth(),
                container.getHeight()
        );

        bitmapSize = LayoutUtils.computeCrop(containerSize, ratio);
        tabLayout = LayoutUtils.computeCrop(containerSize, ratio);
        surfaceSize = LayoutUtils.computeCrop(containerSize, ratio);
        Log.e("DispersionActivity", "resize: " + surfaceSize);

        // Segmentation setup is started 160 ms after sizing.
        ThreadUtil.executeDelayed(
                DispersionActivity.this::prepareSegmentation, 160L);
    }

    /**
     * The re-mask screen lets the user supply a mask when automatic segmentation or applying
     * fails.
     */
    private void onApplyFailed() {
        if (applyingDialog != null && applyingDialog.isShowing()) {
            applyingDialog.dismiss();
        }
        openRemask();
        ToastUtil.showToast(R.string.Unable_apply_Dispersion_effect, 1);
    }

    /**
     * Runs on the GL thread and returns early until BitmapStore is ready; onSurfaceCreated may
     * call it before segmentation finishes. The point size range is queried only for the log.
     */
    private void initGl() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (!BitmapStore.isReady()) {
            return;
        }
        float[] size = new float[2];
        GLES20.glGetFloatv(GLES20.GL_ALIASED_POINT_SIZE_RANGE, size, 0);
        Log.d("DispersionActivity",
                String.format("point size range: %f, %f", size[0], size[1]));

        // 预处理
        BitmapEffects.prepare();

        // 初始化滤镜
        initFilters();
        if (maskProcessor == null) {
            maskProcessor = new EraserRenderer();
        }
        if (overlayRenderer == null) {
            overlayRenderer = new OverlayRenderer();
        }
        // Shape textures are uploaded once. If a shape fails to load, the method returns before
        // isReady is set, so frames keep skipping while the memory error closes the activity.
        if (shardTextures == null) {
            shardTextures = new int[shapeBeans.size()];
            for (int i = 0; i < shapeBeans.size(); i++) {
                Bitmap bmp = BitmapLoader.load(this, shapeBeans.get(i).resId);
                bmp = BitmapUtil.flipVertical(bmp);
                if (bmp == null) {
                    showMemoryError();
                    return;
                }
                shardTextures[i] = OpenGlUtils.uploadBitmap(bmp, -1, false);
            }

            updateShapeSize(shapeBeans.get(0));
        }
        if (frameBuffer == null) {
            frameBuffer = new PingPongBuffer(3);
        }
        if (outputRenderer == null) {
            outputRenderer = new BlendRenderer();
        }

        if (pass1Buffer == null) {
            pass1Buffer = new FrameBuffer();
        }
        if (pass2Buffer == null) {
            pass2Buffer = new FrameBuffer();
        }
        if (pass3Buffer == null) {
            pass3Buffer = new FrameBuffer();
        }

        // Set only after every object above exists, which is what onDrawFrame relies on.
        isReady = true;
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * The point size scales with bitmap width over view width, because passes render at bitmap
     * size but are shown at view size. For example, a 1080-wide bitmap on a 540-wide view gives 2,
     * so shape 3 (factor 2.0) gets 4.
     */
    private void updateShapeSize(ShapeBean bean) {
        if (sourceBitmap == null || surfaceView == null) {
            return;
        }
        float factor = sourceBitmap.getWidth() / (float) surfaceView.getWidth();
        try {
            shardFilter.setPointSizeFactor(bean.pointSizeFactor * factor);
            pointSpriteFilter.setPointSizeFactor(bean.pointSizeFactor * factor);
            finalFilter.setPointSizeFactor(bean.pointSizeFactor * factor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void redrawAfterShardChange() {
        surfaceView.requestRender(surfaceTexture);
    }

    private void scheduleAnimation() {
        ThreadUtil.postToMainDelayed(this::stepAnimation, 50L);
    }

    private void redrawAfterParamChange() {
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Runs on the GL thread. A path loads, flips and uploads into the existing eraser texture id.
     * A null path deletes that texture and sets the id to -1, which onDrawFrame treats as "no
     * eraser" and skips the overlay.
     */
    private void updateEraserTexture(String path) {
        if (path != null) {
            Bitmap bitmap = BitmapUtil.loadBitmap(path);
            undoHelper.eraserTexture = OpenGlUtils.uploadBitmap(
                    BitmapUtil.flipVertical(bitmap), undoHelper.eraserTexture, true);
        } else if (undoHelper.eraserTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{undoHelper.eraserTexture}, 0);
            undoHelper.eraserTexture = -1;
        }
        if (maskProcessor != null) {
            maskProcessor.reset();
            maskProcessor.setMode(0);
        }
        surfaceView.requestRender(surfaceTexture);
    }

    private void redrawAfterPointMove() {
        surfaceView.requestRender(surfaceTexture);
    }

    private void redrawAfterValueChange() {
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Used when a bitmap cannot be decoded or loaded; it closes the editor with RESULT_CANCELED.
     */
    private void showMemoryLimitAndFinish() {
        if (applyingDialog != null) {
            applyingDialog.dismiss();
        }
        ToastUtil.showToast(R.string.MemoryLimited);
        setResult(RESULT_CANCELED);
        finish();
    }

    private boolean dispatchMainTouch(MotionEvent ev) {
        return mainContainer.dispatchTouchEvent(ev);
    }

    /**
     * Final tutorial step: confirming applies the effect as a done action, which returns the image
     * to the caller.
     */
    private void onInteractiveConfirm() {
        interactiveDialog.dismiss();
        isDoneAction = true;
        startApplying();
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_分散_步骤二_确定");
    }

    private void showInteractiveTip(int stepIdx, boolean isUseSelfPic) {
        interactiveDialog.setup(stepIdx, 3, isUseSelfPic);
        interactiveDialog.setTouchListener(mainContainer, this::dispatchMainTouch);
        interactiveDialog.setConfirmListener(DispersionActivity.this::onInteractiveConfirm);
    }

    /**
     * A press lifts the tutorial mask and overlay so the controls beneath respond. A release moves
     * the tutorial to its next step 100 ms later. Every event is still forwarded to mainContainer.
     */
    private boolean onInteractiveTouch(int stepIdx, boolean isUseSelfPic, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            interactiveDialog.setMaskEnabled(false);
            interactiveDialog.setOverlayEnabled(false);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            container.postDelayed(() -> showInteractiveTip(stepIdx, isUseSelfPic), 100);
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_分散_步骤二_控件");
        }
        return mainContainer.dispatchTouchEvent(ev);
    }

    private void setupInteractiveListener(int stepIdx, boolean isUseSelfPic, DialogInterface dialog) {
        interactiveDialog.setTouchListener(mainContainer,
                ev -> onInteractiveTouch(stepIdx, isUseSelfPic, ev));
    }

    /**
     * Runs on the GL thread. textureId holds the original image and is the input for the base,
     * point-sprite and overlay passes.
     */
    private void createSurfaceTexture() {
        // surfaceSize is null until loadImageSize has run.
        if (surfaceSize == null) return;
        Bitmap copy = BitmapUtil.copyBitmap(sourceBitmap, false);
        if (copy == null) {
            return;
        }
        // 把bitmap转成纹理
        textureId = OpenGlUtils.deleteTexture(textureId);
        textureId = OpenGlUtils.uploadBitmap(
                copy, -1, copy != sourceBitmap);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        // Tells the view the surface size, so it renders at the cropped image rect.
        surfaceView.onSurfaceTextureSizeChanged(surfaceTexture, surfaceSize.wInt(), surfaceSize.hInt());
        surfaceView.requestRender(surfaceTexture);

        // Waits one second before the intro animation and the tutorial start.
        ThreadUtil.postToMainDelayed(DispersionActivity.this::onSurfaceReady, 1000);
    }

    /**
     * Closes the startup dialog, optionally places the tutorial's direction point, starts the
     * intro animation and shows any pending tutorial dialog.
     */
    private void onSurfaceReady() {
        surfaceView.requestRender(surfaceTexture);

        if (applyingDialog != null) {
            applyingDialog.dismiss();
        }
        if (needsInitialTouch == 1) {
            // The point is 40dp from the left at mid-height: on a 1080-wide view with 40dp =
            // 120px, x maps to 120 / 1080 × 2 − 1 ≈ -0.78.
            PointF point = new PointF(ScreenUtil.dp2px(40.0f), tabLayout.height / 2.0f);
            shaderParams[4] = point.x / surfaceView.getWidth() * 2f - 1;
            shaderParams[5] = (surfaceView.getHeight() - point.y) / surfaceView.getHeight() * 2f - 1;
            moveCircles(point);
        }
        scheduleAnimation();
        if (interactiveDialog != null) {
            interactiveDialog.show();
        }
    }

    /**
     * GL-thread refresh after the re-mask screen returns. If an earlier failure left the store not
     * ready, it marks the store ready and runs the full GL setup and control wiring. Otherwise it
     * only re-prepares effects and re-uploads the primary bitmap.
     */
    private void reloadAfterMask() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // 刷新遮罩
        if (!BitmapStore.isReady()) {
            BitmapStore.setReady(true);
            initGl();
            ThreadUtil.postToMain(this::setupControls);
            return;
        }
        float[] size = new float[2];
        GLES20.glGetFloatv(GLES20.GL_ALIASED_POINT_SIZE_RANGE, size, 0);

        // 预处理
        BitmapEffects.prepare();
        // 初始化滤镜
        initFilters();
        surfaceView.requestRender(surfaceTexture);
    }

    private void showMemoryToast() {
        if (applyingDialog != null) {
            applyingDialog.dismiss();
        }
        doneBtn.setEnabled(true);
        Toast.makeText(DispersionActivity.this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
    }

    /**
     * Done returns the saved path to the caller and finishes. Erase opens the eraser screen with
     * request code 0, which onActivityResult treats as an eraser result, and passes the current
     * eraserPath when there is one.
     */
    private void openNextActivity(String path) {
        if (applyingDialog != null) {
            applyingDialog.dismiss();
        }

        if (isDoneAction) {
            Intent intent = new Intent(DispersionActivity.this, DispersionActivity.class);
            intent.putExtra("imagePath", path);
            setResult(RESULT_OK, intent);
            finish();
            EventTracker.logTaggedEvent("工具", "分散", "确定");
        } else {
            Intent intent = new Intent(DispersionActivity.this, DispersionEraserActivity.class);
            intent.putExtra("imagePath", path);
            intent.putExtra("projectImagePath", imagePath);
            intent.putExtra("projectId", projectId);
            if (eraserPath != null) {
                intent.putExtra("eraserPath", eraserPath);
            }
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Once isReady is set, a recreated surface does not rerun setup.
     */
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        if (!isReady) {
            initGl();
        }
    }

    @Override
    public void onDrawFrame(SurfaceTexture surfaceTexture) {
        if (!isReady) {
            return;
        }
        // Passes render at the decoded photo size, not the view size.
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        // 渲染到frameBuffer
        {
            // Three offscreen passes at bitmap size: base plus shards into one buffer, point sprites
            // into a second, then finalFilter combines the two. Each pass sets its own viewport to
            // w×h because the display pass below changes it to the view size.
            frameBuffer.prepare(w, h);
            GLES20.glViewport(0, 0, w, h);
            baseFilter.draw(textureId, w, h);

            // Shards are drawn over the base output in the same buffer, so clearing here would
            // discard the base pass.
            shardFilter.setClearBeforeDraw(false);
            shardFilter.drawWithStrengthAndSize(sourceTexture, shardTextures[shardIndex], w, h);

            frameBuffer.swap();

            // prev and next are both read by finalFilter while it writes a third target, which is
            // why initGl builds the ping-pong buffer with 3.
            int prev = frameBuffer.getCurrentTextureId();

            frameBuffer.prepare(w, h);
            GLES20.glViewport(0, 0, w, h);
            // The point-sprite pass reads the original photo, not the previous pass, and writes to
            // its own target.
            pointSpriteFilter.drawWithStrengthSizeAlpha(textureId, shardTextures[shardIndex], w, h);

            frameBuffer.swap();
            int next = frameBuffer.getCurrentTextureId();

            frameBuffer.prepare(w, h);
            GLES20.glViewport(0, 0, w, h);
            finalFilter.drawTwoTextures(prev, next, w, h);
        }


        // 导出存储结果
        if (undoHelper.eraserTexture != -1) {
            if (isApplying && !isDoneAction) {
                saveResult(frameBuffer.readBitmap(true));
            }

            // The swap makes finalFilter's output readable as pre for the overlay pass.
            frameBuffer.swap();
            int pre = frameBuffer.getCurrentTextureId();
            {
                frameBuffer.prepare(w, h);
                GLES20.glViewport(0, 0, w, h);

                // 叠加原始图片
                overlayRenderer.draw(
                        textureId, pre, undoHelper.eraserTexture,
                        GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

                if (isApplying && isDoneAction) {
                    saveResult(frameBuffer.readBitmap(true));
                }
            }
        } else {
            if (isApplying) {
                saveResult(frameBuffer.readBitmap(true));
            }
        }

        // 显示结果
        {
            // The swap makes the last written target the display source; the viewport switches
            // from bitmap size to view size for this draw.
            frameBuffer.swap();
            int previous = frameBuffer.getCurrentTextureId();
            GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
            outputRenderer.draw(null, null, null, null, previous);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e("DispersionActivity", "onGLSurfaceChanged: " + width + " " + height);
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Any return re-enables doneBtn. A new mask (request 101) triggers a GL-thread reload when the
     * tertiary bitmap exists; any other OK result is treated as an eraser result and recorded for
     * undo. On cancel, the activity redraws if the effect is ready, or finishes if segmentation
     * never succeeded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        doneBtn.setEnabled(true);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                // 刷新遮罩
                maskPath = data.getStringExtra("maskPath");
                if (BitmapStore.getTertiaryBitmap() != null) {
                    surfaceView.queueEvent(this::reloadAfterMask);
                }
            } else {
                String newEraserPath = data.getStringExtra("eraserPath");
                undoHelper.recordEraserChange(eraserPath, newEraserPath);
                setEraserImage(newEraserPath);
            }
        } else {
            if (BitmapStore.isReady()) {
                surfaceView.requestRender(surfaceTexture);
            } else {
                finish();
            }
        }
    }

    /**
     * shardBtn1..5 map to shard indices 0..4; tab buttons do nothing when their tab is already
     * selected.
     */
    @OnClick({R.id.backBtn, R.id.doneBtn,
            R.id.shardsBtn, R.id.stretchBtn, R.id.sizeBtn, R.id.brushBtn, R.id.fadeBtn, R.id.ivSmartSwitch,
            R.id.ivHelp, R.id.ivUndo, R.id.ivRedo, R.id.ivErase,
            R.id.shardBtn1, R.id.shardBtn2, R.id.shardBtn3, R.id.shardBtn4, R.id.shardBtn5,})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.doneBtn:
                isDoneAction = true;
                startApplying();
                break;
            case R.id.shardsBtn:
                if (tvList.get(0).isSelected()) return;
                selectTab(ivList.get(0));
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_碎片");
                break;
            case R.id.stretchBtn:
                if (tvList.get(1).isSelected()) return;
                selectTab(ivList.get(1));
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_拉伸");
                break;
            case R.id.sizeBtn:
                if (tvList.get(2).isSelected()) return;
                selectTab(ivList.get(2));
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_尺寸");
                break;
            case R.id.brushBtn:
                // 跳转到遮罩界面
                openRemask();
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_笔刷");
                break;
            case R.id.fadeBtn:
                if (tvList.get(3).isSelected()) return;
                selectTab(ivList.get(3));
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_透明度");
                break;
            case R.id.ivHelp:
                Intent intent = new Intent(DispersionActivity.this, GuideActivity.class);
                intent.putExtra("tutorial", ConfigManager.getInstance().getTutorialById(7));
                startActivity(intent);
                EventTracker.logTaggedEvent("教程", "功能页面", "");
                break;
            // The visibility change reads the old state before toggling, so switching on shows the
            // circles and switching off hides them.
            case R.id.ivSmartSwitch:
                if (ivSmartSwitch.isSelected()) {
                    smallCircle.setVisibility(View.INVISIBLE);
                    bigCircle.setVisibility(View.INVISIBLE);
                } else {
                    smallCircle.setVisibility(View.VISIBLE);
                    bigCircle.setVisibility(View.VISIBLE);
                }
                ivSmartSwitch.setSelected(!ivSmartSwitch.isSelected());
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_方向");
                break;
            case R.id.ivUndo:
                undoHelper.undo();
                break;
            case R.id.ivRedo:
                undoHelper.redo();
                break;
            // Applies without finishing, so the rendered result is handed to the eraser screen.
            case R.id.ivErase:
                isDoneAction = false;
                startApplying();
                break;
            case R.id.shardBtn1:
                changeShard(0, true);
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_碎片_shard1");
                break;
            case R.id.shardBtn2:
                changeShard(1, true);
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_碎片_shard2");
                break;
            case R.id.shardBtn3:
                changeShard(2, true);
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_碎片_shard3");
                break;
            case R.id.shardBtn4:
                changeShard(3, true);
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_碎片_shard4");
                break;
            case R.id.shardBtn5:
                changeShard(4, true);
                EventTracker.logCategoryEvent("编辑页面", "工具_分散_碎片_shard5");
                break;
        }
    }

    /**
     * shaderParams must be reset before selectTab reads it. The direction switch starts on and the
     * Stretch tab starts selected. The startup dialog stays open until onSurfaceReady or a failure
     * dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispersion);
        ButterKnife.bind(this);

        undoHelper = UndoHelper.instance;

        resetShaderParams();
        ivSmartSwitch.setSelected(true);

        lastTab = 1;
        selectTab(ivList.get(1));
        ivList.get(1).setSelected(true);

        surfaceView.setRenderer(this);
        imagePath = getIntent().getStringExtra("imagePath");
        maskPath = getIntent().getStringExtra("maskPath");
        projectId = getIntent().getLongExtra("projectId", 0);

        readIntentAndInteractive();

        applyingDialog = new ApplyingDialog(this, getString(R.string.Applying));
        applyingDialog.show();
        applyingDialog.setCallback(new ApplyingDialog.Callback() {
            @Override
            public void onCancel() {
                if (applyingDialog != null) {
                    applyingDialog.dismiss();
                }
                if (interactive != null) {
                    finish();
                } else {
                    onSegmentFailed();
                }
            }
        });
        applyingDialog.setProgress(4);
        tabContent.postDelayed(
                DispersionActivity.this::loadImageSize, 48);
    }

    /**
     * Clears the shared UndoHelper and BitmapStore so a later instance starts empty, then frees
     * bitmaps, GL objects and the surface before calling super.
     */
    @Override
    protected void onDestroy() {
        if (applyingDialog != null) {
            applyingDialog.dismiss();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        UndoHelper.instance.releaseAll();
        BitmapStore.clear();
        releaseFilters();
        textureId = OpenGlUtils.deleteTexture(textureId);
        shardTextures = OpenGlUtils.deleteTextures(shardTextures);
        if (frameBuffer != null) {
            frameBuffer.release();
        }
        if (outputRenderer != null) {
            outputRenderer.release();
        }
        if (pass1Buffer != null) {
            pass1Buffer.release();
        }
        if (pass2Buffer != null) {
            pass2Buffer.release();
        }
        if (pass3Buffer != null) {
            pass3Buffer.release();
        }
        if (maskProcessor != null) {
            maskProcessor.release();
        }
        if (overlayRenderer != null) {
            overlayRenderer.release();
        }
        if (surfaceView != null) {
            surfaceView.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        super.onDestroy();
    }

}
