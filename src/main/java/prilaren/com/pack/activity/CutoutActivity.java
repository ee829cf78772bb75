/*
 * Lets the user trace a closed free-hand selection over a photo and turns it into a cut-out
 * bitmap. The photo comes from PathHistoryHelper's originBitmap. Once the container is laid out, a
 * worker thread loads an optional tutorial guide path. The main thread then scales the photo to
 * fit, binds the touch, pinch and history listeners, and starts the guide animation. Strokes are
 * recorded in the render view in unscaled image coordinates through convertTouchPoint, while zoom
 * and pan are applied identically to the image and render views. On Done the strokes are joined
 * into one closed path that masks the scaled photo on a worker thread, and the result goes either
 * to the cutout eraser screen or back to the caller through PathHistoryHelper.
 */
package prilaren.com.pack.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;
import com.felipecsl.gifimageview.library.GifImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.ActivityCutoutBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.cutout.CutoutMagnifierFilter;
import prilaren.com.pack.points.model.PointsData;
import prilaren.com.pack.helper.CutoutEraserHelper;
import prilaren.com.pack.helper.PathHistoryHelper;
import prilaren.com.pack.helper.PermissionManager;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveDialog;
import prilaren.com.pack.interactive.InteractiveManager;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.BitmapPathExtractor;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.OkStickersLayoutGrand;
import prilaren.com.pack.view.TouchCutoutRenderView;
import prilaren.com.pack.view.TouchCutoutView;
import prilaren.com.pack.view.anim.AnimImageView;
import prilaren.com.pack.view.magnifier.MagnifierCutoutLayout;

/**
 * Shares state with the PathHistoryHelper singleton both ways: it reads the photo from it,
 * registers undo and redo listeners on it, stores results in it and clears its history in
 * onDestroy.
 */
public class CutoutActivity extends Activity {

    private static final String TAG = "CutoutActivity";


    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;

    @BindView(R.id.topBar)
    RelativeLayout topBar;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivHelp)
    ImageView ivHelp;
    @BindView(R.id.ivUndo)
    ImageView ivUndo;
    @BindView(R.id.ivRedo)
    ImageView ivRedo;
    @BindView(R.id.ivDone)
    ImageView ivDone;

    @BindView(R.id.tabContent)
    FrameLayout tabContent;

    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.touchRenderView)
    TouchCutoutRenderView touchRenderView;
    @BindView(R.id.touchSelectView)
    TouchCutoutView touchCutoutView;
    @BindView(R.id.ivGif)
    GifImageView ivGif;

    /**
     * Used for the magnifier layout, while ButterKnife binds the other views on the same inflated
     * root.
     */
    ActivityCutoutBinding binding;

    /**
     * Outline built from the tutorial's path.png; it stays in source-bitmap pixels until
     * layoutImage scales it in place to the displayed size.
     */
    Path guidePath;
    private List<PointF> pathPoints;

    /**
     * Cached GIF data, so onResume can restart the animation without reading the raw resource
     * again.
     */
    byte[] gifBytes;

    /**
     * Full-size photo taken from PathHistoryHelper; onDestroy recycles it.
     */
    Bitmap sourceBitmap;
    /**
     * Photo scaled to fit the container: the image view shows it, the magnifier uploads it and the
     * selection masks it. The history listeners replace it with bitmaps decoded from files.
     */
    Bitmap cutoutBitmap;

    /**
     * Left, top, width and height of the displayed image inside the container, set by layoutImage;
     * convertTouchPoint depends on it, so no touch can be converted before layout.
     */
    LayoutUtils.CropRect imageBounds;

    /**
     * Raw points of the current gesture's touch down and latest move; onPinchStart uses the
     * distance between them to decide whether the stroke survives. downPoint is null until the
     * first touch.
     */
    PointF downPoint;
    PointF movePoint;

    /**
     * Value 1 sends the result to CutoutEraserActivity; any other value returns it to the caller.
     */
    int fromType = 0;
    private boolean useSelfPic = false;
    private Interactive interactive;
    private InteractiveDialog interactiveDialog;
    /**
     * Created by showInteractiveStep, and run on each touch down and each redo while it is set.
     */
    private Runnable stepAction;
    private int stepIdx;
    /**
     * Set to 2 by showInteractiveStep and to 3 by stepAction; the guide animation keeps looping
     * only while it is 2.
     */
    private int currentStep;
    /**
     * Set after the first magnifier render; until then, move events do not update the magnifier.
     */
    private boolean magnifierShown = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                Intent intent = new Intent(CutoutActivity.this, EditActivity.class);
                intent.putExtra("imagePath", data.getStringExtra("imagePath"));
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCutoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        fromType = getIntent().getIntExtra("fromType", 0);

        sourceBitmap = PathHistoryHelper.getInstance().originBitmap;

        readIntentAndInit();

        imageView.post(this::prepareInBackground);

        EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "点击次数");
    }

    /**
     * Returns without building anything when there is no tutorial or the user picked their own
     * photo. The mask is decoded at the source bitmap's size so the extracted points share its
     * pixel space, and it is recycled as soon as the points are taken.
     */
    private void loadGuidePath(){
        if (interactive == null || useSelfPic) {
            return;
        }
        if (sourceBitmap == null) {
            return;
        }

        String filePath = interactive.getFileAssetsDir() + "path.png";
        Bitmap pathBitmap = BitmapUtil.decodeScaledBitmap(filePath,
                sourceBitmap.getWidth(), sourceBitmap.getHeight());

        pathPoints = BitmapPathExtractor.extractPoints(pathBitmap);
        if (pathBitmap != null && !pathBitmap.isRecycled()) {
            pathBitmap.recycle();
        }
        if (pathPoints.size() == 0) {
            return;
        }

        // Guide path runs backwards through the extracted points, skipping the first one
        Path path = new Path();
        // For five extracted points the path goes p4, p3, p2, p1; with one or two points it is
        // only a moveTo.
        path.moveTo(pathPoints.get(pathPoints.size() - 1).x, pathPoints.get(pathPoints.size() - 1).y);
        for (int i = pathPoints.size() - 2; i > 0; i--) {
            path.lineTo(pathPoints.get(i).x, pathPoints.get(i).y);
        }
        guidePath = path;
        // The render view draws this as the outline until the first touch down clears it.
        touchRenderView.outlinePath = path;
    }



    /**
     * After a worker thread loads the guide, the main thread checks for the photo, requests
     * permission and, on grant, runs layoutImage, bindTouchListeners and animateGuidePath in that
     * order. Layout sets imageBounds and scales guidePath, and the touch conversion and the guide
     * animation both read those.
     */
    private void prepareInBackground() {
        ThreadUtil.execute(() -> {
            loadGuidePath();

            ThreadUtil.postToMain(()->{
                // Without a photo the screen ends with a memory toast before any view is sized.
                if (sourceBitmap == null) {
                    ToastUtil.show(R.string.MemoryLimited);
                    finish();
                    return;
                }

                PermissionManager.getInstance().request(this, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        layoutImage();
                        bindTouchListeners();
                        animateGuidePath();
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.show(R.string.Memory_Insufficient);
                        finish();
                    }
                });
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PathHistoryHelper.getInstance().clearHistory();
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
            cutoutBitmap.recycle();
        }
        MagnifierCutoutLayout magnifier = binding.magnifierLayout;
        if (magnifier != null) {
            magnifier.release();
        }
    }

    @OnClick({R.id.ivBack, R.id.ivUndo, R.id.ivRedo, R.id.ivHelp, R.id.ivDone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                setResult(RESULT_CANCELED);
                finish();
                EventTracker.logCategoryEvent("编辑页面", "橡皮擦_剪刀抠图_退出");
                break;
            case R.id.ivUndo:
                PathHistoryHelper.getInstance().undo();
                break;
            case R.id.ivRedo:
                PathHistoryHelper.getInstance().redo();
                break;
            case R.id.ivHelp:
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("tutorial", ConfigManager.getInstance().getTutorials().get(1));
                startActivity(intent);
                EventTracker.logTaggedEvent("教程", "功能页面", "");
                break;
            case R.id.ivDone:
                if (!ivDone.isSelected()) {
                    return;
                }
                showApplyDialog();
                EventTracker.logTaggedEvent("编辑页面", "剪刀抠图", "下一步");
                break;
            default:
                break;
        }
    }

    /**
     * Shows a non-cancelable loading dialog and builds the result off the main thread; applyCutout
     * dismisses the dialog on each of its outcomes.
     */
    private void showApplyDialog() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        ThreadUtil.execute(()->{
            applyCutout(loadingDialog);
        });
    }

    /**
     * Runs on a worker thread. All strokes are joined into one path: the first stroke starts it
     * with moveTo, every later point (each later stroke's first point included) extends it with
     * lineTo, and close links the end back to the start. The red fill only gives those pixels
     * alpha; SRC_IN then draws cutoutBitmap so that only pixels inside the filled area keep the
     * photo. With no strokes, the unmasked cutoutBitmap itself becomes the result.
     */
    private void applyCutout(LoadingDialog loadingDialog) {
        Bitmap resultBitmap;
        if (touchRenderView.getPointFullList().size() > 0) {
            try {
                // Sized like the image view, which layoutImage gave cutoutBitmap's dimensions, so
                // stroke coordinates and bitmap pixels line up one to one.
                resultBitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                resultBitmap = null;
                e.printStackTrace();
            }
            // When allocation fails, the user gets a toast, the dialog is dismissed on the main
            // thread and no result is produced.
            if (resultBitmap == null) {
                ToastUtil.show(R.string.MemoryLimited);
                System.gc();
                ThreadUtil.postToMain(()->{
                    loadingDialog.dismiss();
                });
                return;
            }
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setAntiAlias(true);

            Path path = new Path();
            for (int i = 0; i < touchRenderView.getPointFullList().size(); i++) {
                List<Point> pointList = touchRenderView.getPointFullList().get(i);

                if ( i == 0 ) {
                    Point point = pointList.get(0);
                    path.moveTo(point.x, point.y);
                    for (int j = 1; j < pointList.size(); j++) {
                        Point point2 = pointList.get(j);
                        path.lineTo(point2.x, point2.y);
                    }
                } else {
                    for (int j = 0; j < pointList.size(); j++) {
                        Point point2 = pointList.get(j);
                        path.lineTo(point2.x, point2.y);
                    }
                }
            }
            path.close();
            // Filling first and then drawing with SRC_IN keeps the photo where the path's alpha is
            // set and leaves the rest transparent.
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(cutoutBitmap, 0, 0, paint);
        } else {
            resultBitmap = cutoutBitmap;
        }

        // With fromType 1 the result goes to CutoutEraserHelper and the eraser screen opens;
        // otherwise it is stored on PathHistoryHelper and this screen finishes with RESULT_OK.
        if (fromType == 1) {
            CutoutEraserHelper.instance.setSourceBitmap(resultBitmap);
            ThreadUtil.postToMain(()->{
                openEraser(loadingDialog);
            });
        } else {
            PathHistoryHelper.getInstance().resultBitmap = resultBitmap;
            ThreadUtil.postToMain(()->{
                finishToEraser(loadingDialog);
            });
        }
    }

    private void finishToEraser(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
        if (PathHistoryHelper.getInstance().resultBitmap == cutoutBitmap) {
            // The caller now holds this bitmap, so it is not recycled in onDestroy.
            cutoutBitmap = null;
        }
        setResult(RESULT_OK, new Intent(CutoutActivity.this, EraserActivity.class));
        finish();
    }

    /**
     * Request code 1001 is matched in onActivityResult, which forwards the eraser's image path and
     * closes this screen.
     */
    private void openEraser(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
        startActivityForResult(new Intent(CutoutActivity.this, CutoutEraserActivity.class), 1001);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (ivGif != null) {
            restoreGif();
        }
    }


    /**
     * Cached bytes restart the GIF directly; otherwise the raw resource is first read on a worker
     * thread.
     */
    private void restoreGif() {
        if (gifBytes != null && gifBytes.length > 0) {
            try {
                ivGif.setBytes(gifBytes);
                ivGif.startAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ThreadUtil.execute(()->{
                loadGifResource();
            });
        }
    }

    /**
     * Copies the resource into memory in 2048-byte chunks until read returns -1, caches the bytes,
     * then sets and starts the GIF on the UI thread. Failures are only logged, and the GIF stays
     * empty.
     */
    private void loadGifResource() {
        try (InputStream is = getResources().openRawResource(R.raw.scissors_gif)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            gifBytes = baos.toByteArray();
            runOnUiThread(()->{
                try {
                    ivGif.setBytes(gifBytes);
                    ivGif.startAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ivGif != null) {
            try {
                ivGif.stopAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fits the photo inside the container, keeping its aspect ratio, and centres it. For a
     * 1080×1600 container and a 2000×1000 photo, the bitmap ratio 2.0 is at least the layout ratio
     * 0.675, so the width fills: dx = 1080, dy = 1080 / 2.0 = 540, left = 0 and top = (1600 − 540)
     * / 2 = 530.
     */
    private void layoutImage(){
        // The permission callback can arrive after the screen has started closing.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        float bitmapRatio = sourceBitmap.getWidth() / (float)sourceBitmap.getHeight();
        float layoutRatio = container.getWidth() / (float)container.getHeight();

        int dx = container.getWidth();
        int dy = container.getHeight();
        if(bitmapRatio >= layoutRatio){
            dy = (int) (dx / bitmapRatio);
        }else{
            dx = (int) (dy * bitmapRatio);
        }

        cutoutBitmap = BitmapUtil.scaleBitmap(sourceBitmap, dx, dy, false);
        if (cutoutBitmap == null) {
            ToastUtil.show(R.string.MemoryLimited);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Sizes are read back from the scaled bitmap, so the views, imageBounds and the guide
        // scale all match the pixels actually produced.
        dx = cutoutBitmap.getWidth();
        dy = cutoutBitmap.getHeight();
        int left = (container.getWidth() - dx)/2;
        int top = (container.getHeight() - dy)/2;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dx, dy);
        lp.leftMargin = left;
        lp.topMargin = top;
        imageView.setLayoutParams(lp);
        // Both views get the same params, so a point converted into render-view space is also an
        // image-view pixel.
        touchRenderView.setLayoutParams(lp);

        imageBounds = new LayoutUtils.CropRect(left, top, dx, dy);
        imageView.setImageBitmap(cutoutBitmap);
        // The guide points are in source pixel space, so they are scaled to the render view size.
        if (guidePath != null) {
            Matrix guideMatrix = new Matrix();
            // Maps guide points from source pixels to display pixels; with the example above, both
            // factors are 1080 / 2000 = 0.54.
            guideMatrix.setScale(dx / (float) sourceBitmap.getWidth(), dy / (float) sourceBitmap.getHeight());
            guidePath.transform(guideMatrix);
        }

        // The magnifier is made visible so its surface can receive the texture; hideMagnifier
        // hides it again once the upload has been queued.
        binding.magnifierLayout.setVisibility(View.VISIBLE);
        binding.magnifierLayout.post(this::bindRenderView);
    }

    /**
     * Starts the magnifier setup chain: link the render view, upload cutoutBitmap and render
     * through the surface view's event queue, then post back to the UI thread to hide the layout.
     * Each step is queued behind the previous one, so the hide waits for the upload.
     */
    private void bindRenderView() {
        binding.magnifierLayout.setRenderView(touchRenderView);
        binding.magnifierLayout.getSurfaceView().queueEvent(this::uploadSourceTexture);
    }

    private void uploadSourceTexture() {
        binding.magnifierLayout.setSourceImageOnGL(cutoutBitmap);
        binding.magnifierLayout.getSurfaceView().requestRender(binding.magnifierLayout.getSurfaceTexture());
        binding.magnifierLayout.getSurfaceView().queueEvent(this::hideMagnifierLater);
    }

    private void hideMagnifierLater() {
        binding.magnifierLayout.post(this::hideMagnifier);
    }

    private void hideMagnifier() {
        binding.magnifierLayout.setVisibility(View.INVISIBLE);
    }



    /**
     * Without a matching tutorial, interactive and interactiveDialog stay null and the tutorial
     * code paths return early.
     */
    private void readIntentAndInit(){
        // 取出教程id
        int interactiveId = getIntent().getIntExtra("interactiveId", 0);
        stepIdx = getIntent().getIntExtra("stepIdx", 0);
        useSelfPic = getIntent().getBooleanExtra("isUseSelfPic", false);
        Interactive interactive = InteractiveManager.getInstance().findInteractiveById(interactiveId);
        if(interactive == null) {
            return;
        }
        this.interactive = interactive;
        interactiveDialog = new InteractiveDialog(this, interactive);
        showInteractiveStep(false);
    }

    /**
     * Shows tutorial step 2 and routes touches the dialog does not consume to mainContainer, so
     * drawing works under the overlay. Passing true restarts the guide animation, as happens when
     * a failed check or an undo returns to this step.
     */
    private void showInteractiveStep(boolean animate) {
        if (interactiveDialog == null) return;
        interactiveDialog.setStep(1, currentStep = 2, useSelfPic);
        interactiveDialog.show();
        interactiveDialog.setPassThroughTarget(mainContainer, new OkStickersLayoutGrand.UnConsumeTouchListener() {
            @Override
            public boolean onUnconsumedTouch(MotionEvent event) {

                boolean consume = mainContainer.dispatchTouchEvent(event);
                Log.e(TAG, "onUnConsume: " + consume);
                return consume;
            }
        });

        if (animate) {
            animateGuidePath();
        }

        // Runs once the user starts drawing: switches the tutorial to its next step
        stepAction = new Runnable() {
            @Override
            public void run() {
                // Step 3 stops the guide animation from looping, and clearing outlinePath removes
                // the guide outline. Each run installs a fresh completion listener.
                interactiveDialog.setStep(1, currentStep = 3, useSelfPic);
                touchRenderView.outlinePath = null;
                touchRenderView.invalidate();

                interactiveDialog.setPassThroughTarget(mainContainer, new OkStickersLayoutGrand.UnConsumeTouchListener() {
                    @Override
                    public boolean onUnconsumedTouch(MotionEvent event) {
                        return mainContainer.dispatchTouchEvent(event);
                    }
                });
                interactiveDialog.setOnStepCompleteListener(new InteractiveDialog.OnStepCompleteListener() {

                    // Sends the user back to step 2 with the strokes cleared and Done deselected.
                    private void restartStep(LoadingDialog dialog) {
                        dialog.dismiss();
                        showInteractiveStep(true);
                        ivDone.setSelected(false);
                        touchRenderView.getPointFullList().clear();
                        touchRenderView.rebuildPaths();
                        touchRenderView.invalidate();
                    }

                    private void finishStep(LoadingDialog dialog) {
                        dialog.dismiss();
                        showApplyDialog();
                        EventTracker.logCategoryEvent("编辑页面", "交互式教程_剪刀抠图_步骤二_抠图下一步");
                    }


                    // Runs on a worker thread because isInteractivePathValid scans every pixel;
                    // the outcome is posted to the main thread.
                    private void checkPathAndProceed(LoadingDialog dialog) {
                        if (!isInteractivePathValid()) {
                            ThreadUtil.postToMain(()->{
                                restartStep(dialog);
                            });
                        } else {
                            ThreadUtil.postToMain(()->{
                                finishStep(dialog);
                            });
                        }
                    }

                    @Override
                    public void onStepComplete() {
                        if (!ivDone.isSelected()) {
                            return;
                        }
                        if (!useSelfPic) {
                            LoadingDialog dialog = new LoadingDialog(CutoutActivity.this);
                            dialog.setCancelable(false);
                            dialog.show();

                            ThreadUtil.execute(()->{
                                checkPathAndProceed(dialog);
                            });

                        } else {
                            showApplyDialog();
                        }

                    }
                });
            }
        };

    }

    /**
     * Acts only for the tutorial photo at step 2: it shows the guide outline and moves the guide
     * view along it over 5 seconds, offset 4 dp left and 40 dp down from the point on the path. In
     * every other case the guide view is hidden. If guidePath is null, the view stays visible but
     * does not move.
     */
    private void animateGuidePath() {
        if (interactiveDialog == null) return;
        AnimImageView guideView = interactiveDialog.getGuideView();
        if (guideView == null) return;
        if (!useSelfPic && currentStep == 2) {
            guideView.setVisibility(View.VISIBLE);
            Path guide = guidePath;
            touchRenderView.outlinePath = guide;
            touchRenderView.invalidate();

            if (guide == null) {
                return;
            }

            final PathMeasure measure = new PathMeasure();

            measure.setPath(guide, false);
            final float[] pos = new float[2];
            int xOff = -ScreenUtil.dp2px(4);
            int yOff = ScreenUtil.dp2px(40);
            ValueAnimator animator = ValueAnimator.ofFloat(0, measure.getLength());        //设置一个从0到动画路径总长度值的过程
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    //当执行一小段的时候就会回调这个方法
                    //获取当前的值,这个值就是 PathMeasure 需要的
                    float curValue = (float) animation.getAnimatedValue() ;

                    measure.getPosTan(curValue, pos, null);          //获取当前的坐标，坐标值放在 pos[] 数组中

                    guideView.setX(pos[0] + xOff);
                    guideView.setY(pos[1] + yOff);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarting from the end callback loops the animation until currentStep
                    // leaves 2.
                    if (currentStep == 2) {
                        animateGuidePath();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(5000);
            animator.start();
        } else {
            guideView.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Wires the drawing view's touch and pinch callbacks and the three PathHistoryHelper
     * listeners. It must run after layoutImage, because every touch is converted with imageBounds.
     */
    private void bindTouchListeners(){
        touchCutoutView.touchListener = new TouchCutoutView.CutoutTouchListener() {
            @Override
            public void onTouchDown(PointF point) {
                // Both points start equal, so a pinch straight after touch down measures a
                // distance of zero.
                downPoint = point;
                movePoint = point;
                touchRenderView.outlinePath = null;
                touchRenderView.mode = 1;
                touchRenderView.beginStrokeAt(convertTouchPoint(point));
                if (stepAction != null) {
                    stepAction.run();
                }

                // The layout is positioned and shown first; the filter setup runs after the next
                // UI pass, through the surface view's queue.
                if (MagnifierCutoutLayout.magnifierEnabled) {
                    positionMagnifier(point);
                    binding.magnifierLayout.setVisibility(View.VISIBLE);
                    binding.magnifierLayout.post(()-> {
                        showMagnifierLater(point);
                    });
                }
            }

            private void showMagnifierLater(PointF touchPoint) {
                binding.magnifierLayout.getSurfaceView().queueEvent(()-> {
                    showMagnifier(touchPoint);
                });
            }

            // Gives the filter both aspect ratios, the touch as a 0–1 fraction of the render view,
            // and the visible range. With a magnifier width of 300 and zoomScale 3, unit is 100;
            // on a 1080-wide view at scale 2 this gives 100 / 1080 / 2 ≈ 0.046. For a landscape
            // image (aspect > 1) the height is used instead, for example 100 / 540 / 2 ≈ 0.093.
            private void showMagnifier(PointF touchPoint) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                try {
                    MagnifierCutoutLayout magnifier = binding.magnifierLayout;
                    CutoutMagnifierFilter filter = magnifier.getCutoutMagnifierFilter();
                    filter.setAspect(cutoutBitmap.getWidth() / (float)cutoutBitmap.getHeight());
                    filter.setAspectSurface(binding.magnifierLayout.getWidth() / (float) binding.magnifierLayout.getHeight());
                    PointF curPoint = new PointF();
                    PointF point = convertTouchPoint(touchPoint);
                    curPoint.set(point.x / touchRenderView.getWidth(), point.y / touchRenderView.getHeight());
                    filter.setCurPoint(curPoint);
                    float area = MagnifierCutoutLayout.zoomScale;
                    float unit = magnifier.getWidth() / area;
                    float unitMapWidth = unit / touchRenderView.getWidth() / touchRenderView.getScaleX();
                    float unitMapHeight = unitMapWidth;
                    float aspect = cutoutBitmap.getWidth() / (float)cutoutBitmap.getHeight();
                    if (aspect > 1) {
                        unitMapHeight = unit / touchRenderView.getHeight() / touchRenderView.getScaleY();
                    }

                    magnifier.getCutoutMagnifierFilter().setShowWidthRange(unitMapHeight);
                    magnifier.getSurfaceView().requestRender(magnifier.getSurfaceTexture());
                    magnifierShown = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTouchMove(PointF point, int phase) {
                movePoint = point;
                if (phase == 1) {
                    touchRenderView.mode = 2;

                    touchRenderView.appendPointF(convertTouchPoint(point));
                }
                if (MagnifierCutoutLayout.magnifierEnabled && magnifierShown) {
                    positionMagnifier(point);
                    binding.magnifierLayout.getSurfaceView().queueEvent(() -> {
                        updateMagnifier(point);
                    });
                }
            }

            // Only the centre point changes during a move; aspect and range keep the values set by
            // showMagnifier.
            private void updateMagnifier(PointF touchPoint) {
                try {
                    MagnifierCutoutLayout magnifier = binding.magnifierLayout;
                    CutoutMagnifierFilter filter = magnifier.getCutoutMagnifierFilter();
                    PointF curPoint = new PointF();
                    PointF point = convertTouchPoint(touchPoint);
                    curPoint.set(point.x / touchRenderView.getWidth(), point.y / touchRenderView.getHeight());
                    filter.setCurPoint(curPoint);

                    magnifier.getSurfaceView().requestRender(magnifier.getSurfaceTexture());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTouchUp(PointF point, int phase) {
                touchRenderView.mode = 3;
                if (phase == 1) {

                    int size = touchRenderView.getPointFullList().size();
                    if ( size > 0) {
                        PathHistoryHelper.getInstance().addPath(touchRenderView.getPointFullList().get(size - 1));
                        ivDone.setSelected(true);
                    } else {
                        ivDone.setSelected(false);
                    }
                }
                touchRenderView.invalidate();
                binding.magnifierLayout.setVisibility(View.INVISIBLE);
            }
        };

        touchCutoutView.transformListener = new TouchCutoutView.CutoutTransformListener() {

            @Override
            public void onPinchStart() {
                try {
                    // Straight-line distance from touch down to the latest move; for example,
                    // (100,100) to (103,104) gives 5 px.
                    double dis = Math.pow(Math.pow(downPoint.x - movePoint.x, 2.0) + Math.pow(downPoint.y - movePoint.y, 2.0), 0.5);

                    // A stroke that barely moved before the gesture started is dropped
                    if (dis < ScreenUtil.dp2px(10)) {
                        int size = touchRenderView.getPointFullList().size();
                        if ( size > 0) {
                            touchRenderView.getPointFullList().remove(size - 1);
                            touchRenderView.rebuildPaths();
                            touchRenderView.invalidate();
                        }
                    } else {
                        // Otherwise the stroke is kept and committed, as in onTouchUp.
                        int size = touchRenderView.getPointFullList().size();
                        if ( size > 0) {
                            PathHistoryHelper.getInstance().addPath(touchRenderView.getPointFullList().get(size - 1));
                            ivDone.setSelected(true);
                        } else {
                            ivDone.setSelected(false);
                        }
                    }

                    binding.magnifierLayout.setVisibility(View.INVISIBLE);

                } catch (Exception ignored) {
                }
            }

            @Override
            public void onTransform(float scale, float rotation, float translateX, float translateY) {
                zoomBy(scale);
                panBy(translateX, translateY);
                touchRenderView.updateDashEffect();
                touchRenderView.invalidate();
            }
        };


        // Called by PathHistoryHelper's undo and redo for drawn strokes.
        PathHistoryHelper.getInstance().cutoutListener = new PathHistoryHelper.PathActionListener() {

            @Override
            public void undo(PointsData pointsData) {
                int size = touchRenderView.getPointFullList().size();
                if ( size > 0) {
                    touchRenderView.getPointFullList().remove(size - 1);
                    touchRenderView.rebuildPaths();
                    touchRenderView.invalidate();
                }

                if (size - 1 == 0) {
                    ivDone.setSelected(false);

                    showInteractiveStep(true);
                } else {
                    ivDone.setSelected(size > 1);
                }
            }

            @Override
            public void redo(PointsData pointsData) {
                touchRenderView.getPointFullList().add(pointsData.points);
                touchRenderView.rebuildPaths();
                touchRenderView.invalidate();
                ivDone.setSelected(true);
                if (touchRenderView.getPointFullList().size() != 0) {
                    if (stepAction != null) {
                        stepAction.run();
                    }
                }
            }
        };

        PathHistoryHelper.getInstance().autoListener = new PathHistoryHelper.PathActionListener() {
            @Override
            public void undo(PointsData pointsData) {
                // Undo restores the bitmap saved under pointsData.undoBitmapPath and adds back its point
                // groups. Redo loads pointsData.redoBitmapPath and clears all strokes. The old bitmap is
                // recycled before it is replaced.
                if (cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
                    cutoutBitmap.recycle();
                }
                cutoutBitmap = BitmapFactory.decodeFile(pointsData.undoBitmapPath);
                imageView.setImageBitmap(cutoutBitmap);

                touchRenderView.getPointFullList().addAll(pointsData.pointGroups);
                touchRenderView.rebuildPaths();
                touchRenderView.invalidate();
            }

            @Override
            public void redo(PointsData pointsData) {
                if (cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
                    cutoutBitmap.recycle();
                }
                cutoutBitmap = BitmapFactory.decodeFile(pointsData.redoBitmapPath);
                imageView.setImageBitmap(cutoutBitmap);
                touchRenderView.getPointFullList().clear();
                touchRenderView.rebuildPaths();
                touchRenderView.invalidate();
            }
        };


        // Registered as eraserListener; its bodies match autoListener's, replacing cutoutBitmap
        // from the stored files and restoring or clearing the strokes.
        PathHistoryHelper.getInstance().eraserListener = new PathHistoryHelper.PathActionListener() {
            @Override
            public void undo(PointsData pointsData) {
                if (cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
                    cutoutBitmap.recycle();
                }
                cutoutBitmap = BitmapFactory.decodeFile(pointsData.undoBitmapPath);
                imageView.setImageBitmap(cutoutBitmap);
                touchRenderView.getPointFullList().addAll(pointsData.pointGroups);
                touchRenderView.rebuildPaths();
                touchRenderView.invalidate();
            }

            @Override
            public void redo(PointsData pointsData) {
                if (cutoutBitmap != null && !cutoutBitmap.isRecycled()) {
                    cutoutBitmap.recycle();
                }
                cutoutBitmap = BitmapFactory.decodeFile(pointsData.redoBitmapPath);
                imageView.setImageBitmap(cutoutBitmap);
                touchRenderView.getPointFullList().clear();
                touchRenderView.rebuildPaths();
                touchRenderView.invalidate();
            }
        };


    }

    /**
     * Moves the magnifier to the bottom, 15 dp from the edge, when the touch is under 150 dp in
     * both x and y; otherwise it sits 15 dp from the top.
     */
    private void positionMagnifier(PointF point) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.magnifierLayout.getLayoutParams();
        int backLen = ScreenUtil.dp2px(50 + 100);
        if (point.x < backLen && point.y < backLen) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = ScreenUtil.dp2px(15);
        } else {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.topMargin = ScreenUtil.dp2px(15);
        }
        binding.magnifierLayout.setLayoutParams(lp);
    }

    /**
     * Adds the pinch value to the current scale and clamps the result to 1–20: 1.5 + 0.3 gives
     * 1.8, while 19.9 + 0.5 becomes 20. Both views share one scale, which convertTouchPoint reads
     * from the render view.
     */
    private void zoomBy(float matrixScale) {
        float scale = imageView.getScaleX() + matrixScale;
        if (scale > 20) {
            scale = 20;
        } else if (scale < 1) {
            scale = 1;
        }
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        touchRenderView.setScaleX(scale);
        touchRenderView.setScaleY(scale);
    }

    /**
     * Accumulates the translation and applies it to both views, so the strokes stay aligned with
     * the photo.
     */
    private void panBy(float dx, float dy) {
        float x = imageView.getTranslationX() + dx;
        float y = imageView.getTranslationY() + dy;
        imageView.setTranslationX(x);
        imageView.setTranslationY(y);
        touchRenderView.setTranslationX(x);
        touchRenderView.setTranslationY(y);
    }


    // Maps a touch point on the screen into the unscaled coordinate space of the render view
    private PointF convertTouchPoint(PointF point) {
        // Worked example with imageBounds (0, 530, 1080, 540), scale 2, no translation and a touch
        // at (0, 530). The offset is (0, 0), centring gives (−540, −270), adding half the scaled
        // size (1080, 540) gives (540, 270), and dividing by 2 gives (270, 135). The scale is
        // undone about the view's centre.
        PointF r = new PointF(point.x - imageBounds.x, point.y - imageBounds.y);
        Log.e(TAG, "convertCoordinate1: "+ r.x+", "+r.y);
        r.x = r.x - imageBounds.width / 2.0f;
        r.y = r.y - imageBounds.height / 2.0f;
        Log.e(TAG, "convertCoordinate2: "+ r.x+", "+r.y);

        /*平移*/
        r.x = r.x - touchRenderView.getTranslationX();
        r.y = r.y - touchRenderView.getTranslationY();
        Log.e(TAG, "convertCoordinate3: "+ r.x+", "+r.y);

        float w = imageBounds.width * touchRenderView.getScaleX()/2;
        float h =  imageBounds.height  * touchRenderView.getScaleY()/2;

        Log.e(TAG, "convertCoordinate-c: "+ w+", "+h);

        PointF d= new PointF(r.x+w, r.y+h);

        /*缩放*/
        d.x = d.x/touchRenderView.getScaleX();
        d.y = d.y/touchRenderView.getScaleY();
        Log.e(TAG, "convertCoordinate4: "+ d.x+", "+d.y);

        return d;
    }

    // The drawn selection counts as valid when it covers more than 80% of the guide's white pixels
    private boolean isInteractivePathValid() {
        // Decoded at the image view's size so it shares pixel space with the strokes; if no bitmap
        // is decoded, the check passes.
        String path = interactive.getFileAssetsDir() + "path.png";
        Bitmap resBitmap = BitmapUtil.decodeScaledBitmap(path,
                imageView.getWidth(), imageView.getHeight());
        if (resBitmap == null) return true;
        try {
            Bitmap result = Bitmap.createBitmap(resBitmap.getWidth(), resBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                System.gc();
                return true;
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);

            // The same joined, closed path as in applyCutout, filled white; SRC_IN then keeps the
            // guide's pixels only inside it.
            Path path1 = new Path();
            for (int i = 0; i < touchRenderView.getPointFullList().size(); i++) {
                List<Point> pointList = touchRenderView.getPointFullList().get(i);

                if ( i == 0 ) {
                    Point point = pointList.get(0);
                    path1.moveTo(point.x, point.y);
                    for (int j = 1; j < pointList.size(); j++) {
                        Point point2 = pointList.get(j);
                        path1.lineTo(point2.x, point2.y);
                    }
                } else {
                    for (int j = 0; j < pointList.size(); j++) {
                        Point point2 = pointList.get(j);
                        path1.lineTo(point2.x, point2.y);
                    }
                }
            }
            path1.close();
            canvas.drawPath(path1, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(resBitmap, 0, 0, paint);


            // aNum counts the guide's exactly white pixels and pNum those still exactly white
            // after masking, so no pixel that differs from opaque white is counted. For example,
            // 10000 and 8500 give 85% and pass, while 7000 gives 70% and fails. If aNum is 0, the
            // float division gives NaN (fails) or Infinity (passes).
            int aNum = 0;
            int pNum = 0;
            for (int i = 0; i < resBitmap.getWidth(); i++) {
                for (int j = 0; j < resBitmap.getHeight(); j++) {
                    if (resBitmap.getPixel(i, j) == Color.WHITE) {
                        aNum++;
                    }
                    if (result.getPixel(i, j) == Color.WHITE) {
                        pNum++;
                    }
                }
            }

            float perc = pNum/(float)aNum*100;
            Log.e(TAG, "checkInteractivePathValid: " +aNum +"/"+pNum+"/"+perc);
            if (perc > 80) {
                return true;
            }
        } catch (Throwable e) {
        }

        // Reached when coverage is 80% or less, and on any Throwable, including running out of
        // memory.
        return false;
    }


}
