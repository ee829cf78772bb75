/*
 * Lets the user paint particle-brush strokes over a project's picture, optionally starting from an
 * existing layer, and returns the result as a cropped PNG. onCreate finds the project and layer
 * from intent extras. After the first layout it decodes bitmaps on a worker thread, then on the UI
 * thread wires the brush lists, seek bar and touch matrix. Touches on the TouchMatrixView are
 * mapped into image-container coordinates and fed to BrushesView as down/move/up actions, while
 * pinch gestures scale the container. Done gates pro brushes on billing state, then captures
 * BrushesView, crops transparent margins, saves it and returns the path, a canvas-unit rect and
 * the used brush ids.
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
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import brush.particle.core.BrushParticle;
import common.core.base.dialog.ActionListDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.cerdillac.phototoom.R;
import com.prilaren.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.BrushGroupAdapter;
import prilaren.com.pack.adapter.BrushListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.bean.Brush;
import prilaren.com.pack.bean.BrushGroup;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.databinding.ActivityBrushesBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.TipsDialog;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.BrushShowView;
import prilaren.com.pack.view.BrushesView;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.MyImageView;
import prilaren.com.pack.view.TouchMatrixView;

public class BrushesActivity extends Activity {
    private static final String TAG = "BrushesActivity";

    @BindView(R.id.ivImage)
    MyImageView ivImage;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.brushesView)
    BrushesView brushesView;
    @BindView(R.id.ivUndo)
    View ivUndo;
    @BindView(R.id.ivRedo)
    View ivRedo;
    @BindView(R.id.ivEditEye)
    View ivEditEye;

    @BindView(R.id.brushContainer)
    RelativeLayout brushContainer;
    @BindView(R.id.tabBrushSetting)
    RadioGroup tabBrushSetting;

    @BindView(R.id.rvList)
    RecyclerView rvList;
    @BindView(R.id.rvGroups)
    RecyclerView rvGroups;
    @BindView(R.id.ivBrushSetting)
    ImageView ivBrushSetting;
    @BindView(R.id.btnBrushesSettingDone)
    View btnBrushesSettingDone;
    @BindView(R.id.tabLottie)
    View tabLottie;
    @BindView(R.id.animation_view)
    LottieAnimationView animationView;
    @BindView(R.id.brushShowView)
    BrushShowView brushShowView;

    @BindView(R.id.ivErase)
    View ivErase;
    @BindView(R.id.rlEraserMenu)
    View rlEraserMenu;
    @BindView(R.id.radiusContainer)
    RelativeLayout radiusContainer;
    @BindView(R.id.radiusView)
    CircleColorView radiusView;

    /**
     * Set to true only when an existing layer is loaded into the brushes view. It is returned as
     * "isModify" on both the cancel and the done path.
     */
    private boolean modified;
    /**
     * Looked up in onCreate; a null project finishes the activity at once, and finishWithResult
     * also returns early on null.
     */
    private Project project;
    /**
     * Stays null when the "layerId" extra is absent or -1; null means painting starts on an empty
     * canvas.
     */
    private Layer layer;

    private BrushListAdapter brushListAdapter;
    private BrushGroupAdapter brushGroupAdapter;

    ActivityBrushesBinding binding;
    /**
     * Decoded on a worker thread in loadBitmaps, then read on the UI thread from onImagesLoaded
     * onward; recycled in onDestroy.
     */
    Bitmap baseBitmap;

    /**
     * Single handler for all nine bound buttons. The eraser, brush-setting and done buttons switch
     * which bottom panel is visible, and the seek bar is shared between eraser size and brush
     * settings.
     */
    @OnClick({R.id.btnCancel, R.id.btnDone, R.id.ivEditEye, R.id.ivErase, R.id.btnEraserDone, R.id.ivUndo, R.id.ivRedo, R.id.ivBrushSetting, R.id.btnBrushesSettingDone})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUndo:
                brushesView.undo();
                break;
            case R.id.ivRedo:
                brushesView.redo();
                break;
            case R.id.btnCancel:
                onBackPressed();
                break;
            case R.id.btnDone:
                // With nothing to undo, Done behaves like Cancel: no export happens and the result
                // is RESULT_CANCELED.
                if (!brushesView.canUndo()) {
                    onBackPressed();
                    return;
                }
                // Collects distinct brush ids across all particles; several strokes of one brush
                // add its id once.
                Set<Integer> useIds = new HashSet<>();
                // Set once a dialog has taken over the export, so the export is not also run
                // directly below.
                AtomicBoolean interrupt = new AtomicBoolean(false);
                DialogInterface.OnDismissListener shareListener = dialog -> exportSetBrushes(useIds, dialog);

                for (BrushParticle particle : brushesView.getParticles()) {
                    Brush brush = particle.getBrush();
                    // Only pro particles are checked, and only while billing is not ready. Once
                    // interrupted, later particles skip the check but are still logged and
                    // collected.
                    if (!interrupt.get() && particle.isPro() && !BillingManager.isBillingReady()) {
                        // Show state 4 may defer export to the gif dialog's dismissal; 0 passes
                        // freely. Any other state opens VipActivity and returns, so the whole Done
                        // action stops without exporting.
                        switch (brush.getShowState()) {
                            case 4:
                                if (FreeLimitDialog.showGifThenShare(this, shareListener)) {
                                    interrupt.set(true);
                                }
                                break;
                            case 0:
                                break;
                            default:
                                VipActivity.launchGated(this, true, 4, 2, brush.getShowState(), brush.name,
                                        brush.getShop(), null);
                                return;
                        }
                    }
                    EventTracker.logTaggedEvent("编辑页面", "笔刷", "使用笔刷" + brush.name);
                    useIds.add(brush.id);
                }
                EventTracker.logTaggedEvent("编辑页面", "笔刷", "笔刷确定");

                // No dialog took over, so the export starts now.
                if (!interrupt.get()) {
                    shareListener.onDismiss(null);
                }
                break;
            case R.id.ivErase:
                // Turning the eraser on also clears brush-setting mode, so the two panels never
                // show together. The shared seek bar is loaded with the eraser size.
                ivErase.setSelected(!ivErase.isSelected());
                if (ivErase.isSelected()) {
                    brushesView.setEraser(true);
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar.setProgress(brushesView.getEraserSizeProgress());
                    rlEraserMenu.setVisibility(View.VISIBLE);
                    tabBrushSetting.setVisibility(View.GONE);
                    btnBrushesSettingDone.setVisibility(View.GONE);
                    ivBrushSetting.setSelected(false);
                    rvGroups.setVisibility(View.INVISIBLE);
                    rvList.setVisibility(View.INVISIBLE);
                } else {
                    brushesView.setEraser(false);
                    seekBar.setVisibility(View.GONE);
                    rlEraserMenu.setVisibility(View.GONE);
                    rvGroups.setVisibility(View.VISIBLE);
                    rvList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivEditEye:
                toggleEditEye();
                break;
            case R.id.ivBrushSetting:
                // Brush settings are ignored while the eraser is on.
                if (ivErase.isSelected()) return;
                ivBrushSetting.setSelected(!ivBrushSetting.isSelected());
                if (ivBrushSetting.isSelected()) {
                    seekBar.setVisibility(View.VISIBLE);
                    // The seek bar shows the property of whichever tab is checked. If none of the
                    // four is checked, it keeps its previous progress.
                    switch (tabBrushSetting.getCheckedRadioButtonId()) {
                        case R.id.rbBrushDensity:
                            seekBar.setProgress(brushesView.getDensityProgress());
                            break;
                        case R.id.rbBrushOpacity:
                            seekBar.setProgress(brushesView.getOpacityProgress());
                            break;
                        case R.id.rbBrushRadius:
                            seekBar.setProgress(brushesView.getRadiusProgress());
                            break;
                        case R.id.rbBrushScale:
                            seekBar.setProgress(brushesView.getScaleProgress());
                            break;
                    }
                    tabBrushSetting.setVisibility(View.VISIBLE);
                    btnBrushesSettingDone.setVisibility(View.VISIBLE);
                    rvGroups.setVisibility(View.INVISIBLE);
                    rvList.setVisibility(View.INVISIBLE);
                } else {
                    seekBar.setVisibility(View.GONE);
                    tabBrushSetting.setVisibility(View.GONE);
                    btnBrushesSettingDone.setVisibility(View.GONE);
                    rvGroups.setVisibility(View.VISIBLE);
                    rvList.setVisibility(View.VISIBLE);
                }
                // Logged on both opening and closing the settings panel.
                EventTracker.logTaggedEvent("编辑页面", "笔刷", "设置");
                break;

            // Closes the settings panel the same way a second tap on ivBrushSetting does.
            case R.id.btnBrushesSettingDone:
                ivBrushSetting.setSelected(false);
                seekBar.setVisibility(View.GONE);
                tabBrushSetting.setVisibility(View.GONE);
                btnBrushesSettingDone.setVisibility(View.GONE);
                rvGroups.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.VISIBLE);
                break;
            // Same end state as toggling the eraser off from ivErase.
            case R.id.btnEraserDone:
                brushesView.setEraser(false);
                ivErase.setSelected(false);
                seekBar.setVisibility(View.GONE);
                rlEraserMenu.setVisibility(View.GONE);
                rvGroups.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBrushesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        EventTracker.logTaggedEvent("编辑页面", "笔刷", "点击次数");

        // A missing extra gives id 0. An unknown id leaves project null, which ends the activity.
        long projectId = getIntent().getLongExtra("projectId", 0);
        project = DataManager2.getInstance().findProjectById(projectId);
        if (project == null) {
            ToastUtil.show("Project error.");
            finish();
            return;
        }

        // -1 is the "no layer" marker.
        long layerId = getIntent().getLongExtra("layerId", -1);
        if (layerId != -1) {
            layer = project.getLayerById(layerId);
        }

        // Loading is deferred so the container sizes exist when setupImageMatrix runs.
        loadLayerAsync(projectId);

    }


    @Override
    public void onBackPressed() {
        // The intent only carries isModify back through setResult; this activity does not start
        // it.
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("isModify", modified);
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored entirely.
        if (resultCode != RESULT_OK) {
            return;
        }
        // For request 2000, a ready billing state shows a success tip and rebinds the brush list.
        // Otherwise it offers a single "Remove" action.
        if (requestCode == 2000) {
            if (BillingManager.isBillingReady()) {
                new TipsDialog(this, null,
                        this.getString(R.string.unlock_successfully), this.getString(R.string.ok))
                        .show();
                if (brushListAdapter != null) {
                    brushListAdapter.notifyDataSetChanged();
                }
            } else {
                String[] items = {getString(R.string.Remove)};
                ActionListDialog actionListDialog = new ActionListDialog(this, items, null);
                actionListDialog.setTitleText(getString(R.string.Remove_all_Pro_brushes)).show();
                // Text size is applied after show().
                actionListDialog.setItemTextSize(15.0F);
                // Any item click runs the removal, since the dialog has only one item.
                actionListDialog.setOnItemClickListener((parent, view, position, id) -> removeProBrush(actionListDialog, parent, view, position, id));
            }
        }
    }


    @Override
    protected void onDestroy() {
        // baseBitmap can still be null if decoding failed or has not run yet.
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        brushesView.release();
        super.onDestroy();
    }

    /********************** Views **********************/

    private void loadLayerAsync(long projectId) {
        binding.getRoot().post(() -> ThreadUtil.execute(() -> loadBitmaps(projectId)));   // after the first layout: setupImageMatrix fits the picture into contentContainer's size
    }


    /**
     * The guide shows only while the StatusManager flag is set. When the animation ends the tab is
     * hidden for now; a tap on the tab clears the flag for good.
     */
    private void setupLottieTab() {
        if (StatusManager.getInstance().isShowDoodleGuide()) {
            tabLottie.setVisibility(View.VISIBLE);
            animationView.playAnimation();
            // Only onAnimationEnd acts; the other callbacks are empty.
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

            tabLottie.setOnClickListener(v -> onLottieTabClick(v));
        } else {
            tabLottie.setVisibility(View.INVISIBLE);
            animationView.cancelAnimation();
        }
    }

    private void setupBrushLists() {
        rvGroups.setHasFixedSize(true);
        rvGroups.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Groups are flattened in order into one list, so a brush's list index equals the sizes of
        // the earlier groups plus its index in its own group. scrollToGroup and
        // selectGroupByBrushIndex rely on this layout.
        List<BrushGroup> brushGroups = new ArrayList<>(ConfigManager.getInstance().getBrushGroups());
        List<Brush> brushes = new ArrayList<>();
        for (BrushGroup group : brushGroups) {
            brushes.addAll(group.brushes);
        }

        // brush group list
        brushGroupAdapter = new BrushGroupAdapter();
        // Tapping a group scrolls the brush list to that group's first brush.
        brushGroupAdapter.setOnGroupSelectedListener(group -> scrollToGroup(brushGroups, group));
        brushGroupAdapter.setBrushGroups(brushGroups);
        rvGroups.setAdapter(brushGroupAdapter);

        // brush list
        List<Brush> showBrushes = new ArrayList<>();
        showBrushes.addAll(brushes);
        brushListAdapter = new BrushListAdapter();
        brushListAdapter.setOnBrushActionListener(new BrushListAdapter.OnBrushActionListener() {
            @Override
            public void onBrushClicked(Brush brush) {
                // Acts like pressing ivBrushSetting, so it toggles the settings panel and does
                // nothing while the eraser is on.
                ivBrushSetting.callOnClick();
            }

            @Override
            public void onBrushSelected(Brush brush) {
                // The drawing view and the preview both switch brushes; then the list recenters on
                // the selection.
                brushesView.setBrush(brush);
                brushShowView.setBrush(brush);
                AnimationUtil.scrollToCenter(rvList, brushListAdapter.getSelectedPosition(), true);
                EventTracker.logTaggedEvent("编辑页面", "笔刷", "选择笔刷" + brush.name);
            }
        });
        brushListAdapter.setBrushes(showBrushes);
        rvList.setAdapter(brushListAdapter);
        rvList.clearOnScrollListeners();
        // Keeps the group strip in step with the brush list: the brush nearest the centre picks
        // the group, and the strip recenters on it.
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int brushCenter = AnimationUtil.getCenterItemPosition(recyclerView);
                brushGroupAdapter.selectGroupByBrushIndex(brushCenter);
                AnimationUtil.scrollToCenter(rvGroups, brushGroupAdapter.getSelectedPosition(), true);
            }
        });

        // Requires at least one brush in the config; an empty list throws
        // IndexOutOfBoundsException here.
        Brush selectBrush = brushes.get(0);
        brushesView.setBrush(selectBrush);
        brushShowView.setBrush(selectBrush);
        brushListAdapter.selectBrush(selectBrush);

        // Eraser mode wins over brush settings. Each value goes into brushesView first and is read
        // back from it for brushShowView, so the preview shows what the drawing view holds.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (brushesView.isEraser()) {
                    brushesView.setEraserSizeProgress(progress);
                    radiusView.setSize(brushesView.getEraserSize());
                } else if (ivBrushSetting.isSelected()) {
                    switch (tabBrushSetting.getCheckedRadioButtonId()) {
                        case R.id.rbBrushDensity:
                            brushesView.setDensityProgress(progress);
                            brushShowView.setDensityProgress(brushesView.getDensityProgress());
                            break;
                        case R.id.rbBrushOpacity:
                            brushesView.setOpacityProgress(progress);
                            brushShowView.setOpacityProgress(brushesView.getOpacityProgress());
                            break;
                        case R.id.rbBrushRadius:
                            brushesView.setRadiusProgress(progress);
                            brushShowView.setRadiusProgress(brushesView.getRadiusProgress());
                            break;
                        case R.id.rbBrushScale:
                            brushesView.setScaleProgress(progress);
                            brushShowView.setScaleProgress(brushesView.getScaleProgress());
                            break;
                    }
                }
            }

            // The size preview (eraser) or brush preview (settings) is visible only while the
            // thumb is dragged.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (brushesView.isEraser()) {
                    radiusContainer.setVisibility(View.VISIBLE);
                } else if (ivBrushSetting.isSelected()) {
                    brushContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (brushesView.isEraser()) {
                    radiusContainer.setVisibility(View.INVISIBLE);
                } else if (ivBrushSetting.isSelected()) {
                    brushContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
        // This fires onProgressChanged. It reaches brushesView only if eraser or settings mode is
        // already active.
        seekBar.setProgress(20);
        brushContainer.setVisibility(View.INVISIBLE);
        radiusContainer.setVisibility(View.INVISIBLE);
        // The eraser preview is a plain white circle sized to the current eraser size.
        radiusView.fillColor = Color.WHITE;
        radiusView.showBorder = false;
        radiusView.setSize(brushesView.getEraserSize());
        // Switching tabs loads that property into the seek bar. onProgressChanged then writes the
        // same value back, so nothing changes.
        tabBrushSetting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbBrushDensity:
                        seekBar.setProgress(brushesView.getDensityProgress());
                        break;
                    case R.id.rbBrushOpacity:
                        seekBar.setProgress(brushesView.getOpacityProgress());
                        break;
                    case R.id.rbBrushRadius:
                        seekBar.setProgress(brushesView.getRadiusProgress());
                        break;
                    case R.id.rbBrushScale:
                        seekBar.setProgress(brushesView.getScaleProgress());
                        break;
                }
            }
        });
    }

    /**
     * Needs contentContainer measured, which the post in loadLayerAsync ensures. It sizes
     * imageContainer to the fitted rect and builds the initial image matrix.
     */
    private void setupImageMatrix() {
        // image fit center init

        float imageRatio = baseBitmap.getWidth() / (float) baseBitmap.getHeight();
        LayoutUtils.CropRect matrixRect = LayoutUtils.fitCenter
                (new LayoutUtils.LayoutSize(binding.contentContainer.getWidth(), binding.contentContainer.getHeight()), imageRatio);

        // imageContainer takes the fitted rect's size and position. Its width is later the
        // stroke-pixel width in onImagesLoaded and finishWithResult.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.imageContainer.getLayoutParams();
        params.leftMargin = matrixRect.xInt();
        params.topMargin = matrixRect.yInt();
        params.width = matrixRect.wInt();
        params.height = matrixRect.hInt();
        binding.imageContainer.setLayoutParams(params);

        // imageView & MatrixView
        PointF center1 = new PointF(baseBitmap.getWidth() / 2f, baseBitmap.getHeight() / 2f);
        PointF center2 = new PointF(binding.contentContainer.getWidth() / 2f, binding.contentContainer.getHeight() / 2f);
        PointF movePoint = new PointF();
        movePoint.set(center2);
        Matrix matrix = new Matrix();
        // Moves the bitmap centre onto the container centre, then scales about that centre. For
        // example, a 1080-wide rect over a 2000 px bitmap scales by 0.54.
        matrix.postTranslate(center2.x - center1.x, center2.y - center1.y);
        matrix.postScale(matrixRect.width / baseBitmap.getWidth(), matrixRect.height / baseBitmap.getHeight(), movePoint.x, movePoint.y);

        ivImage.setImageMatrix(matrix);

        // Rotation and one-finger moving are off, and zoom is capped at 10x.
        binding.touchMatrixView.setUseRotate(false);
        binding.touchMatrixView.setUseSingleMove(false);
        binding.touchMatrixView.setMaxScale(10f);
        binding.touchMatrixView.initMatrix(matrix, baseBitmap.getWidth(), baseBitmap.getHeight());
        // MotionEvent actions passed to the brushes view: DOWN (0) at the first move, MOVE (2), UP (1)
        binding.touchMatrixView.touchListener = new TouchMatrixView.TouchListener() {
            // Cleared by the first move, so each gesture sends ACTION_DOWN at most once.
            private boolean touchStarted = false;

            @Override
            public void onTouchDown(PointF point) {
                touchStarted = true;
            }

            @Override
            public void onTouchUp(PointF point) {
                // Action 1 (UP) is sent even for a tap with no movement.
                brushesView.handleTouch(convertTouchPoint(point, false), 1);
            }

            @Override
            public void onTouchMove(PointF point) {
                if (touchStarted) {
                    touchStarted = false;
                    // DOWN is sent at the first move, not in onTouchDown. A tap without movement
                    // therefore sends only UP, and a drag sends DOWN then MOVE at the same first
                    // point.
                    brushesView.handleTouch(convertTouchPoint(point, false), 0);
                }
                brushesView.handleTouch(convertTouchPoint(point, false), 2);
            }
        };
        binding.touchMatrixView.matrixChangeListener = new TouchMatrixView.MatrixChangeListener() {
            @Override
            public void onMatrixChangeStart() {
                // Any pan or zoom first ends the stroke in progress, so it does not continue
                // across the transform.
                brushesView.finishStroke();
            }

            @Override
            public void onMatrixChangeEnd() {

            }

            @Override
            public void onMatrixChanged(float transformX, float transformY, float scale, float rotation, PointF mid, PointF translatePoint) {
                // The image and the stroke container follow the same transform, and brushesView is
                // told the current scale.
                binding.imageView.setImageMatrix(binding.touchMatrixView.getMatrix());
                binding.imageContainer.setScaleX(scale);
                binding.imageContainer.setScaleY(scale);
                binding.imageContainer.setTranslationX(transformX);
                binding.imageContainer.setTranslationY(transformY);
                brushesView.setAffineParams(scale);
            }
        };
    }

    /**
     * Maps a touch in content coordinates into the image container's own untransformed
     * coordinates. It removes the layout margins, then undoes the container's scale and
     * translation with the inverse of its view matrix. With normalize, the result is divided by the
     * container size, which gives 0..1 inside the container.
     */
    private PointF convertTouchPoint(PointF point, boolean normalize) {
        PointF result = new PointF();
        result.set(point);
        // point bounds in container
        result.x -= ((RelativeLayout.LayoutParams) binding.imageContainer.getLayoutParams()).leftMargin;
        result.y -= ((RelativeLayout.LayoutParams) binding.imageContainer.getLayoutParams()).topMargin;
        // convert point in scaled image
        Matrix matrix = binding.imageContainer.getMatrix();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] ps = {result.x, result.y};
        float[] ds = new float[2];
        float[] dx = new float[2];
        // ds is computed only for the log line; the result uses the inverse mapping.
        matrix.mapPoints(ds, ps);
        inverse.mapPoints(dx, ps);
        LogUtil.log(TAG, "convert: " + String.format(Locale.ROOT, "%.2f, %.2f /%.2f, %.2f / %.2f, %.2f / %.2f, %.2f",
                point.x, point.y, ps[0], ps[1], ds[0], ds[1], dx[0], dx[1]));
        // For example, a touch at (540, 780) with margins (0, 480) becomes (540, 300). With an
        // unscaled container shifted 100 px right, the inverse gives (440, 300).
        result.set(dx[0], dx[1]);
        if (normalize) {
            result.x /= binding.imageContainer.getWidth();
            result.y /= binding.imageContainer.getHeight();
        }
        return result;
    }

    /**
     * Order matters: the undo/redo buttons start disabled and the callback is set before any
     * stroke exists. setupImageMatrix runs last and reads the laid-out container sizes.
     */
    private void setupViews() {
        setupLottieTab();
        setupBrushLists();
        ivUndo.setEnabled(false);
        ivRedo.setEnabled(false);
        brushesView.setCallback(this::updateUndoRedo);
        setupImageMatrix();
    }

    /********************** Logic **********************/

    private void loadBitmaps(long projectId) {
        // Runs on a worker thread. The base picture is decoded down to at most
        // CanvasSize.MAX_SIZE, and the layer file is read only when a layer was found.
        baseBitmap = BitmapUtil.decodeScaled(project.getImagePath(), CanvasSize.MAX_SIZE);
        Bitmap layerBitmap = layer != null ? BitmapFactory.decodeFile(layer.getImagePath(projectId)) : null;
        // Continues on the UI thread, which owns every view touched afterwards.
        runOnUiThread(() -> onImagesLoaded(layerBitmap));
    }

    private void onImagesLoaded(Bitmap layerBitmap) {
        // A failed decode ends the activity before any view is set up.
        if (baseBitmap == null) {
            ToastUtil.show(R.string.Something_went_wrong);
            finish();
            return;
        }

        ivImage.setImageBitmap(baseBitmap);
        setupViews();

        if (layer != null) {
            // the layer is in canvas units; the strokes are in imageContainer's pixels (the fitted picture)
            float w = binding.imageContainer.getLayoutParams().width, k = w / getIntent().getFloatExtra("canvasWidth", w);
            brushesView.setCanvasBitmap(layerBitmap, layer.x * k, layer.y * k, layer.width * k, layer.height * k, layer.rotation);
            modified = true;
        }
    }

    /**
     * The loading dialog is shown on the UI thread; capture and save run on a worker, and
     * saveResult dismisses the dialog.
     */
    private void exportWithBrushIds(ArrayList<Integer> ids) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        ThreadUtil.execute(() -> saveResult(ids, loadingDialog));
    }

    private void finishWithResult(String path, LayoutUtils.CropRect rect, ArrayList<Integer> ids) {
        if (project == null) return;

        Intent intent = new Intent();
        intent.putExtra("isModify", modified);
        intent.putExtra("imagePath", path);
        // rect is in imageContainer's pixels (the fitted picture); the editor wants canvas units
        float w = binding.imageContainer.getLayoutParams().width, k = getIntent().getFloatExtra("canvasWidth", w) / w;
        intent.putExtra("rect", new LayoutUtils.CropRect(rect.x * k, rect.y * k, rect.width * k, rect.height * k));
        // putIntegerArrayListExtra needs an ArrayList, which is why the set was copied.
        intent.putIntegerArrayListExtra("brushIds", ids);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveResult(ArrayList ids, LoadingDialog loadingDialog) {
        // Captures the whole brushes view. cropTransparent fills rect with the kept area's bounds
        // in container pixels.
        Bitmap rs = BitmapUtil.captureView(brushesView);
        LayoutUtils.CropRect rect = new LayoutUtils.CropRect();
        Bitmap crop = BitmapUtil.cropTransparent(rs, rect);
        if (crop != null) {
            String imagePath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
            FileUtils.saveBitmapAsPng(crop, imagePath);
            finishWithResult(imagePath, rect, ids);
        } else {
            onBackPressed();
        }
        // The dialog is dismissed on the main thread whichever branch ran.
        ThreadUtil.postToMain(loadingDialog::dismiss);
        // The crop is recycled only after saveBitmapAsPng has written it.
        if (crop != null && !crop.isRecycled()) {
            crop.recycle();
        }
    }

    /**
     * Finds the first list index of the selected group by summing earlier group sizes. With sizes
     * 5, 3 and 4, picking the third group gives 8. Groups are matched by identity, and an
     * unmatched group yields the total count.
     */
    private void scrollToGroup(List<BrushGroup> brushGroups, BrushGroup selectedGroup) {
        int selectIndex = 0;
        for (BrushGroup group : brushGroups) {
            if (group == selectedGroup) {
                break;
            }
            selectIndex += group.brushes.size();
        }
        LinearLayoutManager layoutMgr = (LinearLayoutManager) rvList.getLayoutManager();
        // Puts the group's first brush at the list's left edge, then recenters the group strip on
        // its selection.
        layoutMgr.scrollToPositionWithOffset(selectIndex, 0);
        AnimationUtil.scrollToCenter(rvGroups, brushGroupAdapter.getSelectedPosition(), true);
    }

    /**
     * Called back by brushesView, so the buttons follow its history.
     */
    private void updateUndoRedo() {
        ivUndo.setEnabled(brushesView.canUndo());
        ivRedo.setEnabled(brushesView.canRedo());
    }

    /**
     * Hides the base picture to show the strokes alone; INVISIBLE keeps the layout, so touch
     * mapping is unchanged.
     */
    private void toggleEditEye() {
        if (ivEditEye.isSelected()) {
            ivEditEye.setSelected(false);
            ivImage.setVisibility(View.VISIBLE);
        } else {
            ivEditEye.setSelected(true);
            ivImage.setVisibility(View.INVISIBLE);
        }
    }

    /********************** Actions **********************/

    private void onLottieTabClick(View v) {
        // Clearing the flag stops the guide from showing in later sessions as well.
        StatusManager.getInstance().setShowDoodleGuide(false);
        tabLottie.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
    }

    /**
     * The clicked position is not used: the dialog has only one action, which resets the particle
     * states and closes the dialog.
     */
    private void removeProBrush(ActionListDialog actionListDialog, AdapterView parent, View view, int position, long id) {
        brushesView.resetParticleStates();
        actionListDialog.dismiss();
        EventTracker.logTaggedEvent("编辑页面", "笔刷", "移除付费笔刷");
    }

    /**
     * The dialog may be null when Done calls this directly, and it is not used.
     */
    private void exportSetBrushes(Set useIds, DialogInterface dialog) {
        ArrayList<Integer> ids = new ArrayList<>(useIds);
        exportWithBrushIds(ids);
    }
}
