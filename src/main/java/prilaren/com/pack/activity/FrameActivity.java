/*
 * Draws a selectable frame around the user's image and lets the user fill the frame's band with a
 * solid color, a gradient or a pattern, adjust thickness and opacity, and return the rendered
 * bitmap to the caller. onCreate reads the launch extras and posts decodeBounds, which measures
 * both images, computes the canvas and view rectangles and starts loadBitmaps on a worker thread;
 * loadBitmaps decodes the project image, extracts colors and posts initSubviews to the main
 * thread, which builds the panels and then posts setCanvasFromImageView to restore a frame and run
 * the first render. Edits write into the shared FrameEditState.instance and then call refreshFill,
 * which renders off the main thread in renderResult and displays the bitmap in showResult.
 * currentPreview decides whether imageView or canvasView receives the render, following the
 * fit-to-canvas toggle. Done either closes the fill panel after a pro check or writes the result
 * to a PNG and returns it in a result Intent.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.FillGradientListAdapter;
import prilaren.com.pack.adapter.FillPatternListAdapter;
import prilaren.com.pack.adapter.FrameListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.Frame;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.FrameEditState;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.BitmapPathExtractor;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;
import prilaren.com.pack.view.ColorPickerView2;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchAffineView;

public class FrameActivity extends Activity {

    /**
     * Every field annotated with BindView is assigned by ButterKnife.bind in onCreate and is null
     * before that call.
     */
    @BindView(R.id.rlBottomSub)
    RelativeLayout rlBottomSub;
    @BindView(R.id.subBackBtn)
    ImageView subBackBtn;
    @BindView(R.id.subDoneBtn)
    ImageView subDoneBtn;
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
     * tabTitles and tabPanels are parallel lists filled in initFillColors: index 0 is the color
     * tab, 1 the gradient tab and 2 the pattern tab, and selectTab and the back button depend on
     * that index match.
     */
    private final List<TextView> tabTitles = new ArrayList<>();
    private final List<RelativeLayout> tabPanels = new ArrayList<>();
    /**
     * Shown in onCreate and dismissed either at the end of initSubviews or in onLoadFailed.
     */
    private LoadingDialog loadingDialog;

    @BindView(R.id.backImageView)
    MyImageView backImageView;
    @BindView(R.id.imageView)
    MyImageView imageView;
    @BindView(R.id.canvasView)
    MyImageView canvasView;
    @BindView(R.id.coverView)
    MyImageView coverView;
    @BindView(R.id.ivFillCancel)
    ImageView ivFillCancel;
    @BindView(R.id.ivFillPicker)
    ImageView ivFillPicker;
    @BindView(R.id.ivFillPanel)
    ImageView ivFillPanel;
    @BindView(R.id.btnFitToCanvas)
    TextView btnFitToCanvas;
    @BindView(R.id.tvMovePickHint)
    TextView tvMovePickHint;
    @BindView(R.id.ivMovePickBack)
    ImageView ivMovePickBack;
    @BindView(R.id.ivMovePickDone)
    ImageView ivMovePickDone;
    @BindView(R.id.ivMovePickColor)
    ImageView ivMovePickColor;
    @BindView(R.id.rlPickerHint)
    RelativeLayout rlPickerHint;
    @BindView(R.id.llFillLeftColor)
    LinearLayout llFillLeftColor;
    @BindView(R.id.llFillRightColor)
    LinearLayout llFillRightColor;

    /**
     * The project image decoded to the canvas rectangle's size and shown behind the previews; the
     * compare button reveals it by hiding the current preview.
     */
    private Bitmap backBitmap;
    /**
     * A mutable ARGB_8888 copy of backBitmap, used for extracting colors and for eyedropper
     * sampling in getPixelAt and initPickerColor.
     */
    private Bitmap pickBitmap;
    @BindView(R.id.rvFrames)
    RecyclerView rvFrames;
    @BindView(R.id.rvGradient)
    RecyclerView rvGradient;
    @BindView(R.id.rvPattern)
    RecyclerView rvPattern;
    @BindView(R.id.seekThickness)
    SeekBar seekThickness;
    @BindView(R.id.seekOpacity)
    SeekBar seekOpacity;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;

    private FillGradientListAdapter gradientAdapter;
    private FillPatternListAdapter patternAdapter;
    private FrameListAdapter frameAdapter;
    private long projectId;
    /**
     * The image the frame is drawn around; onCreate falls back to projectImagePath when no
     * imagePath extra is given.
     */
    private String imagePath;
    private String projectImagePath;

    /**
     * extractedColors comes from FrameEditState and fills the right-hand color row;
     * extractedColorList is computed from pickBitmap and fills llExtractColor.
     */
    private int[] extractedColors;
    private List<Integer> extractedColorList;
    @BindView(R.id.rlFrame)
    RelativeLayout rlFrame;
    @BindView(R.id.backBtn)
    ImageView backBtn;
    @BindView(R.id.doneBtn)
    ImageView doneBtn;
    @BindView(R.id.tabContent)
    FrameLayout tabContent;
    @BindView(R.id.mainContainer)
    RelativeLayout mainContainer;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.topLayout)
    RelativeLayout topLayout;

    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.touchAffineView)
    TouchAffineView touchAffineView;
    @BindView(R.id.rlFillSubContainer)
    RelativeLayout rlFillSubContainer;
    @BindView(R.id.rlFill)
    RelativeLayout rlFill;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    @BindView(R.id.lineView)
    View lineView;
    @BindView(R.id.llExtractColor)
    LinearLayout llExtractColor;

    /**
     * frameRect and canvasRect are the image and project aspect ratios fitted into container;
     * imageRect is the image's placement in the caller's canvas units and viewRect is that
     * placement scaled to this screen's pixels.
     */
    private LayoutUtils.CropRect frameRect, canvasRect, imageRect, viewRect;
    private float rotation;
    /**
     * True when an existing frame is being edited; restoreFrame then reads the saved Frame from
     * the "frame" extra, and the value is passed back unchanged on save.
     */
    private boolean isModify;
    /**
     * Set in loadBitmaps before initSubviews runs, so every circle built later gets this size.
     */
    private int circleSize;
    /**
     * A value of 0 means no layer was given, so saveFrameState leaves the frame's layer unchanged.
     */
    private long layerId;
    /**
     * Assigned in initFillColors; initSubviews calls initExtractColors after it, so the extracted
     * circles receive a non-null listener.
     */
    private CircleColorView.ColorClickListener colorSelectListener;

    /**
     * Reads the launch extras, hides the fill panel and shows the loading dialog, then defers all
     * measuring and decoding to decodeBounds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        ButterKnife.bind(this);
        projectId = getIntent().getLongExtra("projectId", 0);
        imagePath = getIntent().getStringExtra("imagePath");
        // A caller that passes only the project image gets the frame drawn around that image.
        if (imagePath == null) {
            imagePath = getIntent().getStringExtra("projectImagePath");
        }
        projectImagePath = getIntent().getStringExtra("projectImagePath");
        imageRect = (LayoutUtils.CropRect) getIntent().getSerializableExtra("rect");
        rotation = getIntent().getFloatExtra("rotation", 0.0f);
        isModify = getIntent().getBooleanExtra("isModify", false);
        layerId = getIntent().getLongExtra("layerId", 0);
        // INVISIBLE rather than GONE keeps the panel's space in layout; it becomes visible when a
        // frame in the list is clicked.
        rlFill.setVisibility(View.INVISIBLE);
        // decodeBounds reads container's width and height, which are zero until layout has run, so
        // the call is posted with a delay instead of made here.
        imageView.postDelayed(this::decodeBounds, 48);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * Detaches the bitmaps from the views before recycling them so the views do not draw a
     * recycled bitmap, then clears the fill in the shared edit state so the next launch starts
     * without one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backImageView != null) backImageView.setImageBitmap(null);
        if (imageView != null) imageView.setImageBitmap(null);
        if (backBitmap != null && !backBitmap.isRecycled()) backBitmap.recycle();
        if (pickBitmap != null && !pickBitmap.isRecycled()) pickBitmap.recycle();
        if (resultBitmap != null && !resultBitmap.isRecycled()) resultBitmap.recycle();
        if (previousBitmap != null && !previousBitmap.isRecycled()) previousBitmap.recycle();
        FrameEditState.instance.clearFill();
    }

    /**
     * Handles the fit-to-canvas toggle, Back and Done; Back and Done act on the fill panel when it
     * is open and on the whole screen otherwise.
     */
    @OnClick({R.id.backBtn, R.id.doneBtn, R.id.btnFitToCanvas})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnFitToCanvas:
                // The selection flips before the early return below, so the button state changes
                // even when no preview switch happens.
                btnFitToCanvas.setSelected(!btnFitToCanvas.isSelected());
                // When the image sits at the canvas origin with the canvas's exact size, both
                // previews cover the same area, so there is nothing to switch or re-render.
                if (imageRect.x == 0 && imageRect.y == 0 && viewRect.wInt() == canvasRect.wInt() && viewRect.hInt() == canvasRect.hInt()) {
                    return;
                }
                // Unselected means the frame follows the image: imageView becomes the preview and
                // the render canvas takes imageView's size.
                if (!btnFitToCanvas.isSelected()) {
                    FrameEditState.instance.fitCanvas = false;
                    canvasView.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    this.currentPreview = imageView;
                    // The opacity slider's value is reapplied to the new preview, e.g. progress 60
                    // gives alpha 0.6.
                    this.currentPreview.setAlpha(seekOpacity.getProgress() / 100f);
                    FrameEditState.instance.setCanvasSize(imageView.getWidth(), imageView.getHeight());
                } else {
                    FrameEditState.instance.fitCanvas = true;
                    imageView.setVisibility(View.INVISIBLE);
                    canvasView.setVisibility(View.VISIBLE);
                    this.currentPreview = canvasView;
                    this.currentPreview.setAlpha(seekOpacity.getProgress() / 100f);
                    FrameEditState.instance.setCanvasSize(canvasView.getWidth(), canvasView.getHeight());
                    EventTracker.logTaggedEvent("编辑页面", "边框", "应用到画布");
                }
                // Re-renders at the new canvas size; showResult puts the bitmap into the new
                // currentPreview.
                refreshFill();
                break;
            case R.id.backBtn:
                // With the fill panel open, Back discards the panel's edits instead of leaving the
                // screen.
                if (rlFill.getVisibility() == View.VISIBLE) {
                    rlFill.setVisibility(View.INVISIBLE);
                    rlFrame.setVisibility(View.VISIBLE);

                    // 重置边框效果
                    if (gradientAdapter != null) {
                        gradientAdapter.setSelectedItem(null);
                    }
                    if (patternAdapter != null) {
                        patternAdapter.setSelectedItem(null);
                    }
                    clearColorSelection();

                    // 恢复之前的操作
                    FrameEditState.instance.cancelFillEdit();
                    // When the restored state is a fill item, it is loaded as a gradient and the
                    // gradient tab selected; if no pattern cache exists after that, it is loaded
                    // as a pattern and the pattern tab selected instead.
                    if (FrameEditState.instance.fill && FrameEditState.instance.fillItem != null) {
                        FrameEditState.instance.loadGradient(FrameEditState.instance.fillItem);
                        selectTab(tabTitles.get(1));
                        if (gradientAdapter != null) {
                            gradientAdapter.setSelectedItem(FrameEditState.instance.fillItem);
                        }
                        if (FrameEditState.instance.patternCache == null) {
                            FrameEditState.instance.loadPattern(FrameEditState.instance.fillItem);
                            selectTab(tabTitles.get(2));
                            if (patternAdapter != null) {
                                patternAdapter.setSelectedItem(FrameEditState.instance.fillItem);
                            }
                        }
                    } else {
                        // This branch also runs when fill is true but fillItem is null; in that
                        // case neither a color nor a tab is restored.
                        if (!FrameEditState.instance.fill) {
                            markSelectedColor();
                            selectTab(tabTitles.get(0));
                        }
                    }
                    refreshFill();

                } else {
                    // finish without setResult leaves the Activity's default RESULT_CANCELED for
                    // the caller.
                    finish();
                }
                break;
            case R.id.doneBtn:
                if (rlFill.getVisibility() == View.VISIBLE) {
                    // A pro gradient or pattern can keep the fill panel open; checkProAccess
                    // decides and may open another screen or dialog.
                    if(!checkProAccess()) return;
                    rlFill.setVisibility(View.INVISIBLE);
                    rlFrame.setVisibility(View.VISIBLE);
                } else {
                    // resultBitmap is null until the first render completes; saveAndExit then
                    // shows a memory message and stays on the screen.
                    saveAndExit(resultBitmap);
                }
                break;
        }
    }

    /**
     * Called from loadBitmaps on a worker thread, so the failure handling with its toast and
     * finish is moved to the UI thread.
     */
    private void showLoadError() {
        runOnUiThread(this::onLoadFailed);
    }

    /**
     * Runs on the main thread once loadBitmaps has decoded the bitmaps; initFillColors must come
     * before initExtractColors because it creates colorSelectListener.
     */
    private void initSubviews() {
        initFillColors();
        initGradientList();
        initPatternList();
        initFrameList();
        initExtractColors();
        // tabContent is placed exactly over canvasRect, so the imageView margins below taken from
        // viewRect are offsets inside the canvas.
        RelativeLayout.LayoutParams canvasViewLp = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        canvasViewLp.leftMargin = canvasRect.xInt();
        canvasViewLp.topMargin = canvasRect.yInt();
        canvasViewLp.width = canvasRect.wInt();
        canvasViewLp.height = canvasRect.hInt();
        tabContent.setLayoutParams(canvasViewLp);
        Log.e("FrameActivity", "initSubviews: " + backBitmap);
        backImageView.setImageBitmap(backBitmap);

        // The view is two pixels larger than viewRect in each direction, e.g. 300x200 becomes
        // 302x202.
        FrameLayout.LayoutParams imageViewLp = new FrameLayout.LayoutParams(viewRect.wInt() + 2, viewRect.hInt() + 2);
        imageViewLp.leftMargin = viewRect.xInt();
        imageViewLp.topMargin = viewRect.yInt();
        imageView.setLayoutParams(imageViewLp);
        // Matches the rotation the image has in the caller's editor, read from the "rotation"
        // extra.
        imageView.setRotation(rotation);
        // Posted so imageView's size reflects the layout params set above before
        // setCanvasFromImageView reads it.
        imageView.post(this::setCanvasFromImageView);

        // 注册比较
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (currentPreview == canvasView) {
                        canvasView.setVisibility(View.INVISIBLE);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (currentPreview == canvasView) {
                        canvasView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });

        // Set before the listener is attached, so this call triggers no render.
        seekThickness.setProgress(0);
        seekThickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change stores the new thickness and starts another render on a
                // worker thread.
                FrameEditState.instance.thickness = progress;
                refreshFill();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventTracker.logTaggedEvent("编辑页面", "边框", "宽度");
            }
        });
        // 100 means fully opaque; opacity only changes view alpha, so no re-render is needed.
        seekOpacity.setProgress(100);
        seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both views get the alpha so switching previews keeps the same look, e.g.
                // progress 40 gives alpha 0.4.
                canvasView.setAlpha(progress / 100f);
                imageView.setAlpha(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventTracker.logTaggedEvent("编辑页面", "边框", "不透明度");
            }
        });
        loadingDialog.dismiss();
    }

    /**
     * Walks the list backwards and inserts each circle at index 0, so the row ends in list order:
     * for [A, B, C], C goes in, then B before it, then A before B. An empty list hides the row and
     * its divider.
     */
    private void initExtractColors() {
        if (extractedColorList.size() > 0) {
            for (int i = extractedColorList.size() - 1; i >= 0; i--) {
                CircleColorView circle = new CircleColorView(this);
                circle.fillColor = extractedColorList.get(i);
                circle.clickListener = colorSelectListener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
                lp.rightMargin = ScreenUtil.dp2px(4);
                circle.setLayoutParams(lp);
                llExtractColor.addView(circle, 0);
            }
        } else {
            llExtractColor.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on a worker thread from decodeBounds; decodes the project image scaled to canvasRect
     * and stops with the load-error path when decoding returns null.
     */
    private void loadBitmaps() {
        backBitmap = BitmapUtil.decodeScaled(projectImagePath, (int) canvasRect.width, (int) canvasRect.height, false);
        if (backBitmap == null) {
            showLoadError();
            return;
        }
        // Draws backBitmap into a new ARGB_8888 bitmap of the same size, giving a separate copy
        // for color sampling.
        pickBitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(pickBitmap).drawBitmap(backBitmap, 0, 0, null);

        extractedColors = FrameEditState.instance.getExtractColors();
        circleSize = CircleColorView.defaultSize;
        extractedColorList = BitmapPathExtractor.extractColors(pickBitmap, 5);
        // All view work is deferred to the main thread.
        ThreadUtil.postToMain(this::initSubviews);
    }

    /**
     * Runs on the main thread after renderResult; a null or recycled result leaves the previous
     * image on screen, and the older bitmap is recycled only when it is a different object from
     * the new one.
     */
    private void showResult() {
        if (resultBitmap == null || resultBitmap.isRecycled()) {
            return;
        }
        if (previousBitmap != null && previousBitmap != resultBitmap) {
            previousBitmap.recycle();
        }
        currentPreview.setImageBitmap(resultBitmap);
    }

    /**
     * Runs on a worker thread; the old result is kept in previousBitmap so showResult can recycle
     * it once the new bitmap is ready to display.
     */
    private void renderResult() {
        previousBitmap = resultBitmap;
        resultBitmap = FrameEditState.instance.render();
        ThreadUtil.postToMain(this::showResult);
    }

    /**
     * A null result shows a memory message, requests garbage collection and re-enables Done so the
     * user can try again.
     */
    private void saveAndExit(Bitmap result) {
        if (result == null) {
            Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_SHORT).show();
            System.gc();
            doneBtn.setEnabled(true);
            return;
        }
        // Stores the current sliders and fill into the frame before it is put into the result
        // Intent.
        saveFrameState();
        String imagePath = FileUtils.getTempFileNameWithTime();
        FileUtils.saveBitmapAsPng(result, imagePath);

        EventTracker.logTaggedEvent("编辑页面", "边框", "确定");
        if (FrameEditState.instance.frame != null) {
            EventTracker.logTaggedEvent("编辑页面", "边框", "保存Frame" + FrameEditState.instance.frame.id);
        }

        Intent data = new Intent(this, EditActivity.class);
        // With fit-to-canvas on, the result covers the whole canvas, so no placement rect or
        // rotation is returned.
        if (!FrameEditState.instance.fitCanvas) {
            data.putExtra("rect", imageRect);
            data.putExtra("rotation", rotation);
        }
        data.putExtra("imagePath", imagePath);
        data.putExtra("isModify", isModify);
        // The frame travels with the result so a later launch with isModify can restore these
        // settings.
        data.putExtra("frame", FrameEditState.instance.frame);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Deselects and hides every tab, then shows the panel at v's index; v must be one of
     * tabTitles, or indexOf returns -1 and the lookup throws. The chosen panel is raised within
     * rlFillSubContainer.
     */
    private void selectTab(TextView v) {
        for (int i = 0; i < tabTitles.size(); i++) {
            tabTitles.get(i).setSelected(false);
            tabPanels.get(i).setVisibility(View.INVISIBLE);
        }
        int infoIndex = tabTitles.indexOf(v);
        tabPanels.get(infoIndex).setVisibility(View.VISIBLE);
        v.setSelected(true);
        RelativeLayout selectedPanel = tabPanels.get(infoIndex);
        // 提升到最前面
        rlFillSubContainer.bringChildToFront(selectedPanel);
    }

    /**
     * Reads only the image dimensions, without decoding pixels, to size the layout rectangles,
     * then starts the bitmap decode on a worker thread.
     */
    private void decodeBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        float imageRatio = (float) options.outWidth / options.outHeight;
        // For a 90 or 270 degree rotation the sides are swapped: a 4000x3000 file rotated 90 gives
        // ratio 0.75, not 1.33.
        if (BitmapUtil.getRotation(imagePath) % 180 != 0) {
            imageRatio = (float) options.outHeight / options.outWidth;
        }

        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(projectImagePath, options1);
        float projectRatio = (float) options1.outWidth / options1.outHeight;
        LayoutUtils.LayoutSize size = new LayoutUtils.LayoutSize(container.getWidth(), container.getHeight());
        frameRect = LayoutUtils.fitRect(size, imageRatio);
        canvasRect = LayoutUtils.fitRect(size, projectRatio);
        float k = canvasRect.width / getIntent().getFloatExtra("canvasWidth", canvasRect.width);   // the editor's canvas units to this view's pixels
        // With canvasRect 500 wide and a canvasWidth extra of 1000, k is 0.5, so imageRect (100,
        // 200, 400, 300) becomes viewRect (50, 100, 200, 150); without the extra, k is 1.
        viewRect = new LayoutUtils.CropRect(imageRect.x * k, imageRect.y * k, imageRect.width * k, imageRect.height * k);
        ThreadUtil.execute(this::loadBitmaps);
    }

    /**
     * Copies the sliders, the fit toggle and the fill state onto the current frame; it does
     * nothing when there is no frame or the views are not bound.
     */
    private void saveFrameState() {
        if (FrameEditState.instance.frame != null && btnFitToCanvas != null && seekThickness != null && seekOpacity != null) {
            FrameEditState.instance.frame.fitCanvas = btnFitToCanvas.isSelected();
            FrameEditState.instance.frame.thickness = seekThickness.getProgress();
            FrameEditState.instance.frame.opacity = seekOpacity.getProgress();
            FrameEditState.instance.frame.fill = FrameEditState.instance.fill;
            FrameEditState.instance.frame.hasSetColor = FrameEditState.instance.hasSetColor;
            FrameEditState.instance.frame.fillItem = FrameEditState.instance.fillItem;
            FrameEditState.instance.frame.fillColor = FrameEditState.instance.fillColor;
            if (layerId != 0) {
                FrameEditState.instance.frame.layer = layerId;
            }
        }
    }

    /**
     * A pro gradient is checked first; otherwise the answer comes from the pattern list's
     * selection.
     */
    private boolean isProSelected() {
        if (gradientAdapter != null) {
            FillItem gradI = gradientAdapter.getSelectedItem();
            if (gradI != null && gradI.pro) {
                return true;
            }
        }
        if (patternAdapter != null) {
            FillItem patI = patternAdapter.getSelectedItem();
            return patI != null && patI.pro;
        }
        return false;
    }

    /**
     * Adding to tabTitles and tabPanels in the same order sets up the index mapping selectTab
     * relies on; callOnClick then opens the color tab.
     */
    private void initFillColors() {
        tabTitles.add(tvFillColor);
        tabTitles.add(tvFillGradient);
        tabTitles.add(tvFillPattern);
        tabPanels.add(rlFillColor);
        tabPanels.add(rlFillGradient);
        tabPanels.add(rlFillPattern);
        View.OnClickListener tabListener = v -> selectTab((TextView) v);
        tvFillColor.setOnClickListener(tabListener);
        tvFillGradient.setOnClickListener(tabListener);
        tvFillPattern.setOnClickListener(tabListener);
        tvFillColor.callOnClick();

        colorSelectListener = v -> onColorSelected(v);

        // Recent colors are inserted in reverse at index 0, which leaves them in history order.
        int[] recentColors = ColorPickerHistory.getInstance().getColorArray();
        if (recentColors != null && recentColors.length > 0) {
            for (int i = recentColors.length - 1; i >= 0; i--) {
                CircleColorView circle = new CircleColorView(this);
                circle.fillColor = recentColors[i];
                circle.clickListener = colorSelectListener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
                lp.rightMargin = ScreenUtil.dp2px(4);
                circle.setLayoutParams(lp);
                llFillLeftColor.addView(circle, 0);
            }
        }

        for (int i = 0; i < extractedColors.length; i++) {
            CircleColorView circle = new CircleColorView(this);
            circle.fillColor = extractedColors[i];
            // For a new frame the first extracted color is drawn as selected; this marks the
            // circle only and does not change FrameEditState.
            circle.selected = !isModify && i == 0;
            circle.clickListener = colorSelectListener;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
            // Extracted colors are appended with 8dp spacing, unlike the 4dp used for recent
            // colors.
            lp.rightMargin = ScreenUtil.dp2px(8);
            llFillRightColor.addView(circle, lp);
        }
        ivFillCancel.setOnClickListener(v -> onFillCancel(v));
        ivFillPicker.setOnClickListener(v -> openColorPicker(v));
        ivFillPanel.setOnClickListener(v -> openFillPanel(v));
    }

    /**
     * Lists the gradients from FrameEditState horizontally; selecting one calls applyGradient.
     */
    private void initGradientList() {
        gradientAdapter = new FillGradientListAdapter();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvGradient.setLayoutManager(lm);
        rvGradient.setAdapter(gradientAdapter);
        gradientAdapter.setItems(FrameEditState.instance.getGradients());
        gradientAdapter.setOnItemSelectedListener(item -> applyGradient(item));
    }

    /**
     * Lists the patterns from FrameEditState horizontally; selecting one calls applyPattern.
     */
    private void initPatternList() {
        patternAdapter = new FillPatternListAdapter();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPattern.setLayoutManager(lm);
        rvPattern.setAdapter(patternAdapter);
        patternAdapter.setItems(FrameEditState.instance.getPatterns());
        patternAdapter.setOnItemSelectedListener(item -> applyPattern(item));
    }

    /**
     * Makes the pattern the only fill choice by clearing the gradient list and color circles,
     * stores it as the active fill item, re-renders and centers the list on the selection.
     */
    private void applyPattern(FillItem fillItem) {
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        clearColorSelection();
        FrameEditState.instance.fillItem = fillItem;
        FrameEditState.instance.fill = true;
        FrameEditState.instance.loadPattern(fillItem);
        refreshFill();
        AnimationUtil.scrollToCenter(rvPattern, patternAdapter.getSelectedIndex(), true);
    }

    /**
     * Mirrors applyPattern for gradients: clears the pattern list and colors, loads the gradient,
     * re-renders and centers the list.
     */
    private void applyGradient(FillItem fillItem) {
        if (patternAdapter != null) {
            patternAdapter.setSelectedItem(null);
        }
        clearColorSelection();
        FrameEditState.instance.fillItem = fillItem;
        FrameEditState.instance.fill = true;
        FrameEditState.instance.loadGradient(fillItem);
        refreshFill();
        AnimationUtil.scrollToCenter(rvGradient, gradientAdapter.getSelectedIndex(), true);
    }

    /**
     * Marks the first circle whose color equals the saved fill color, searching recent colors
     * before extracted colors; if the same color is in both rows, only the recent one is marked.
     * Nothing is marked when no color has been set.
     */
    private void markSelectedColor() {
        if (!FrameEditState.instance.hasSetColor) {
            return;
        }
        for (int i = 0; i < llFillLeftColor.getChildCount(); i++) {
            CircleColorView circleV = (CircleColorView) llFillLeftColor.getChildAt(i);
            if (circleV.fillColor == FrameEditState.instance.fillColor) {
                circleV.selected = true;
                circleV.invalidate();
                return;
            }
        }
        for (int i = 0; i < llFillRightColor.getChildCount(); i++) {
            CircleColorView circleV = (CircleColorView) llFillRightColor.getChildAt(i);
            if (circleV.fillColor == FrameEditState.instance.fillColor) {
                circleV.selected = true;
                circleV.invalidate();
                return;
            }
        }

    }

    /**
     * The adapter shows the configured frames and the first one becomes the current frame, so the
     * config list must not be empty.
     */
    private void initFrameList() {
        frameAdapter = new FrameListAdapter();
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvFrames.setLayoutManager(lm);
        rvFrames.setAdapter(frameAdapter);
        frameAdapter.setFrames(ConfigManager.getInstance().getFrames());
        FrameEditState.instance.frame = ConfigManager.getInstance().getFrames().get(0);
        frameAdapter.setListener(new FrameListAdapter.FrameSelectListener() {
            @Override
            public void onFrameClicked(Frame frame) {
                // Clicking a frame opens the fill panel; beginFillEdit records the state that Back
                // later restores through cancelFillEdit.
                rlFill.setVisibility(View.VISIBLE);
                rlFrame.setVisibility(View.INVISIBLE);
                FrameEditState.instance.beginFillEdit();
                EventTracker.logTaggedEvent("编辑页面", "边框", "进入样式");
            }

            @Override
            public void onFrameApplied(Frame frame) {
                // Applying a frame updates the shared state, re-renders and centers the list on
                // the selected position.
                FrameEditState.instance.frame = frame;
                FrameEditState.instance.applyFrame(frame);
                EventTracker.logTaggedEvent("编辑页面", "边框", "选择Frame" + frame.id);
                refreshFill();
                AnimationUtil.scrollToCenter(rvFrames, frameAdapter.getSelectedPosition(), true);
            }
        });
    }

    /**
     * With isModify, rebuilds the saved frame's settings into the UI and shared state; otherwise
     * chooses the preview from the "fitCanvas" extra, which defaults to true, and applies the
     * first frame.
     */
    private void restoreFrame() {
        if (isModify) {
            Intent intent = getIntent();
            Frame frame = (Frame) intent.getSerializableExtra("frame");
            // When the saved frame's file is missing, its asset fields are taken from the first
            // configured frame while thickness, opacity and fill stay as saved.
            if (!new File(frame.getFramePath()).exists()) {
                Frame f = ConfigManager.getInstance().getFrames().get(0);
                frame.frame = f.frame;
                frame.type = f.type;
                frame.id = f.id;
                frame.preview = f.preview;
                frame.downloadState = DownloadStatus.SUCCESS;
                frame.point = f.point;
            }
            frameAdapter.selectFrame(frame);
            if (frame.fitCanvas) {
                btnFitToCanvas.setSelected(true);
                FrameEditState.instance.fitCanvas = true;
                imageView.setVisibility(View.INVISIBLE);
                canvasView.setVisibility(View.VISIBLE);
                this.currentPreview = canvasView;
                // currentPreview is canvasView at this point, so both dimensions come from
                // canvasView.
                FrameEditState.instance.setCanvasSize(this.currentPreview.getWidth(), canvasView.getHeight());
            } else {
                btnFitToCanvas.setVisibility(View.VISIBLE);
                FrameEditState.instance.fitCanvas = false;   // not left over from an earlier frame, so Done hands back its rect and rotation
            }

            FrameEditState.instance.frame = frame;
            FrameEditState.instance.applyFrame(frame);
            // The slider listeners are already attached, so a changed thickness here triggers a
            // render and a changed opacity sets the preview alpha.
            seekThickness.setProgress(frame.thickness);
            seekOpacity.setProgress(frame.opacity);

            FrameEditState.instance.fill = frame.fill;
            FrameEditState.instance.hasSetColor = frame.hasSetColor;
            FrameEditState.instance.fillItem = frame.fillItem;
            FrameEditState.instance.fillColor = frame.fillColor;

            // Uses the same gradient-then-pattern loading as the Back button, so a saved fill item
            // is restored whichever kind it is.
            if (frame.fillItem != null) {
                FrameEditState.instance.loadGradient(frame.fillItem);
                if (FrameEditState.instance.patternCache == null) {
                    FrameEditState.instance.loadPattern(FrameEditState.instance.fillItem);
                }
            }
        } else {
            boolean canvas = getIntent().getBooleanExtra("fitCanvas", true);
            if (canvas) {
                btnFitToCanvas.setSelected(true);
                FrameEditState.instance.fitCanvas = true;
                imageView.setVisibility(View.INVISIBLE);
                canvasView.setVisibility(View.VISIBLE);
                this.currentPreview = canvasView;
                FrameEditState.instance.setCanvasSize(this.currentPreview.getWidth(), canvasView.getHeight());
            } else {
                btnFitToCanvas.setVisibility(View.VISIBLE);
                FrameEditState.instance.fitCanvas = false;
            }

            frameAdapter.selectFrameAt(0);

            Frame frame = frameAdapter.getSelectedFrame();
            FrameEditState.instance.frame = frame;
            FrameEditState.instance.applyFrame(frame);
        }
    }

    /**
     * Runs after imageView has been laid out; imageView is the default preview until restoreFrame
     * may switch to canvasView, and the first render follows.
     */
    private void setCanvasFromImageView() {
        FrameEditState.instance.setCanvasSize(imageView.getWidth(), imageView.getHeight());
        this.currentPreview = imageView;
        restoreFrame();
        refreshFill();
    }


    /**
     * Opens a color dialog starting at the current fill color; previews apply live through
     * selectFillColor.
     */
    private void openFillPanel(View v) {
        ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this, FrameEditState.instance.fillColor);
        // Captured before any preview, since onColorPreview sets hasSetColor to true.
        final boolean hasSetColor = FrameEditState.instance.hasSetColor;
        builder.setHexVisible(true).setOldColorVisible(false).setListener(new ColorPickerDialog.DialogListener() {
            @Override
            public void onCancel(int colorBeforeOpen) {
                // Cancel restores the color from before the dialog if one was set; otherwise it
                // triggers the cancel button, which clears the fill.
                if (hasSetColor) {
                    selectFillColor(colorBeforeOpen);
                } else {
                    ivFillCancel.callOnClick();
                }
            }

            @Override
            public void onConfirm(int color) {
                // The recent row holds at most five circles: at five, the last is removed before
                // the new color is inserted at the front.
                if (llFillLeftColor.getChildCount() == 5) {
                    llFillLeftColor.removeViewAt(llFillLeftColor.getChildCount() - 1);
                }
                CircleColorView circle = new CircleColorView(FrameActivity.this);
                circle.clickListener = colorSelectListener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
                lp.rightMargin = ScreenUtil.dp2px(4);
                circle.setLayoutParams(lp);
                circle.fillColor = color;
                llFillLeftColor.addView(circle, 0);
                // Clicked programmatically after insertion so the new circle is selected through
                // the same path as a tap.
                circle.callOnClick();
                ColorPickerHistory.getInstance().addColor(color);
            }

            @Override
            public void onColorPreview(int colorPreview) {
                selectFillColor(colorPreview);
            }
        }).build().show();
    }

    /**
     * Overlays an eyedropper view on the canvas area; press, move and release each sample
     * pickBitmap at the touch's relative position and show the color in the swatch.
     */
    private void openColorPicker(View v) {
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 picker = new ColorPickerView2(this);
        ivMovePickBack.setOnClickListener(lv -> onPickerBack(picker, lv));
        ivMovePickDone.setOnClickListener(lv -> onPickerDone(picker, lv));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tabContent.addView(picker, layoutParams);
        picker.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickMove(Point screenPos, PointF relative) {
                int color = getPixelAt(relative);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point screenPos, PointF relative) {
                int color = getPixelAt(relative);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickPress(Point screenPos, PointF relative) {
                int color = getPixelAt(relative);
                picker.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };

        // Posted so the picker has been laid out and has a size when initPickerColor reads it.
        container.post(() -> initPickerColor(picker));
    }

    /**
     * Starts the eyedropper at the center of both the bitmap and the view, e.g. a 600x400 bitmap
     * is sampled at (300, 200).
     */
    private void initPickerColor(ColorPickerView2 picker) {
        Bitmap bitmap = pickBitmap;
        PointF center = new PointF(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        picker.touchPoint = new Point(picker.getWidth() / 2, picker.getHeight() / 2);

        int color = pickBitmap.getPixel((int) center.x, (int) center.y);
        picker.setColor(color);
        ivMovePickColor.setBackgroundColor(color);
    }

    /**
     * Removes the eyedropper and its hint without changing the fill.
     */
    private void onPickerBack(ColorPickerView2 picker, View v) {
        rlPickerHint.setVisibility(View.GONE);
        tabContent.removeView(picker);
    }

    /**
     * Applies the picked color, then adds it to the front of the recent row under the same
     * five-circle cap as the color dialog and records it in the history.
     */
    private void onPickerDone(ColorPickerView2 picker, View v) {
        tabContent.removeView(picker);
        int color = picker.color;
        selectFillColor(color);

        rlPickerHint.setVisibility(View.GONE);
        if (llFillLeftColor.getChildCount() == 5) {
            llFillLeftColor.removeViewAt(llFillLeftColor.getChildCount() - 1);
        }
        CircleColorView circle = new CircleColorView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(circleSize, circleSize);
        lp.rightMargin = ScreenUtil.dp2px(4);
        circle.setLayoutParams(lp);
        circle.fillColor = color;
        llFillLeftColor.addView(circle, 0);
        circle.clickListener = colorSelectListener;
        circle.callOnClick();
        ColorPickerHistory.getInstance().addColor(color);
    }

    /**
     * Switching to a solid color turns off gradient and pattern fill and clears the fill item
     * before re-rendering.
     */
    private void selectFillColor(int fillColor) {
        FrameEditState.instance.hasSetColor = true;
        FrameEditState.instance.fillColor = fillColor;
        FrameEditState.instance.fill = false;
        FrameEditState.instance.fillItem = null;
        refreshFill();
    }

    /**
     * Checks run only when BillingManager.isBillingReady returns false; then a pro selection with
     * no free uses left opens the VIP screen and blocks, and a shown free-limit dialog also
     * blocks.
     */
    private boolean checkProAccess() {
        if (!BillingManager.isBillingReady()) {
            boolean freeAvailable = StatusManager.getInstance().isFreeLimitAvailable();
            if (isProSelected()) {
                if (!freeAvailable) {
                    VipActivity.launchWithMenu(this, true, 0, 7);
                    return false;
                }
                if (FreeLimitDialog.showIfNeeded(this)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * When the shared canvas size is not positive, it is taken from the current preview's size
     * first; rendering then runs on a worker thread, one per call.
     */
    private void refreshFill() {
        if (FrameEditState.instance.canvasSize <= 0) {
            if (currentPreview == canvasView) {
                FrameEditState.instance.setCanvasSize(canvasView.getWidth(), canvasView.getHeight());
            } else {
                FrameEditState.instance.setCanvasSize(imageView.getWidth(), imageView.getHeight());
            }
        }
        ThreadUtil.execute(this::renderResult);
    }

    /**
     * Makes the tapped circle the only selection across the color rows and both lists, applies its
     * color and scrolls it toward the center.
     */
    private void onColorSelected(CircleColorView view) {
        clearColorSelection();
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        if (patternAdapter != null) {
            patternAdapter.setSelectedItem(null);
        }
        view.selected = true;
        view.invalidate();
        selectFillColor(view.fillColor);
        scrollToView(view);
    }

    /**
     * Clears the selected mark in all three color rows, invalidating only circles that changed.
     */
    private void clearColorSelection() {
        for (int i = 0; i < llExtractColor.getChildCount(); i++) {
            CircleColorView cv = (CircleColorView) llExtractColor.getChildAt(i);
            if (cv.selected) {
                cv.selected = false;
                cv.invalidate();
            }
        }
        for (int i = 0; i < llFillLeftColor.getChildCount(); i++) {
            CircleColorView cv = (CircleColorView) llFillLeftColor.getChildAt(i);
            if (cv.selected) {
                cv.selected = false;
                cv.invalidate();
            }
        }
        for (int i = 0; i < llFillRightColor.getChildCount(); i++) {
            CircleColorView cv = (CircleColorView) llFillRightColor.getChildAt(i);
            if (cv.selected) {
                cv.selected = false;
                cv.invalidate();
            }
        }
    }

    /**
     * Runs on the UI thread; returns RESULT_CANCELED so the caller receives no image.
     */
    private void onLoadFailed() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Toast.makeText(this, R.string.MemoryLimited, Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Clears every selection and turns off both fill and solid color; fillItem itself is left in
     * the shared state.
     */
    private void onFillCancel(View view) {
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        if (patternAdapter != null) {
            patternAdapter.setSelectedItem(null);
        }
        clearColorSelection();
        FrameEditState.instance.fill = false;
        FrameEditState.instance.hasSetColor = false;
        refreshFill();
    }

    /**
     * resultBitmap is the latest render and previousBitmap the one before it; both are written in
     * renderResult on a worker thread and read on the main thread.
     */
    private Bitmap resultBitmap;
    private Bitmap previousBitmap;
    /**
     * Null until setCanvasFromImageView runs; afterwards it is imageView or canvasView.
     */
    private ImageView currentPreview;

    /**
     * Scrolls the color row so the target is centered on screen: with a 1080 screen and a 100 wide
     * target, l is 490; a target x of 700 gives offset 210, and with a parent left of 40 the
     * scroll goes to 250.
     */
    private void scrollToView(View target) {
        float l = (MyApplication.screenWidth - target.getWidth()) / 2f;
        int offset = (int) (target.getX() - l);
        View parentView = (View) target.getParent();
        scrollView.smoothScrollTo(parentView.getLeft() + offset, 0);
    }

    private Matrix matrix = new Matrix();

    /**
     * Maps a relative point, where 0 to 1 spans the bitmap, to a pixel and clamps it inside: x 0.5
     * on a 600 wide bitmap gives 300, 1.0 gives 600 clamped to 599, and negative values become 0.
     */
    private int getPixelAt(PointF relative) {

        Bitmap bitmap = pickBitmap;
        int x = (int) (bitmap.getWidth() * relative.x);
        int y = (int) (bitmap.getHeight() * relative.y);
        x = x < 0 ? 0 : x;
        y = y < 0 ? 0 : y;
        x = x >= bitmap.getWidth() ? bitmap.getWidth() - 1 : x;
        y = y >= bitmap.getHeight() ? bitmap.getHeight() - 1 : y;

        return bitmap.getPixel(x, y);
    }
}
