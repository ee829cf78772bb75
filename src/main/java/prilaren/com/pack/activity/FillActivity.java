/*
 * Lets the user fill a cut-out image with a solid colour, a gradient or a tiled pattern, rendered
 * with OpenGL over the project's background, and returns the rendered result as a PNG path.
 * onCreate defers decodeImageSizes, which works out the on-screen rectangles; resizeImage then
 * decodes bitmaps on a worker thread and waits for onSurfaceCreated to build the renderer before
 * initLayout builds the UI on the main thread. initLayout queues createSurfaceTexture on the GL
 * thread, and onInitDone enables drawing one second later. Selection and gesture handlers store
 * state on the main thread (selectedColor, selectedItem, scale, offset) and queue GL work that
 * reads it. Export sets a flag that the next onDrawFrame consumes by reading back the frame and
 * writing it to a file.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.FillGradientListAdapter;
import prilaren.com.pack.adapter.FillPatternListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.feature.tool.FillFilter;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.point.model.EglCore;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.LayoutUtils.CropRect;
import prilaren.com.pack.util.LayoutUtils.LayoutSize;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.RecyclerViewUtil;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.video.gpuimage.GlUtils;
import prilaren.com.pack.video.gpuimage.OpenGlUtils;
import prilaren.com.pack.video.player.VideoTextureView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;
import prilaren.com.pack.view.ColorPickerView2;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchAffineView;

/**
 * The activity is the renderer of its own VideoTextureView, so onSurfaceCreated and onDrawFrame
 * run on the view's GL thread, and every runnable passed to textureView.queueEvent runs there too.
 */
public class FillActivity extends Activity implements VideoTextureView.Renderer {

    // 渲染模式
    private static final int RENDERER_MODE_RAW = 0;
    /**
     * Mode values passed to FillFilter.setMode: createSurfaceTexture starts in the raw mode, and
     * each apply method switches to the mode of its own fill.
     */
    private static final int RENDERER_MODE_COLOR = 1;
    private static final int RENDERER_MODE_GRADIENT = 2;
    private static final int RENDERER_MODE_TEXTURE = 3;

    private static final String ANALYTICS_EDIT_PAGE = "编辑页面";
    private static final String ANALYTICS_FILL = "工具填充";
    /**
     * Prefix joined with the selected item's img name in the gradient and pattern selection
     * events.
     */
    private static final String TA_FILL_BACKGROUND_SELECT_ = "填充背景_选择_";

    long projectId;
    String imagePath;
    String projectImagePath;
    /**
     * Arrives in the editor's canvas units and is rescaled into this screen's pixels by
     * decodeImageSizes; it then sizes and places textureView and the overlay in compositeBitmap.
     */
    CropRect textureRect;
    /**
     * Degrees, used on the TextureView, on the overlay matrix in resizeImage and to turn drag
     * vectors in onDrag.
     */
    float rotation;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.tvFillColor)
    TextView tvFillColor;
    @BindView(R.id.tvFillGradient)
    TextView tvFillGradient;
    @BindView(R.id.tvFillPattern)
    TextView tvFillPattern;
    @BindView(R.id.rlFillColor)
    RelativeLayout rlFillColor;
    @BindView(R.id.rlFillGradient)
    RelativeLayout rlFillGradient;
    @BindView(R.id.rlFillPattern)
    RelativeLayout rlFillPattern;
    /**
     * Fit-centre rectangle of the project image inside container; tabContent is placed on it and
     * backBitmap is decoded to its size.
     */
    CropRect tabRect;
    CropRect imageRect;

    Bitmap imageBitmap; // 扣完后未填充的图片
    Bitmap backBitmap; // 原图
    /**
     * Read by initPickerColor and getPixelColor, so the eyedropper samples the unfilled scene
     * rather than the rendered fill.
     */
    Bitmap compositeBitmap; // 原图加上扣完后未填充的图片

    @BindView(R.id.textureView)
    VideoTextureView textureView;
    /**
     * Created on the GL thread in onSurfaceCreated, and only called from runnables queued to that
     * thread or from onDrawFrame.
     */
    FillFilter renderer;
    SurfaceTexture surfaceTexture;
    /**
     * Gates onDrawFrame; it is set on the main thread by onInitDone, one second after the input
     * texture exists.
     */
    boolean rendererReady = false;
    /**
     * GL texture holding imageBitmap, uploaded in createSurfaceTexture and passed as the first
     * input of every render call.
     */
    int textureId;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.touchAffineView)
    TouchAffineView touchAffineView;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.llFillLeftColor)
    LinearLayout llFillLeftColor;
    @BindView(R.id.llFillRightColor)
    LinearLayout llFillRightColor;
    @BindView(R.id.ivFillPicker)
    ImageView ivFillPicker;
    @BindView(R.id.ivFillPanel)
    ImageView ivFillPanel;
    @BindView(R.id.rlBottomSub)
    RelativeLayout rlBottomSub;
    @BindView(R.id.subBackBtn)
    ImageView subBackBtn;
    @BindView(R.id.subDoneBtn)
    ImageView subDoneBtn;
    /**
     * Set on the main thread by startExport and cleared by exportBitmap on the GL thread, so at
     * most one frame is captured per request.
     */
    boolean exporting = false;
    /**
     * -1 until a gradient or pattern is uploaded; the current id is passed back into uploadBitmap
     * and replaced with the id it returns.
     */
    int fillTexture = -1;

    @BindView(R.id.rvGradient)
    RecyclerView rvGradient;
    /**
     * Last gradient or pattern chosen; the queued apply methods read it on the GL thread, and
     * finishWithResult returns its img name.
     */
    private FillItem selectedItem;
    FillGradientListAdapter gradientAdapter;
    @BindView(R.id.rvPattern)
    RecyclerView rvPattern;
    FillPatternListAdapter patternAdapter;

    // 填充控件
    int[] presetColors;
    /**
     * Written on the main thread by setSelectedColor and read on the GL thread by applySolidColor.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Side length in pixels of every swatch view built in this screen.
     */
    int colorSize;
    @BindView(R.id.rlFillSubContainer)
    RelativeLayout rlFillSubContainer;
    /**
     * Pattern translation, summed from drag deltas and reset to zero whenever a pattern is
     * applied; this same array is handed to renderer.setTranslate.
     */
    float[] offset = new float[]{0f, 0f};
    /**
     * Pattern zoom, kept between 0.1 and 10 by the pinch handler and reset by applyPatternFill.
     */
    float scale = 1f;
    @BindView(R.id.rlFill)
    RelativeLayout rlFill;

    /**
     * Count of one: onSurfaceCreated opens it, and resizeImage waits on it for up to 10 seconds.
     */
    private CountDownLatch rendererLatch = new CountDownLatch(1);

    @BindView(R.id.rlPickerHint)
    RelativeLayout rlPickerHint;
    @BindView(R.id.ivMovePickBack)
    ImageView ivMovePickBack;
    @BindView(R.id.ivMovePickDone)
    ImageView ivMovePickDone;
    @BindView(R.id.ivMovePickColor)
    ImageView ivMovePickColor;
    @BindView(R.id.tvMovePickHint)
    TextView tvMovePickHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        projectId = getIntent().getLongExtra("projectId", 0);
        imagePath = intent.getStringExtra("imagePath");
        projectImagePath = intent.getStringExtra("projectImagePath");
        // Serialized rectangle of the cut-out in the editor's canvas units, rescaled later in
        // decodeImageSizes.
        textureRect = (CropRect) intent.getSerializableExtra("rect");
        rotation = intent.getFloatExtra("rotation", 0);

        // Non-opaque, so pixels the renderer leaves transparent let the views behind the
        // TextureView show through.
        textureView.setOpaque(false);
        textureView.setRenderer(this);

        // Kept invisible until initColorViews has built the swatches and tabs.
        rlFill.setVisibility(View.INVISIBLE);
        // Delayed by 3 × 16 = 48 ms so the container has been laid out, because decodeImageSizes
        // reads its width and height.
        textureView.postDelayed(this::decodeImageSizes, 3 * 16);

        // Stays up until onInitDone or abortWithError dismisses it.
        initDialog = new LoadingDialog(this);
        initDialog.show();

        EventTracker.logTaggedEvent(ANALYTICS_EDIT_PAGE, ANALYTICS_FILL, "点击次数");
    }


    /**
     * Reads only the headers of both images to get their aspect ratios, fits each into the
     * container, and rescales textureRect into the same pixel space before decoding starts on a
     * worker thread.
     */
    private void decodeImageSizes() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float textureRatio = options.outWidth * 1.0f / options.outHeight;

        int orientation = BitmapUtil.readPictureDegree(imagePath);
        // A 90° or 270° EXIF orientation swaps the sides: a 4000×3000 photo rotated 90° gives a
        // ratio of 0.75 instead of 1.333.
        boolean rotateFlag = orientation % 180 != 0;
        if (rotateFlag) {
            textureRatio = options.outHeight * 1.0f / options.outWidth;
        }

        options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(projectImagePath, options);
        float imageRatio = options.outWidth * 1.0f / options.outHeight;

        LayoutSize size = new LayoutSize(container.getWidth(), container.getHeight());
        imageRect = LayoutUtils.fitCenter(size, textureRatio);
        tabRect = LayoutUtils.fitCenter(size, imageRatio);
        float k = tabRect.width / getIntent().getFloatExtra("canvasWidth", tabRect.width);   // the editor's canvas units to this view's pixels
        // With tabRect.width 1080 and canvasWidth 540, k is 2, so (10, 20, 100, 50) becomes (20,
        // 40, 200, 100); without the extra, k is 1.
        textureRect = new CropRect(textureRect.x * k, textureRect.y * k, textureRect.width * k, textureRect.height * k);

        // Decoding full bitmaps is kept off the main thread.
        ThreadUtil.execute(this::resizeImage);
    }

    /**
     * Worker-thread step: decodes both images at display size, builds the composite used by the
     * eyedropper, then hands control to initLayout on the main thread once the renderer exists.
     */
    private void resizeImage() {
        backBitmap = BitmapUtil.decodeSampledBitmap(projectImagePath, (int) tabRect.width, (int) tabRect.height, false);

        imageBitmap = BitmapUtil.decodeSampledBitmap(imagePath, textureRect.wInt(), textureRect.hInt(), false);

        // If either decode fails, the screen closes with a memory message instead of going on with
        // a null bitmap.
        if (backBitmap == null || imageBitmap == null) {
            abortOnUiThread();
            return;
        }

        // The background is drawn first, then the cut-out is turned about its own centre and moved
        // to textureRect's corner, matching where initLayout places and turns the TextureView,
        // whose rotation pivots on its centre by default.
        compositeBitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(compositeBitmap);
        canvas.drawBitmap(backBitmap, 0, 0, null);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, imageBitmap.getWidth() / 2f, imageBitmap.getHeight() / 2f);
        matrix.postTranslate(textureRect.x, textureRect.y);
        canvas.drawBitmap(imageBitmap, matrix, null);

        if (this.imageBitmap == null) {
            abortOnUiThread();
            return;
        }

        // Loaded here so that initColorViews, run later on the main thread, has the preset colours
        // ready.
        presetColors = FillHelper.INSTANCE.getColorArray();
        colorSize = CircleColorView.defaultSize;

        // resizeImage runs on a worker thread and blocks until onSurfaceCreated has built the
        // renderer, because initLayout queues GL work that dereferences it. If the latch is not
        // released within 10 s, the screen aborts.
        try {
            // 等待 GL 渲染器创建完成
            if (rendererLatch.await(10, TimeUnit.SECONDS)) {
                // initLayout touches views and queues GL work that uses the renderer, so it runs
                // on the main thread only after the latch has opened.
                ThreadUtil.postToMain(this::initLayout);
            } else {
                // A renderer not built within the wait closes the screen with the memory message.
                abortOnUiThread();
            }
        } catch (Exception e) {
            LogUtil.error("FillActivity", "resizeImage: ", e);
        }
    }

    /**
     * Builds the three tabs and the two swatch rows, and wires the eyedropper and colour panel
     * buttons to the same swatch listener.
     */
    private void initColorViews() {
        rlFill.setVisibility(View.VISIBLE);

        // The add order fixes the tab index used by selectTab: 0 colour, 1 gradient, 2 pattern;
        // both lists must stay in step.
        tabTextViews.add(tvFillColor);
        tabTextViews.add(tvFillGradient);
        tabTextViews.add(tvFillPattern);
        tabLayouts.add(rlFillColor);
        tabLayouts.add(rlFillGradient);
        tabLayouts.add(rlFillPattern);

        View.OnClickListener tabClickListener = this::onTabClicked;
        tvFillColor.setOnClickListener(tabClickListener);
        tvFillGradient.setOnClickListener(tabClickListener);
        tvFillPattern.setOnClickListener(tabClickListener);

        // 填充色
        tvFillColor.callOnClick();

        // Shared by every swatch, including those added later by the picker and panel, so all of
        // them select through onColorSelected.
        CircleColorView.ColorClickListener colorClickListener = this::onColorSelected;

        int[] historyColors = ColorPickerHistory.getInstance().getColorArray();

        if (historyColors != null && historyColors.length > 0) {
            // Walking backwards and inserting each at index 0 keeps the stored order: history a,
            // b, c inserts c, then b before it, then a, giving a, b, c.
            for (int i = historyColors.length - 1; i >= 0; i--) {
                CircleColorView colorView = new CircleColorView(this);
                colorView.fillColor = historyColors[i];
                colorView.clickListener = colorClickListener;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(colorSize, colorSize);
                layoutParams.rightMargin = ScreenUtil.dp2px(4.0F);
                colorView.setLayoutParams(layoutParams);
                llFillLeftColor.addView(colorView, 0);
            }
        }

        // Preset swatches are appended in array order to the right-hand row, after the history
        // row.
        for (int i = 0; i < presetColors.length; i++) {
            CircleColorView colorView = new CircleColorView(this);
            colorView.fillColor = presetColors[i];
            colorView.selected = false;
            colorView.clickListener = colorClickListener;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(colorSize, colorSize);
            layoutParams.rightMargin = ScreenUtil.dp2px(8.0F);
            llFillRightColor.addView(colorView, layoutParams);
        }

        // The eyedropper samples the image and the panel opens a colour dialog; both confirm
        // through colorClickListener.
        ivFillPicker.setOnClickListener(v -> showColorPicker(colorClickListener, v));
        ivFillPanel.setOnClickListener(v -> showColorPanel(colorClickListener, v));
    }

    private void initGradientList() {
        gradientAdapter = new FillGradientListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvGradient.setLayoutManager(layoutManager);
        rvGradient.setAdapter(gradientAdapter);
        // The adapter reports taps through onGradientSelected.
        gradientAdapter.setItems(FillHelper.INSTANCE.getGradientItems());
        gradientAdapter.setOnItemSelectedListener(this::onGradientSelected);
    }

    private void initPatternList() {
        patternAdapter = new FillPatternListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPattern.setLayoutManager(layoutManager);
        rvPattern.setAdapter(patternAdapter);
        // The adapter reports taps through onPatternSelected.
        patternAdapter.setItems(FillHelper.INSTANCE.getTextureItems());
        patternAdapter.setOnItemSelectedListener(this::onPatternSelected);
    }

    private void onTabClicked(View v) {
        selectTab((TextView) v);
    }


    /**
     * Clearing both adapter selections means hasProSelection no longer counts a pro gradient or
     * pattern once a plain colour is in use.
     */
    private void onColorSelected(CircleColorView colorView) {
        clearColorSelection();
        if (gradientAdapter != null) gradientAdapter.setSelectedItem(null);
        if (patternAdapter != null) patternAdapter.setSelectedItem(null);

        colorView.selected = true;
        colorView.invalidate();
        setSelectedColor(colorView.fillColor);
        // Centres the tapped swatch in the horizontal scroll row.
        scrollToView(colorView);
    }

    /**
     * Drops the eyedropper overlay and its hint bar without changing the current fill.
     */
    private void onPickerCancel(ColorPickerView2 picker, View view) {
        rlPickerHint.setVisibility(View.GONE);
        tabContent.removeView(picker);
    }

    private void confirmPickedColor(ColorPickerView2 picker, CircleColorView.ColorClickListener colorClickListener, View view) {
        tabContent.removeView(picker);
        int color = picker.color;
        // Applies the picked colour at once; the callOnClick below queues the same colour again
        // while marking the new swatch selected.
        setSelectedColor(color);

        rlPickerHint.setVisibility(View.GONE);

        // 放入填充色库中
        if (llFillLeftColor.getChildCount() == 5) {
            // The history row holds at most five swatches: with five present, the last (oldest) is
            // removed before the new one goes in at index 0.
            llFillLeftColor.removeViewAt(llFillLeftColor.getChildCount() - 1);
        }
        CircleColorView colorView = new CircleColorView(FillActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(colorSize, colorSize);
        layoutParams.rightMargin = ScreenUtil.dp2px(4.0F);
        colorView.setLayoutParams(layoutParams);
        colorView.fillColor = color;
        llFillLeftColor.addView(colorView, 0);
        colorView.clickListener = colorClickListener;
        // Runs the shared listener, so the new swatch is marked selected and centred as if tapped.
        colorView.callOnClick();

        // Stores the colour so initColorViews shows it in the history row next time.
        ColorPickerHistory.getInstance().addColor(color);
    }

    /**
     * Opens a colour dialog seeded with the current colour; every preview is rendered live, and
     * confirming adds a history swatch like the eyedropper does.
     */
    private void showColorPanel(CircleColorView.ColorClickListener colorClickListener, View v) {
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this, selectedColor);
        final ColorPickerDialog dialog = builder
                .setHexVisible(true)
                .setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onColorPreview(int color) {
                        setSelectedColor(color);
                    }

                    @Override
                    public void onConfirm(int color) {
                        // 放入填充色库中
                        if (llFillLeftColor.getChildCount() == 5) {
                            // Same five-swatch cap as in confirmPickedColor.
                            llFillLeftColor.removeViewAt(llFillLeftColor.getChildCount() - 1);
                        }
                        CircleColorView colorView = new CircleColorView(FillActivity.this);
                        colorView.clickListener = colorClickListener;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(colorSize, colorSize);
                        layoutParams.rightMargin = ScreenUtil.dp2px(4.0F);
                        colorView.setLayoutParams(layoutParams);
                        colorView.fillColor = color;
                        llFillLeftColor.addView(colorView, 0);
                        colorView.callOnClick();
                        ColorPickerHistory.getInstance().addColor(color);
                    }

                    @Override
                    public void onCancel(int color) {
                        // Renders whatever colour the dialog passes back on cancel.
                        setSelectedColor(color);
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Records the colour on the main thread and defers the GL calls to the render thread, where
     * the renderer lives.
     */
    private void setSelectedColor(int color) {
        selectedColor = color;

        textureView.queueEvent(this::applySolidColor);
    }

    /**
     * Runs on the GL thread; it reads selectedColor at run time, so quick changes in a row each
     * render the latest value.
     */
    private void applySolidColor() {
        renderer.setMode(RENDERER_MODE_COLOR);
        renderer.setColor(selectedColor);
        textureView.requestRender(surfaceTexture);
    }

    private void onGradientSelected(FillItem item) {
        selectedItem = item;

        if (patternAdapter != null) {
            patternAdapter.setSelectedItem(null);
        }
        // The event name is the shared prefix plus the item's img name.
        EventTracker.logCategoryEvent(ANALYTICS_EDIT_PAGE, TA_FILL_BACKGROUND_SELECT_ + selectedItem.img);
        clearColorSelection();
        textureView.queueEvent(this::applyGradientFill);

        // Centres the selected gradient in its list.
        RecyclerViewUtil.scrollToCenter(rvGradient, gradientAdapter.getSelectedIndex(), true);
    }

    /**
     * GL thread: turns the selected gradient into a bitmap and uploads it as the fill texture;
     * when no bitmap is produced, a toast is shown on the main thread and the previous mode is
     * kept.
     */
    private void applyGradientFill() {
        Bitmap bitmap = FillHelper.INSTANCE.getGradientBitmap(selectedItem);
        if (null == bitmap) {
            ThreadUtil.postToMain(() -> ToastUtil.show(R.string.MemoryLimited));
            return;
        }
        this.fillTexture = OpenGlUtils.uploadBitmap(bitmap, this.fillTexture, true);
        this.renderer.setMode(RENDERER_MODE_GRADIENT);
        this.textureView.requestRender(surfaceTexture);
    }

    /**
     * Mirrors onGradientSelected: the gradient and colour selections are cleared so only the
     * pattern counts as selected.
     */
    private void onPatternSelected(FillItem item) {
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        clearColorSelection();

        selectedItem = item;
        EventTracker.logCategoryEvent(ANALYTICS_EDIT_PAGE, TA_FILL_BACKGROUND_SELECT_ + selectedItem.img);
        textureView.queueEvent(this::applyPatternFill);

        RecyclerViewUtil.scrollToCenter(rvPattern, patternAdapter.getSelectedIndex(), true);
    }

    /**
     * GL thread: uploads the pattern, resets zoom and pan, and passes the view and image aspect
     * ratios to the renderer.
     */
    private void applyPatternFill() {
        try {
            Bitmap bitmap = FillHelper.INSTANCE.getPatternBitmap(selectedItem);
            if (null == bitmap) {
                ThreadUtil.postToMain(() -> ToastUtil.show(R.string.MemoryLimited));
                return;
            }
            this.fillTexture = OpenGlUtils.uploadBitmap(bitmap, this.fillTexture, false);
            this.renderer.setMode(RENDERER_MODE_TEXTURE);

            Log.e("FillActivity", "initFillPattern: textureView=" + (float) textureView.getWidth() / (float) textureView.getHeight() + ", img=" + (float) bitmap.getWidth() / (float) bitmap.getHeight());
            scale = 1f;
            float r1 = (float) textureView.getWidth() / (float) textureView.getHeight();
            float r2 = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            // A pattern wider in ratio than the view is scaled up by their ratio: a 600×400 view
            // (1.5) with a 1000×400 pattern (2.5) gets scale 2.5 / 1.5 ≈ 1.67; otherwise it stays
            // 1.
            if (r1 < r2) {
                scale = r2 / r1;
            }
            // Pan is reset so each new pattern starts centred, matching the reset scale.
            offset[0] = 0;
            offset[1] = 0;

            renderer.setRatio2(textureView.getWidth(), textureView.getHeight());
            renderer.setScale(scale);
            renderer.setRatio1((float) bitmap.getWidth() / (float) bitmap.getHeight());
            renderer.setTranslate(offset);
            this.textureView.requestRender(surfaceTexture);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main thread, run once the renderer exists: builds the panels, places tabContent and the
     * TextureView in screen pixels, hooks pinch and drag gestures, then queues the input-texture
     * upload.
     */
    private void initLayout() {
        initColorViews();
        initGradientList();
        initPatternList();

        // tabContent is placed over tabRect, so its children use the same origin as backBitmap and
        // compositeBitmap.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        imageParams.leftMargin = tabRect.xInt();
        imageParams.topMargin = tabRect.yInt();
        imageParams.width = tabRect.wInt();
        imageParams.height = tabRect.hInt();
        tabContent.setLayoutParams(imageParams);

        backImageView.setImageBitmap(backBitmap);

        // The TextureView is sized and offset by textureRect inside tabContent, the same placement
        // used for the overlay in compositeBitmap.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(textureRect.wInt(), textureRect.hInt());
        layoutParams.leftMargin = textureRect.xInt();
        layoutParams.topMargin = textureRect.yInt();
        textureView.setLayoutParams(layoutParams);
        textureView.setRotation(rotation);

        touchAffineView.transformListener = new TouchAffineView.AffineTransformListener() {
            @Override
            public void onPinchStart() {

            }

            @Override
            public void onTransform(float delta, float cx, float cy, float angle) {
                Log.e("FillActivity", "onDoubleAffine: " + delta);
                // Pinch deltas add to the zoom, which is held between 0.1 and 10: 9.8 plus 0.5
                // gives 10.
                scale += delta;
                if (scale < 0.1f) {
                    scale = 0.1f;
                }
                if (scale > 10f) {
                    scale = 10f;
                }

                // The scale is written here but handed to the renderer on the GL thread.
                textureView.queueEvent(this::refreshScale);
            }

            private void refreshScale() {
                renderer.setScale(scale);
                textureView.requestRender(surfaceTexture);
            }
        };
        touchAffineView.touchListener = new TouchAffineView.AffineTouchListener() {
            @Override
            public void onTouchDown(PointF pointF) {

            }

            @Override
            public void onTouchMove(PointF pointF) {

            }

            @Override
            public void onTouchUp(PointF pointF) {

            }

            @Override
            public void onDrag(float x, float y) {
                // 将屏幕上的位移转换到旋转后的纹理坐标系
                float degree = (float) (-rotation * Math.PI / 180d);
                // Turns the drag vector by the negative view rotation into the TextureView's own
                // axes: at 90°, a drag of (10, 0) becomes (0, −10), so offset[1] grows by 10.
                float xs = (float) (x * Math.cos(degree) - y * Math.sin(degree));
                float ys = (float) (x * Math.sin(degree) + y * Math.cos(degree));

                offset[0] -= xs;
                offset[1] -= ys;

                Log.e("FillActivity", "onAffine: " + rotation + ", " + xs + ", " + ys + ", " + offset[0] + ", " + offset[1]);

                textureView.queueEvent(this::refreshOffset);
            }

            private void refreshOffset() {
                renderer.setTranslate(offset);
                textureView.requestRender(surfaceTexture);
            }
        };


        // Queued last so the input texture and SurfaceTexture are built only after the UI that
        // later triggers renders is in place.
        textureView.queueEvent(this::createSurfaceTexture);
    }

    LoadingDialog initDialog;

    /**
     * Main thread only: closes the loading dialog, shows the memory message and finishes with
     * RESULT_CANCELED.
     */
    private void abortWithError() {
        if (null != initDialog) {
            initDialog.dismiss();
        }

        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * GL thread: uploads the cut-out as the input texture and wraps its id in the SurfaceTexture
     * that every requestRender call passes on.
     */
    private void createSurfaceTexture() {
        this.textureId = OpenGlUtils.uploadBitmap(imageBitmap, -1, false);
        this.surfaceTexture = new SurfaceTexture(textureId);
        this.renderer.setMode(RENDERER_MODE_RAW);

        // rendererReady stays false for one more second, so onDrawFrame skips drawing until
        // onInitDone.
        ThreadUtil.postToMainDelayed(this::onInitDone, 1_000L);
    }

    /**
     * Main thread: allows drawing, closes the loading dialog and requests the first frame.
     */
    private void onInitDone() {
        this.rendererReady = true;
        this.initDialog.dismiss();
        this.textureView.requestRender(surfaceTexture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // surfaceTexture is null until createSurfaceTexture has run, so no render is requested
        // before then.
        if (null != textureView && null != surfaceTexture) {
            textureView.requestRender(surfaceTexture);
        }
        if (patternAdapter != null) {
            // Rebinds both lists so their items are drawn again on return to this screen.
            patternAdapter.notifyDataSetChanged();
        }
        if (gradientAdapter != null) {
            gradientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Recycles the three bitmaps if still live and releases the renderer and SurfaceTexture; each
     * is null-checked because setup may not have reached it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != imageBitmap && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
        }
        if (null != backBitmap && !backBitmap.isRecycled()) {
            backBitmap.recycle();
        }
        if (null != compositeBitmap && !compositeBitmap.isRecycled()) {
            compositeBitmap.recycle();
        }

        if (null != renderer) {
            renderer.release();
        }

        if (null != surfaceTexture) {
            surfaceTexture.release();
        }
    }

    /**
     * GL thread: the filter is created here, with the GL context current, and the latch opens on
     * the first call so resizeImage can continue.
     */
    @Override
    public void onSurfaceCreated(EglCore eglCore) {
        this.renderer = new FillFilter();
        if (null != rendererLatch && rendererLatch.getCount() > 0) {
            rendererLatch.countDown();
        }
    }

    /**
     * GL thread: draws nothing until rendererReady, then renders the cut-out with the fill and,
     * when an export is pending, reads back that same frame.
     */
    @Override
    public void onDrawFrame(SurfaceTexture st) {
        if (!rendererReady) {
            return;
        }

        GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
        // Before any gradient or pattern, fillTexture is still -1.
        this.renderer.render(this.textureId, this.fillTexture, GlUtils.VERTEX_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

        // Capture comes right after render, so glReadPixels reads the frame just drawn.
        if (exporting) {
            Bitmap bitmap = captureTexture();
            exportBitmap(bitmap);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.e("FillActivity", "onGLSurfaceChanged: " + width + ", " + height);
    }

    /**
     * Reads the current framebuffer as RGBA: a 1080×1080 view needs 1080 × 1080 × 4 = 4,665,600
     * bytes.
     */
    private Bitmap captureTexture() {
        int width = textureView.getWidth(), height = textureView.getHeight();
        int len = width * height * 4;
        Bitmap bitmap;
        try {
            ByteBuffer buf = ByteBuffer.allocateDirect(len);
            ((Buffer) buf).position(0);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buf);
            // glReadPixels fills rows from the bottom of the framebuffer up; the 180° rotation
            // followed by flipBitmap is applied to reorient the copy.
            Bitmap temp = BitmapUtil.rotateBitmap(bitmap, 180);

            Bitmap result = BitmapUtil.flipBitmap(temp);
            // The rotated bitmap is recycled only when flipBitmap returned a different object.
            if (temp != result && !temp.isRecycled()) {
                temp.recycle();
            }
            return result;
        } catch (Error e) {
            return null;
        }
    }

    /**
     * Runs on the GL thread inside onDrawFrame; the flag is cleared first so later frames do not
     * export again, and the UI steps are posted to the main thread.
     */
    private void exportBitmap(Bitmap bitmap) {
        exporting = false;
        if (null == bitmap) {
            ThreadUtil.postToMain(this::onExportFailed);
            return;
        }
        String temp = FileUtils.getTempFileNameWithTime();
        FileUtils.saveBitmapAsPng(bitmap, temp);
        ThreadUtil.postToMain(() -> finishWithResult(temp));
    }

    /**
     * Main thread: hands back the PNG path and the chosen item name, empty if none, as RESULT_OK.
     */
    private void finishWithResult(String temp) {
        if (null != processingDialog) {
            processingDialog.dismiss();
        }

        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("imagePath", temp);
        intent.putExtra("fillUseName", null == selectedItem ? "" : selectedItem.img);
        setResult(Activity.RESULT_OK, intent);
        finish();

        EventTracker.logTaggedEvent(ANALYTICS_EDIT_PAGE, ANALYTICS_FILL, "填充确定");
    }

    /**
     * Re-enables the done button disabled by startExport so the user can retry.
     */
    private void onExportFailed() {
        if (null != processingDialog) {
            processingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
        System.gc();
        doneBtn.setEnabled(true);
    }

    /**
     * Checks pro items only when BillingManager.isBillingReady() is false: with a pro item and no
     * free uses left it opens the VIP screen and skips export; with free uses it shows a dialog
     * whose dismissal exports; in every other case it exports at once.
     */
    private void checkProAndSave() {
        if (!BillingManager.isBillingReady()) {
            boolean limitAvailable = StatusManager.getInstance().isFreeLimitAvailable();
            if (hasProSelection()) {
                if (!limitAvailable) {
                    VipActivity.launchWithMenu(this, true, 0, 7);
                    return;
                } else {
                    if (FreeLimitDialog.showGifThenShare(FillActivity.this, FillActivity.this::onLimitDialogDismissed)) {
                        return;
                    }
                }
            }
        }

        startExport();
    }

    private void onLimitDialogDismissed(DialogInterface dialog) {
        startExport();
    }

    /**
     * Disables done and shows a non-cancelable dialog so only one export runs; the frame it
     * requests exports only once rendererReady is true, since onDrawFrame returns before that
     * check otherwise.
     */
    private void startExport() {
        doneBtn.setEnabled(false);

        exporting = true;
        processingDialog = new LoadingDialog(this);
        processingDialog.show();
        processingDialog.setCancelable(false);

        textureView.requestRender(surfaceTexture);
    }

    LoadingDialog processingDialog;

    /**
     * True when either adapter's selected item is marked pro; colour swatches never count.
     */
    private boolean hasProSelection() {
        if (null != gradientAdapter) {
            FillItem selected = gradientAdapter.getSelectedItem();
            if (null != selected && selected.pro) {
                return true;
            }
        }

        if (null != patternAdapter) {
            FillItem selected = patternAdapter.getSelectedItem();
            if (null != selected && selected.pro) {
                return true;
            }
        }

        return false;
    }

    /**
     * Parallel lists: entry i of each is the tab label and panel for the same tab.
     */
    List<TextView> tabTextViews = new ArrayList<>();
    List<RelativeLayout> tabLayouts = new ArrayList<>();

    /**
     * Hides every panel, shows the one at the tapped label's index and logs the tab: 0 colour, 1
     * gradient, any other index the pattern label.
     */
    private void selectTab(TextView tabSelect) {
        for (int i = 0; i < tabTextViews.size(); i++) {
            tabTextViews.get(i).setSelected(false);
            tabLayouts.get(i).setVisibility(View.INVISIBLE);
        }
        int index = tabTextViews.indexOf(tabSelect);

        if (index == 0) {
            EventTracker.logTaggedEvent(ANALYTICS_EDIT_PAGE, ANALYTICS_FILL, "颜色");
        } else if (index == 1) {
            EventTracker.logTaggedEvent(ANALYTICS_EDIT_PAGE, ANALYTICS_FILL, "渐变");
        } else {
            EventTracker.logTaggedEvent(ANALYTICS_EDIT_PAGE, ANALYTICS_FILL, "材质");
        }

        tabLayouts.get(index).setVisibility(View.VISIBLE);
        tabSelect.setSelected(true);

        RelativeLayout bringChildToFront = tabLayouts.get(index);
        // The shown panel is raised above its siblings in the shared container.
        rlFillSubContainer.bringChildToFront(bringChildToFront);
    }

    /**
     * Lets worker threads close the screen, since abortWithError touches views and dialogs.
     */
    private void abortOnUiThread() {
        runOnUiThread(this::abortWithError);
    }

    /**
     * Casts every child of both rows to CircleColorView, because those rows only ever receive
     * swatch views.
     */
    private void clearColorSelection() {
        for (int i = 0; i < llFillLeftColor.getChildCount(); i++) {
            View view = llFillLeftColor.getChildAt(i);
            CircleColorView colorView = (CircleColorView) view;
            if (colorView.selected) {
                colorView.selected = false;
                colorView.invalidate();
            }
        }
        for (int i = 0; i < llFillRightColor.getChildCount(); i++) {
            View view = llFillRightColor.getChildAt(i);
            CircleColorView colorView = (CircleColorView) view;
            if (colorView.selected) {
                colorView.selected = false;
                colorView.invalidate();
            }
        }
    }

    /**
     * Scrolls so the view sits centred on screen: with screenWidth 1080 and a 100 px swatch the
     * gap is 490, so a swatch at x 800 scrolls 310 plus its row's left edge.
     */
    private void scrollToView(View view) {
        float view2CenterDistance = (MyApplication.screenWidth - view.getWidth()) / 2f;
        int scrollDistance = (int) (view.getX() - view2CenterDistance);

        View parent = (View) view.getParent();
        scrollView.smoothScrollTo(parent.getLeft() + scrollDistance, 0);
    }

    /**
     * Lays a full-size picker over the image and points the hint bar's back and done buttons at
     * this picker instance; each touch samples compositeBitmap.
     */
    private void showColorPicker(CircleColorView.ColorClickListener colorClickListener, View view) {
        rlPickerHint.setVisibility(View.VISIBLE);

        ColorPickerView2 colorPicker = new ColorPickerView2(this);
        ivMovePickBack.setOnClickListener(v -> onPickerCancel(colorPicker, v));
        ivMovePickDone.setOnClickListener(v -> confirmPickedColor(colorPicker, colorClickListener, v));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tabContent.addView(colorPicker, layoutParams);

        colorPicker.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickPress(Point point, PointF offset) {
                int pixel = getPixelColor(offset);
                colorPicker.setColor(pixel);

                ivMovePickColor.setBackgroundColor(pixel);
            }

            @Override
            public void onPickMove(Point point, PointF offset) {
                int pixel = getPixelColor(offset);
                colorPicker.setColor(pixel);

                ivMovePickColor.setBackgroundColor(pixel);
            }

            @Override
            public void onPickRelease(Point point, PointF offset) {
                int pixel = getPixelColor(offset);
                colorPicker.setColor(pixel);

                ivMovePickColor.setBackgroundColor(pixel);
            }
        };


        // Posted so the picker has been laid out before initPickerColor reads its width and
        // height.
        container.post(() -> {
            initPickerColor(colorPicker);
        });
    }

    /**
     * Starts the picker at the centre pixel of the composite, e.g. (500, 400) for a 1000×800
     * bitmap, with its touch point at the picker's centre.
     */
    private void initPickerColor(ColorPickerView2 colorPicker) {
        Bitmap bitmap = compositeBitmap;

        int x = bitmap.getWidth() / 2;
        int y = bitmap.getHeight() / 2;
        colorPicker.touchPoint = new Point(colorPicker.getWidth() / 2, colorPicker.getHeight() / 2);

        int pixel = bitmap.getPixel(x, y);
        colorPicker.setColor(pixel);

        ivMovePickColor.setBackgroundColor(pixel);
    }

    /**
     * Maps a fractional picker position to a composite pixel, clamped to the edges: (0.5, 1.0) on
     * 1000×800 gives x 500 and y 800, clamped to 799.
     */
    private int getPixelColor(PointF offset) {
        Bitmap bitmap = compositeBitmap;

        int x = (int) (bitmap.getWidth() * offset.x);
        int y = (int) (bitmap.getHeight() * offset.y);

        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (x >= bitmap.getWidth()) x = bitmap.getWidth() - 1;
        if (y >= bitmap.getHeight()) y = bitmap.getHeight() - 1;
        return bitmap.getPixel(x, y);
    }

    /**
     * Back finishes without setResult, leaving the default RESULT_CANCELED; done goes through the
     * pro check before exporting.
     */
    @OnClick({R.id.backBtn, R.id.doneBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.doneBtn:
                checkProAndSave();
                break;
        }
    }
}
