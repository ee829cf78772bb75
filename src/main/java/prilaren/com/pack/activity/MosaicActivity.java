/*
 * Lets the user paint a mosaic over a project's image and returns the result to the caller.
 * onCreate looks up the cached project and an optional layer from the intent extras, then defers
 * loadImage until the container has been laid out, so the image and MosaicView can be sized to fit
 * it. The seek bar, the erase toggle and the undo/redo buttons drive MosaicView, whose callback is
 * updateUndoRedo. Done captures MosaicView on a worker thread, trims it, writes a PNG to the cache
 * and returns the path with scaled bounds; Cancel or back returns RESULT_CANCELED with the
 * isModify flag.
 */
package prilaren.com.pack.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.cerdillac.phototoom.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.LayoutUtils.CropRect;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MosaicView;

public class MosaicActivity extends Activity {

    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.container)
    View container;
    @BindView(R.id.tabContent)
    RelativeLayout tabContent;
    @BindView(R.id.ivImage)
    ImageView ivImage;
    @BindView(R.id.mosaicView)
    MosaicView mosaicView;
    @BindView(R.id.ivErase)
    View ivErase;
    @BindView(R.id.ivUndo)
    View ivUndo;
    @BindView(R.id.ivRedo)
    View ivRedo;
    @BindView(R.id.rlEraserMenu)
    View rlEraserMenu;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.radiusContainer)
    RelativeLayout radiusContainer;
    @BindView(R.id.radiusView)
    CircleColorView radiusView;

    @BindView(R.id.tabLottie)
    View tabLottie;
    @BindView(R.id.animation_view)
    LottieAnimationView animationView;

    /**
     * Found in DataManager2's cache through the "projectId" extra; onCreate finishes before
     * initViews or loadImage run when it is null.
     */
    private Project project;
    /**
     * The layer named by the "layerId" extra, or null for a new mosaic; when set, loadImage
     * restores its bitmap and placement and the result is marked as a modification.
     */
    private Layer layer;
    /**
     * Set in loadImage from whether a layer exists, and sent back with both the OK and the cancel
     * result.
     */
    private boolean isModify;

    /**
     * The loading dialog is shown on the main thread before the capture and file write move to a
     * worker thread; saveMosaic dismisses it when done.
     */
    private void saveMosaicAsync() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        ThreadUtil.execute(() -> saveMosaic(loadingDialog));
    }

    /**
     * The guide plays only while StatusManager still asks for it; the overlay hides itself when
     * the animation ends, and a tap on it turns the guide off for good through onTabLottieClick.
     */
    private void initTabLottie() {
        if (StatusManager.getInstance().isShowDoodleGuide()) {
            animationView.playAnimation();
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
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
            tabLottie.setOnClickListener(v -> onTabLottieClick(v));
        } else {
            tabLottie.setVisibility(View.INVISIBLE);
            animationView.cancelAnimation();
        }
    }

    private void initSeekBar() {
        // The seek bar sets the pen size in draw mode and the eraser size otherwise
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One bar serves both tools, so each change resizes only the active tool and the
                // preview circle copies that tool's new size.
                if (mosaicView.getMode() == MosaicView.Mode.DRAW) {
                    mosaicView.setPenSizeProgress(progress);
                    radiusView.setSize(mosaicView.getPenSize());
                } else {
                    mosaicView.setEraserSizeProgress(progress);
                    radiusView.setSize(mosaicView.getEraserSize());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The size preview is visible only while the thumb is being dragged.
                radiusContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                radiusContainer.setVisibility(View.INVISIBLE);
            }
        });
        // Set after the listener is attached so onProgressChanged applies the starting size;
        // setProgress fires the listener only when the value differs from the current one.
        seekBar.setProgress(50);

        // The preview is a white, unselected circle, hidden until a drag starts and first sized to
        // the pen.
        radiusContainer.setVisibility(View.INVISIBLE);
        radiusView.fillColor = Color.WHITE;
        radiusView.selected = false;
        radiusView.setSize(mosaicView.getPenSize());
    }

    /**
     * Undo and redo start disabled, as there is no history yet; updateUndoRedo re-enables them
     * whenever MosaicView calls back.
     */
    private void initViews() {
        initTabLottie();
        initSeekBar();
        ivUndo.setEnabled(false);
        ivRedo.setEnabled(false);
        mosaicView.setCallback(this::updateUndoRedo);
    }

    // Captures the mosaic, trims it to its content and hands the saved file back to the caller
    private void saveMosaic(LoadingDialog loadingDialog) {
        Bitmap bitmap = null;
        // rect is filled by trimBitmap and later scaled by setResultAndFinish into the bounds that
        // are sent back.
        CropRect rect = new CropRect();
        bitmap = BitmapUtil.captureView(mosaicView);
        bitmap = BitmapUtil.trimBitmap(bitmap, rect);
        // A null bitmap after trimming takes the cancel path, so no file is written.
        if (bitmap != null) {
            // The cache path for ".temp" is joined with a timestamp, so saves made at different
            // times get different names.
            String path = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp();
            FileUtils.saveBitmapAsPng(bitmap, path);
            setResultAndFinish(path, rect);
        } else {
            onBackPressed();
        }
        // Posted because this method runs on the worker thread started by saveMosaicAsync.
        ThreadUtil.postToMain(loadingDialog::dismiss);
        // Freed only after saveBitmapAsPng has used it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The choice is saved so initTabLottie skips the guide on later launches, and the overlay is
     * hidden now.
     */
    private void onTabLottieClick(View v) {
        StatusManager.getInstance().setShowDoodleGuide(false);
        tabLottie.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
    }

    /**
     * Reads MosaicView's history so each button is enabled only while a step is available.
     */
    private void updateUndoRedo() {
        ivUndo.setEnabled(mosaicView.canUndo());
        ivRedo.setEnabled(mosaicView.canRedo());
    }

    /**
     * Needs the container's measured width and height, which is why onCreate posts it instead of
     * calling it directly. Example: a 3000×2000 image gives imageRatio 1.5, and fitSize turns that
     * ratio and the container size into the display size.
     */
    private void loadImage(long projectId) {
        String path = project.getImagePath();
        // Only the bounds are decoded, which yields the aspect ratio without loading the pixels.
        BitmapFactory.Options options = BitmapUtil.decodeBounds(path);
        float imageRatio = (float) options.outWidth / options.outHeight;
        isModify = layer != null;

        CropRect imageSize = LayoutUtils.fitSize(container.getWidth(), container.getHeight(), imageRatio);

        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
        lp.width = (int) imageSize.width;
        lp.height = (int) imageSize.height;
        ivImage.setLayoutParams(lp);
        // MosaicView gets the same width and height as the image view so the painted layer lines
        // up with the image.
        mosaicView.setLayoutParams(new RelativeLayout.LayoutParams(lp));

        Glide.with(this)
                .asBitmap()
                .load(path)
                .apply(new RequestOptions()
                        .disallowHardwareConfig()
                        .signature(new ObjectKey(project.editTime)))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        Log.e("GlideException", "" + model);
                        // Returning false leaves the failure to Glide's default handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // An existing layer is restored with its saved mosaic bitmap and placement
                        // so editing continues from it; otherwise only the base image and display
                        // size are given.
                        if (layer != null) {
                            Bitmap mosaicBitmap = BitmapFactory.decodeFile(layer.getImagePath(projectId));
                            mosaicView.setImageWithLayer(resource, mosaicBitmap, layer.x, layer.y, layer.width, layer.height, layer.rotation, (int) imageSize.width, (int) imageSize.height);
                        } else {
                            mosaicView.setImage(resource, (int) imageSize.width, (int) imageSize.height);
                        }
                        // Returning false lets Glide still put the bitmap into ivImage.
                        return false;
                    }
                })
                .into(ivImage);
    }

    /**
     * A result is sent only when a project is loaded. rect carries the trimmed bounds of the saved
     * image, in the editor's canvas units.
     */
    private void setResultAndFinish(String imagePath, CropRect rect) {
        if (project != null) {
            Intent intent = new Intent();
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("isModify", isModify);
            float k = getIntent().getFloatExtra("canvasWidth", mosaicView.getWidth()) / mosaicView.getWidth();   // the editor's canvas units per pixel here
            // Example: with a canvasWidth extra of 1080 and MosaicView 720 wide, k is 1.5, so a
            // trimmed rect at x=100 with width 200 is sent as x=150, width 300; without the extra,
            // k is 1.
            intent.putExtra("rect", new CropRect(rect.x * k, rect.y * k, rect.width * k, rect.height * k));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Reached from Cancel, the back key and a save whose trim gave no bitmap; isModify travels
     * with the cancel result too.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("isModify", isModify);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @OnClick({R.id.btnCancel, R.id.btnDone, R.id.ivErase, R.id.ivUndo, R.id.ivRedo, R.id.btnEraserDone})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                onBackPressed();
                break;
            case R.id.btnDone:
                saveMosaicAsync();
                EventTracker.logTaggedEvent("编辑页面", "马赛克", "马赛克确定");
                break;
            case R.id.ivErase:
                // The eraser button is a toggle. setMode must come before setProgress, because the
                // seek bar listener applies the new value to whichever tool is active.
                ivErase.setSelected(!ivErase.isSelected());
                if (ivErase.isSelected()) {
                    mosaicView.setMode(MosaicView.Mode.ERASER);
                    seekBar.setProgress(mosaicView.getEraserSizeProgress());
                    rlEraserMenu.setVisibility(View.VISIBLE);
                } else {
                    mosaicView.setMode(MosaicView.Mode.DRAW);
                    seekBar.setProgress(mosaicView.getPenSizeProgress());
                    rlEraserMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.btnEraserDone:
                // Same as turning the toggle off, again changing the mode before the seek bar for
                // the same reason.
                mosaicView.setMode(MosaicView.Mode.DRAW);
                ivErase.setSelected(false);
                seekBar.setProgress(mosaicView.getPenSizeProgress());
                rlEraserMenu.setVisibility(View.GONE);
                break;
            case R.id.ivUndo:
                mosaicView.undo();
                break;
            case R.id.ivRedo:
                mosaicView.redo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic);
        ButterKnife.bind(this);
        EventTracker.logTaggedEvent("编辑页面", "马赛克", "点击次数");

        // -1 means the extra is absent; the project is looked up only in DataManager2's cache.
        long projectId = getIntent().getLongExtra("projectId", -1);
        if (projectId != -1) {
            project = DataManager2.getInstance().findCachedProject(projectId);
        }
        if (project == null) {
            ToastUtil.show("Project error.");
            finish();
            return;
        }

        long layerId = getIntent().getLongExtra("layerId", -1);
        if (layerId != -1) {
            layer = project.getLayerById(layerId);
        }

        // Posted so it runs once container has been measured; initViews runs first, synchronously.
        container.post(() -> loadImage(projectId));
        initViews();
    }

    @Override
    protected void onDestroy() {
        // release is called before super.onDestroy, while mosaicView is still bound.
        mosaicView.release();
        super.onDestroy();
    }
}
