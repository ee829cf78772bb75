/*
 * Lets the user choose a crop region over an image and returns it to the editor as fractions of
 * the picture plus a saved PNG. Two overlaid views share one displayed size: cropImageView holds a
 * blank bitmap, draws the crop frame and turns touches into pan, scale, release and double-tap
 * callbacks, while imageView shows the loaded picture placed by imageMatrix, which those callbacks
 * update. setupImage runs after a 32 ms post so the container has a measured size. On Done, the
 * frame is mapped back through the inverse of imageMatrix, the source file is resized on a worker
 * thread, and the activity finishes with RESULT_OK; an optional tutorial dialog, chosen by intent
 * extras, can drive the same steps.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;
import com.edmodo.cropper.GestureCropImageView;

import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.helper.BitmapResizer;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveDialog;
import prilaren.com.pack.interactive.InteractiveManager;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.LayoutUtils.CropRect;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchPointView;

public class CropActivity extends Activity {
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.cropImageView)
    GestureCropImageView cropImageView;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    @BindView(R.id.cropDebugHint)
    TextView cropDebugHint;
    /**
     * Order matters: selectScale uses a view's position in this list as the index into ratioWidths
     * and ratioHeights.
     */
    @BindViews({R.id.ivScaleFree, R.id.ivScale11, R.id.ivScale12, R.id.ivScale32, R.id.ivScale34, R.id.ivScale43, R.id.ivScale45, R.id.ivScale54, R.id.ivScale916, R.id.ivScale169})
    List<ImageView> ivScaleViewList;

    private String imagePath;
    private Bitmap originalBitmap;
    /**
     * Start as the source pixel size from the intent, then are overwritten in setupImage with the
     * on-screen size.
     */
    private int imageWidth, imageHeight;
    /**
     * Width over height of the source picture, set once in setupImage before the sizes are
     * replaced; e.g. 4000x3000 gives 1.333.
     */
    private float aspectRatio;
    private TouchPointView touchPointView;

    private Interactive interactive;
    private int stepIdx;

    /**
     * Parallel to ivScaleViewList: index 9 (ivScale169) gives 16:9, index 5 gives 4:3. Entry 0 is
     * never read because the free choice takes the unlocked branch.
     */
    private int[] ratioWidths = {1, 1, 1, 3, 3, 4, 4, 5, 9, 16};
    private int[] ratioHeights = {1, 1, 2, 2, 4, 3, 5, 4, 16, 9};

    /**
     * Maps picture coordinates into imageView. Pan and scale post onto it, and its inverse maps
     * the crop frame back into picture coordinates.
     */
    private Matrix imageMatrix = new Matrix();

    /**
     * Run once by onRelease and then cleared; set only by the tutorial path that uses the user's
     * own picture.
     */
    private Runnable pendingAction;
    /**
     * True while a fixed ratio is selected. When it is false, onRelease unlocks the ratio that
     * onDoubleTap may have locked.
     */
    private boolean fixedRatio = false;

    /**
     * Running product of accepted zoom factors applied to imageMatrix; onScale keeps it at 1 or above.
     */
    private float scale = 1.0f;
    /**
     * Scratch buffer for Matrix.getValues in onScale, reused to avoid allocating on each gesture
     * step.
     */
    private float[] matrixValues = new float[9];

    private boolean useSelfPic = false;

    /**
     * Runs onAdjust() of the listener assigned in onCreate, which re-clamps imageMatrix to the crop rect
     * and reapplies it.
     */
    private void resetCropView() {
        cropImageView.listener.onAdjust();
    }

    /**
     * Reads the container size, so it must run after layout. It returns early when the bound
     * container is null.
     */
    private void setupImage() {
        if(container == null){
            return;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                container.getWidth(), container.getHeight());
        // The overlay fills the container and forwards every touch to cropImageView, so gestures
        // anywhere in the container drive the crop frame.
        container.addView(touchPointView, lp);

        aspectRatio = imageWidth * 1.0f / imageHeight;

        RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Fits the picture inside the container. For example, a 1080x1200 container (0.9) and a
        // 4000x3000 picture (1.333) fail the test, so the width fills: 1080 wide and 1080 / 1.333
        // = 810 high.
        if (container.getWidth() * 1.0f / container.getHeight() > aspectRatio) {
            // 高度撑满
            imageViewLayoutParams.height = container.getHeight();
            imageViewLayoutParams.width = (int) (container.getHeight() * aspectRatio);
        } else {
            // 宽度撑满
            imageViewLayoutParams.width = container.getWidth();
            imageViewLayoutParams.height = (int) (container.getWidth() / aspectRatio);
        }
        // From here on imageWidth and imageHeight hold the displayed size, which onDoubleTap uses.
        imageWidth = imageViewLayoutParams.width;
        imageHeight = imageViewLayoutParams.height;

        imageView.setLayoutParams(imageViewLayoutParams);
        cropImageView.setLayoutParams(imageViewLayoutParams);

        // Decoded at the displayed size, so picture coordinates and view pixels start at the same
        // scale.
        originalBitmap = BitmapUtil.loadScaledBitmap(imagePath, imageWidth, imageHeight);

        // A failed decode ends the activity with a toast instead of showing an empty crop screen.
        if (originalBitmap == null) {
            ToastUtil.showToast(R.string.MemoryLimited);
            finish();
            return;
        }

        // The crop view gets an empty bitmap of the same size, so its bitmap rect matches the
        // picture, while the visible pixels come from imageView.
        Bitmap bkBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        cropImageView.setImageBitmap(bkBitmap);

        imageView.setImageBitmap(originalBitmap);

        // The tutorial is checked only once the image is in place, since its first step may scroll
        // to or select a ratio.
        checkInteractive();
    }

    private void initEvent() {
        for (ImageView ivScale : ivScaleViewList) {
            ivScale.setOnClickListener(view -> {
                selectScale(ivScale);
            });
        }

    }

    /**
     * Only the chosen view keeps the selected frame. Both branches post a re-clamp through
     * onAdjust 50 ms later, after the crop view has applied the new ratio.
     */
    private void selectScale(ImageView ivScale) {
        scrollToView(ivScale);

        for (int i = 0; i < ivScaleViewList.size(); i++) {
            ivScaleViewList.get(i).setImageBitmap(null);
        }
        ivScale.setImageResource(R.drawable.canvassize_frame_selected);

        if (ivScale.getId() == R.id.ivScaleFree) {
            cropImageView.setFixedAspectRatio(false);
            fixedRatio = false;
            ThreadUtil.postToMainDelayed(this::resetCropBounds, 50);
        } else {
            fixedRatio = true;
            int index = ivScaleViewList.indexOf(ivScale);
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(ratioWidths[index], ratioHeights[index]);
            ThreadUtil.postToMainDelayed(this::resetCropView, 50);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);

        imagePath = getIntent().getStringExtra("imagePath");
        imageWidth = getIntent().getIntExtra("imageWidth", 0);
        imageHeight = getIntent().getIntExtra("imageHeight", 0);

        // Touches on the overlay bypass TouchPointView's own handling and go straight to the crop
        // view.
        touchPointView = new TouchPointView(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return cropImageView.onTouchEvent(event);
            }
        };

        // The 32 ms delay lets the first layout pass give container a non-zero size before
        // setupImage reads it.
        cropImageView.postDelayed(this::setupImage, 32);

        initEvent();

        // The posted reset dereferences cropImageView.listener, which is assigned below in this same
        // onCreate before the 50 ms delay ends.
        selectScale(ivScaleViewList.get(0));

        cropDebugHint.setVisibility(View.GONE);

        cropImageView.listener = new GestureCropImageView.CropGestureListener() {
            @Override
            public void onPan(float dx, float dy) {
                RectF rectF = cropImageView.getCroppedRect();
                RectF bitRect = cropImageView.getBitmapRect();
                float cropX = rectF.left - bitRect.left;
                float cropY = rectF.top - bitRect.top;
                float cropW = rectF.width();
                float cropH = rectF.height();
                rectF = new RectF(
                        cropX,
                        cropY,
                        cropX + cropW,
                        cropY + cropH
                );
                CropRect rect = new CropRect(
                        rectF.left / bitRect.width(),
                        rectF.top / bitRect.height(),
                        rectF.width() / bitRect.width(),
                        rectF.height() / bitRect.height()
                );
                cropDebugHint.setText(rectF.toShortString() + " * " + rect.toString());

                imageMatrix.postTranslate(dx, dy);
                imageView.setImageMatrix(imageMatrix);
            }

            @Override
            public void onAdjust() {
                adjustMatrix();
                imageView.setImageMatrix(imageMatrix);
            }

            @Override
            public void onRelease() {
                // The tutorial step waits for the first finished gesture and then shows once.
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
                // In free mode, this undoes the lock that onDoubleTap set, so the frame can be
                // resized freely again.
                if (!fixedRatio) {
                    cropImageView.clearFixedAspectRatio();
                }

                RectF rectF = cropImageView.getCroppedRect();
                RectF bitRect = cropImageView.getBitmapRect();
                float cropX = rectF.left - bitRect.left;
                float cropY = rectF.top - bitRect.top;
                float cropW = rectF.width();
                float cropH = rectF.height();
                rectF = new RectF(
                        cropX,
                        cropY,
                        cropX + cropW,
                        cropY + cropH
                );
                CropRect rect = new CropRect(
                        rectF.left / bitRect.width(),
                        rectF.top / bitRect.height(),
                        rectF.width() / bitRect.width(),
                        rectF.height() / bitRect.height()
                );
                cropDebugHint.setText(rectF.toShortString() + " * " + rect.toString());
            }

            @Override
            public void onScale(float scaleFactor, PointF pivot) {
                // Blocks zooming out at the base size and zooming in beyond 30x. For example,
                // scale 1.0 with factor 0.9 returns at once.
                if (scale == 1.0f && scaleFactor < 1.0f || scale > 30f && scaleFactor > 1.0f) {
                    return;
                }

                // When the product drops below 1, for example 1.2 * 0.5 = 0.6, scale snaps to 1
                // and the matrix is divided by its current x scale, about the origin, so it
                // returns to unit size.
                scale *= scaleFactor;
                if (scale < 1.0f) {
                    scale = 1.0f;
                    imageMatrix.getValues(matrixValues);
                    imageMatrix.postScale(1.0f / matrixValues[Matrix.MSCALE_X], 1.0f / matrixValues[Matrix.MSCALE_X]);
                    imageView.setImageMatrix(imageMatrix);
                    return;
                }

                // Scaling about the gesture pivot keeps the point under the fingers fixed on
                // screen.
                imageMatrix.postScale(scaleFactor, scaleFactor, pivot.x, pivot.y);
                imageView.setImageMatrix(imageMatrix);
            }

            @Override
            public void onDoubleTap() {
                // Scale the image so the current crop area fills the view
                RectF rectF = cropImageView.getCroppedRect();
                float width = rectF.width();
                float height = rectF.height();
                // Guards the divisions in the ratio below against a collapsed frame.
                if (width == 0 || height == 0) {
                    return;
                }

                float cropRectCenterX = rectF.left + rectF.width() / 2f;
                float cropRectCenterY = rectF.top + rectF.height() / 2f;

                // Locks the frame to its current shape, truncated to ints, so the delayed reset
                // keeps it while the picture zooms.
                cropImageView.setAspectRatio((int) width, (int) height);
                cropImageView.setFixedAspectRatio(true);

                float ratio;
                // Picks the side that limits the fit. On an 810-high display with aspect 1.333, a
                // 540x200 frame (2.7) gives 1080 / 540 = 2, and a 300x300 frame gives 810 / 300 =
                // 2.7.
                if (width / height > aspectRatio) {
                    ratio = imageWidth * 1.0f / width;
                } else {
                    ratio = imageHeight * 1.0f / height;
                }

                scale *= ratio;
                // Zooms about the frame's centre, then moves that centre to the centre of
                // imageView.
                imageMatrix.postScale(ratio, ratio, cropRectCenterX, cropRectCenterY);
                imageMatrix.postTranslate(
                        imageView.getWidth() / 2f - cropRectCenterX,
                        imageView.getHeight() / 2f - cropRectCenterY);
                imageView.setImageMatrix(imageMatrix);
                ThreadUtil.postToMainDelayed(CropActivity.this::resetCropView, 50);
            }
        };

        EventTracker.logCategoryEvent("编辑页面", "裁剪", "点击次数");
    }

    @Override
    protected void onDestroy() {
        // The bitmap is detached from the view first, so the view never draws it after recycle.
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        super.onDestroy();
    }

    @OnClick({R.id.ivBack, R.id.ivDone})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // 0 is the value of RESULT_CANCELED, so the caller gets no crop data.
                setResult(0);
                finish();
                break;
            case R.id.ivDone:
                showLoadingAndCrop();
                break;
        }
    }

    /**
     * Centres the ratio in the strip (the ratios sit straight in its row); e.g. screen 1080, ratio
     * width 200 at x 1500 scrolls to 1060.
     */
    private void scrollToView(View targetView) {
        // Assumes the strip starts at screen x 0 and spans MyApplication.screenWidth.
        float halfSpace = (MyApplication.screenWidth - targetView.getWidth()) / 2f;
        int x = (int) (targetView.getX() - halfSpace);
        scrollView.smoothScrollTo(x, 0);
    }

    /**
     * Maps each corner of the crop frame into picture coordinates. Wherever a corner lies outside
     * 0 to the view's width or height, the matrix is shifted by that overshoot times scale; e.g. a
     * left corner at -10 with scale 2 shifts the picture 20 px left.
     */
    private void adjustMatrix() {
        RectF rectF = cropImageView.getCroppedRect();
        Log.e("CropActivity", "adjustMatrix: " + rectF);
        Log.e("CropActivity", "adjustMatrix: " + imageMatrix);
        // left top
        float[] posLT = getPosInBitmap(rectF.left, rectF.top);
        if (posLT[0] < 0) {
            imageMatrix.postTranslate(posLT[0] * scale, 0);
        }
        if (posLT[1] < 0) {
            imageMatrix.postTranslate(0, posLT[1] * scale);
        }
        // left bottom
        float[] posLB = getPosInBitmap(rectF.left, rectF.bottom);
        if (posLB[0] < 0) {
            imageMatrix.postTranslate(posLB[0] * scale, 0);
        }
        if (posLB[1] > imageView.getHeight()) {
            imageMatrix.postTranslate(0, (posLB[1] - imageView.getHeight()) * scale);
        }
        // right top
        float[] posRT = getPosInBitmap(rectF.right, rectF.top);
        if (posRT[0] > imageView.getWidth()) {
            imageMatrix.postTranslate((posRT[0] - imageView.getWidth()) * scale, 0);
        }
        if (posRT[1] < 0) {
            imageMatrix.postTranslate(0, posRT[1] * scale);
        }
        // right bottom
        float[] posRB = getPosInBitmap(rectF.right, rectF.bottom);
        if (posRB[0] > imageView.getWidth()) {
            imageMatrix.postTranslate((posRB[0] - imageView.getWidth()) * scale, 0);
        }
        if (posRB[1] > imageView.getHeight()) {
            imageMatrix.postTranslate(0, (posRB[1] - imageView.getHeight()) * scale);
        }
    }

    /**
     * Only tutorial id 4 has steps here; any other known id is kept but shows nothing.
     */
    private void checkInteractive() {
        int id = getIntent().getIntExtra("interactiveId", 0);
        stepIdx = getIntent().getIntExtra("stepIdx", 0);
        useSelfPic = getIntent().getBooleanExtra("isUseSelfPic", false);
        Interactive interactive = InteractiveManager.getInstance().findInteractiveById(id);
        if (interactive == null) {
            return;
        }

        this.interactive = interactive;
        InteractiveDialog dialog = new InteractiveDialog(this, interactive);
        if (interactive.id == 4) {
            if(useSelfPic){
                dialog.setStepConfig(1, 3, true);
                // With the user's own picture the step dialog waits until the crop view calls onRelease.
                pendingAction = () -> showStepOne(dialog);
            } else {
                // Without the user's own picture, the strip scrolls to the 4:3 choice (index 5)
                // and step one of four shows at once; its next action opens step two.
                scrollToView(ivScaleViewList.get(5));
                dialog.setStepConfig(1, 4, useSelfPic);
                dialog.show();
                dialog.setNextAction(() -> showStepTwo(dialog));
            }
        }
    }

    /**
     * Lets the dialog pass touches through to the screen beneath, so the user can crop while it is
     * showing.
     */
    private boolean dispatchTouch(MotionEvent ev) {
        return mainContainer.dispatchTouchEvent(ev);
    }

    private void showStepOne(InteractiveDialog mDialog) {
        mDialog.show();
        mDialog.setTouchInterceptor(mainContainer, this::dispatchTouch);
        mDialog.setNextAction(() -> {
            showLoadingAndCrop();
            EventTracker.logTaggedEvent("编辑页面", "交互式教程_裁剪_步骤二_应用裁剪");
        });
    }

    private void showStepTwo(InteractiveDialog mDialog) {
        // Step two applies the 4:3 ratio that step one scrolled to, then the dialog's next action
        // crops and saves.
        selectScale(ivScaleViewList.get(5));
        mDialog.setStepConfig(1, 3, useSelfPic);
        mDialog.show();

        mDialog.setNextAction(() -> {
            showLoadingAndCrop();
            EventTracker.logTaggedEvent("编辑页面", "交互式教程_裁剪_步骤二_应用裁剪");
        });
    }

    /**
     * The dialog is shown on the main thread; the crop work runs on a worker thread and posts its
     * UI changes back.
     */
    private void showLoadingAndCrop() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        ThreadUtil.execute(() -> cropAndSave(loadingDialog));
    }

    private void cropAndSave(LoadingDialog loadingDialog) {
        EventTracker.logCategoryEvent("编辑页面", "裁剪", "裁剪确定");
        RectF rectF = cropImageView.getCroppedRect();
        RectF bitRect = cropImageView.getBitmapRect();
        // The frame goes through the inverse of imageMatrix into picture coordinates, then is
        // divided by the bitmap rect size, so the result is fractions of the picture; e.g. a
        // mapped left of 270 on a 1080-wide rect gives 0.25.
        rectF = mapCropRect(rectF.left, rectF.top, rectF.left + rectF.width(), rectF.top + rectF.height());
        CropRect cropRect = new CropRect(
                rectF.left / bitRect.width(),
                rectF.top / bitRect.height(),
                rectF.width() / bitRect.width(),
                rectF.height() / bitRect.height()
        );

        // The source file is resized using the fractional rect, so the output comes from the full
        // file and not from the on-screen bitmap.
        Bitmap bitmap = BitmapResizer.instance.resize(imagePath, CanvasSize.MAX_SIZE, cropRect);
        if(bitmap == null){
            ThreadUtil.postToMain(() -> {
                loadingDialog.dismiss();
                ToastUtil.showToast(R.string.MemoryLimited);
            });
            return;
        }


        // Each result gets a fresh timestamped file in the .temp cache folder. The bitmap is
        // recycled once it has been written.
        String tempSavePath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp();
        FileUtils.saveBitmapAsPng(bitmap, tempSavePath);
        bitmap.recycle();
        ThreadUtil.postToMain(() -> {
            loadingDialog.dismiss();

            // The caller receives the result through setResult; this intent only carries cropRect
            // and the saved path.
            Intent intent = new Intent(CropActivity.this, EditActivity.class);
            intent.putExtra("cropRect", cropRect);
            intent.putExtra("imagePath", tempSavePath);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void resetCropBounds() {
        cropImageView.listener.onAdjust();
    }

    /**
     * With imageMatrix not invertible, invert returns false and the inverse stays the identity, so
     * the point comes back unchanged.
     */
    public float[] getPosInBitmap(float x, float y) {
        float[] data = new float[2];
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(data, new float[]{x, y});
        Log.e("CropActivity", "getPosInBitmap: " + data[0] + " " + data[1]);
        return data;
    }

    /**
     * Maps the frame's two opposite corners separately, giving the frame in picture coordinates as
     * used by cropAndSave.
     */
    public RectF mapCropRect(float x1, float y1, float x2, float y2) {
        float[] data = new float[2];
        float[] data2 = new float[2];
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(data, new float[]{x1, y1});
        inverse.mapPoints(data2, new float[]{x2, y2});
        return new RectF(data[0], data[1], data2[0], data2[1]);
    }
}
