/*
 * Lets the user paint particle-brush strokes over a project's picture, then crops the strokes to
 * their opaque bounds and returns them as a PNG path plus a placement rectangle in canvas units.
 * onCreate reads the project and an optional layer from intent extras and loads the project image
 * with Glide. It keeps that bitmap for eyedropper sampling and, when a layer id is given, draws
 * the layer into doodleBrushView after scaling it from canvas units to view pixels. The brush
 * list, size slider, palette, eyedropper and color wheel all feed doodleBrushView, whose callback
 * keeps undo and redo enabled to match its history. The "canvasWidth" extra is the shared scale
 * for both the layer load and the export, so the two conversions stay inverse to each other.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.List;

import brush.particle.core.BrushParticle;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.BrushListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Brush;
import prilaren.com.pack.bean.DoodleGroup;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.TipsDialog;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.view.BrushShowView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;
import prilaren.com.pack.view.DoodleBrushView;
import prilaren.com.pack.view.ColorPickerView2;

public class DoodleBrushActivity extends Activity {

    @BindView(R.id.animation_view)
    LottieAnimationView animationView;

    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;

    @BindView(R.id.ivImage)
    ImageView ivImage;

    @BindView(R.id.tabContent)
    RelativeLayout tabContent;

    @BindView(R.id.doodleBrushView)
    DoodleBrushView doodleBrushView;

    @BindView(R.id.brushShowView)
    BrushShowView brushShowView;

    @BindView(R.id.rlPickerHint)
    RelativeLayout rlPickerHint;

    @BindView(R.id.ivUndo)
    View ivUndo;

    @BindView(R.id.ivRedo)
    View ivRedo;

    @BindView(R.id.tabLottie)
    View tabLottie;

    @BindView(R.id.tabBrushSetting)
    RadioGroup tabBrushSetting;

    @BindView(R.id.tabColor)
    View tabColor;

    @BindView(R.id.rvList)
    RecyclerView rvList;

    @BindView(R.id.tabScale)
    View tabScale;

    @BindView(R.id.ivErase)
    View ivErase;


    @BindView(R.id.llLeftColor)
    LinearLayout llLeftColor;

    @BindView(R.id.llRightColor)
    LinearLayout llRightColor;

    @BindView(R.id.ivPicker)
    ImageView ivPicker;

    @BindView(R.id.ivPanel)
    ImageView ivPanel;

    @BindView(R.id.seekBar)
    SeekBar seekBar;

    @BindView(R.id.brushContainer)
    RelativeLayout brushContainer;

    @BindView(R.id.rlEraserMenu)
    View rlEraserMenu;

    @BindView(R.id.seekBarEraser)
    SeekBar seekBarEraser;

    @BindView(R.id.btnCancel)
    View btnCancel;

    @BindView(R.id.btnDone)
    View btnDone;

    @BindView(R.id.radiusContainer)
    RelativeLayout radiusContainer;

    @BindView(R.id.radiusView)
    CircleColorView radiusView;

    @BindView(R.id.ivEditEye)
    View ivEditEye;

    /**
     * Colors from FillHelper. Each entry becomes one swatch in llRightColor, and the first one
     * starts out selected.
     */
    int[] colorPalette;

    private BrushListAdapter brushAdapter;

    /**
     * Set only in Glide's onResourceReady, so it is null until the picture has loaded;
     * getPixelColorAt and setupColorPicker then fall back to white, and finishWithResult falls
     * back to the view's own aspect.
     */
    private Bitmap sourceBitmap;
    private Project project;
    private Layer layer;

    /**
     * Becomes true only when an existing layer bitmap is loaded into the view, and is sent back as
     * "isModify" on both the cancel and the done result.
     */
    private boolean modified;
    /**
     * The swatch added by the most recent eyedropper pick; each new pick replaces the reference.
     */
    private CircleColorView pickedColorView;

    /**
     * Side length of every swatch. onCreate sets it before setupViews because setupBrushPanel uses
     * it to size the palette.
     */
    private int circleSize;

    /**
     * Listener installed on btnCancel each time eraser mode is entered. It leaves eraser mode and
     * pushes the view's brush scale back into the main seekBar so the slider shows brush size
     * again.
     */
    private void cancelEraser(View v) {
        doodleBrushView.setEraser(false);
        ivErase.setSelected(false);
        seekBar.setProgress(doodleBrushView.getScaleProgress());

        rlEraserMenu.setVisibility(View.GONE);
    }

    /**
     * Installed on btnDone when eraser mode is entered, and runs the same three steps as
     * cancelEraser.
     */
    private void confirmEraser(View v) {
        doodleBrushView.setEraser(false);
        ivErase.setSelected(false);
        seekBar.setProgress(doodleBrushView.getScaleProgress());

        rlEraserMenu.setVisibility(View.GONE);
    }

    /**
     * Treats point as fractions of the bitmap size and clamps to valid pixels, e.g. x 0.5 on an
     * 800-wide bitmap samples column 400, x 1.0 gives 800 and is clamped to 799, and a negative x
     * becomes 0. It returns white while no bitmap has loaded.
     */
    private int getPixelColorAt(PointF point) {
        int pixel = Color.WHITE;
        if (sourceBitmap != null) {
            int x = (int) (point.x * sourceBitmap.getWidth());
            x = x < 0 ? 0 : x;
            x = x >= sourceBitmap.getWidth() ? (sourceBitmap.getWidth() - 1) : x;

            int y = (int) (point.y * sourceBitmap.getHeight());
            y = y < 0 ? 0 : y;
            y = y >= sourceBitmap.getHeight() ? (sourceBitmap.getHeight() - 1) : y;
            pixel = sourceBitmap.getPixel(x, y);
        }
        return pixel;
    }

    /**
     * While eraser mode is on, back and done are redirected to the eraser menu's cancel and done
     * buttons, so they close the menu instead of leaving the screen.
     */
    @OnClick({
            R.id.ivBack,
            R.id.ivDone,
            R.id.ivUndo,
            R.id.ivRedo,
            R.id.ivEditEye,
            R.id.ivErase
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                if (ivErase.isSelected()) {
                    btnCancel.callOnClick();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.ivUndo:
                doodleBrushView.undo();
                break;
            case R.id.ivRedo:
                doodleBrushView.redo();
                break;
            case R.id.ivDone:
                if (ivErase.isSelected()) {
                    btnDone.callOnClick();
                } else {
                    // canUndo serves as the test for whether anything was drawn; with nothing
                    // drawn, done behaves like back and nothing is exported.
                    if (doodleBrushView.canUndo()) {
                        // The first pro particle whose brush show state is neither 0 nor 4, while
                        // billing is not ready, opens VipActivity and returns without exporting.
                        // Events already logged for earlier particles stay logged, and a brush
                        // used by several particles is logged once per particle.
                        for (BrushParticle particle : doodleBrushView.getParticles()) {
                            Brush brush = particle.getBrush();
                            if (particle.isPro() && !BillingManager.isBillingReady()) {
                                int showState = brush.getShowState();
                                if (showState != 0
                                        && showState != 4) {
                                    VipActivity.launchGated(this,
                                            true,
                                            4, 2,
                                            showState,
                                            brush.name,
                                            brush.getShop(),
                                            null);
                                    return;
                                }
                            }
                            //添加记录用画笔
                            EventTracker.logTaggedEvent(
                                    "编辑页面",
                                    "笔刷",
                                    "使用笔刷" + brush.name
                            );
                        }
                        exportInBackground();

                        EventTracker.logTaggedEvent("编辑页面", "涂鸦", "涂鸦确定");
                    } else {
                        onBackPressed();
                    }
                }
                break;
            case R.id.ivEditEye:
                toggleEditVisibility();
                break;
            case R.id.ivErase:
                // Toggles eraser mode. The cancel and done listeners are assigned again on every
                // entry.
                ivErase.setSelected(!ivErase.isSelected());

                if (ivErase.isSelected()) {
                    doodleBrushView.setEraser(true);
                    // Setting seekBarEraser's progress can fire its change listener, which also
                    // resizes radiusView to the current eraser size.
                    seekBarEraser.setProgress(doodleBrushView.getEraserSizeProgress());
                    rlEraserMenu.setVisibility(View.VISIBLE);
                    btnCancel.setOnClickListener(v -> {
                        cancelEraser(v);
                    });
                    btnDone.setOnClickListener(v -> {
                        confirmEraser(v);
                    });
                } else {
                    doodleBrushView.setEraser(false);
                    seekBar.setProgress(doodleBrushView.getScaleProgress());

                    rlEraserMenu.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before anything touches them, and circleSize is set
        // before setupViews builds the swatches.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doodle_brush);
        ButterKnife.bind(this);

        EventTracker.logTaggedEvent("编辑页面", "涂鸦", "点击次数");

        circleSize = CircleColorView.defaultSize;

        // A missing "projectId" extra defaults to -1, so project stays null and the screen closes
        // with a toast.
        long projectId = getIntent().getLongExtra("projectId", -1L);
        if (projectId != -1) {
            project = DataManager2.getInstance().findProjectById(projectId);
        }

        if (project == null) {
            ToastUtil.show("Project error.");
            finish();
            return;
        }

        // The layer is optional; without one the canvas starts empty and modified stays false.
        long layerId = getIntent().getLongExtra("layerId", -1L);
        if (layerId != -1) {
            layer = project.getLayerById(layerId);
        }

        // getPixel is not allowed on hardware bitmaps, so hardware config is disallowed to keep
        // eyedropper sampling working. The editTime signature makes Glide reload the image after
        // the project is edited instead of reusing a cached copy.
        Glide.with(this)
                .asBitmap()
                .load(project.getImagePath())
                .apply(new RequestOptions().disallowHardwareConfig().signature(new ObjectKey(project.editTime)))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e1, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (e1 != null) {
                            e1.printStackTrace();
                        }
                        Log.e("GlideException", "" + model);

                        // Returning false lets Glide still run its default failure handling on
                        // ivImage.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        sourceBitmap = resource;

                        if (layer != null) {
                            String imagePath = layer.getImagePath(projectId);
                            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                            // the layer is in canvas units; the view shows the picture fitted at pic
                            LayoutUtils.CropRect pic = LayoutUtils.getFitRect(doodleBrushView.getWidth(), doodleBrushView.getHeight(), resource.getWidth() / (float) resource.getHeight());
                            // k converts canvas units to view pixels, e.g. a fitted width of 1000
                            // and a canvasWidth of 2000 give k = 0.5, so a layer at x 400 is drawn
                            // at pic.x + 200. Without the extra, k is 1.
                            float k = pic.width / getIntent().getFloatExtra("canvasWidth", pic.width);
                            doodleBrushView.loadLayerBitmap(bitmap,
                                    pic.x + layer.x * k,
                                    pic.y + layer.y * k,
                                    layer.width * k,
                                    layer.height * k,
                                    layer.rotation);
                            modified = true;
                        }
                        // Returning false lets Glide go on to set the bitmap into ivImage.
                        return false;
                    }
                })
                .into(ivImage);

        setupViews();
    }

    private void setupViews() {
        setupLottieTab();

        setupBrushPanel();
    }

    @Override
    protected void onDestroy() {
        // The brush view's resources are released before the activity's own teardown.
        doodleBrushView.release();

        super.onDestroy();
        System.gc();
    }

    /**
     * --------------------------------  Project related -------------------------------------------
     */
    private void exportInBackground() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        ThreadUtil.execute(() -> saveDoodleImage(loadingDialog));
    }

    /**
     * Renders the whole view to a bitmap, and cropTransparent trims it while filling cropRect with
     * the kept bounds in view pixels.
     */
    private void saveDoodleImage(LoadingDialog loadingDialog) {
        Bitmap bitmap = BitmapUtil.createBitmapFromView(doodleBrushView);

        LayoutUtils.CropRect cropRect = new LayoutUtils.CropRect();
        Bitmap finalBitmap = BitmapUtil.cropTransparent(bitmap, cropRect);

        if (finalBitmap != null) {
            // The file goes under the ".temp" cache directory, named by timestamp with no
            // extension.
            String imagePath = FileUtils.getCacheDirPath(".temp");
            imagePath += FileUtils.getTimestamp();
            FileUtils.saveBitmapAsPng(finalBitmap, imagePath);

            finishWithResult(imagePath, cropRect);
        } else {
            // When cropTransparent yields null, no file is written and the screen is left as with
            // back.
            onBackPressed();
        }

        // Posted to the main thread because this method runs on the worker thread.
        ThreadUtil.postToMain(loadingDialog::dismiss);

        if (finalBitmap != null && !finalBitmap.isRecycled()) {
            finalBitmap.recycle();
        }
    }

    /**
     * Even on cancel the result carries "isModify", so the caller learns whether an existing layer
     * was loaded.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(DoodleBrushActivity.this, EditActivity.class);
        intent.putExtra("isModify", modified);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Does nothing when project is null, so the activity stays open in that case.
     */
    private void finishWithResult(String imagePath, LayoutUtils.CropRect rect) {
        if (project != null) {
            Intent intent = new Intent();
            intent.putExtra("isModify", modified);
            intent.putExtra("imagePath", imagePath);
            // rect is in the view's pixels, where the picture is fitted at pic; the editor wants canvas units
            Bitmap source = sourceBitmap;
            float aspect = source != null
                    ? source.getWidth() / (float) source.getHeight()
                    : doodleBrushView.getWidth() / (float) doodleBrushView.getHeight();
            LayoutUtils.CropRect pic = LayoutUtils.getFitRect(doodleBrushView.getWidth(), doodleBrushView.getHeight(), aspect);
            // This is the inverse of the k used in onCreate, e.g. pic.x 100, pic.width 800 and
            // canvasWidth 1600 give k = 2, so a crop at view x 300 becomes canvas x (300 - 100) *
            // 2 = 400.
            float k = getIntent().getFloatExtra("canvasWidth", pic.width) / pic.width;
            intent.putExtra("rect", new LayoutUtils.CropRect((rect.x - pic.x) * k, (rect.y - pic.y) * k, rect.width * k, rect.height * k));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Hides the background picture with INVISIBLE, which keeps its layout space, so only the
     * strokes show. The eye's selected state means the picture is hidden.
     */
    private void toggleEditVisibility() {
        if (ivEditEye.isSelected()) {
            ivEditEye.setSelected(false);
            ivImage.setVisibility(View.VISIBLE);
        } else {
            ivEditEye.setSelected(true);
            ivImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The guide animation plays until the user taps it. onLottieTabClick then stores the flag as
     * off, so later visits skip it.
     */
    private void setupLottieTab() {
        if (StatusManager.getInstance().isShowDoodleGuide()) {
            animationView.playAnimation();
            tabLottie.setVisibility(View.VISIBLE);

            tabLottie.setOnClickListener(v -> {
                onLottieTabClick(v);
            });

            return;
        }
        tabLottie.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
    }

    private void onLottieTabClick(View view) {
        StatusManager.getInstance().setShowDoodleGuide(false);
        tabLottie.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
    }

    /**
     * Called from doodleBrushView's callback so the buttons follow its history.
     */
    private void updateUndoRedoState() {
        ivUndo.setEnabled(doodleBrushView.canUndo());
        ivRedo.setEnabled(doodleBrushView.canRedo());
    }

    /**
     * Uses the first doodle group and selects its first brush, so both lists must be non-empty or
     * get(0) throws.
     */
    private void setupBrushPanel() {
        //颜色拾取
        colorPalette = FillHelper.INSTANCE.getColorArray();
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        brushAdapter = new BrushListAdapter();
        brushAdapter.setOnBrushActionListener(new BrushListAdapter.OnBrushActionListener() {
            @Override
            public void onBrushSelected(Brush brush) {
                doodleBrushView.setBrush(brush);
            }

            @Override
            public void onBrushClicked(Brush brush) {

            }
        });
        DoodleGroup doodleGroup = ConfigManager.getInstance().getDoodleGroups().get(0);
        // The brushes are copied into a new list, so the adapter does not hold the group's own
        // list.
        List<Brush> brushes = new ArrayList<>(doodleGroup.doodles);
        brushAdapter.setBrushes(brushes);
        rvList.setAdapter(brushAdapter);
        Brush selectedBrush = brushes.get(0);
        doodleBrushView.setBrush(selectedBrush);
        brushShowView.loadBrush(selectedBrush, doodleBrushView.getPenColor());
        brushAdapter.selectBrush(selectedBrush);

        // Both buttons start disabled and are enabled only once the view's callback reports
        // history.
        ivUndo.setEnabled(false);
        ivRedo.setEnabled(false);

        doodleBrushView.setCallback(() -> {
            updateUndoRedoState();
        });

        tabBrushSetting.setOnCheckedChangeListener((group, checkedId) -> {
            onBrushTabChanged(group, checkedId);
        });

        // Keeps a single selection across both color rows. In llLeftColor the first two children
        // and the last one are skipped, and only the children between them are treated as
        // swatches.
        CircleColorView.ColorClickListener colorClickListener = new CircleColorView.ColorClickListener() {
            @Override
            public void onColorClick(CircleColorView v) {
                for (int i = 2; i < llLeftColor.getChildCount() - 1; i++) {
                    CircleColorView view = (CircleColorView) llLeftColor.getChildAt(i);
                    if (view.selected) {
                        view.selected = false;
                        view.invalidate();
                    }
                }
                for (int i = 0; i < llRightColor.getChildCount(); i++) {
                    CircleColorView view = (CircleColorView) llRightColor.getChildAt(i);
                    if (view.selected) {
                        view.selected = false;
                        view.invalidate();
                    }
                }
                v.selected = true;
                v.invalidate();

                doodleBrushView.setPenColor(v.fillColor);
            }
        };
        // One swatch per palette color, each with a 4dp right margin.
        for (int i = 0; i < colorPalette.length; i++) {
            CircleColorView itemView = new CircleColorView(this);
            itemView.fillColor = colorPalette[i];
            itemView.selected = i == 0;
            itemView.clickListener = colorClickListener;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(circleSize, circleSize);
            layoutParams.rightMargin = ScreenUtil.dp2px(4f);
            llRightColor.addView(itemView, layoutParams);
        }
        // While the eraser slider is dragged, radiusView shows the current eraser size and is
        // hidden again on release.
        seekBarEraser.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                doodleBrushView.setEraserSizeProgress(progress);
                radiusView.setSize(doodleBrushView.getEraserSize());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                radiusContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                radiusContainer.setVisibility(View.INVISIBLE);
            }
        });

        // During a drag the preview is reloaded with the current brush and color at touch start,
        // and both views follow the same scale progress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                doodleBrushView.setScaleProgress(progress);
                brushShowView.setScaleProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                brushContainer.setVisibility(View.VISIBLE);
                brushShowView.loadBrush(doodleBrushView.getBrush(), doodleBrushView.getPenColor());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushContainer.setVisibility(View.INVISIBLE);

            }
        });
        // This is set after the listener is attached, so when the value changes the listener
        // applies the starting scale to both views.
        seekBar.setProgress(50);
        brushContainer.setVisibility(View.INVISIBLE);
        radiusContainer.setVisibility(View.INVISIBLE);

        radiusView.fillColor = Color.WHITE;
        radiusView.selected = false;
        radiusView.setSize(doodleBrushView.getEraserSize());

        // The size preview is shown at zero density and radius, so only the scale changes it.
        brushShowView.setDensityProgress(0);
        brushShowView.setRadiusProgress(0);

        ivPicker.setOnClickListener(v -> {
            startEyedropper(colorClickListener, v);
        });
        ivPanel.setOnClickListener(v -> {
            showColorWheelDialog(colorClickListener, v);
        });
    }

    /**
     * Shows exactly one of the three panels for the checked tab. Any other id leaves the panels as
     * they are.
     */
    private void onBrushTabChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbBrushStripe:
                tabColor.setVisibility(View.GONE);
                rvList.setVisibility(View.VISIBLE);
                tabScale.setVisibility(View.GONE);
                break;
            case R.id.rbBrushScale:
                tabColor.setVisibility(View.GONE);
                rvList.setVisibility(View.GONE);
                tabScale.setVisibility(View.VISIBLE);
                break;
            case R.id.rbBrushColor:
                tabColor.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.GONE);
                tabScale.setVisibility(View.GONE);
                break;
        }
    }

    private void setupColorPicker(ColorPickerView2 pickerView) {
        // Posted from startEyedropper because the new view has no size until it is laid out. The
        // picker starts at its center, showing the source bitmap's center pixel, or white if the
        // bitmap has not loaded.
        pickerView.touchPoint = new Point(pickerView.getWidth() / 2, pickerView.getHeight() / 2);
        int defaultColor = sourceBitmap == null
                ? Color.WHITE
                : sourceBitmap.getPixel(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
        pickerView.setColor(defaultColor);
    }

    /**
     * Covers tabContent with a picker overlay the same size, and hides the eraser button until the
     * pick ends.
     */
    private void startEyedropper(CircleColorView.ColorClickListener colorClickListener, View view) {
        rlPickerHint.setVisibility(View.VISIBLE);
        ivErase.setVisibility(View.INVISIBLE);

        final ColorPickerView2 pickerView = new ColorPickerView2(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                tabContent.getWidth(),
                tabContent.getHeight()
        );
        tabContent.addView(pickerView, params);

        pickerView.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickPress(Point touchPoint, PointF pos) {
                // Press and move only preview the sampled color. The pen color changes only on
                // release.
                int pixelColor = getPixelColorAt(pos);
                pickerView.setColor(pixelColor);
            }

            @Override
            public void onPickMove(Point touchPoint, PointF pos) {
                int pixelColor = getPixelColorAt(pos);
                pickerView.setColor(pixelColor);
            }

            @Override
            public void onPickRelease(Point touchPoint, PointF pos) {
                tabContent.removeView(pickerView);

                int pixelColor = getPixelColorAt(pos);
                doodleBrushView.setPenColor(pixelColor);

                rlPickerHint.setVisibility(View.GONE);
                ivErase.setVisibility(View.VISIBLE);

                //管理选色View的创建、取消选择和删除
                if (llLeftColor.getChildCount() == 4) {
                    llLeftColor.removeViewAt(2);
                }
                pickedColorView = new CircleColorView(DoodleBrushActivity.this);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(circleSize, circleSize);
                pickedColorView.setLayoutParams(layoutParams);
                pickedColorView.fillColor = pixelColor;
                llLeftColor.addView(pickedColorView, 2);

                // clickListener is set before callOnClick, so the simulated click finds it set.
                pickedColorView.clickListener = colorClickListener;
                pickedColorView.callOnClick();
            }
        };

        tabContent.post(() -> setupColorPicker(pickerView));

    }

    /**
     * The dialog opens at the current pen color. Cancel and preview do nothing, and only confirm
     * changes anything.
     */
    private void showColorWheelDialog(CircleColorView.ColorClickListener colorClickListener, View view) {
        int color = doodleBrushView.getPenColor();
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this, color)
                .setHexVisible(true)
                .setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onConfirm(int color) {

                        // At eight children the swatch at index 6 is dropped. Each new color is
                        // inserted at index 2, so the newest comes first and the oldest falls off
                        // the end.
                        if (llLeftColor.getChildCount() == 8) {
                            llLeftColor.removeViewAt(6);
                        }

                        CircleColorView pickedColorView = new CircleColorView(DoodleBrushActivity.this);
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(circleSize, circleSize);
                        layoutParams.rightMargin = ScreenUtil.dp2px(5f);
                        pickedColorView.setLayoutParams(layoutParams);
                        pickedColorView.fillColor = color;
                        llLeftColor.addView(pickedColorView, 2);
                        pickedColorView.clickListener = colorClickListener;
                        pickedColorView.callOnClick();

                        // The confirmed color is also recorded in ColorPickerHistory, beyond this
                        // screen's swatch row.
                        ColorPickerHistory.getInstance().addColor(color);
                    }

                    @Override
                    public void onCancel(int color) {

                    }

                    @Override
                    public void onColorPreview(int color) {

                    }
                });

        builder.build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 2000) {
            //VIP
            if (BillingManager.isBillingReady()) {
                new TipsDialog(this,
                        null,
                        getString(R.string.unlock_successfully),
                        getString(R.string.ok))
                        .show();
                // The adapter is redrawn so brush items can reflect the new billing state.
                if (brushAdapter != null) {
                    brushAdapter.notifyDataSetChanged();
                }
            } else {
                // When billing is still not ready, the user is offered to remove every pro brush's
                // strokes from the drawing.
                String[] items = new String[]{getString(R.string.Remove)};
                common.core.base.dialog.ActionListDialog dialog = new common.core.base.dialog.ActionListDialog(this, items, null);
                dialog.setTitleText(getString(R.string.Remove_all_Pro_brushes)).show();
                dialog.setItemTextSize(15f);
                dialog.setOnItemClickListener((parent, view, position, id) -> onRemoveBrushConfirmed(dialog, parent, view, position, id));
            }
        }
    }

    /**
     * Removes the pro-brush strokes from the view, closes the dialog and logs the removal.
     */
    private void onRemoveBrushConfirmed(common.core.base.dialog.ActionListDialog dialog, AdapterView parent, View view, int position, long id) {
        doodleBrushView.removeProBrushes();

        dialog.dismiss();

        EventTracker.logTaggedEvent("编辑页面", "涂鸦", "移除付费涂鸦");
    }
}
