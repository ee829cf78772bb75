/*
 * Hosts a doodle editor over a project's photo. It decodes the photo, plus an optional existing
 * layer, off the main thread, then sizes a DoodleView2 to the photo's aspect ratio and mirrors
 * pinch and pan from a TouchMatrixView onto both the photo and the strokes. Touch points go
 * through the doodle view's inverted matrix before drawing, and the same conversion in relative
 * form lets the eyedropper sample the photo. Colors come from preset and recent swatch rows, the
 * eyedropper or a color-panel dialog. On done, the strokes are captured, cropped to their opaque
 * bounds, saved as PNG and returned with a rect scaled to the caller's canvas width, while a
 * guided tutorial can chain steps by swapping the dialog's touch handler and next action.
 */
package prilaren.com.pack.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.util.Locale;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.databinding.ActivityDoodleBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.interactive.InteractiveDialog;
import prilaren.com.pack.interactive.InteractiveManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;
import prilaren.com.pack.view.ColorPicker.ColorPickerView;
import prilaren.com.pack.view.ColorPickerView2;
import prilaren.com.pack.view.DoodleView2;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchMatrixView;

public class DoodleActivity extends Activity {

    /**
     * View binding for the layout; setupTouchMatrix and onDestroy reach canvasFrame,
     * touchMatrixView and ivImage through it, while the remaining views are bound with
     * ButterKnife.
     */
    ActivityDoodleBinding binding;

    /**
     * Non-null only when the guided tutorial applies; setupLottieTutorial checks it to skip the
     * plain guide animation, and every tutorial step reuses this one dialog.
     */
    private InteractiveDialog interactiveDialog;

    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.ivImage)
    MyImageView ivImage;
    @BindView(R.id.doodleView)
    DoodleView2 doodleView;
    @BindView(R.id.ivUndo)
    View ivUndo;
    @BindView(R.id.ivRedo)
    View ivRedo;
    @BindView(R.id.ivErase)
    View ivErase;
    @BindView(R.id.bottomBar)
    RelativeLayout bottomBar;
    @BindView(R.id.llLeftColor)
    LinearLayout llLeftColor;
    @BindView(R.id.llRightColor)
    LinearLayout llRightColor;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.radiusContainer)
    RelativeLayout radiusContainer;
    @BindView(R.id.radiusView)
    CircleColorView radiusView;
    @BindView(R.id.rlEraserMenu)
    View rlEraserMenu;
    @BindView(R.id.ivEditEye)
    View ivEditEye;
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
    @BindView(R.id.tabContent)
    RelativeLayout tabContent;
    @BindView(R.id.ivPicker)
    ImageView ivPicker;
    @BindView(R.id.ivPanel)
    ImageView ivPanel;
    @BindView(R.id.tabLottie)
    View tabLottie;
    @BindView(R.id.animation_view)
    LottieAnimationView animationView;

    // data
    private Project project;
    /**
     * Optional layer being re-edited; when found, its bitmap and placement are loaded into the
     * doodle view so the user continues drawing on it.
     */
    private Layer layer;
    /**
     * Base photo decoded at most CanvasSize.MAX_SIZE; it is shown under the strokes, sets the
     * aspect ratio in setupTouchMatrix and is sampled by the eyedropper. It is recycled in
     * onDestroy, or in onBitmapLoaded if the activity is already closing.
     */
    private Bitmap sourceBitmap;
    /**
     * Preset palette colors from FillHelper, one swatch each in the right-hand row.
     */
    int[] presetColors;
    /**
     * Width and height in pixels of every swatch added to either color row.
     */
    int colorItemSize;
    /**
     * Set to true once an existing layer is loaded; it is sent back as isModify on both cancel and
     * done.
     */
    private boolean modified;

    /**
     * Single handler for the top and eraser buttons; eraser and draw modes also swap which size
     * the shared seek bar shows.
     */
    @OnClick({R.id.btnCancel, R.id.btnDone, R.id.ivRedo, R.id.ivUndo, R.id.ivEditEye, R.id.ivErase, R.id.btnEraserDone})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                onBackPressed();
                break;
            case R.id.btnDone:
                // With nothing to undo there are no strokes to save, so done behaves like cancel
                // and returns RESULT_CANCELED.
                if (!doodleView.canUndo()) {
                    onBackPressed();
                } else {
                    showSavingDialog();
                    EventTracker.logTaggedEvent("编辑页面", "涂鸦", "涂鸦确定");
                }

                break;
            case R.id.ivRedo:
                doodleView.redo();
                break;
            case R.id.ivUndo:
                doodleView.undo();
                break;
            case R.id.ivEditEye:
                toggleImageVisibility();
                break;
            case R.id.ivErase:
                // The erase button toggles: selected means eraser mode, and the seek bar is
                // reloaded with that mode's size so dragging it changes the right brush.
                ivErase.setSelected(!ivErase.isSelected());
                if (ivErase.isSelected()) {
                    doodleView.setMode(DoodleView2.DoodleMode.ERASER);
                    seekBar.setProgress(doodleView.getEraserSizeProgress());
                    rlEraserMenu.setVisibility(View.VISIBLE);
                } else {
                    doodleView.setMode(DoodleView2.DoodleMode.DRAW);
                    seekBar.setProgress(doodleView.getPenSizeProgress());
                    rlEraserMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.btnEraserDone:
                // Leaving the eraser menu always returns to draw mode and resets the toggle, the
                // same as deselecting the erase button.
                doodleView.setMode(DoodleView2.DoodleMode.DRAW);
                ivErase.setSelected(false);
                seekBar.setProgress(doodleView.getPenSizeProgress());
                rlEraserMenu.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDoodleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        EventTracker.logTaggedEvent("编辑页面", "涂鸦", "点击次数");

        // -1 marks a missing extra; both a missing id and an unknown id leave project null, which
        // closes the screen at once.
        long projectId = getIntent().getLongExtra("projectId", -1);
        if (projectId != -1) {
            project = DataManager2.getInstance().findProjectById(projectId);
        }
        if (project == null) {
            ToastUtil.showToast("Project error.");
            finish();
            return;
        }

        // The layer is optional; without a valid layerId the doodle starts on an empty canvas.
        long layerId = getIntent().getLongExtra("layerId", -1);
        if (layerId != -1) {
            layer = project.getLayerById(layerId);
        }

        // Decoding starts later, so the layout is set before the UI thread needs container sizes
        // in setupTouchMatrix.
        loadImageLater(projectId);
    }

    private void loadImageLater(long projectId) {
        // Posting to the root view runs the decode launch after the view is attached, not during
        // onCreate.
        binding.getRoot().post(() -> loadImageInBackground(projectId));
    }

    private void loadImageInBackground(long projectId) {
        // Bitmap decoding runs on a worker thread; results return through runOnUiThread in
        // decodeImages.
        ThreadUtil.execute(() -> decodeImages(projectId));
    }

    private void decodeImages(long projectId) {
        // Sampled down to CanvasSize.MAX_SIZE; a null result here is reported as an error in
        // onBitmapLoaded.
        sourceBitmap = BitmapUtil.decodeSampledBitmap(project.getImagePath(), CanvasSize.MAX_SIZE);

        Bitmap layerBitmap = null;
        if (layer != null) {
            // The layer image is decoded at full size from the project's folder, unlike the
            // sampled base photo.
            layerBitmap = BitmapFactory.decodeFile(layer.getImagePath(projectId));
        }

        // The lambda needs an effectively final copy, because layerBitmap is reassigned above.
        Bitmap finalLayerBitmap = layerBitmap;
        runOnUiThread(() -> onBitmapLoaded(finalLayerBitmap));
    }

    private void onBitmapLoaded(Bitmap layerBitmap) {
        // A failed photo decode cannot be recovered, so the screen shows a generic error and
        // closes.
        if (sourceBitmap == null) {
            ToastUtil.showToast(R.string.Something_went_wrong);
            finish();
            return;
        }

        // The activity may have closed while decoding ran; the photo is recycled here because no
        // view will display it.
        if (isDestroyed() || isFinishing()) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
            return;
        }

        ivImage.setImageBitmap(sourceBitmap);
        if (layer != null) {
            // Places the existing layer using its stored position, size and rotation; canvasWidth
            // (0 if absent) is the width of the editor canvas those values are measured in.
            doodleView.setLayerImage(layerBitmap, layer.x, layer.y, layer.width, layer.height, layer.rotation, getIntent().getFloatExtra("canvasWidth", 0));
            // Loading an existing layer counts as a change, so even a cancel reports isModify
            // true.
            modified = true;
        }
        setupEditor();
    }

    /**
     * Order matters: the interactive guide must run before setupLottieTutorial, which skips itself
     * when the guide dialog exists, and setupTouchMatrix needs the decoded photo.
     */
    private void setupEditor() {
        setupInteractiveGuide();
        setupLottieTutorial();
        setupColorPalette();
        // Undo and redo start disabled; the doodle view's callback re-enables them through
        // updateUndoRedo as history changes.
        ivUndo.setEnabled(false);
        ivRedo.setEnabled(false);
        doodleView.setCallback(this::updateUndoRedo);
        setupTouchMatrix();
    }

    private void setupInteractiveGuide() {
        // The tutorial only starts for interactive id 11 entering at step 1; any other id or step
        // shows no guide.
        int interactiveId = getIntent().getIntExtra("interactiveId", 0);
        int stepIdx = getIntent().getIntExtra("stepIdx", 0);
        Interactive interactive = InteractiveManager.getInstance().findInteractiveById(interactiveId);
        if (interactive == null) {
            return;
        }
        if (interactive.id == 11 && stepIdx == 1) {
            interactiveDialog = new InteractiveDialog(this, interactive);
            interactiveDialog.showStep(stepIdx, 1, false);
            // Closing the tutorial leaves the doodle screen entirely, the same as pressing back.
            interactiveDialog.setCloseAction(this::dismissAndBack);
            // The next button starts the chain at step 2, which opens the eyedropper.
            interactiveDialog.setNextAction(() -> showEyedropperStep(stepIdx));
            interactiveDialog.show();
        }
    }

    /**
     * Shows the looping doodle-gesture hint only when the guided tutorial is not running and the
     * user has not dismissed it before.
     */
    private void setupLottieTutorial() {
        if (interactiveDialog != null) {
            return;
        }
        if (StatusManager.getInstance().isShowDoodleGuide()) {
            animationView.playAnimation();
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The hint hides itself when the animation ends; only a tap also turns the
                    // stored flag off.
                    tabLottie.setVisibility(View.INVISIBLE);
                    animationView.cancelAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            tabLottie.setVisibility(View.VISIBLE);
            tabLottie.setOnClickListener(this::onLottieTabClick);
        } else {
            tabLottie.setVisibility(View.INVISIBLE);
            animationView.cancelAnimation();
        }
    }

    private void onLottieTabClick(View view) {
        // Tapping the hint saves the preference, so the hint does not appear on later visits.
        StatusManager.getInstance().setShowDoodleGuide(false);
        tabLottie.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
    }

    /**
     * Fills the two swatch rows, wires the size seek bar and connects the eyedropper and panel
     * buttons; all swatches share one click listener that routes to selectColor.
     */
    private void setupColorPalette() {
        presetColors = FillHelper.INSTANCE.getColorArray();
        colorItemSize = CircleColorView.defaultSize;
        CircleColorView.ColorClickListener colorClickListener = this::selectColor;

        int defaultSelectedIndex = 0;
        for (int i = 0; i < presetColors.length; i++) {
            CircleColorView circle = new CircleColorView(this);
            circle.fillColor = presetColors[i];
            // Only the first preset swatch starts drawn as selected.
            circle.selected = (i == defaultSelectedIndex);
            circle.clickListener = colorClickListener;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colorItemSize, colorItemSize);
            params.rightMargin = ScreenUtil.dp2px(4.0f);
            llRightColor.addView(circle , params);
        }

        int[] recentColors = ColorPickerHistory.getInstance().getColorArray();
        if (recentColors != null && recentColors.length > 0) {
            // Walks the history backwards while inserting at index 0, so the row ends in array
            // order; for history [A, B, C] it inserts C, then B before it, then A before that,
            // giving A, B, C.
            for (int i = recentColors.length - 1; i >= 0; i--) {
                CircleColorView circle = new CircleColorView(this);
                circle.fillColor = recentColors[i];
                circle.clickListener = colorClickListener;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colorItemSize, colorItemSize);
                params.rightMargin = ScreenUtil.dp2px(4.0f);
                circle.setLayoutParams(params);
                llLeftColor.addView(circle , 0);
            }
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One seek bar serves both brushes: progress goes to the pen in draw mode and to
                // the eraser otherwise, and the preview circle shows the resulting size.
                if (doodleView.getMode() == DoodleView2.DoodleMode.DRAW) {
                    doodleView.setPenSizeProgress(progress);
                    radiusView.setSize(doodleView.getPenSize());
                } else {
                    doodleView.setEraserSizeProgress(progress);
                    radiusView.setSize(doodleView.getEraserSize());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The radius preview is shown only while the thumb is being dragged.
                radiusContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                radiusContainer.setVisibility(View.INVISIBLE);
            }
        });
        // Starting pen progress; the listener above applies it to the current brush whenever it
        // differs from the bar's current value.
        seekBar.setProgress(20);
        radiusContainer.setVisibility(View.INVISIBLE);
        radiusView.fillColor = Color.WHITE;
        radiusView.selected = false;
        // The preview circle is white and unselected, sized to the current pen before any drag.
        radiusView.setSize(doodleView.getPenSize());
        ivPicker.setOnClickListener(v -> startEyedropper(colorClickListener, v));
        ivPanel.setOnClickListener(v -> openColorPanel(colorClickListener, v));
    }

    /**
     * Makes the tapped swatch the only selected one in both rows, sets it as the pen color and
     * scrolls it toward the center.
     */
    private void selectColor(CircleColorView circleColorView) {
        clearColorSelection();
        circleColorView.selected = true;
        circleColorView.invalidate();
        doodleView.setPenColor(circleColorView.fillColor);
        scrollToView(circleColorView);
    }

    private void clearColorSelection() {
        // Both rows hold only CircleColorView children, which the casts here depend on.
        for (int i = 0; i < llLeftColor.getChildCount(); i++) {
            CircleColorView circleColorView = (CircleColorView) llLeftColor.getChildAt(i);
            if (circleColorView.selected) {
                circleColorView.selected = false;
                circleColorView.invalidate();
            }
        }

        for (int i = 0; i < llRightColor.getChildCount(); i++) {
            CircleColorView circleColorView = (CircleColorView) llRightColor.getChildAt(i);
            if (circleColorView.selected) {
                circleColorView.selected = false;
                circleColorView.invalidate();
            }
        }
    }

    /**
     * Centers the swatch on screen: with a 1080 px screen and a 100 px swatch, margin is 490; a
     * swatch at x 1000 in its row gives scrollX 510, and the row's own left offset inside the
     * scroll view is added to that.
     */
    private void scrollToView(View view) {
        float margin = (MyApplication.screenWidth - view.getWidth()) / 2.0f;
        int scrollX = (int) (view.getX() - margin);
        View viewParent = (View) view.getParent();
        scrollView.smoothScrollTo(viewParent.getLeft() + scrollX, 0);
    }

    /**
     * Called by the doodle view whenever its history changes.
     */
    private void updateUndoRedo() {
        ivUndo.setEnabled(doodleView.canUndo());
        ivRedo.setEnabled(doodleView.canRedo());
    }

    /**
     * The eye toggle hides the photo so only the strokes are visible; toggling again brings it
     * back.
     */
    private void toggleImageVisibility() {
        if (ivEditEye.isSelected()) {
            ivEditEye.setSelected(false);
            ivImage.setVisibility(View.VISIBLE);
        } else {
            ivEditEye.setSelected(true);
            ivImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the eyedropper overlay on top of the tab content; back discards it, while done turns
     * the sampled color into the pen color and a new recent swatch.
     */
    private void startEyedropper(CircleColorView.ColorClickListener colorClickListener, View view) {
        rlPickerHint.setVisibility(View.VISIBLE);
        ColorPickerView2 pickerView = new ColorPickerView2(this);
        ivMovePickBack.setOnClickListener(v -> removePickerHint(pickerView, v));
        ivMovePickDone.setOnClickListener(v -> confirmPickedColor(pickerView, colorClickListener, v));

        // The picker overlay covers tabContent exactly, so its local touch points share the
        // coordinates the conversion below expects.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tabContent.getWidth(), tabContent.getHeight());
        tabContent.addView(pickerView, params);

        pickerView.listener = new ColorPickerView2.PickerTouchListener() {
            @Override
            public void onPickPress(Point localPoint, PointF center) {
                // The touch point is turned into a 0 to 1 fraction of the doodle view, and
                // getPixelAt reads the photo there; press, move and release all update both the
                // loupe and the hint swatch the same way.
                PointF pointF = convertToImagePoint(new PointF(localPoint), true);
                int color = getPixelAt(pointF);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickMove(Point localPoint, PointF center) {
                PointF pointF = convertToImagePoint(new PointF(localPoint), true);
                int color = getPixelAt(pointF);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }

            @Override
            public void onPickRelease(Point localPoint, PointF center) {
                PointF pointF = convertToImagePoint(new PointF(localPoint), true);
                int color = getPixelAt(pointF);
                pickerView.setColor(color);
                ivMovePickColor.setBackgroundColor(color);
            }
        };

        // Posted so the overlay has been laid out and has a width before its center point is
        // computed.
        tabContent.post(() -> initPickerAtCenter(pickerView));
    }

    private void confirmPickedColor(ColorPickerView2 pickerView, CircleColorView.ColorClickListener colorClickListener, View view) {
        tabContent.removeView(pickerView);
        // The overlay's last sampled color is read before its views are dropped.
        int eyedropperColor = pickerView.color;
        doodleView.setPenColor(eyedropperColor);
        rlPickerHint.setVisibility(View.GONE);

        // When the recent row holds exactly five swatches, the last one is removed before the new
        // color is put in front.
        if (llLeftColor.getChildCount() == 5) {
            llLeftColor.removeViewAt(llLeftColor.getChildCount() - 1);
        }

        CircleColorView circleColorView = new CircleColorView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colorItemSize, colorItemSize);
        params.rightMargin = ScreenUtil.dp2px(5.0f);
        circleColorView.setLayoutParams(params);
        circleColorView.fillColor = eyedropperColor;
        llLeftColor.addView(circleColorView, 0);
        circleColorView.clickListener = colorClickListener;
        // callOnClick runs the new swatch's click handling as if the user had tapped it.
        circleColorView.callOnClick();
        // Saved to history so the color shows again in the recent row next time this screen opens.
        ColorPickerHistory.getInstance().addColor(eyedropperColor);
    }

    private void removePickerHint(ColorPickerView2 pickerView, View view) {
        rlPickerHint.setVisibility(View.GONE);
        tabContent.removeView(pickerView);
    }

    /**
     * Starts the loupe at the overlay's center and shows the photo's center pixel, or white if no
     * photo is loaded.
     */
    private void initPickerAtCenter(ColorPickerView2 pickerView) {
        pickerView.touchPoint = new Point(pickerView.getWidth() / 2, pickerView.getHeight() / 2);
        int initialColor = (sourceBitmap == null ? Color.WHITE : sourceBitmap.getPixel(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2));
        pickerView.setColor(initialColor);
        ivMovePickColor.setBackgroundColor(initialColor);
    }

    /**
     * Maps fractions to pixel indices and clamps them to the bitmap: for an 800x600 photo, (0.5,
     * 1.0) gives x 400 and y 600, which is clamped to 599; without a photo it returns white.
     */
    private int getPixelAt(PointF pointF) {
        int pixel = Color.WHITE;
        if (sourceBitmap != null) {
            int x = (int) (sourceBitmap.getWidth() * pointF.x);
            if (x < 0) {
                x = 0;
            }
            if (x >= sourceBitmap.getWidth()) {
                x = sourceBitmap.getWidth() - 1;
            }
            int y = (int) (sourceBitmap.getHeight() * pointF.y);
            if (y < 0) {
                y = 0;
            }
            if (y >= sourceBitmap.getHeight()) {
                y = sourceBitmap.getHeight() - 1;
            }
            pixel = sourceBitmap.getPixel(x, y);
        }
        return pixel;
    }

    /**
     * Kept in a field so the tutorial steps can reach the open panel's picker, tab and root views.
     */
    private ColorPickerDialog colorPickerDialog;

    private void openColorPanel(CircleColorView.ColorClickListener colorClickListener, View view) {
        // Disabled while the panel is open. It is re-enabled on cancel, preview or confirm.
        ivPanel.setEnabled(false);
        int initialColor = doodleView.getPenColor();
        // The panel opens on the current pen color with the hex field shown and the old-color
        // preview hidden.
        colorPickerDialog = new ColorPickerDialog
                .Builder(this, initialColor)
                .setHexVisible(true)
                .setOldColorVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onCancel(int color) {
                        ivPanel.setEnabled(true);
                    }

                    @Override
                    public void onColorPreview(int color) {
                        ivPanel.setEnabled(true);
                    }

                    @Override
                    public void onConfirm(int color) {
                        // Confirm handles a chosen color the same way the eyedropper does: trim a
                        // full row of five, prepend, select it and record it in history.
                        if (llLeftColor.getChildCount() == 5) {
                            llLeftColor.removeViewAt(llLeftColor.getChildCount() - 1);
                        }

                        CircleColorView circleColorView = new CircleColorView(DoodleActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colorItemSize, colorItemSize);
                        params.rightMargin = ScreenUtil.dp2px(5.0f);
                        circleColorView.setLayoutParams(params);
                        circleColorView.fillColor = color;
                        llLeftColor.addView(circleColorView, 0);
                        circleColorView.clickListener = colorClickListener;
                        circleColorView.callOnClick();
                        ColorPickerHistory.getInstance().addColor(color);
                        ivPanel.setEnabled(true);
                    }
                })
                .build();
        colorPickerDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, but still carries isModify so the caller knows
        // whether an existing layer was loaded.
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("isModify", modified);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Fits the doodle view to the photo's aspect ratio inside the container, puts the photo in the
     * same rect with an image matrix, and hands that matrix to the touch view for pinch and pan.
     */
    private void setupTouchMatrix() {
        float imageW = sourceBitmap.getWidth();
        float imageH = sourceBitmap.getHeight();
        float ratio = imageW / imageH;

        // calcCropRect gives the largest rect of the photo's ratio that fits the container; its
        // margins and size are applied to the doodle view so strokes line up with the photo.
        LayoutUtils.LayoutSize container = new LayoutUtils.LayoutSize(this.container.getWidth(), this.container.getHeight());
        LayoutUtils.CropRect rect = LayoutUtils.calcCropRect(container, ratio);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) doodleView.getLayoutParams();
        layoutParams.leftMargin = rect.xInt();
        layoutParams.topMargin = rect.yInt();
        layoutParams.width = rect.wInt();
        layoutParams.height = rect.hInt();
        doodleView.setLayoutParams(layoutParams);

        // image center
        PointF imageCenter = new PointF(imageW / 2.0f, imageH / 2.0f);
        PointF containerCenter = new PointF(binding.canvasFrame.getWidth() / 2.0f, binding.canvasFrame.getHeight() / 2.0f);

        PointF base = new PointF();
        base.set(containerCenter);

        // initial matrix
        Matrix matrix = new Matrix();
        // First moves the photo's center onto the frame center. For a 2000x1000 photo in a
        // 1080x1600 frame that is (-460, 300); then a fitted rect of 1080x540 scales it by 0.54
        // about (540, 800), so the photo fills the rect and stays centered.
        matrix.postTranslate(containerCenter.x - imageCenter.x, containerCenter.y - imageCenter.y);

        matrix.postScale(rect.width / imageW, rect.height / imageH, base.x, base.y);
        ivImage.setImageMatrix(matrix);

        // Only scaling and two-finger moves are allowed; single-finger drags are left free for
        // drawing.
        binding.touchMatrixView.setUseRotate(false);
        binding.touchMatrixView.setUseSingleMove(false);
        // Zoom is capped at ten times the fitted size.
        binding.touchMatrixView.setMaxScale(10.0f);
        binding.touchMatrixView.initMatrix(matrix, (int) imageW, (int) imageH);
        binding.touchMatrixView.touchListener = new TouchMatrixView.TouchListener() {
            @Override
            public void onTouchDown(PointF point) {
                // A single-finger down clears the flag that onMatrixChangeStart sets.
                doodleView.setHasDoubleHandler(false);
                // Single-finger events are forwarded as drawing input in doodle-view coordinates,
                // with 0, 1 and 2 passed for down, move and up.
                doodleView.dispatchTouch(convertToImagePoint(point, false), 0);
            }

            @Override
            public void onTouchMove(PointF point) {
                doodleView.dispatchTouch(convertToImagePoint(point, false), 1);
            }

            @Override
            public void onTouchUp(PointF point) {
                doodleView.dispatchTouch(convertToImagePoint(point, false), 2);
            }
        };
        binding.touchMatrixView.matrixChangeListener = new TouchMatrixView.MatrixChangeListener() {
            @Override
            public void onMatrixChangeStart() {
                // Tells the doodle view a two-finger gesture began.
                doodleView.setHasDoubleHandler(true);
            }

            @Override
            public void onMatrixChangeEnd() {
            }

            @Override
            public void onMatrixChanged(float tdx, float tdy, float sdf, float rdf, PointF scaleFocus, PointF rotateFocus) {
                // The photo takes the touch view's full matrix, while the doodle view follows
                // through its own scale and translation, so strokes move with the photo.
                binding.ivImage.setImageMatrix(binding.touchMatrixView.getMatrix());
                doodleView.setScaleX(sdf);
                doodleView.setScaleY(sdf);
                doodleView.setTranslationX(tdx);
                doodleView.setTranslationY(tdy);
            }
        };
    }

    /**
     * Turns a screen point into a doodle-view point: subtract the view's layout margins, then map
     * it through the inverse of the view's scale and translation. With isRelative it divides by
     * the view size, giving 0 to 1 fractions for getPixelAt.
     */
    private PointF convertToImagePoint(PointF pointF, boolean isRelative) {
        PointF point = new PointF();
        point.set(pointF);

        // remove the view's margins
        point.x -= ((RelativeLayout.LayoutParams)doodleView.getLayoutParams()).leftMargin;
        point.y -= ((RelativeLayout.LayoutParams)doodleView.getLayoutParams()).topMargin;

        // convert to image point
        Matrix matrix = doodleView.getMatrix();
        Matrix inverted = new Matrix();
        // Inverting the view's matrix undoes the current pinch and pan, so a stroke lands on the
        // same spot at any zoom.
        matrix.invert(inverted);

        float[] values = new float[] { point.x, point.y };
        float[] viewPoint = new float[2];
        float[] imagePoint = new float[2];

        matrix.mapPoints(viewPoint, values);
        inverted.mapPoints(imagePoint, values);

        LogUtil.log("DoodleActivity", "convert: " + String.format(Locale.ROOT, "%.2f, %.2f / %.2f, %.2f / %.2f, %.2f", values[0], values[1], viewPoint[0], viewPoint[1], imagePoint[0], imagePoint[1]));

        point.set(imagePoint[0], imagePoint[1]);

        if (isRelative) {
            // Relative output: a point at (270, 135) in a 540x270 view becomes (0.5, 0.5).
            point.set(imagePoint[0] / doodleView.getWidth(), imagePoint[1] / doodleView.getHeight());
        }

        return point;
    }

    private void showSavingDialog() {
        // The dialog stays up while the worker thread saves the strokes.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        ThreadUtil.execute(() -> saveAndExit(loadingDialog));
    }

    /**
     * Runs on a worker thread: captures the doodle view, crops away transparent edges while
     * cropTransparent fills rect with the kept bounds, and writes a PNG with a timestamp name into
     * the cache's .temp folder.
     */
    private void saveAndExit(LoadingDialog loadingDialog) {
        Bitmap bitmap = BitmapUtil.captureView(doodleView);
        LayoutUtils.CropRect rect = new LayoutUtils.CropRect();
        Bitmap cropped = BitmapUtil.cropTransparent(bitmap, rect);
        if (cropped != null) {
            String path = FileUtils.getCacheDirPath(".temp");
            String filename = FileUtils.getTimestamp();
            FileUtils.saveBitmapAsPng(cropped, path + filename);

            finishWithResult(path + filename, rect);
        } else {
            // A null crop is handled like cancel and leaves through onBackPressed.
            onBackPressed();
        }

        // The dialog is dismissed on the main thread because this method runs on a worker thread.
        ThreadUtil.postToMain(loadingDialog::dismiss);

        // The cropped bitmap is no longer needed once written, so it is recycled.
        if (cropped != null && !cropped.isRecycled()) {
            cropped.recycle();
        }
    }

    private void finishWithResult(String filename, LayoutUtils.CropRect rect) {
        if (project == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("isModify", modified);
        intent.putExtra("imagePath", filename);
        // rect is in doodleView's pixels; the editor's canvas shows the same picture canvasWidth wide
        float k = getIntent().getFloatExtra("canvasWidth", doodleView.getWidth()) / doodleView.getWidth();
        intent.putExtra("rect", new LayoutUtils.CropRect(rect.x * k, rect.y * k, rect.width * k, rect.height * k));

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Closing the tutorial dismisses its dialog and leaves the screen with a cancel result.
     */
    private void dismissAndBack() {
        interactiveDialog.dismiss();
        onBackPressed();
    }

    /**
     * Tutorial step 2: opens the eyedropper as if its button were tapped, then routes touches on
     * the container to the loupe.
     */
    private void showEyedropperStep(int id) {
        // open the eyedropper
        ivPicker.callOnClick();
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_涂鸦_步骤二_吸色器");

        // tutorial
        interactiveDialog.showStep(id, 2, false);
        interactiveDialog.setTouchHandler(container, event -> dispatchCircleTouch(id, event));
    }

    /**
     * Down turns off the dialog's own touch handling and dimming so the drag reaches the loupe; up
     * moves to the next step after 100 ms. Every event is passed on to the container.
     */
    private boolean dispatchCircleTouch(int id, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            interactiveDialog.setTouchEnabled(false);
            interactiveDialog.setDimEnabled(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_涂鸦_步骤二_拖动圆圈");

            ivPicker.postDelayed(() -> showConfirmPickStep(id, event), 100);
        }
        return container.dispatchTouchEvent(event);
    }

    /**
     * Step 3 waits for the tutorial's next button, which confirms the picked color.
     */
    private void showConfirmPickStep(int id, MotionEvent event) {
        interactiveDialog.showStep(id, 3, false);
        interactiveDialog.setTouchHandler(container, this::forwardToContainer);
        interactiveDialog.setNextAction(() -> showDrawDoneStep(id, event));
    }

    private boolean sendToContainer(MotionEvent event) {
        return container.dispatchTouchEvent(event);
    }

    private boolean forwardToContainer(MotionEvent event) {
        return container.dispatchTouchEvent(event);
    }

    /**
     * Step 5 keeps forwarding container touches, and its next button opens the color panel.
     */
    private void showContainerStep(int id, MotionEvent event) {
        interactiveDialog.showStep(id, 5, false);
        interactiveDialog.setTouchHandler(container, this::passToContainer);
        interactiveDialog.setNextAction(() -> showPickerStep(id, event));
    }

    private boolean passToContainer(MotionEvent event) {
        return container.dispatchTouchEvent(event);
    }

    /**
     * Step 4 confirms the picked color, then loops the stroke hint animation tinted with the new
     * pen color so it matches what the user will draw.
     */
    private void showDrawDoneStep(int id, MotionEvent event) {
        // confirm the picked color
        ivMovePickDone.callOnClick();
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_涂鸦_步骤二_确定吸色");

        // show lottie tutorial
        tabLottie.setVisibility(View.VISIBLE);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        // Recolors only the stroke at the given Lottie key path.
        animationView.addValueCallback(new KeyPath("形状图层 1", "形状 1", "描边 1"), LottieProperty.STROKE_COLOR, new LottieValueCallback<>(doodleView.getPenColor()));
        animationView.playAnimation();
        interactiveDialog.showStep(id, 4, false);
        interactiveDialog.setTouchHandler(container, touchEvent -> dispatchLottieTouch(event, id, touchEvent));
    }

    /**
     * A down hides and pauses the hint so the stroke is visible; the up schedules step 5 after 100
     * ms, and every event reaches the container for drawing.
     */
    private boolean dispatchLottieTouch(MotionEvent event, int id, MotionEvent touchEvent) {
        if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
            tabLottie.setVisibility(View.INVISIBLE);
            animationView.pauseAnimation();
            interactiveDialog.setTouchEnabled(false);
            interactiveDialog.setDimEnabled(false);
        } else if (touchEvent.getAction() == MotionEvent.ACTION_UP) {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_涂鸦_步骤二_确定吸色_涂鸦");

            ivPicker.postDelayed(() -> showContainerStep(id, event), 100);
        }
        return container.dispatchTouchEvent(touchEvent);
    }

    private boolean forwardToBottomBar(MotionEvent event) {
        return bottomBar.dispatchTouchEvent(event);
    }

    /**
     * The tutorial dialog is dismissed before the color panel opens, then shown again 100 ms later
     * over the panel.
     */
    private void showPickerStep(int id, MotionEvent event) {
        // open the color panel
        interactiveDialog.dismiss();
        ivPanel.callOnClick();
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_涂鸦_步骤二_调色盘");
        ivPanel.postDelayed(() -> showColorPickerTutorial(id, event), 100);
    }

    /**
     * Step 6 highlights the panel's picker area below the tab panel, leaving out its bottom 30 dp
     * hue strip, and sends touches there to the picker.
     */
    private void showColorPickerTutorial(int id, MotionEvent event) {
        // highlight the color picker
        ColorPickerView colorPicker = colorPickerDialog.colorPicker;
        View tabPanel = colorPickerDialog.tabPanel;
        View rootLayout = colorPickerDialog.rootLayout;
        interactiveDialog.showStep(id, 6, false);
        interactiveDialog.setHighlightRect(colorPicker.getLeft(), -2, -2,
                tabPanel.getHeight() + ScreenUtil.dp2px(30.0f), colorPicker.getWidth(), colorPicker.getHeight() - ScreenUtil.dp2px(30.0f));
        interactiveDialog.setTouchHandler(colorPicker, touchEvent -> dispatchColorTouch(event, id, colorPicker, tabPanel, rootLayout, touchEvent));
        interactiveDialog.show();
    }

    /**
     * Same pattern as the other steps: touches reach the color picker, and an up schedules the hue
     * step after 100 ms.
     */
    private boolean dispatchColorTouch(MotionEvent event, int id, ColorPickerView colorPicker, View tabPanel, View rootLayout, MotionEvent touchEvent) {
        if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
            interactiveDialog.setTouchEnabled(false);
            interactiveDialog.setDimEnabled(false);
        } else if (touchEvent.getAction() == MotionEvent.ACTION_UP) {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_涂鸦_步骤二_调色盘_点击颜色");

            ivPanel.postDelayed(() -> showHueTutorial(id, colorPicker, tabPanel, event, rootLayout), 100);
        }

        return colorPicker.dispatchTouchEvent(touchEvent);
    }

    /**
     * Step 7 points at the hue strip, and the swipe animation runs toward the screen's far side:
     * on a 1080 px wide screen, a hue point at x 300 is in the left half, so the animation moves
     * right.
     */
    private void showHueTutorial(int id, ColorPickerView colorPicker, View tabPanel, MotionEvent event, View rootLayout) {
        interactiveDialog.showStep(id, 7, false);
        Point point = colorPicker.getHuePoint();
        if (point.x <= ScreenUtil.getCachedScreenWidth() / 2) {
            interactiveDialog.setAnimation(R.anim.gesture_infinte_seek_hor_right);
        } else {
            interactiveDialog.setAnimation(R.anim.gesture_infinte_seek_hor_left);
        }
        interactiveDialog.setPointerBounds(point.x, -2, -2, -2);
        interactiveDialog.setHighlightRect(colorPicker.getLeft(), -2, -2,
                tabPanel.getHeight(), colorPicker.getWidth(), ScreenUtil.dp2px(30.0f));
        interactiveDialog.setTouchHandler(colorPicker, touchEvent -> dispatchHueTouch(event, id, rootLayout, colorPicker, touchEvent));
    }

    /**
     * The tutorial's touch target is the 30 dp hue strip, so each event is shifted down by the
     * picker height minus 30 dp to land on the real strip in the picker.
     */
    private boolean dispatchHueTouch(MotionEvent event, int id, View rootLayout, ColorPickerView colorPicker, MotionEvent touchEvent) {
        if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
            interactiveDialog.setTouchEnabled(false);
            interactiveDialog.setDimEnabled(false);
        } else if (touchEvent.getAction() == MotionEvent.ACTION_UP) {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_涂鸦_步骤二_调色盘_拖动浮标");

            ivPanel.postDelayed(() -> showPanelTutorial(id, rootLayout, event), 100);
        }
        float yOffset = colorPicker.getHeight() - ScreenUtil.dp2px(30.0f);
        touchEvent.offsetLocation(0, yOffset);
        boolean ret = colorPicker.dispatchTouchEvent(touchEvent);
        // The shift is undone before returning, so the event object is left where it started.
        touchEvent.offsetLocation(-0, -yOffset);
        return ret;
    }

    /**
     * Step 8 forwards all touches to the panel's root and turns off its cancel and hex input, so
     * the step ends when the dialog is dismissed, which leads on to step 9.
     */
    private void showPanelTutorial(int id, View rootLayout, MotionEvent event) {
        interactiveDialog.showStep(id, 8, false);
        interactiveDialog.setTipBounds(-2, -2,
                -2, rootLayout.getHeight());
        interactiveDialog.setTouchHandler(rootLayout, touchEvent -> rootLayout.dispatchTouchEvent(touchEvent));

        colorPickerDialog.setCancelEnabled(false);
        colorPickerDialog.setHexEnabled(false);
        colorPickerDialog.setOnDismissListener(dialog -> onPanelDismissed(id, event, dialog));
    }

    private void onPanelDismissed(int id, MotionEvent event, DialogInterface dialog) {
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_涂鸦_步骤二_确定调色盘");
        tabLottie.setVisibility(View.VISIBLE);
        // The hint stroke is recolored to the color chosen in the panel before the paused
        // animation resumes.
        animationView.addValueCallback(new KeyPath("形状图层 1", "形状 1", "描边 1"), LottieProperty.STROKE_COLOR, new LottieValueCallback<>(doodleView.getPenColor()));
        animationView.resumeAnimation();
        interactiveDialog.showStep(id, 9, false);
        interactiveDialog.setTouchHandler(container, touchEvent -> dispatchPickerTouch(event, id, touchEvent));
    }

    /**
     * Step 9 works like step 4, but cancels the hint animation instead of pausing it, then moves
     * to the last step after 100 ms.
     */
    private boolean dispatchPickerTouch(MotionEvent event, int id, MotionEvent touchEvent) {
        if (touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
            tabLottie.setVisibility(View.INVISIBLE);
            animationView.cancelAnimation();
            interactiveDialog.setTouchEnabled(false);
            interactiveDialog.setDimEnabled(false);
        } else if (touchEvent.getAction() == MotionEvent.ACTION_UP) {
            EventTracker.logCategoryEvent("编辑页面", "交互式教程_涂鸦_步骤二_确定调色盘_涂鸦");

            ivPicker.postDelayed(() -> showSampleTutorial(id), 100);
        }
        return container.dispatchTouchEvent(touchEvent);
    }

    /**
     * Step 10 turns off cancel so the tutorial can only be finished, passes touches to the bottom
     * bar and container, and saves through finishTutorial.
     */
    private void showSampleTutorial(int id) {
        interactiveDialog.showStep(id, 10, false);
        findViewById(R.id.btnCancel).setEnabled(false);
        interactiveDialog.setBottomTouchHandler(bottomBar, this::forwardToBottomBar);
        interactiveDialog.setTouchHandler(container, this::sendToContainer);
        interactiveDialog.setNextAction(this::finishTutorial);
    }

    private void finishTutorial() {
        interactiveDialog.dismiss();
        // send result to editActivity and finish
        showSavingDialog();
        EventTracker.logCategoryEvent("编辑页面", "交互式教程_涂鸦_步骤二_完成教程涂鸦");
    }

    @Override
    protected void onDestroy() {
        // Releases the doodle view and detaches the photo from the image view before recycling it,
        // so the view never draws a recycled bitmap.
        doodleView.release();
        binding.ivImage.setImageBitmap(null);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        super.onDestroy();
    }
}
