/*
 * Lets the user add a coloured, blurred drop shadow to a cut-out image placed over a project
 * background, previewing it live and returning a PNG of image plus shadow. After a short delay,
 * prepareLayout measures both images and scales cropRect into view pixels; loadImages decodes them
 * on a worker thread and waits on readyLatch, which onSurfaceCreated releases once the renderer
 * exists. layoutShadowView then pads the texture view by marginPx on every side and queues
 * setupTextures on the GL thread. Control callbacks change shared fields on the UI thread and
 * queue GL work. When exporting is set, onDrawFrame reads back, trims and saves the frame.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;
import com.mainli.blur.BitmapBlur;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.feature.tool.ShadowFilter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.helper.BitmapResizer;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;
import prilaren.com.pack.view.ColorPickerView2;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.NumberSeekBar;

/**
 * As the view's renderer, onSurfaceCreated, onSurfaceChanged and onDrawFrame run on the texture
 * view's GL thread, as does every block passed to queueEvent. The button and slider callbacks run
 * on the main thread, and the fields below are read and written from both.
 */
public class ShadowActivity extends Activity implements VideoTextureView.Renderer {
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;

    @BindView(R.id.ivShadowPicker)
    ImageView ivShadowPicker;
    @BindView(R.id.ivShadowPanel)
    ImageView ivShadowPanel;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.backImageView)
    MyImageView backImageView;

    @BindView(R.id.llShadowLeftColor)
    LinearLayout llShadowLeftColor;
    @BindView(R.id.llShadowRightColor)
    LinearLayout llShadowRightColor;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.rlBottomSub)
    RelativeLayout rlBottomSub;

    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.ivMovePickColor)
    ImageView ivMovePickColor;
    @BindView(R.id.tvMovePickHint)
    TextView tvMovePickHint;
    @BindView(R.id.ivMovePickBack)
    ImageView ivMovePickBack;
    @BindView(R.id.ivMovePickDone)
    ImageView ivMovePickDone;
    @BindView(R.id.rlPickerHint)
    RelativeLayout rlPickerHint;

    @BindView(R.id.rlShadow)
    RelativeLayout rlShadow;
    @BindView(R.id.tvShadowSize)
    TextView tvShadowSize;
    @BindView(R.id.tvShadowAngle)
    TextView tvShadowAngle;
    @BindView(R.id.tvShadowColor)
    TextView tvShadowColor;
    @BindView(R.id.tvShadowBlur)
    TextView tvShadowBlur;
    @BindView(R.id.tvShadowOpacity)
    TextView tvShadowOpacity;
    @BindView(R.id.rlShadowSize)
    RelativeLayout rlShadowSize;
    @BindView(R.id.rlShadowAngle)
    RelativeLayout rlShadowAngle;
    @BindView(R.id.rlShadowColor)
    RelativeLayout rlShadowColor;
    @BindView(R.id.rlShadowBlur)
    RelativeLayout rlShadowBlur;
    @BindView(R.id.rlShadowOpacity)
    RelativeLayout rlShadowOpacity;
    @BindView(R.id.rlShadowSubContainer)
    RelativeLayout rlShadowSubContainer;

    @BindView(R.id.subBackBtn)
    ImageView subBackBtn;
    @BindView(R.id.subDoneBtn)
    ImageView subDoneBtn;

    @BindView(R.id.shadowOpacitySeekBar)
    NumberSeekBar shadowOpacitySeekBar;
    @BindView(R.id.shadowSizeSeekBar)
    NumberSeekBar shadowSizeSeekBar;
    @BindView(R.id.shadowAngleSeekBar)
    NumberSeekBar shadowAngleSeekBar;
    @BindView(R.id.shadowBlurSeekBar)
    NumberSeekBar shadowBlurSeekBar;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.textureView)
    VideoTextureView textureView;

    /**
     * Created in setupTextures around imageTexture and passed to every requestRender call; it
     * stays null until then, which onResume checks before asking for a frame.
     */
    SurfaceTexture surfaceTexture;
    String imagePath;
    String projectImagePath;
    long projectId;

    /**
     * The cut-out, decoded near the scaled crop size and later passed through BitmapResizer;
     * blurShadowBitmap builds the shadow mask from it and it is uploaded as imageTexture.
     */
    Bitmap imageBitmap;
    Bitmap projectBitmap;
    /**
     * The background with the rotated cut-out drawn over it at crop position, so the eyedropper
     * samples what the user sees rather than either image alone.
     */
    Bitmap colorSampleBitmap;
    int shadowColor = Color.BLACK;
    /**
     * Set to blur slider progress divided by 16, so blurRadius * 16 in cropBitmap and returnResult
     * gives back the slider progress in pixels; the default 5.0 matches a progress of 80.
     */
    float blurRadius = 5.0f;
    float opacity = 1.0f;
    /**
     * Fit of the cut-out's aspect ratio into the container, with width and height swapped for
     * images stored at a quarter-turn.
     */
    LayoutUtils.CropRect previewRect;
    /**
     * Fit of the background's aspect ratio into the container; tabContent and the background
     * preview are placed on it.
     */
    LayoutUtils.CropRect projectRect;
    float rotation;
    /**
     * Base shadow direction; the angle slider adds its progress to 225.
     */
    float angle = 225;
    /**
     * Set to progress / marginPx * 0.1 and handed to the filter as an offset; for example progress
     * 60 gives 60 / 120 * 0.1 = 0.05.
     */
    float shadowSize;
    /**
     * Pixels of padding added on each side of the crop when sizing the texture view, leaving room
     * for the shadow to fall outside the image.
     */
    int marginPx = 120;

    /**
     * onDrawFrame draws nothing until onRendererReady sets this, one second after the textures are
     * set up, and the GL cleanup in onDestroy clears it again.
     */
    boolean surfaceReady = false;
    LoadingDialog startDialog;
    LoadingDialog progressDialog;
    /**
     * Set by startExport or startFeatureExport; the next drawn frame is captured and saveAndReturn
     * clears it, so one request gives one capture.
     */
    boolean exporting = false;
    /**
     * Arrives in the editor's canvas units and is replaced in prepareLayout by the same rectangle
     * in this view's pixels.
     */
    LayoutUtils.CropRect cropRect;

    ShadowFilter shadowRenderer;
    /**
     * A value of -1 means no texture has been uploaded yet; onDestroy deletes only ids that differ
     * from it.
     */
    int imageTexture = -1;
    int maskTexture = -1;

    int[] colorPalette;
    int swatchSize;

    /**
     * Parallel lists: the tab label at an index owns the panel at the same index, which selectTab
     * relies on.
     */
    List<TextView> tabTexts = new ArrayList<>();
    List<RelativeLayout> tabLayouts = new ArrayList<>();

    /**
     * Counted down once by onSurfaceCreated; loadImages waits on it so no texture upload is queued
     * before the renderer exists.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * True from setShadowColor until hideDialog, while a re-blur is queued; colour previews from
     * the dialog are dropped in that time.
     */
    private boolean loadingColor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shadow);
        ButterKnife.bind(this);
        projectId = getIntent().getLongExtra("projectId", 0);
        imagePath = getIntent().getStringExtra("imagePath");

        projectImagePath = getIntent().getStringExtra("projectImagePath");
        // Rectangle of the cut-out in the editor's canvas, later rescaled in prepareLayout.
        cropRect = (LayoutUtils.CropRect) getIntent().getSerializableExtra("rect");
        rotation = getIntent().getFloatExtra("rotation", 0);

        textureView.setOpaque(false);
        textureView.setRenderer(this);

        rlShadow.setVisibility(View.INVISIBLE);
        // prepareLayout reads the container's width and height, so it is deferred until after the
        // first layout pass rather than run here.
        textureView.postDelayed(this::prepareLayout, 48);
        startDialog = new LoadingDialog(this);
        // Stays up until onRendererReady or onLoadFailed dismisses it.
        startDialog.show();
        EventTracker.logTaggedEvent("编辑页面", "工具阴影", "点击次数");
    }

    private void prepareLayout() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight, so no pixels are allocated just to
        // measure the files.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float previewRatio = (float) options.outWidth / options.outHeight;
        // When the stored rotation is not a multiple of 180, the displayed image is turned a
        // quarter, so its ratio is height over width.
        if (BitmapUtil.readRotation(imagePath) % 180 != 0) {
            previewRatio = (float) options.outHeight / options.outWidth;
        }

        BitmapFactory.Options projectOptions = new BitmapFactory.Options();
        projectOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(projectImagePath, projectOptions);
        float projectRatio = (float) projectOptions.outWidth / projectOptions.outHeight;

        LayoutUtils.LayoutSize container = new LayoutUtils.LayoutSize(this.container.getWidth(), this.container.getHeight());
        previewRect = LayoutUtils.computeCrop(container, previewRatio);
        projectRect = LayoutUtils.computeCrop(container, projectRatio);
        float k = projectRect.width / getIntent().getFloatExtra("canvasWidth", projectRect.width);   // the editor's canvas units to this view's pixels
        // Example: a 1080-pixel-wide preview of a 2160-unit canvas gives k = 0.5, turning (200,
        // 100, 400, 300) into (100, 50, 200, 150); without the canvasWidth extra k is 1 and the
        // rectangle is kept.
        cropRect = new LayoutUtils.CropRect(cropRect.x * k, cropRect.y * k, cropRect.width * k, cropRect.height * k);

        // Decoding and compositing run off the main thread; loadImages later returns to it through
        // postToMain.
        ThreadUtil.execute(this::loadImages);
    }

    private void loadImages() {
        projectBitmap = BitmapUtil.decodeSampled(projectImagePath, (int) projectRect.width, (int) projectRect.height, false);
        imageBitmap = BitmapUtil.decodeSampled(imagePath, cropRect.wInt(), cropRect.hInt(), false);
        // Either decode failing ends the screen through onLoadFailed on the UI thread.
        if (projectBitmap == null || imageBitmap == null) {
            postLoadFailure();
            return;
        }

        colorSampleBitmap = Bitmap.createBitmap(projectBitmap.getWidth(), projectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorSampleBitmap);
        canvas.drawBitmap(projectBitmap, 0, 0, null);
        Matrix matrix = new Matrix();
        // The cut-out is turned about its own centre and then moved to the crop origin, matching
        // how the texture view shows it.
        matrix.postRotate(rotation, imageBitmap.getWidth() / 2.0f, imageBitmap.getHeight() / 2.0f);
        matrix.postTranslate(cropRect.x, cropRect.y);
        canvas.drawBitmap(imageBitmap, matrix, null);

        // Resizing happens after the composite, so colour sampling uses the unresized decode; a
        // null result counts as a load failure.
        imageBitmap = BitmapResizer.resize(imageBitmap);
        if (imageBitmap == null) {
            postLoadFailure();
            return;
        }

        colorPalette = FillHelper.INSTANCE.getColorArray();
        swatchSize = CircleColorView.defaultSize;

        try {
            // Waits up to 8 seconds for onSurfaceCreated; a timeout or interrupt goes to
            // postLoadFailure instead of laying out views that would queue GL work with no
            // renderer.
            boolean ready = readyLatch.await(8, TimeUnit.SECONDS);
            if (!ready) {
                postLoadFailure();
                return;
            }
            ThreadUtil.postToMain(this::layoutShadowView);
        } catch (InterruptedException e) {
            postLoadFailure();
        }
    }

    /**
     * Runs on the GL thread, queued by layoutShadowView, because both uploads need the current GL
     * context. The shadow mask is built before the uploads; -1 asks uploadBitmap for a new texture
     * id.
     */
    private void setupTextures() {
        Bitmap blurred = blurShadowBitmap();
        imageTexture = OpenGlUtils.uploadBitmap(imageBitmap, -1, false);
        maskTexture = OpenGlUtils.uploadBitmap(blurred, -1, true);
        // The SurfaceTexture wraps the image texture and serves as the handle passed to
        // requestRender from then on.
        surfaceTexture = new SurfaceTexture(imageTexture);
        textureView.onSurfaceTextureSizeChanged(surfaceTexture, cropRect.wInt(), cropRect.hInt());
        textureView.requestRender(surfaceTexture);
        shadowRenderer.setOpacity(opacity);
        // Drawing stays off until onRendererReady runs one second later.
        ThreadUtil.postToMainDelayed(this::onRendererReady, 1000);
    }

    private void layoutShadowView() {
        setupControls();
        // The overlay for the colour picker is placed exactly over the background preview so touch
        // fractions map to colorSampleBitmap.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        layoutParams.leftMargin = projectRect.xInt();
        layoutParams.topMargin = projectRect.yInt();
        layoutParams.width = projectRect.wInt();
        layoutParams.height = projectRect.hInt();
        tabContent.setLayoutParams(layoutParams);

        backImageView.setImageBitmap(projectBitmap);

        // The view is the crop plus marginPx on each side and shifted back by marginPx, so the
        // image stays at crop position; a 200 x 150 crop at (100, 50) gives a 440 x 390 view at
        // (-20, -70).
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                cropRect.wInt() + marginPx * 2,
                cropRect.hInt() + marginPx * 2);
        params.leftMargin = cropRect.xInt() - marginPx;
        params.topMargin = cropRect.yInt() - marginPx;
        textureView.setLayoutParams(params);
        // The margins are equal on all sides, so the view's centre is the crop's centre and
        // rotation turns the image about the same point used for colorSampleBitmap.
        textureView.setRotation(rotation);
        textureView.queueEvent(this::setupTextures);
    }

    private void setupControls() {
        rlShadow.setVisibility(View.VISIBLE);
        tabTexts.add(tvShadowSize);
        tabTexts.add(tvShadowAngle);
        tabTexts.add(tvShadowColor);
        tabTexts.add(tvShadowBlur);
        tabTexts.add(tvShadowOpacity);
        tabLayouts.add(rlShadowSize);
        tabLayouts.add(rlShadowAngle);
        tabLayouts.add(rlShadowColor);
        tabLayouts.add(rlShadowBlur);
        tabLayouts.add(rlShadowOpacity);
        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab((TextView) v);
            }
        };
        tvShadowSize.setOnClickListener(tabClickListener);
        tvShadowAngle.setOnClickListener(tabClickListener);
        tvShadowColor.setOnClickListener(tabClickListener);
        tvShadowBlur.setOnClickListener(tabClickListener);
        tvShadowOpacity.setOnClickListener(tabClickListener);

        // Opens the size panel first through the shared tab listener.
        tvShadowSize.callOnClick();
        // Shared by all swatches: clears the selection in both rows, marks the tapped swatch and
        // re-blurs the shadow in its colour.
        CircleColorView.ColorClickListener listener = new CircleColorView.ColorClickListener() {
            @Override
            public void onColorClick(CircleColorView view) {
                clearColorSelection();
                view.selected = true;
                view.invalidate();
                setShadowColor(view.fillColor);
            }
        };

        int[] colorArray = ColorPickerHistory.getInstance().getColorArray();
        if (colorArray != null && colorArray.length > 0) {
            // Walking the history backwards while inserting at index 0 leaves the row in the
            // history's own order: for [a, b, c] the row grows c, then b c, then a b c.
            for (int i = colorArray.length - 1; i >= 0; i--) {
                int color = colorArray[i];
                CircleColorView colorView = new CircleColorView(this);
                colorView.fillColor = color;
                colorView.clickListener = listener;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
                params.rightMargin = ScreenUtil.dp2px(4.0f);
                colorView.setLayoutParams(params);
                llShadowLeftColor.addView(colorView, 0);
            }
        }
        for (int i = 0; i < colorPalette.length; i++) {
            int color = colorPalette[i];
            CircleColorView colorView = new CircleColorView(this);
            colorView.fillColor = color;
            // The palette entry at index 1 starts out marked as selected.
            colorView.selected = i == 1;
            colorView.clickListener = listener;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            params.rightMargin = ScreenUtil.dp2px(4.0f);
            llShadowRightColor.addView(colorView, params);
        }

        ivShadowPicker.setOnClickListener(v -> openColorPicker(listener, v));
        ivShadowPanel.setOnClickListener(v -> openColorDialog(listener, v));

        shadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the filter offset changes, so no re-blur is needed; refreshShadow applies
                // it on the GL thread.
                shadowSize = ((float) progress / marginPx) * 0.1f;
                refreshShadow();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        shadowAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 45 gives 270.
                angle = 225 + progress;
                refreshShadow();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        shadowOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 50 gives 0.5; only the filter's opacity changes, so the mask
                // is not rebuilt.
                opacity = progress / 100.0f;
                textureView.queueEvent(() -> {
                    shadowRenderer.setOpacity(opacity);
                    textureView.requestRender(surfaceTexture);
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Re-blurring rebuilds and re-uploads the whole mask, so it runs once when the thumb is
        // released rather than on every progress step.
        SeekBar.OnSeekBarChangeListener blurSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("OutlineActivity", "onProgressChanged: " + seekBar.getProgress());
                // Example: progress 80 gives a radius of 5.0.
                blurRadius = seekBar.getProgress() / 16.0f;
                // Passing the current colour reruns the mask build with the new radius.
                setShadowColor(shadowColor);
            }
        };
        shadowBlurSeekBar.setOnSeekBarChangeListener(blurSeekBarListener);

        // With the feature extra, export starts on its own one second after the controls are
        // ready.
        if (getIntent().getBooleanExtra("feature", false)) {
            ThreadUtil.postToMainDelayed(this::startFeatureExport, 1000);
        }
    }

    /**
     * Confirms the eyedropper: closes the overlay, applies the sampled colour and adds it to the
     * recent row and the shared history.
     */
    private void addPickedColor(ColorPickerView2 pickerView, CircleColorView.ColorClickListener listener, View v) {
        tabContent.removeView(pickerView);
        int color = pickerView.color;
        setShadowColor(color);
        rlPickerHint.setVisibility(View.GONE);
        // The recent row keeps at most five swatches: when there are five, the last one is dropped
        // before the new one is put first.
        if (llShadowLeftColor.getChildCount() == 5) {
            llShadowLeftColor.removeViewAt(llShadowLeftColor.getChildCount() - 1);
        }
        CircleColorView colorView = new CircleColorView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
        params.rightMargin = ScreenUtil.dp2px(4.0f);
        colorView.setLayoutParams(params);
        colorView.fillColor = color;
        llShadowLeftColor.addView(colorView, 0);
        colorView.clickListener = listener;
        colorView.callOnClick();
        ColorPickerHistory.getInstance().addColor(color);
    }

    /**
     * Places the picker's touch point at its centre and shows the colour at the centre of
     * colorSampleBitmap; it is posted so the picker has a size by the time getWidth is read.
     */
    private void initPickerColor(ColorPickerView2 pickerView) {
        Bitmap bitmap = colorSampleBitmap;
        pickerView.touchPoint = new Point(pickerView.getWidth() / 2, pickerView.getHeight() / 2);
        int initialColor = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        pickerView.setColor(initialColor);
        ivMovePickColor.setBackgroundColor(initialColor);
    }

    private void openColorPicker(CircleColorView.ColorClickListener listener, View v) {
        // The hint bar carries the back and done buttons wired just below.
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 pickerView = new ColorPickerView2(this);
        ivMovePickBack.setOnClickListener(btn -> onPickerCancel(pickerView, btn));
        ivMovePickDone.setOnClickListener(btn -> addPickedColor(pickerView, listener, btn));
        tabContent.addView(pickerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Press, move and release all sample the same way; pointF is treated as a fraction of the
        // picker's size by pickPixelColor.
        pickerView.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickMove(Point point, PointF pointF) {
                int color = pickPixelColor(pointF);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point point, PointF pointF) {
                int color = pickPixelColor(pointF);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickPress(Point point, PointF pointF) {
                int color = pickPixelColor(pointF);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };
        container.post(() -> initPickerColor(pickerView));
    }

    private void openColorDialog(CircleColorView.ColorClickListener listener, View v) {
        // The dialog opens on the current shadow colour.
        new ColorPickerDialog.Builder(this, shadowColor)
                .setHexVisible(true)
                .setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onCancel(int color) {
                        // Applies whatever colour the dialog reports on cancel.
                        setShadowColor(color);
                    }

                    @Override
                    public void onConfirm(int color) {
                        // Same five-swatch cap as addPickedColor.
                        if (llShadowLeftColor.getChildCount() == 5) {
                            llShadowLeftColor.removeViewAt(llShadowLeftColor.getChildCount() - 1);
                        }
                        CircleColorView colorView = new CircleColorView(ShadowActivity.this);
                        colorView.clickListener = listener;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
                        params.rightMargin = ScreenUtil.dp2px(4.0f);
                        colorView.setLayoutParams(params);
                        colorView.fillColor = color;
                        llShadowLeftColor.addView(colorView, 0);
                        colorView.callOnClick();
                        ColorPickerHistory.getInstance().addColor(color);
                        setShadowColor(color);
                    }

                    @Override
                    public void onColorPreview(int color) {
                        // While a re-blur is still pending, further previews are skipped so a drag
                        // in the dialog does not queue one job per move.
                        if (!loadingColor) {
                            setShadowColor(color);
                        }
                    }
                }).build().show();
    }

    /**
     * Every colour or blur change runs through here: it stores the colour, blocks the screen with
     * a non-cancelable dialog and queues the re-blur on the GL thread, where the texture upload
     * must happen. Each call makes its own dialog, which hideDialog dismisses.
     */
    private void setShadowColor(int color) {
        shadowColor = color;
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        dialog.setCancelable(false);
        loadingColor = true;
        textureView.queueEvent(() -> applyBlurAndRefresh(dialog));
    }

    /**
     * Runs on the GL thread; a null mask means blurShadowBitmap caught an Error, so the old mask
     * stays in place and only the dialog is closed.
     */
    private void applyBlurAndRefresh(LoadingDialog dialog) {
        try {
            Bitmap blurred = blurShadowBitmap();
            if (blurred == null) {
                ToastUtil.show(R.string.MemoryLimited);
                ThreadUtil.postToMain(() -> hideDialog(dialog));
                return;
            }
            // Passing the existing id reuses maskTexture instead of creating another texture.
            maskTexture = OpenGlUtils.uploadBitmap(blurred, maskTexture, true);
            textureView.requestRender(surfaceTexture);
            ThreadUtil.postToMain(() -> hideDialog(dialog));
        } catch (Exception e) {
            ThreadUtil.postToMain(() -> hideDialog(dialog));
        }
    }

    private void hideDialog(LoadingDialog dialog) {
        // Clearing the flag lets dialog previews trigger re-blurs again.
        loadingColor = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The filter's offset may only be changed on the GL thread, so the update is queued there.
     */
    private void refreshShadow() {
        textureView.queueEvent(this::updateShadowParams);
    }

    private void updateShadowParams() {
        shadowRenderer.setOffset(shadowSize, angle);
        textureView.requestRender(surfaceTexture);
    }

    /**
     * Every child of both swatch rows is expected to be a CircleColorView; the casts fail
     * otherwise.
     */
    private void clearColorSelection() {
        for (int i = 0; i < llShadowLeftColor.getChildCount(); i++) {
            CircleColorView childAt = (CircleColorView) llShadowLeftColor.getChildAt(i);
            if (childAt.selected) {
                childAt.selected = false;
                childAt.invalidate();
            }
        }
        for (int i = 0; i < llShadowRightColor.getChildCount(); i++) {
            CircleColorView childAt = (CircleColorView) llShadowRightColor.getChildAt(i);
            if (childAt.selected) {
                childAt.selected = false;
                childAt.invalidate();
            }
        }
    }

    /**
     * Hides every panel, then shows and raises the one paired with the tapped label; the label
     * must be one of the five in tabTexts, or indexOf gives -1 and the get call throws.
     */
    private void selectTab(TextView tab) {
        for (int i = 0; i < tabTexts.size(); i++) {
            tabTexts.get(i).setSelected(false);
            tabLayouts.get(i).setVisibility(View.INVISIBLE);
        }
        int index = tabTexts.indexOf(tab);
        tabLayouts.get(index).setVisibility(View.VISIBLE);
        tab.setSelected(true);
        RelativeLayout rl = tabLayouts.get(index);
        rlShadowSubContainer.bringChildToFront(rl);
    }

    /**
     * Called from the loading thread; the failure handling touches views, so it moves to the UI
     * thread.
     */
    private void postLoadFailure() {
        runOnUiThread(this::onLoadFailed);
    }

    @OnClick({R.id.backBtn, R.id.doneBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.doneBtn:
                startExport();
                break;
        }
    }

    /**
     * Discards the picker without changing the shadow colour.
     */
    private void onPickerCancel(ColorPickerView2 pickerView, View btn) {
        rlPickerHint.setVisibility(View.GONE);
        tabContent.removeView(pickerView);
    }

    private void startFeatureExport() {
        // Fixed size equal to a size slider progress of 20: 20 / 120 * 0.1, about 0.0167; the
        // slider itself is not moved.
        shadowSize = ((float) 20 / marginPx) * 0.1f;
        refreshShadow();
        // From here on it matches startExport.
        doneBtn.setEnabled(false);
        exporting = true;
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        textureView.requestRender(surfaceTexture);
    }

    private void startExport() {
        // The done button stays disabled so a second tap cannot start another capture;
        // showMemoryError re-enables it.
        doneBtn.setEnabled(false);
        exporting = true;
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        // Asks for a frame so onDrawFrame runs with exporting set.
        textureView.requestRender(surfaceTexture);
    }

    /**
     * Runs on the UI thread after a failed capture and leaves the screen open so the user can try
     * again.
     */
    private void showMemoryError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
        System.gc();
        doneBtn.setEnabled(true);
    }

    private void returnResult(String path) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(this, EditActivity.class);
        // How far the shadow reaches past the image, in view pixels; with shadowSize 0.05 and
        // blurRadius 5 it is ceil(12) + 80 = 92.
        int outline = (int) (Math.ceil(shadowSize * marginPx * 2f) + blurRadius * 16f);
        intent.putExtra("imagePath", path);
        // With a canvasWidth of 2160 and a 1080-pixel preview the 92 pixels become 184.
        intent.putExtra("outline", Math.round(outline * getIntent().getFloatExtra("canvasWidth", projectRect.width) / projectRect.width));   // in the editor's canvas units
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onRendererReady() {
        // From here on onDrawFrame draws and export capture can happen.
        surfaceReady = true;
        startDialog.dismiss();
        textureView.requestRender(surfaceTexture);
        textureView.requestRender(surfaceTexture);
    }

    private void onLoadFailed() {
        if (startDialog != null) {
            startDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        // The caller gets RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        shadowRenderer = new ShadowFilter();
        if (readyLatch != null && readyLatch.getCount() > 0) {
            readyLatch.countDown();
        }
    }

    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        // Until onRendererReady, frames are ignored so the filter never draws textures that are
        // not yet uploaded.
        if (!surfaceReady) {
            return;
        }
        // The viewport covers the whole view, margins included, so the shadow can be drawn outside
        // the crop.
        GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
        shadowRenderer.render(imageTexture, maskTexture, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);
        // The capture follows the draw in the same frame, so glReadPixels reads what was just
        // rendered.
        if (exporting) {
            saveAndReturn(cropBitmap(captureTexture()));
        }
    }

    /**
     * Runs on the GL thread; exporting is cleared first, so even a failed capture is not retried
     * on the next frame.
     */
    private void saveAndReturn(Bitmap resultBitmap) {
        exporting = false;
        if (resultBitmap == null) {
            ThreadUtil.postToMain(this::showMemoryError);
            return;
        }
        String path = FileUtils.getTempFileNameWithTime();
        FileUtils.saveBitmapAsPng(resultBitmap, path);
        ThreadUtil.postToMain(() -> returnResult(path));
    }

    // Trims the unused part of the render margin, keeping room for the shadow's offset and blur.
    private Bitmap cropBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();
        // Example: shadowSize 0.05 and blurRadius 5 give 92, so the inset is 120 - 92 = 28 and a
        // 440 x 390 capture becomes 384 x 334; when the shadow reaches past the margin the inset
        // is held at 0 and the full capture is kept.
        int shadowExpand = (int) (Math.ceil(shadowSize * marginPx * 2f) + blurRadius * 16f);
        int inset = marginPx - shadowExpand;
        if (inset < 0) {
            inset = 0;
        }
        return BitmapUtil.crop(bitmap, inset, inset, inputWidth - inset * 2, inputHeight - inset * 2);
    }

    /**
     * Maps a fractional point to a pixel of colorSampleBitmap, clamping to the edges; a fraction
     * of 1.0 gives x equal to the width, which is pulled back to width - 1.
     */
    private int pickPixelColor(PointF pointF) {
        Bitmap bitmap = colorSampleBitmap;
        int x = (int) (bitmap.getWidth() * pointF.x);
        int y = (int) (bitmap.getHeight() * pointF.y);
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (x >= bitmap.getWidth()) x = bitmap.getWidth() - 1;
        if (y >= bitmap.getHeight()) y = bitmap.getHeight() - 1;
        return bitmap.getPixel(x, y);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    }

    /**
     * Reads the whole view from the current framebuffer on the GL thread, 4 bytes per RGBA pixel;
     * an Error such as running out of memory returns null, which saveAndReturn reports as a memory
     * error.
     */
    private Bitmap captureTexture() {
        int width = textureView.getWidth();
        int height = textureView.getHeight();
        int byteSize = width * height * 4;
        try {
            ByteBuffer buffer = ByteBuffer.allocateDirect(byteSize);
            buffer.position(0);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyPixelsFromBuffer(buffer);
            // glReadPixels returns rows starting at the bottom edge; the bitmap is flipped
            // vertically before use.
            Matrix flip = new Matrix();
            flip.preScale(1, -1);
            Bitmap flipped = Bitmap.createBitmap(result, 0, 0, width, height, flip, false);
            Bitmap normalized = BitmapUtil.normalize(flipped);
            // The intermediate flipped bitmap is recycled only when normalize returned a different
            // bitmap.
            if (flipped != normalized && !flipped.isRecycled()) {
                flipped.recycle();
            }
            return normalized;
        } catch (Error error) {
            return null;
        }
    }

    /**
     * Builds the shadow from the cut-out's own alpha: every pixel gets the shadow's RGB, and then
     * the whole image is blurred by blurRadius. An Error such as running out of memory returns
     * null.
     */
    private Bitmap blurShadowBitmap() {
        int imageWidth = imageBitmap.getWidth();
        int imageHeight = imageBitmap.getHeight();
        int pixelCount = imageWidth * imageHeight;
        try {
            int[] pixels = new int[pixelCount];
            imageBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            // Paint every pixel in the shadow color, keeping the image's alpha.
            for (int y = 0; y < imageHeight; y++) {
                for (int x = 0; x < imageWidth; x++) {
                    int base = shadowColor & 0x00ffffff;
                    int index = y * imageWidth + x;
                    // Example: for shadow colour 0xFFFF0000 the base is 0x00FF0000, and a pixel of
                    // alpha 0x80 becomes 0x80FF0000; the shadow colour's own alpha is dropped.
                    pixels[index] = base + (Color.alpha(pixels[index]) << 24);
                }
            }
            Bitmap shadowBitmap = Bitmap.createBitmap(pixels, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            return BitmapBlur.blur(shadowBitmap, blurRadius);
        } catch (Error error) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup is queued on the GL thread because the textures and filter belong to its
        // context; clearing surfaceReady first keeps any later frame from drawing released
        // resources.
        textureView.queueEvent(() -> {
            surfaceReady = false;
            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                imageBitmap.recycle();
            }
            if (projectBitmap != null && !projectBitmap.isRecycled()) {
                projectBitmap.recycle();
            }
            if (colorSampleBitmap != null && !colorSampleBitmap.isRecycled()) {
                colorSampleBitmap.recycle();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            if (imageTexture != -1) {
                GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
            }
            if (maskTexture != -1) {
                GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            }
            if (shadowRenderer != null) {
                shadowRenderer.release();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After setup the preview is redrawn on return to the screen; before setup there is
        // nothing to draw.
        if (textureView != null && surfaceTexture != null) {
            textureView.requestRender(surfaceTexture);
        }
    }
}
