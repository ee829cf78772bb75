/*
 * Runs the photo collage screen: it arranges the chosen photos, or a template's slots, into a
 * layout, lets the user pick canvas size, frame widths, background fill and per-photo flips or
 * rotations, then flattens everything into a Project and opens EditActivity. The shared state is
 * the imagePaths list, indexed by layer id, the collage object holding the current layout, size,
 * frame and background, and activeLayerView. onCreate reads the intent, initViews builds the
 * lists, and a posted initDefaultState sizes the canvas once the container has been measured. Each
 * edit is applied first and then recorded with its old and new values in CollageOperateManager,
 * whose listener replays undo and redo through the same apply methods.
 */
package prilaren.com.pack.activity.collage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.CanvasSizeAdapter;
import prilaren.com.pack.adapter.FillGradientListAdapter;
import prilaren.com.pack.adapter.FillPatternListAdapter;
import prilaren.com.pack.adapter.TextTextureListAdapter;
import prilaren.com.pack.adapter.collage.ColorListAdapter;
import prilaren.com.pack.adapter.collage.LayoutListAdapter;
import prilaren.com.pack.adapter.collage.StringGroupAdapter;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.collage.Collage;
import prilaren.com.pack.bean.collage.CollageBackground;
import prilaren.com.pack.bean.collage.CollageFrame;
import prilaren.com.pack.bean.collage.CollageGroup;
import prilaren.com.pack.bean.collage.CollageLayer;
import prilaren.com.pack.bean.collage.CollageLayout;
import prilaren.com.pack.bean.layers.Layer;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.TipsDialog;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.operate.collage.AddImagesOperate;
import prilaren.com.pack.operate.collage.BackgroundOperate;
import prilaren.com.pack.operate.collage.CanvasSizeOperate;
import prilaren.com.pack.operate.collage.CollageOperateManager;
import prilaren.com.pack.operate.collage.FlipRotateOperate;
import prilaren.com.pack.operate.collage.FrameOperate;
import prilaren.com.pack.operate.collage.ImagePathOperate;
import prilaren.com.pack.operate.collage.LayerListOperate;
import prilaren.com.pack.operate.collage.LayerSwapOperate;
import prilaren.com.pack.operate.collage.LayoutOperate;
import prilaren.com.pack.operate.collage.LayoutReplaceOperate;
import prilaren.com.pack.operate.collage.MatrixOperate;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.helper.ToolboxReorderHelper;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.util.AnimationUtil;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;
import prilaren.com.pack.view.ImageView.CollageImageView;
import prilaren.com.pack.view.CollageStickerView;
import prilaren.com.pack.view.ColorPickerView2;
import prilaren.com.pack.view.OkCollageStickersLayout;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.StatusManager;
import common.core.base.dialog.ActionListDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Butter Knife fields below are only usable after ButterKnife.bind in onCreate has run.
 */
public class CollageActivity extends Activity {

    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.btnAdd)
    View btnAdd;
    @BindView(R.id.bottomEdit)
    View bottomEdit;
    @BindView(R.id.bottomFunction)
    View bottomFunction;
    @BindView(R.id.bottomMask)
    View bottomMask;
    @BindView(R.id.btnDone)
    View btnDone;
    @BindView(R.id.contentMask)
    View contentMask;
    @BindView(R.id.btnCopy)
    View btnCopy;
    @BindView(R.id.btnLayout)
    View btnLayout;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.seekOverall)
    SeekBar seekOverall;
    @BindView(R.id.seekPart)
    SeekBar seekPart;
    @BindView(R.id.seekRound)
    SeekBar seekRound;
    @BindView(R.id.frameMenu)
    View frameMenu;
    @BindView(R.id.groupMenu)
    View groupMenu;
    /**
     * Sized to frameRect by updateContainerRatio; also hosts the temporary color picker overlay
     * added in onDoodleSelected.
     */
    @BindView(R.id.tabContent)
    RelativeLayout tabContent;
    @BindView(R.id.tabEdit)
    LinearLayout tabEdit;
    /**
     * Holds one CollageStickerView per layer of the current layout; updateFrameBounds positions
     * and sizes it to exportRect, and applyLayout clears and refills it.
     */
    @BindView(R.id.tabOverLayer)
    OkCollageStickersLayout tabOverLayer;
    @BindView(R.id.bottomMenu)
    RadioGroup bottomMenu;
    /**
     * Shows the background category labels; visible only on the background tab.
     */
    @BindView(R.id.rvGroups)
    RecyclerView rvGroups;
    /**
     * Shared list whose adapter is swapped between layouts, canvas sizes and the four background
     * lists depending on the tab.
     */
    @BindView(R.id.rvList)
    RecyclerView rvList;

    private CanvasSizeAdapter canvasSizeAdapter;
    private LayoutListAdapter layoutAdapter;
    private StringGroupAdapter groupAdapter;
    private ColorListAdapter colorAdapter;
    private FillGradientListAdapter gradientAdapter;
    private FillPatternListAdapter patternAdapter;
    private TextTextureListAdapter textureAdapter;

    @BindView(R.id.rlPickerHint)
    RelativeLayout rlPickerHint;
    @BindView(R.id.ivMovePickColor)
    ImageView ivMovePickColor;
    @BindView(R.id.ivMovePickBack)
    ImageView ivMovePickBack;
    @BindView(R.id.ivMovePickDone)
    ImageView ivMovePickDone;
    @BindView(R.id.tvMovePickHint)
    TextView tvMovePickHint;
    /**
     * Draws the current background fill; it is also captured as a bitmap for the color picker and
     * for the saved background layer.
     */
    @BindView(R.id.ivBackground)
    ImageView ivBackground;

    /**
     * Tab index set by switchTab: 0 layout, 1 canvas size, 2 frame, 3 background. The apply
     * methods only scroll rvList when this matches the list they affect, because rvList shows one
     * adapter at a time.
     */
    private int currentTab;
    private LoadingDialog loadingDialog;

    // 传入的照片路径列表
    private ArrayList<String> imagePaths;
    // 拼图数据对象
    private Collage collage = new Collage();
    // 当前框体组
    private CollageGroup collageGroup;
    // 当前被选中的图层视图
    private CollageStickerView activeLayerView;
    /**
     * Rectangle fitted to the canvas aspect ratio inside container, used as the margins and size
     * of tabContent.
     */
    private LayoutUtils.CropRect frameRect;
    /**
     * frameRect's size, fitted to the layout aspect and inset by the frame's overall width, with
     * its origin inside that area; layer views are sized from its width and height.
     */
    private LayoutUtils.CropRect exportRect;
    // 数据来源: 0 普通流程, 3 模板流程, 4 Ins拼图
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Must run before readIntentData, which compares imagePaths against this restored list to
        // decide whether template slots still need to be built.
        restoreState(savedInstanceState);
        // readIntentData returns false when no collage group matches, for example when no layouts
        // exist for the number of images given.
        if (!readIntentData()) {
            ToastUtil.showToast("Images error.");
            finish();
            return;
        }
        initViews();
        // Only sources 0 and 3 log an entry event here; source 4 just switches the prefix that
        // every later event uses.
        if (sourceType == 0) {
            EventTracker.logEvent(ToolboxReorderHelper.instance.getVersionName() + "_拼图_进入拼图页");
        } else if (sourceType == 3) {
            EventTracker.logEvent("模板_拼图_进入拼图页");
        }else if (sourceType == 4) {
            eventPrefix = "Ins拼图页";
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a loading dialog from outliving the activity if a save is still
        // running.
        dismissLoading();
        // The manager is a singleton and the listener is an inner class that reaches into this
        // activity, so it is cleared to stop undo or redo from calling into a destroyed screen.
        CollageOperateManager.instance.operateListener = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-notifies the layout and texture lists so their items redraw when the screen comes
        // back to the front.
        refreshAdapters();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2001 and 2002 are the ones started by openPhotoPicker and
        // pickReplacePhoto.
        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_OK) {
                    // An OK result with billing ready only shows the unlock tip; any other result
                    // drops through to the free-limit check below.
                    if (BillingManager.isBillingReady()) {
                        new TipsDialog(
                                this,
                                null,
                                getString(R.string.unlock_successfully),
                                getString(R.string.ok))
                                .show();
                        break;
                    }
                }
                // With no free uses left, a one-item dialog offers to switch the collage back to
                // free content through onSwitchItemClicked.
                if (!StatusManager.getInstance().isFreeLimitAvailable()) {
                    String[] modes = {getString(R.string.Switch)};
                    ActionListDialog actionListDialog = new ActionListDialog(this, modes, null);
                    actionListDialog.setTitleText(getString(R.string.Switch_to_free))
                            .show();
                    actionListDialog.setItemTextSize(15f);

                    actionListDialog.setOnItemClickListener((parent, view, position, id) -> onSwitchItemClicked(actionListDialog, parent, view, position, id));
                }
                break;
            case 2001:
                if (resultCode == RESULT_OK) {
                    // The old layout is captured before addImagePaths, because refreshCollage
                    // inside it replaces collage.collageLayout with a new copy.
                    CollageLayout oldLayout = collage.collageLayout;
                    ArrayList<String> imagePaths = data.getStringArrayListExtra("imagePaths");
                    // Passing null indices lets addImagePaths choose the slots; the indices it
                    // returns are recorded so a redo puts each path back into the same slot.
                    ArrayList<Integer> addIndices = addImagePaths(imagePaths, null, null);
                    CollageOperateManager.instance.addImagesOperate(imagePaths, addIndices, oldLayout, collage.collageLayout);
                    EventTracker.logEvent(eventPrefix + "_出现图片tab_添加_添加成功");
                }
                break;
            case 2002:
                // Replacing needs a selected layer with an image view, since the new path goes
                // into that layer's slot.
                if (resultCode == RESULT_OK && activeLayerView != null && activeLayerView.getLayer() != null && activeLayerView.imageView != null) {
                    String imagePath = data.getStringExtra("imagePath");
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The old path is read before replaceImagePath overwrites the slot, so the
                        // recorded operate can restore it on undo.
                        String oldPath = activeLayerView.imageView.getImagePath();
                        replaceImagePath(imagePath);
                        CollageOperateManager.instance.addImagePathOperate(activeLayerView.getLayer(), oldPath, imagePath);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks for confirmation first, because nothing on this screen is kept once
        // it finishes; the back icon also routes here.
        TipsDialog tipsDialog = new TipsDialog(this, null, getString(R.string.give_up_all_modifications), getString(R.string.cancel), getString(R.string.ok));
        tipsDialog.setOkListener(() -> onGiveUpConfirmed(tipsDialog));
        tipsDialog.show();
    }

    @OnClick({R.id.ivBack, R.id.ivUndo, R.id.ivRedo, R.id.btnDone, R.id.btnLayout, R.id.btnSize, R.id.btnBackground, R.id.btnFrame,
            R.id.btnAdd, R.id.btnReplace, R.id.btnRestore, R.id.btnCopy, R.id.btnDelete,
            R.id.btnHFlip, R.id.btnVFlip, R.id.btnAnticlockwise, R.id.btnClockwise,
            R.id.tabOverLayer, R.id.contentMask, R.id.btnEditDown, R.id.rootView})
    void onClick(View view) {
        int id = view.getId();
        // Repeated taps within FastClickHelper's window are dropped before any action runs.
        if (FastClickHelper.isFastClick(view)) {
            return;
        }
        switch (id) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivUndo:
                CollageOperateManager.instance.undo();
                break;
            case R.id.ivRedo:
                CollageOperateManager.instance.redo();
                break;
            case R.id.btnDone:
                onDoneClicked();
                break;
            case R.id.btnLayout:
                // Tab indices match currentTab: 0 layout, 1 size, 2 frame, 3 background.
                switchTab(0);
                EventTracker.logEvent("拼图页_布局");
                break;
            case R.id.btnSize:
                switchTab(1);
                EventTracker.logEvent("拼图页_尺寸");
                break;
            case R.id.btnFrame:
                switchTab(2);
                EventTracker.logEvent("拼图页_边框");
                break;
            case R.id.btnBackground:
                switchTab(3);
                EventTracker.logEvent("拼图页_背景");
                break;
            case R.id.btnEditDown:
            case R.id.rootView:
            case R.id.tabOverLayer:
                // Tapping empty space or the collapse button clears the selection, which also
                // hides the photo edit panel.
                selectLayerView(null);
                break;
            case R.id.btnAdd:
                openPhotoPicker();
                EventTracker.logEvent(eventPrefix + "_出现图片tab_添加");
                break;
            case R.id.btnReplace:
                pickReplacePhoto();
                EventTracker.logEvent(eventPrefix + "_出现图片tab_替换");
                break;
            case R.id.btnRestore:
                if (activeLayerView != null && activeLayerView.imageView != null) {
                    // Resets the selected photo's transform inside its cell; unlike the other edit
                    // buttons, this records nothing for undo.
                    activeLayerView.imageView.resetTransform(true);
                    EventTracker.logEvent(eventPrefix + "_出现图片tab_重置");
                }
                break;
            case R.id.btnCopy:
                if (activeLayerView != null && activeLayerView.imageView != null) {
                    // The same ten-image cap that openPhotoPicker uses outside template mode; the
                    // copy button is hidden in template mode by updateEditTabs.
                    if (imagePaths.size() >= 10) {
                        ToastUtil.showToast(getString(R.string.choose_pictures_num_limit, 10));
                        break;
                    }
                    CollageLayout oldLayout = collage.collageLayout;
                    // This local list shadows the field and holds only the selected photo's path,
                    // so the copy is appended as a new image.
                    ArrayList<String> imagePaths = new ArrayList<>();
                    imagePaths.add(activeLayerView.imageView.getImagePath());
                    ArrayList<Integer> addIndices = addImagePaths(imagePaths, null, null);
                    CollageOperateManager.instance.addImagesOperate(imagePaths, addIndices, oldLayout, collage.collageLayout);
                    EventTracker.logEvent(eventPrefix + "_出现图片tab_复制");
                }
                break;
            case R.id.btnDelete:
                if (activeLayerView != null && activeLayerView.getLayer() != null && activeLayerView.imageView != null) {
                    // In template mode the slot count is fixed, so deleting only clears the slot
                    // and the layer falls back to its own default image; otherwise the path is
                    // removed and the collage shrinks by one image.
                    if (templateProject != null) {
                        String oldPath = activeLayerView.imageView.getImagePath();
                        replaceImagePath(null);
                        CollageOperateManager.instance.addImagePathOperate(activeLayerView.getLayer(), oldPath, null);
                    } else {
                        // Captured before removeImagePath, which rebuilds the layout for one fewer
                        // image through refreshCollage.
                        CollageLayout oldLayout = collage.collageLayout;
                        CollageLayer layer = activeLayerView.getLayer();
                        String imagePath = activeLayerView.imageView.getImagePath();
                        // The layer id doubles as the index into imagePaths, as it does throughout
                        // this class.
                        removeImagePath(layer.id, null);
                        CollageOperateManager.instance.addLayoutOperate(layer, imagePath, oldLayout, collage.collageLayout);
                    }
                    EventTracker.logEvent(eventPrefix + "_出现图片tab_删除");
                }
                break;
            case R.id.btnHFlip:
                if (activeLayerView != null && activeLayerView.getLayer() != null) {
                    CollageLayer layer = activeLayerView.getLayer();
                    // Flip and rotate follow one pattern: snapshot rotation and flips, change the
                    // view, then read the new state back from the layer and record both for undo.
                    FlipRotateOperate.TransformState oldState = new FlipRotateOperate.TransformState(layer.rotation, layer.isHFlip, layer.isVFlip);
                    activeLayerView.setHFlip(!layer.isHFlip);
                    CollageOperateManager.instance.addFlipRotateOperate(layer, oldState, new FlipRotateOperate.TransformState(layer.rotation, layer.isHFlip, layer.isVFlip));
                    EventTracker.logEvent(eventPrefix + "_出现图片tab_左右翻转");
                }
                break;
            case R.id.btnVFlip:
                if (activeLayerView != null && activeLayerView.getLayer() != null) {
                    CollageLayer layer = activeLayerView.getLayer();
                    FlipRotateOperate.TransformState oldState = new FlipRotateOperate.TransformState(layer.rotation, layer.isHFlip, layer.isVFlip);
                    activeLayerView.setVFlip(!layer.isVFlip);
                    CollageOperateManager.instance.addFlipRotateOperate(layer, oldState, new FlipRotateOperate.TransformState(layer.rotation, layer.isHFlip, layer.isVFlip));
                    EventTracker.logEvent(eventPrefix + "_出现图片tab_上下翻转");
                }
                break;
            case R.id.btnAnticlockwise:
                if (activeLayerView != null && activeLayerView.getLayer() != null) {
                    CollageLayer layer = activeLayerView.getLayer();
                    FlipRotateOperate.TransformState oldState = new FlipRotateOperate.TransformState(layer.rotation, layer.isHFlip, layer.isVFlip);
                    // Rotation steps by 90 degrees without wrapping, so a layer at 0 becomes -90
                    // and a second press gives -180.
                    activeLayerView.setLayerRotation(layer.rotation - 90f);
                    CollageOperateManager.instance.addFlipRotateOperate(layer, oldState, new FlipRotateOperate.TransformState(layer.rotation, layer.isHFlip, layer.isVFlip));
                    EventTracker.logEvent(eventPrefix + "_出现图片tab_逆时针");
                }
                break;
            case R.id.btnClockwise:
                if (activeLayerView != null && activeLayerView.getLayer() != null) {
                    CollageLayer layer = activeLayerView.getLayer();
                    FlipRotateOperate.TransformState oldState = new FlipRotateOperate.TransformState(layer.rotation, layer.isHFlip, layer.isVFlip);
                    activeLayerView.setLayerRotation(layer.rotation + 90f);
                    CollageOperateManager.instance.addFlipRotateOperate(layer, oldState, new FlipRotateOperate.TransformState(layer.rotation, layer.isHFlip, layer.isVFlip));
                    EventTracker.logEvent(eventPrefix + "_出现图片tab_顺时针");
                }
                break;
            case R.id.contentMask:
                // The content mask is only visible when no layout fits the current image count, so
                // tapping it leads straight to adding photos.
                openPhotoPicker();
                EventTracker.logEvent(eventPrefix + "_添加图片");
                break;
        }
    }

    /**
     * Non-null means template mode: slots are fixed, deletion clears a slot instead of removing
     * it, the copy and layout buttons are hidden and the canvas gets an Original size.
     */
    private TemplateProject templateProject;
    /**
     * Prefix for analytics events; onCreate changes it for source type 4.
     */
    private String eventPrefix = "拼图页";

    private void initViews() {
        rvGroups.setHasFixedSize(true);
        rvGroups.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // initLayoutList and initCanvasSizeList rely on collageGroup and templateProject, which
        // readIntentData has already set.
        initLayoutList();
        initCanvasSizeList();
        initSeekBars();
        initAdapters();
        // Deferred until after layout because updateContainerRatio fits the canvas into
        // container's measured width and height, which are zero before the first layout pass.
        container.post(() -> initDefaultState());
    }

    private void initAdapters() {
        {
            ArrayList<String> items = new ArrayList<>(Arrays.asList(
                    getString(R.string.Color),
                    getString(R.string.Gradient),
                    getString(R.string.Pattern),
                    getString(R.string.Texture)
            ));
            groupAdapter = new StringGroupAdapter();
            groupAdapter.setOnItemSelectedListener(this::onGroupSelected);
            groupAdapter.setItems(items);
        }

        colorAdapter = new ColorListAdapter(this);
        colorAdapter.setOnColorSelectListener(new ColorListAdapter.OnColorSelectListener() {

            private void startPicking(ColorPickerView2 pickerView, Bitmap bitmap) {
                // Starts the picker at the centre of the canvas and samples the centre pixel,
                // fraction 0.5 by 0.5, so the swatch shows a real color before any touch.
                pickerView.touchPoint = new Point(tabContent.getWidth() / 2, tabContent.getHeight() / 2);
                int pixel = getPixelColor(bitmap, new PointF(0.5f, 0.5f));
                pickerView.setColor(pixel);
                ivMovePickColor.setBackgroundColor(pixel);
            }

            @Override
            public void onColorChanged(int color, boolean isChange) {
                if (isChange) {
                    CollageBackground oldBg = new CollageBackground(collage.collageBackground);
                    CollageBackground newBg = new CollageBackground(0, color, null);
                    applyBackground(newBg, 1);
                    CollageOperateManager.instance.addBackgroundOperate(oldBg, newBg);
                } else {
                    ivBackground.setImageDrawable(new ColorDrawable(color));
                }
            }

            @Override
            public void onDoodleSelected() {
                // Builds a composite snapshot: the background view's bitmap with each photo's
                // image view drawn on top, so the picker can sample colors from the photos as
                // well.
                Bitmap bitmap = BitmapUtil.viewToBitmap(ivBackground);
                if (bitmap == null) {
                    return;
                }
                Canvas cv = new Canvas(bitmap);
                for (int i = 0; i < tabOverLayer.getChildCount(); i++) {
                    View childAt = tabOverLayer.getChildAt(i);
                    // Only sticker views are drawn into the snapshot; any other child of the
                    // overlay is skipped.
                    if (!(childAt instanceof CollageStickerView)) {
                        continue;
                    }
                    CollageStickerView stickerView = (CollageStickerView) childAt;
                    CollageImageView iv = stickerView.imageView;
                    if (iv == null) {
                        return;
                    }
                    cv.save();
                    // Adding the overlay's, the sticker's and the image view's offsets within
                    // their parents places each image view at its on-screen position in the
                    // snapshot.
                    cv.translate(
                            tabOverLayer.getX() + stickerView.getX() + iv.getX(),
                            tabOverLayer.getY() + stickerView.getY() + iv.getY());
                    iv.draw(cv);
                    cv.restore();
                }
                rlPickerHint.setVisibility(View.VISIBLE);
                ColorPickerView2 pickerView = new ColorPickerView2(CollageActivity.this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                tabContent.addView(pickerView, params);
                // Back removes the picker without changing the color and frees the snapshot
                // bitmap.
                ivMovePickBack.setOnClickListener(v -> {
                    rlPickerHint.setVisibility(View.GONE);
                    tabContent.removeView(pickerView);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                });
                // Done passes the last sampled color to the color list and then frees the snapshot
                // bitmap.
                ivMovePickDone.setOnClickListener(v -> {
                    tabContent.removeView(pickerView);
                    rlPickerHint.setVisibility(View.GONE);
                    int pickColor = pickerView.color;
                    colorAdapter.onColorPicked(pickColor, true);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                });
                // Press, move and release all sample the same way; pxy holds fractions of the
                // picker area, which getPixelColor scales to bitmap pixels.
                pickerView.listener = new ColorPickerView2.PickerTouchListener() {
                    @Override
                    public void onPickPress(Point point, PointF pxy) {
                        int pixel = getPixelColor(bitmap, pxy);
                        pickerView.setColor(pixel);
                        ivMovePickColor.setBackgroundColor(pixel);
                    }

                    @Override
                    public void onPickRelease(Point point, PointF pxy) {
                        int pixel = getPixelColor(bitmap, pxy);
                        pickerView.setColor(pixel);
                        ivMovePickColor.setBackgroundColor(pixel);
                    }

                    @Override
                    public void onPickMove(Point point, PointF pxy) {
                        int pixel = getPixelColor(bitmap, pxy);
                        pickerView.setColor(pixel);
                        ivMovePickColor.setBackgroundColor(pixel);
                    }
                };
                // Posted so tabContent has its size when the start point is set to its centre.
                tabContent.post(() -> startPicking(pickerView, bitmap));
            }
        });
        // Each list's data is read on a worker thread and handed back with postToMain, so adapters
        // are only touched on the main thread.
        ThreadUtil.execute(this::loadColorData);

        gradientAdapter = new FillGradientListAdapter();
        gradientAdapter.setOnItemSelectedListener(CollageActivity.this::applyGradientFill);
        ThreadUtil.execute(this::loadGradientData);

        patternAdapter = new FillPatternListAdapter();
        patternAdapter.setOnItemSelectedListener(this::applyPatternFill);
        ThreadUtil.execute(this::loadPatternData);

        textureAdapter = new TextTextureListAdapter();
        textureAdapter.setItemClickListener(CollageActivity.this::applyTextureFill);
        ThreadUtil.execute(this::loadTextureData);
    }

    /**
     * Scales a fractional point to a pixel and clamps it into the bitmap. For a 400 pixel wide
     * bitmap, x 1.0 gives 400, clamped to 399, and x -0.1 gives -40, clamped to 0.
     */
    private int getPixelColor(Bitmap bitmap, PointF pxy) {
        int x = (int) (bitmap.getWidth() * pxy.x);
        int y = (int) (bitmap.getHeight() * pxy.y);
        if (x < 0) x = 0;
        if (y < 0) y = 0;

        if (x >= bitmap.getWidth()) x = bitmap.getWidth() - 1;
        if (y >= bitmap.getHeight()) y = bitmap.getHeight() - 1;
        return bitmap.getPixel(x, y);
    }

    private void restoreState(Bundle state) {
        // A null bundle means a fresh start. Only the two rectangles and the paths are restored;
        // the layout, size, frame and background return to their defaults.
        if (state == null) {
            return;
        }
        frameRect = (LayoutUtils.CropRect) state.getSerializable("frameRect");
        exportRect = (LayoutUtils.CropRect) state.getSerializable("exportRect");
        imagePaths = state.getStringArrayList("imagePaths");
    }

    private void applyPatternFill(FillItem item) {
        // The old background is copied first because applyBackground replaces
        // collage.collageBackground; type 2 is the pattern entry in the group list.
        CollageBackground oldBg = new CollageBackground(collage.collageBackground);
        CollageBackground newBg = new CollageBackground(2, 0, item);
        applyBackground(newBg, 1);
        CollageOperateManager.instance.addBackgroundOperate(oldBg, newBg);
    }

    private void applyGradientFill(FillItem item) {
        // Type 1 matches the gradient entry in the group list.
        CollageBackground oldBg = new CollageBackground(collage.collageBackground);
        CollageBackground newBg = new CollageBackground(1, 0, item);
        applyBackground(newBg, 1);
        CollageOperateManager.instance.addBackgroundOperate(oldBg, newBg);
    }

    private void applyTextureFill(FillItem item) {
        // Type 3 matches the texture entry in the group list.
        CollageBackground oldBg = new CollageBackground(collage.collageBackground);
        CollageBackground newBg = new CollageBackground(3, 0, item);
        applyBackground(newBg, 1);
        CollageOperateManager.instance.addBackgroundOperate(oldBg, newBg);
    }

    private void loadColorData() {
        // The color list shows the user's picked-color history together with the predefined
        // colors.
        int[] history = ColorPickerHistory.getInstance().getColorArray();
        int[] predefines = FillHelper.INSTANCE.getColorArray();
        ThreadUtil.postToMain(() -> updateColorList(history, predefines));
    }

    private void onGroupSelected(int index, String name) {
        showBackgroundList(index);
    }

    private void showBackgroundList(int type) {
        // Any type other than 1, 2 or 3, including 0, shows the plain color list.
        switch (type) {
            case 1:
                rvList.setAdapter(gradientAdapter);
                AnimationUtil.scrollToCenter(rvList, gradientAdapter.getSelectedIndex(), false);
                break;
            case 2:
                rvList.setAdapter(patternAdapter);
                AnimationUtil.scrollToCenter(rvList, patternAdapter.getSelectedIndex(), false);
                break;
            case 3:
                rvList.setAdapter(textureAdapter);
                AnimationUtil.scrollToCenter(rvList, textureAdapter.findSelectedPosition(), false);
                break;
            default:
                rvList.setAdapter(colorAdapter);
                AnimationUtil.scrollToCenter(rvList, colorAdapter.getSelectedIndex(), false);
                break;
        }
    }

    private void loadGradientData() {
        List<FillItem> items = FillHelper.INSTANCE.getGradientItems();
        ThreadUtil.postToMain(() -> updateGradientList(items));
    }

    private void loadPatternData() {
        List<FillItem> items = FillHelper.INSTANCE.getTextureItems();
        ThreadUtil.postToMain(() -> updatePatternList(items));
    }

    private void loadTextureData() {
        List<FillItem> items = FillHelper.INSTANCE.getTextureItems();
        ThreadUtil.postToMain(() -> updateTextureList(items));
    }

    private void restoreBackgroundTab() {
        // Re-applies the current background with type 0, which never animates, only to bring every
        // list selection in line, then selects the group whose index equals the background type.
        applyBackground(collage.collageBackground, 0);
        rvGroups.setAdapter(groupAdapter);
        int type = collage.collageBackground.type;
        groupAdapter.setSelectedPosition(type);
        showBackgroundList(type);
    }

    private void updateGradientList(List<FillItem> items) {
        gradientAdapter.setItems(items);
    }

    private void updatePatternList(List<FillItem> items) {
        patternAdapter.setItems(items);
    }

    private void updateTextureList(List<FillItem> items) {
        textureAdapter.setItems(items);
    }

    private void updateColorList(int[] history, int[] predefines) {
        colorAdapter.setColors(history, predefines);
    }

    private void initCanvasSizeList() {
        canvasSizeAdapter = new CanvasSizeAdapter();
        canvasSizeAdapter.setOnCanvasSizeSelectedListener(this::onCanvasSizeSelected);
        // Copied so removing entries does not alter the configured list.
        List<CanvasSize> allSizes = new ArrayList<>(ConfigManager.getInstance().getCanvasSizes());
        // The last two configured sizes are dropped from the menu.
        allSizes.remove(allSizes.size() - 1);
        allSizes.remove(allSizes.size() - 1);
        // Template mode puts an Original entry first with the template's own width and height and
        // makes it the starting size.
        if (templateProject != null)
        {
            CanvasSize templateSize = new CanvasSize(0, getString(R.string.Original), templateProject.getTemplate().width, templateProject.getTemplate().height, "canvassize_btn_original.png", 0, null);
            allSizes.add(0, templateSize);
            collage.canvasSize = templateSize;
        } else {
            // Outside template mode the entry at index 10 of the trimmed list is the default, so
            // the configured list must hold at least 13 sizes.
            collage.canvasSize = allSizes.get(10);
        }
        canvasSizeAdapter.setSizes(allSizes);


    }

    private void syncFrameSeekBars() {
        // Setting progress from code reports fromUser false, so the listeners in initSeekBars do
        // not treat this as an edit.
        CollageFrame frame = collage.collageFrame;
        if (frame == null) {
            return;
        }
        seekOverall.setProgress(frame.getOverallProgress());
        seekPart.setProgress(collage.collageFrame.getPartProgress());
        seekRound.setProgress(collage.collageFrame.getRoundProgress());
    }

    private void initSeekBars() {
        // The three bars share one pattern: snapshot the frame when a drag starts, apply each
        // change live, and record a single undo entry with old and new frames when the drag ends.
        seekOverall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private CollageFrame oldFrame;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps progress set by syncFrameSeekBars from re-applying and
                // altering the frame.
                if (fromUser && collage.collageFrame != null) {
                    collage.collageFrame.setOverallProgress(progress);
                    // applyFrame stores a new copy, so the snapshot taken at drag start stays
                    // separate from the frame being edited.
                    applyFrame(collage.collageFrame);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (collage.collageFrame == null) {
                    return;
                }
                oldFrame = new CollageFrame(collage.collageFrame);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageOperateManager.instance.addFrameOperate(oldFrame, collage.collageFrame);
                EventTracker.logEvent("拼图页_边框_调整整体");
            }
        });
        seekPart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private CollageFrame oldFrame;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && collage.collageFrame != null) {
                    collage.collageFrame.setPartProgress(progress);
                    applyFrame(collage.collageFrame);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (collage.collageFrame == null) {
                    return;
                }
                oldFrame = new CollageFrame(collage.collageFrame);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageOperateManager.instance.addFrameOperate(oldFrame, collage.collageFrame);
                EventTracker.logEvent("拼图页_边框_调整局部");
            }
        });
        seekRound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private CollageFrame oldFrame;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && collage.collageFrame != null) {
                    collage.collageFrame.setRoundProgress(progress);
                    applyFrame(collage.collageFrame);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (collage.collageFrame == null) {
                    return;
                }
                oldFrame = new CollageFrame(collage.collageFrame);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageOperateManager.instance.addFrameOperate(oldFrame, collage.collageFrame);
                EventTracker.logEvent("拼图页_边框_调整圆角");
            }
        });
    }

    private void initLayoutList() {
        layoutAdapter = new LayoutListAdapter(templateProject);
        layoutAdapter.setOnLayoutSelectListener(this::onLayoutSelected);
        List<CollageLayout> layouts = collageGroup.items;
        layoutAdapter.setLayouts(layouts);
        // The intent's collageLayoutId, default 0, is used directly as an index into this group's
        // layouts.
        int layoutId = getIntent().getIntExtra("collageLayoutId", 0);
        collage.collageLayout = layouts.get(layoutId);
    }

    private void showLayoutList() {
        rvList.setAdapter(layoutAdapter);
        AnimationUtil.scrollToCenter(rvList, layoutAdapter.getSelectedPosition(), false);
    }

    private void showCanvasSizeList() {
        rvList.setAdapter(canvasSizeAdapter);
        // Re-applies the current size with type 0, which scrolls without animation;
        // updateContainerRatio does nothing further if the canvas rectangle is unchanged.
        applyCanvasSize(collage.canvasSize, 0);
    }

    // 编辑栏切换
    private void switchTab(int tab) {
        // currentTab is set before the panels are shown so the apply calls below scroll the list
        // just made visible; every panel is hidden first and only the chosen tab's views come
        // back.
        currentTab = tab;
        groupMenu.setVisibility(View.GONE);
        rvGroups.setVisibility(View.GONE);
        rvList.setVisibility(View.GONE);
        frameMenu.setVisibility(View.GONE);
        switch (tab) {
            case 0:
                bottomMenu.check(R.id.btnLayout);
                groupMenu.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.VISIBLE);
                showLayoutList();
                break;
            case 1:
                bottomMenu.check(R.id.btnSize);
                groupMenu.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.VISIBLE);
                showCanvasSizeList();
                break;
            case 2:
                bottomMenu.check(R.id.btnFrame);
                frameMenu.setVisibility(View.VISIBLE);
                // The frame tab uses the seek bars instead of rvList, so their positions are
                // refreshed from the current frame.
                syncFrameSeekBars();
                break;
            case 3:
                bottomMenu.check(R.id.btnBackground);
                groupMenu.setVisibility(View.VISIBLE);
                rvGroups.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.VISIBLE);
                restoreBackgroundTab();
                break;
        }
    }

    private boolean isImagesEmpty() {
        // Outside template mode this always returns false. In template mode it is true when the
        // list is empty, when the selected layer's slot is null, or when every slot is null.
        if (templateProject == null) {
            return false;
        }
        if (imagePaths == null || imagePaths.size() <= 0) {
            return true;
        }
        if (activeLayerView != null && activeLayerView.getLayer() != null) {
            if (imagePaths.get(activeLayerView.getLayer().id) == null) {
                return true;
            }
        }
        for (String path : imagePaths) {
            if (path != null) {
                return false;
            }
        }
        return true;
    }

    private void updateEditTabs() {
        boolean isImagesEmpty = isImagesEmpty();
        for (int i = 0; i < tabEdit.getChildCount(); i++) {
            // Every edit button is hidden while the images count as empty, then the add button is
            // shown in either case.
            tabEdit.getChildAt(i).setVisibility(isImagesEmpty ? View.GONE : View.VISIBLE);
        }
        btnAdd.setVisibility(View.VISIBLE);
        // Copying is not offered in template mode, where the slot count is fixed.
        btnCopy.setVisibility(templateProject != null ? View.GONE : View.VISIBLE);
    }

    private void selectLayerView(@Nullable CollageStickerView view) {
        // Moves the highlight from the previous selection to the new one; passing null clears it.
        if (activeLayerView != null) {
            activeLayerView.setShowBorderAndIcon(false);
        }
        if (view != null) {
            view.setShowBorderAndIcon(true);
        }
        activeLayerView = view;

        // The edit panel animates only on the change between no selection and some selection,
        // using bottomFunction's height as the panel height, so switching between two photos does
        // not replay it.
        if (view == null && bottomEdit.getVisibility() == View.VISIBLE) {
            AnimationUtil.collapse(bottomEdit, bottomFunction.getHeight(), 0);
            EventTracker.logEvent(eventPrefix + "_收起图片tab");
        } else if (view != null && bottomEdit.getVisibility() != View.VISIBLE) {
            AnimationUtil.show(bottomEdit, 0, bottomFunction.getHeight());
            EventTracker.logEvent(eventPrefix + "_出现图片tab");
        }
        updateEditTabs();

    }

    private void applyFrame(CollageFrame frame) {
        // A null frame becomes a default frame, and any other frame is copied so callers such as
        // undo snapshots never share the live object.
        collage.collageFrame = frame == null ? new CollageFrame() : new CollageFrame(frame);
        // Bounds are recalculated first because each layer view is sized from exportRect in the
        // loop below.
        updateFrameBounds();
        CollageFrame safeFrame = collage.collageFrame;
        for (int i = tabOverLayer.getChildCount() - 1; i >= 0; i--) {
            View v = tabOverLayer.getChildAt(i);
            if (!(v instanceof CollageStickerView)) {
                continue;
            }
            CollageStickerView view = (CollageStickerView) v;
            view.setFrame(safeFrame, exportRect.width, exportRect.height);
        }
    }

    // 计算导出区域，并更新边框参数的上限
    private void updateFrameBounds() {
        // Worked example: frameRect 1000 by 1000, layout aspect 0, overall 20 gives exportRect 20,
        // 20, 960, 960. With the narrowest layer w 0.5 and the shortest h 0.25, maxRect is
        // min(480, 240) = 240. With an iconSize of 40 the width limit is (240 - 20) / 4 = 55, and
        // MAX_ROUND is 120.
        float maxSize = 1;
        LayoutUtils.CropRect frame;
        if (collage.collageLayout != null && collage.collageLayout.aspect != 0) {
            frame = LayoutUtils.calcFitRect(frameRect.width, frameRect.height, collage.collageLayout.aspect);
        }
        else {
            frame = new LayoutUtils.CropRect(0.0F, 0.0F, frameRect.width, frameRect.height);
        }
        // The overall frame width is taken from every side, so the rectangle shrinks by twice that
        // value in each dimension.
        if (collage.collageFrame != null && collage.collageFrame.overall != 0) {
            frame.x += collage.collageFrame.overall;
            frame.y += collage.collageFrame.overall;
            frame.width -= collage.collageFrame.overall * 2;
            frame.height -= collage.collageFrame.overall * 2;
        }
        exportRect = frame;
        float mainSize = maxSize;
        if (collage.collageLayout != null) {
            // maxSize ends as the smallest layer width factor and mainSize as the smallest height
            // factor, each no larger than 1.
            for (int i = 0; i < collage.collageLayout.layers.size(); i++) {
                CollageLayer layer = collage.collageLayout.layers.get(i);
                maxSize = Math.min(maxSize, layer.w);
                mainSize = Math.min(mainSize, layer.h);
            }
        }

        float halfIconSize = CollageStickerView.iconSize/2f;
        float maxRect = Math.min(maxSize * frame.width, mainSize * frame.height) ;
        float maxOverSize =(maxRect - halfIconSize) / 4;
        // The limit for the overall and part widths never exceeds 100.
        maxOverSize = Math.min(maxOverSize, 100.0F);
        // These limits are static fields on CollageFrame, shared by every frame object.
        CollageFrame.MAX_PART = CollageFrame.MAX_OVERALL = maxOverSize;
        CollageFrame.MAX_ROUND = maxRect / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabOverLayer.getLayoutParams();
        params.leftMargin = (int) frame.x;
        params.topMargin = (int) frame.y;
        params.width = (int) frame.width;
        params.height = (int) frame.height;
        tabOverLayer.setLayoutParams(params);
    }

    private void updateContainerRatio(float ratio) {
        // The ratio comes from applyCanvasSize as width over height, so a 1080 by 1920 size gives
        // 0.5625.
        LayoutUtils.CropRect frame = LayoutUtils.calcFitRect(container.getWidth(), container.getHeight(), ratio);
        // Nothing is rebuilt when the fitted rectangle is unchanged; initDefaultState clears
        // frameRect first so the first call always lays out.
        if (frame.equals(frameRect)) {
            return;
        }
        frameRect = frame;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
        params.leftMargin = (int) frame.x;
        params.topMargin = (int) frame.y;
        params.width = (int) frame.width;
        params.height = (int) frame.height;
        tabContent.setLayoutParams(params);
        // Layer views are sized from the canvas, so the layout is rebuilt with type 0, without
        // scroll animation.
        applyLayout(collage.collageLayout, 0);
    }

    private void onCanvasSizeSelected(CanvasSize item) {
        // The current size is copied before applyCanvasSize replaces it.
        CanvasSize oldSize = new CanvasSize(collage.canvasSize);
        applyCanvasSize(item, 1);
        CollageOperateManager.instance.addCanvasSizeOperate(oldSize, item);
    }

    private void applyCanvasSize(CanvasSize canvasSize, int type) {
        if (canvasSize == null) {
            // A null size falls back to CanvasSize.Original.
            canvasSize = CanvasSize.Original;
        }
        collage.canvasSize = canvasSize;
        canvasSizeAdapter.setSelectedSize(canvasSize);
        if (currentTab == 1) {
            // Type 1, a user pick, and type 2, an undo or redo, animate the scroll; 0 and -1 do
            // not.
            boolean isAnim = type == 1 ? true : (type == 2);
            AnimationUtil.scrollToCenter(rvList, canvasSizeAdapter.getSelectedPosition(), isAnim);
        }
        updateContainerRatio((float) canvasSize.width / canvasSize.height);
    }

    private void onLayoutSelected(CollageLayout item) {
        // Copied because applyLayout stores its own copy in collage.collageLayout.
        CollageLayout oldItem = new CollageLayout(collage.collageLayout);
        applyLayout(item, 1);
        CollageOperateManager.instance.addLayoutReplaceOperate(oldItem, item);
    }

    // 应用框体数据
    private void applyLayout(CollageLayout layout, int type) {
        if (tabOverLayer == null || layout == null) {
            return;
        }
        // A copy of the layout is stored, not the adapter's item itself.
        collage.collageLayout = new CollageLayout(layout);
        layoutAdapter.selectLayout(collage.collageLayout);
        if (currentTab == 0) {
            boolean isAnim = type == 1 ? true : (type == 2);
            AnimationUtil.scrollToCenter(rvList, layoutAdapter.getSelectedPosition(), isAnim);
        }
        // Every layer view is discarded and rebuilt, then the current frame is applied to the new
        // views.
        tabOverLayer.removeAllViews();
        applyLayoutLayers(collage.collageLayout);
        applyFrame(collage.collageFrame);
    }


    private void applyLayoutLayers(CollageLayout collageLayout) {
        // exportRect must be current before the loop, because it gives the size each new layer
        // view is built with.
        updateFrameBounds();
        for (int i = 0; i < collageLayout.layers.size(); i++) {
            CollageLayer layer = collageLayout.layers.get(i);
            addLayerView(layer, exportRect.width, exportRect.height, i);
        }
        for (CollageLayer layer : collageLayout.layers) {
            // Scale links are set only after all layers exist, since each link is built from the
            // whole layer list.
            layer.initScaleLink(collageLayout.layers);
        }
        // addLayerView leaves activeLayerView pointing at the last view created, so selection is
        // cleared once the rebuild is done.
        selectLayerView(null);
    }

    private void bindLayerView(CollageLayer layer, float width, float height, int index) {
        // Works on activeLayerView, which addLayerView has just set to the new view, so this only
        // binds correctly when called from there.
        if (layer == null || activeLayerView == null) {
            return;
        }
        layer.initSticker(activeLayerView, width, height);
        activeLayerView.updateLayer(layer, width, height);
        // index is the layer's position in the layout and its slot in imagePaths, so imagePaths
        // must hold at least as many entries as the layout has layers. A null slot shows the
        // layer's own image; a filled slot shows the user's photo.
        if (imagePaths.get(index) == null) {
            activeLayerView.setImagePath(layer.image, true);
        }
        else {
            activeLayerView.setImagePath(imagePaths.get(index), false);
        }
        activeLayerView.setFrame(collage.collageFrame, width, height);
    }

    private void addLayerView(CollageLayer layer, float width, float height, int index) {
        activeLayerView = new CollageStickerView(this);
        activeLayerView.setOperationListener(new CollageStickerView.OperationListenerAdapter() {

            @Override
            public void onInputIconClick(CollageStickerView view) {
                super.onInputIconClick(view);
            }

            @Override
            public void onImageChanged(String path) {
                // Writes a changed image back into the slot captured when this view was created,
                // ignoring indices past the list's end.
                if (imagePaths != null && index < imagePaths.size()) {
                    imagePaths.set(index, path);
                }
            }

            @Override
            public void onContentMove(CollageStickerView view, float x, float y) {
                super.onContentMove(view, x, y);
                if (tabOverLayer == null) {
                    return;
                }
                // Tapping the selected view first tries to select a different view under the same
                // point, which lets overlapping layers be reached.
                if (activeLayerView == view && view.isShowBorder()) {
                    if (hitTestLayerView(x, y)) {
                        return;
                    }
                    // An empty selected layer, one whose image view or slot has no path, opens the
                    // photo picker instead of being deselected; a filled one is deselected.
                    if (view.imageView != null && view.imageView.getImagePath() == null) {
                        openPhotoPicker();
                        return;
                    }
                    else if (!(view.imageView != null && imagePaths != null && imagePaths.size() > view.getLayer().id &&
                            imagePaths.get(view.getLayer().id) == null)) {
                        selectLayerView(null);
                    }
                    else {
                        openPhotoPicker();
                        return;
                    }
                }
                else {
                    // Tapping an unselected view selects it, and opens the picker right away if it
                    // has no photo yet.
                    selectLayerView(view);
                    if (view.imageView != null && view.imageView.getImagePath() == null) {
                        openPhotoPicker();
                        return;
                    }
                    else if (view.imageView != null && imagePaths != null && imagePaths.size() > view.getLayer().id &&
                            imagePaths.get(view.getLayer().id) == null) {
                        openPhotoPicker();
                    }
                }
            }

            @Override
            public void onContentDoubleTap(CollageStickerView view) {
                super.onContentDoubleTap(view);
            }

            @Override
            public void onDeleteIconClick(CollageStickerView view) {
                if (view == null || view.getLayer() == null) {
                    return;
                }
                if (view.isLocked()) {
                }
            }
        });
        activeLayerView.setTouchCallback(new CollageStickerView.TouchCallback() {

            @Override
            public void onTouchStart(CollageLayer layer) {
            }

            @Override
            public void onTouchDrop(CollageLayer layer) {
                // Logs the layer's width and height factors when a drag is dropped.
                Log.e("CollageActivity", "onDragEnd: " + layer.w + "/" + layer.h);
            }

            @Override
            public void onTouchMove(CollageLayer layer, boolean up, boolean down) {
            }

            @Override
            public void onTouchEnd(CollageLayer layer) {
            }
        });

        // The view is attached before binding so it is already in the overlay when its layer data
        // and image are set.
        tabOverLayer.addView(activeLayerView);

        bindLayerView(layer, width, height, index);

        // Layers flagged ina are disabled along with their image view so they ignore touches.
        if (layer.ina) {
            Log.e("CollageActivity", "onAddLayer: 该图层不能交互");
            activeLayerView.setEnabled(false);
            activeLayerView.imageView.setEnabled(false);
        }
    }

    private boolean hitTestLayerView(float x, float y) {
        // Scans from the last child, which is drawn on top, and only the first view containing the
        // point decides the result.
        for (int i = tabOverLayer.getChildCount() - 1; i >= 0; i--) {
            View v = tabOverLayer.getChildAt(i);
            if (!(v instanceof CollageStickerView)) {
                continue;
            }
            CollageStickerView item = (CollageStickerView) v;
            if (OkCollageStickersLayout.isPointInView(item, x, y)) {
                // A view that already shows its border is not reselected, so the caller falls back
                // to its own handling and this returns false.
                boolean selectable = !item.isShowBorder() && item.isCanSelect() && item.isEnabled();
                if (selectable) {
                    selectLayerView(item);
                }
                return selectable;
            }
        }
        return false;
    }


    private void openPhotoPicker() {
        int photosCount;
        int remainImageCount;
        // In template mode the toast's limit counts every layer not flagged ina across all of the
        // group's layouts, and the photos still allowed equal the null slots.
        if (templateProject != null) {
            photosCount = 0;
            for (int i = 0; i < collageGroup.items.size(); i++) {
                for (int j = 0; j < collageGroup.items.get(i).layers.size(); j++) {
                    if (!collageGroup.items.get(i).layers.get(j).ina) {
                        photosCount++;
                    }
                }
            }
            remainImageCount = 0;
            for (String imagePath : imagePaths) {
                if (imagePath == null) {
                    remainImageCount += 1;
                }
            }
        }
        else {
            // Outside template mode the cap is ten photos in total; with seven already chosen,
            // three more may be picked.
            photosCount = 10;
            remainImageCount = 10 - imagePaths.size();
        }
        // With no room left only a toast appears and no picker opens.
        if (remainImageCount <= 0) {
            ToastUtil.showToast(getString(R.string.choose_pictures_num_limit, photosCount));
            return;
        }
        Intent intent = new Intent(this, CollagePhotosActivity.class);
        // The picker reports back through onActivityResult with request code 2001.
        intent.putExtra("fromType", 2);
        intent.putExtra("selectPhotosCount", remainImageCount);
        startActivityForResult(intent, 2001);
    }

    private void openEditPage(Project project) {
        // Called through postToMain after the worker thread has built the project, so the loading
        // dialog from saveCollage is dismissed here.
        dismissLoading();
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("projectId", project.id);
        // fromCollageType tells EditActivity the source: 2 for templates, 3 for source type 4, 1
        // for everything else.
        if (sourceType == 3) {
            intent.putExtra("fromCollageType", 2);
            EventTracker.logEvent("模板_拼图_进入编辑页");
        } else if (sourceType == 4) {
            intent.putExtra("fromCollageType", 3);
        } else {
            intent.putExtra("fromCollageType", 1);
            EventTracker.logEvent(ToolboxReorderHelper.instance.getVersionName() + "_拼图_进入编辑页");
        }
        this.startActivity(intent);
    }

    private void applyBackground(CollageBackground background, int type) {
        // A null background becomes CollageBackground.Original; any other is copied so callers
        // such as undo snapshots keep their own object.
        CollageBackground newBackground = background == null ? CollageBackground.Original : new CollageBackground(background);
        collage.collageBackground = newBackground;
        // Every fill list's selection is cleared first, so only the list matching the new type
        // ends up with one.
        gradientAdapter.setSelectedItem(null);
        patternAdapter.setSelectedItem(null);
        textureAdapter.setSelectedItem(null);
        boolean isAnim = type == 1 ? true : (type == 2);
        // Types 1 to 3 load a fill thumbnail into ivBackground and clear the color selection; type
        // 0, or any other value, paints a solid color.
        switch (newBackground.type) {
            case 1:
                colorAdapter.selectColor(null);
                gradientAdapter.setSelectedItem(newBackground.fillItem);
                FillHelper.INSTANCE.loadGradientThumb(newBackground.fillItem, ivBackground);
                if (currentTab == 3) {
                    AnimationUtil.scrollToCenter(rvList, gradientAdapter.getSelectedIndex(), isAnim);
                }
                break;
            case 2:
                colorAdapter.selectColor(null);
                patternAdapter.setSelectedItem(newBackground.fillItem);
                FillHelper.INSTANCE.loadPatternThumb(newBackground.fillItem, ivBackground);
                if (currentTab == 3) {
                    AnimationUtil.scrollToCenter(rvList, patternAdapter.getSelectedIndex(), isAnim);
                }
                break;
            case 3:
                colorAdapter.selectColor(null);
                textureAdapter.setSelectedItem(newBackground.fillItem);
                FillHelper.INSTANCE.loadPatternThumb(newBackground.fillItem, ivBackground);
                if (currentTab == 3) {
                    AnimationUtil.scrollToCenter(rvList, textureAdapter.findSelectedPosition(), isAnim);
                }
                break;
            default:
                colorAdapter.selectColor(newBackground.color);
                ivBackground.setImageDrawable(new ColorDrawable(newBackground.color));
                if (currentTab == 3) {
                    AnimationUtil.scrollToCenter(rvList, colorAdapter.getSelectedIndex(), isAnim);
                }
                break;
        }
    }


    private void buildProjectAndSave() {
        // 初始化相关元素以及尺寸
        Project project = DataManager2.getInstance().createProject(tabContent.getWidth(), tabContent.getHeight());
        project.canvasSize = collage.canvasSize;
        if (collage.canvasSize != null && collage.canvasSize.name != null) {
            // The full-width colon in the size name is replaced with an underscore when building
            // the event name.
            EventTracker.logEvent("拼图页_比例_确定" + collage.canvasSize.name.replace('：', '_') + "比例");
        }
        if (collage.collageLayout != null) {
            EventTracker.logEvent("拼图页_布局_确定" + collage.collageLayout.name + "布局");
        }
        // A drawn background is saved as a PNG in the cache folder and added first, so it becomes
        // the bottom layer covering the whole canvas.
        if (collage.collageBackground != null && collage.collageBackground.hasBackground()) {
            Bitmap bitmap = BitmapUtil.viewToBitmap(ivBackground);
            if (bitmap != null) {
                String path = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp();
                FileUtils.saveBitmapAsPng(bitmap, path);
                bitmap.recycle();
                Layer layer = project.addImageLayer(path);
                layer.init(new LayoutUtils.CropRect(0.0F, 0.0F, ivBackground.getWidth(), ivBackground.getHeight()));
            }
        }
        // Each photo becomes a layer in overlay child order, positioned by the same summed offsets
        // used for the picker snapshot.
        for (int i = 0; i < tabOverLayer.getChildCount(); i++) {
            View v = tabOverLayer.getChildAt(i);
            if (!(v instanceof CollageStickerView)) {
                continue;
            }
            CollageStickerView layerView = (CollageStickerView) v;
            CollageImageView iv = layerView.imageView;
            if (iv == null) {
                return;
            }
            Layer layer = project.addImageLayer(layerView.getCollageImage());
            float x = tabOverLayer.getX() + layerView.getX() + iv.getX();
            float y = tabOverLayer.getY() + layerView.getY() + iv.getY();
            layer.init(new LayoutUtils.CropRect(x, y, iv.getWidth(), iv.getHeight()));
            // A cell without a photo is marked to show a plus sign, with its offsets zeroed.
            if (iv.getImagePath() == null) {
                layer.showPlus = true;
                layer.sprOffsetX = 0;
                layer.sprOffsetY = 0;
            }
        }
        // Opening the edit page touches views and starts an activity, so it is posted to the main
        // thread.
        ThreadUtil.postToMain(() -> openEditPage(project));
    }

    private void showLoading() {
        // The dialog is created once and reused by later saves.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void initDefaultState() {
        // Clearing frameRect makes updateContainerRatio's equality check fail, so the first canvas
        // size always lays out the layers.
        frameRect = null;
        applyCanvasSize(collage.canvasSize, -1);
        applyBackground(collage.collageBackground, -1);

        // Template mode starts with a zero frame on the size tab with the first slot's layer
        // selected; otherwise it starts on the layout tab.
        if (templateProject != null) {
            applyFrame(new CollageFrame(0,0,0));
            switchTab(1);
            selectLayerView(findLayerViewById(0));
        } else {
            switchTab(0);
        }
        // Registered last: its clear empties the undo history, so the setup steps above cannot be
        // undone.
        registerOperateListener();
    }

    private void registerOperateListener() {
        // Each callback replays a recorded operate through the same apply methods the UI uses,
        // choosing the old values on undo and the new ones on redo; none of them records a new
        // operate.
        CollageOperateManager.instance.clear();
        CollageOperateManager.instance.operateListener = new CollageOperateManager.OperateListener() {
            @Override
            public void onLayerListOperate(@NonNull LayerListOperate o, boolean isUndo) {
                // Restores position and size for each layer in the record, skipping ids with no
                // matching view.
                for (LayerListOperate.LayerInfo state : isUndo ? o.oldStates : o.newStates) {
                    CollageStickerView layerView = findLayerViewById(state.layerId);
                    if (layerView == null) {
                        continue;
                    }
                    CollageLayer layer = layerView.getLayer();
                    if (layer == null) {
                        continue;
                    }
                    layer.initAdjust(state.x, state.y, state.w, state.h);
                    layerView.updateLayer(layer, state.width, state.height);
                }
            }

            @Override
            public void onMatrixOperate(@NonNull MatrixOperate o, boolean isUndo) {
                CollageStickerView layerView = findLayerViewById(o.layerId);
                if (layerView == null) {
                    return;
                }
                CollageImageView iv = layerView.imageView;
                if (iv == null) {
                    return;
                }
                Matrix matrix = isUndo ? o.oldMatrix : o.newMatrix;
                if (matrix == null) {
                    return;
                }
                iv.setMatrix(matrix);
            }

            @Override
            public void onLayerSwapOperate(@NonNull LayerSwapOperate o, boolean isUndo) {
                CollageStickerView firstLayerView = findLayerViewById(o.firstLayerId);
                CollageStickerView secondLayerView = findLayerViewById(o.secondLayerId);
                if (firstLayerView == null || firstLayerView.imageView == null || secondLayerView == null || secondLayerView.imageView == null) {
                    return;
                }
                // Redo swaps the two contents again; undo swaps them back and also restores both
                // image matrices recorded with the swap.
                if (isUndo) {
                    CollageStickerView.swapContent(firstLayerView, secondLayerView);
                    firstLayerView.imageView.setMatrix(o.firstMatrix);
                    secondLayerView.imageView.setMatrix(o.secondMatrix);
                }
                else {
                    CollageStickerView.swapContent(firstLayerView, secondLayerView);
                }
            }

            @Override
            public void onLayoutOperate(@NonNull LayoutOperate o, boolean isUndo) {
                // Replays a delete outside template mode: undo inserts the removed path at its
                // index under the old layout, redo removes it again under the new one.
                String old = o.imagePath;
                if (isUndo) {
                    CollageLayout collageLayout = o.oldLayout;
                    insertImagePath(o.index, old, collageLayout);
                } else {
                    CollageLayout newLayout = o.newLayout;
                    removeImagePath(o.index, newLayout);
                }
            }

            @Override
            public void onAddImagesOperate(@NonNull AddImagesOperate operate, boolean isUndo) {
                ArrayList<String> imagePaths = operate.imagePaths;
                ArrayList<Integer> addIndices = operate.indices;
                if (isUndo) {
                    CollageLayout oldLayout = operate.oldLayout;
                    // Errors while undoing an add are caught and logged, so a failed undo does not
                    // end the screen.
                    try {
                        removeImagePaths(imagePaths, addIndices, oldLayout);
                    } catch (Exception e) {
                        Log.e("CollageActivity", "setCollageAddImagesOperate: " + e);
                    }
                } else {
                    CollageLayout newLayout = operate.newLayout;
                    // Redo passes the recorded indices, so addImagePaths puts each path back into
                    // the exact slot it first took.
                    addImagePaths(imagePaths, addIndices, newLayout);
                }
            }

            @Override
            public void onLayoutReplaceOperate(@NonNull LayoutReplaceOperate o, boolean isUndo) {
                CollageLayout layout = isUndo ? o.oldLayout : o.newLayout;
                applyLayout(layout, 2);
            }

            @Override
            public void onFrameOperate(@NonNull FrameOperate o, boolean isUndo) {
                CollageFrame frame = isUndo ? o.oldFrame : o.newFrame;
                CollageActivity.this.applyFrame(frame);
                // The seek bars are refreshed so they reflect the restored frame.
                syncFrameSeekBars();
            }

            @Override
            public void onFlipRotateOperate(@NonNull FlipRotateOperate o, boolean isUndo) {
                CollageStickerView layerView = findLayerViewById(o.layerId);
                if (layerView == null) {
                    return;
                }
                FlipRotateOperate.TransformState state = isUndo ? o.oldState : o.newState;
                if (state == null) {
                    return;
                }
                layerView.setLayerRotation(state.rotation);
                layerView.setHFlip(state.hFlip);
                layerView.setVFlip(state.vFlip);
            }

            @Override
            public void onBackgroundOperate(@NonNull BackgroundOperate operate, boolean isUndo) {
                CollageBackground bg = isUndo ? operate.oldBackground : operate.newBackground;
                applyBackground(bg, 2);
            }

            @Override
            public void onCanvasSizeOperate(@NonNull CanvasSizeOperate operate, boolean isUndo) {
                CanvasSize item = isUndo ? operate.oldSize : operate.newSize;
                applyCanvasSize(item, 2);
            }

            @Override
            public void onImagePathOperate(@NonNull ImagePathOperate operate, boolean isUndo) {
                CollageStickerView layerView = findLayerViewById(operate.layerId);
                if (layerView == null || layerView.imageView == null) {
                    return;
                }
                String path = isUndo ? operate.oldPath : operate.newPath;
                // The layer id is the slot index, so the path is stored there before the image
                // view reloads it.
                if (imagePaths != null && layerView.getLayer() != null) {
                    imagePaths.set(layerView.getLayer().id, path);
                }
                layerView.imageView.loadImage(layerView.getLayer(), path, false);
            }
        };
    }

    private CollageStickerView findLayerViewById(long id) {
        // Linear scan of the overlay's sticker views; returns null when no layer has that id.
        if (tabOverLayer != null) {
            for (int i = 0; i < tabOverLayer.getChildCount(); i++) {
                View v = tabOverLayer.getChildAt(i);
                if (!(v instanceof CollageStickerView)) {
                    continue;
                }
                CollageStickerView layerView = (CollageStickerView) v;
                CollageLayer layer = layerView.getLayer();
                if (layer != null && layer.id == id) {
                    return layerView;
                }
            }
        }
        return null;
    }

    private void replaceImagePath(String path) {
        // Needs a selected layer; the slot at its id is overwritten with the new path.
        CollageLayer layer = activeLayerView.getLayer();
        if (imagePaths != null) {
            imagePaths.set(layer.id, path);
        }
        // A null path shows the layer's own default image instead of a photo.
        if (path == null) {
            activeLayerView.imageView.loadImage(layer, activeLayerView.getLayer().image, true);
        }
        else {
            activeLayerView.imageView.loadImage(layer, path, false);
        }
        // The slot may have just become empty or filled, which changes which edit buttons are
        // shown.
        updateEditTabs();
    }

    private void refreshAdapters() {
        if (layoutAdapter != null) {
            layoutAdapter.notifyDataSetChanged();
        }
        if (textureAdapter != null) {
            textureAdapter.notifyDataSetChanged();
        }
    }

    private void onDoneClicked() {
        // Only checked while BillingManager.isBillingReady() is false: a layout with a non-zero
        // show state or a background whose hasPro is true leads to VipActivity when no free uses
        // remain.
        if (!BillingManager.isBillingReady()) {
            boolean isFreeAvailable = StatusManager.getInstance().isFreeLimitAvailable();
            DialogInterface.OnDismissListener dismissListener = dialog -> onVipDismissed(dialog);
            if(collage.collageLayout != null && collage.collageLayout.getShowState() != 0){
                if (!isFreeAvailable)
                {
                    VipActivity.launchWithMenu(this,true, -1, 1);
                    return;
                }
                // When the free-limit dialog is shown, saving waits for it to be dismissed, which
                // calls onVipDismissed; the background check is then skipped.
                if (FreeLimitDialog.showGifThenShare(this, dismissListener)) {
                    return;
                }
            }
            if (collage.collageBackground != null && collage.collageBackground.hasPro()){
                if (!isFreeAvailable)
                {
                    VipActivity.launchWithMenu(this, true, -1, 2);
                    return;
                }
                if (FreeLimitDialog.showGifThenShare(this, dismissListener)) {
                    return;
                }
            }
        }

        saveCollage();
    }

    private void onVipDismissed(DialogInterface dialog) {
        saveCollage();
    }

    private void onSwitchItemClicked(ActionListDialog actionListDialog, AdapterView<?> parent, View view, int position, long id) {
        // Replaces the layout with the group's first layout whose show state is 0; only if the
        // layout needed no change is a pro background reset to Original. Either change is recorded
        // for undo.
        if(collage.collageLayout != null && collage.collageLayout.getShowState() != 0
                && collageGroup != null && collageGroup.items != null){
            for(CollageLayout layout : collageGroup.items){
                if(layout.getShowState() == 0){
                    CollageLayout oldLayout = new CollageLayout(collage.collageLayout);
                    applyLayout(layout, 0);
                    CollageOperateManager.instance.addLayoutReplaceOperate(oldLayout, layout);
                    break;
                }
            }
        }else if(collage.collageBackground != null && collage.collageBackground.hasPro()){
            CollageBackground oldBg = new CollageBackground(collage.collageBackground);
            CollageBackground newBg = new CollageBackground(CollageBackground.Original);
            applyBackground(newBg, 0);
            CollageOperateManager.instance.addBackgroundOperate(oldBg, newBg);
        }
        actionListDialog.dismiss();
        EventTracker.logTaggedEvent("编辑页面", "混合", "恢复默认");
    }

    private void onGiveUpConfirmed(TipsDialog tipsDialog) {
        tipsDialog.dismiss();
        finish();
    }

    private void saveCollage() {
        // The dialog shows on the main thread before the project is built on a worker thread.
        showLoading();
        ThreadUtil.execute(this::buildProjectAndSave);
    }

    private boolean readIntentData() {
        boolean success = true;
        Intent intent = getIntent();
        sourceType = intent.getIntExtra("fromType", 0);
        // Captured before the intent can replace the field, so the template branch can tell
        // whether the slots came from a saved state.
        ArrayList<String> restoredPaths = this.imagePaths;
        ArrayList<String> imageList = getIntent().getStringArrayListExtra("imagePaths");
        // A non-empty list from the intent always wins over a restored one.
        if (imageList != null && !imageList.isEmpty()) {
            this.imagePaths = imageList;
        }
        templateProject = (TemplateProject) getIntent().getSerializableExtra("templateProject");
        if (templateProject != null) {
            collageGroup = new CollageGroup(templateProject);
            // True only when the restored list survived, meaning the intent had none, so its slots
            // already exist and are not rebuilt.
            boolean slotsRestored = restoredPaths != null && this.imagePaths == restoredPaths;
            if (this.imagePaths == null) {
                this.imagePaths = new ArrayList<>();
            }
            // Appends one slot per layer across every layout: layers flagged ina get their own
            // image, all others start empty. One layout of three layers with the middle one
            // flagged gives null, image, null.
            for (int i = 0; !slotsRestored && i < collageGroup.items.size(); i++) {
                for (int j = 0; j < collageGroup.items.get(i).layers.size(); j++) {
                    if (collageGroup.items.get(i).layers.get(j).ina) {
                        this.imagePaths.add(collageGroup.items.get(i).layers.get(j).image);
                    }
                    else {
                        this.imagePaths.add(null);
                    }
                }
            }
            // Pads with empty slots up to the group's showPlusLayerCount.
            while (this.imagePaths.size() < collageGroup.showPlusLayerCount) {
                this.imagePaths.add(null);
            }

            String name = getIntent().getStringExtra("templateGroupName");
            tvTitle.setText(name);
            btnLayout.setVisibility(View.GONE);
        } else {
            if (this.imagePaths == null) {
                this.imagePaths = new ArrayList<>();
            }
            // Outside template mode the group is chosen by how many photos there are; a null group
            // makes onCreate finish.
            collageGroup = ConfigManager.getInstance().getCollageGroupByLayerCount(this.imagePaths.size());
        }
        success = collageGroup != null;
        return success;
    }

    private void refreshCollage(CollageLayout layout) {
        // Outside template mode the layout group is picked again for the new image count, because
        // each group serves one count.
        if (templateProject == null) {
            collageGroup = ConfigManager.getInstance().getCollageGroupByLayerCount(imagePaths.size());
        } else {
            updateEditTabs();
        }

        // When no group fits, for example after deleting the last photo, the done button hides and
        // the masks show an empty collage.
        if (collageGroup == null) {
            btnDone.setVisibility(View.GONE);
            bottomMask.setVisibility(View.VISIBLE);
            contentMask.setVisibility(View.VISIBLE);
            tabOverLayer.removeAllViews();
        } else {
            btnDone.setVisibility(View.VISIBLE);
            bottomMask.setVisibility(View.GONE);
            contentMask.setVisibility(View.GONE);

            List<CollageLayout> layouts = collageGroup.items;
            layoutAdapter.setLayouts(layouts);
            // A null layout falls back to the group's first layout.
            layout = layout == null ? layouts.get(0) : layout;
            applyLayout(layout, 0);
        }
    }

    private ArrayList<Integer> addImagePaths(ArrayList<String> paths, ArrayList<Integer> indices, @Nullable CollageLayout addToLayout) {
        ArrayList<Integer> addedIndices = new ArrayList<>();
        if (paths == null || paths.isEmpty()) {
            return addedIndices;
        }
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        // With explicit indices, as on redo, template mode overwrites slots and other modes insert
        // at each index; indices out of range are skipped and the returned list stays empty.
        if (indices != null) {
            for (int i = 0; i < paths.size(); i++) {
                int index = indices.get(i);
                if (templateProject != null) {
                    if (index < imagePaths.size()) {
                        imagePaths.set(index, paths.get(i));
                    }
                }
                else {
                    if (index <= imagePaths.size()) {
                        imagePaths.add(index, paths.get(i));
                    }
                }
            }
        } else if (templateProject != null){
            int patchSize = 0;
            CollageLayer firstImagePathLayer;

            // In template mode the selected layer's empty slot is filled first, then each
            // remaining path takes the lowest empty slot. With slots a, null, null, slot 2
            // selected and paths x, y, this gives a, y, x and returns 2, 1.
            if (activeLayerView != null && activeLayerView.getLayer() != null) {
                firstImagePathLayer = activeLayerView.getLayer();

                if (imagePaths.get(firstImagePathLayer.id) == null) {
                    String addPath = paths.get(0);
                    imagePaths.set(firstImagePathLayer.id, addPath);
                    addedIndices.add(firstImagePathLayer.id);
                    patchSize++;
                }
            }
            for (int i = patchSize; i < paths.size(); i++) {
                String addPath = paths.get(i);
                // Paths beyond the free slots are dropped and do not appear in the returned
                // indices.
                for(int j = 0; j < imagePaths.size(); j++) {
                    if(imagePaths.get(j) == null)
                    {
                        imagePaths.set(j, addPath);
                        addedIndices.add(j);
                        break;
                    }
                }
            }
        }
        else {
            // Outside template mode paths are appended, and each new position is returned.
            for (String path : paths) {
                imagePaths.add(path);
                addedIndices.add(imagePaths.size() - 1);
            }
        }
        refreshCollage(addToLayout);
        return addedIndices;
    }

    private void insertImagePath(int position, String path, @Nullable CollageLayout addToLayout) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        // The position is clamped to the list size: with two paths, position 5 appends at 2.
        int safeIndex = Math.min(position, imagePaths.size());
        imagePaths.add(safeIndex, path);
        refreshCollage(addToLayout);
    }

    private void removeImagePath(int layerId, @Nullable CollageLayout addToLayout) {
        // Removing shifts every later path down one slot; with paths a, b, c, removing 1 leaves a,
        // c. An empty list shows a toast instead.
        if (imagePaths != null && imagePaths.size() > 0) {
            if (layerId < imagePaths.size()) {
                imagePaths.remove(layerId);
                refreshCollage(addToLayout);
            }
        } else {
            ToastUtil.showToastById(R.string.cannot_delete_last_image);
        }
    }

    private void removeImagePaths(ArrayList<String> paths, ArrayList<Integer> indices, @Nullable CollageLayout addToLayout) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        if (indices != null) {
            // Indices are handled from last to first, so removing one entry does not shift those
            // still to be removed.
            for (int i = paths.size() - 1; i >= 0; i--) {
                int index = indices.get(i);
                if (templateProject != null) {
                    if (index < imagePaths.size()) {
                        imagePaths.set(index, null);
                    }
                }
                else {
                    if (index < imagePaths.size()) {
                        imagePaths.remove(index);
                    }
                }
            }
        } else {
            // Without indices each path is matched from the end of the list, and only one
            // occurrence is removed or cleared per path.
            for (int i = 0; i < paths.size(); i++) {
                inner : for (int j = imagePaths.size() - 1; j >= 0; j--) {
                    if (paths.get(i).equals(imagePaths.get(j))) {
                        if (templateProject != null) {
                            imagePaths.set(j, null);
                        }
                        else {
                            imagePaths.remove(j);
                        }
                        break inner;
                    }
                }
            }
        }
        refreshCollage(addToLayout);
    }

    private void pickReplacePhoto() {
        // Asks for exactly one photo; the result comes back with request code 2002.
        Intent intent = new Intent(this, CollagePhotosActivity.class);
        intent.putExtra("fromType", 1);
        intent.putExtra("selectPhotosCount", 1);
        startActivityForResult(intent, 2002);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipState(BaseEvent event) {
        // Only event type 1000 refreshes the lists.
        if (event.getEventType() == 1000) {
            refreshAdapters();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in restoreState.
        outState.putSerializable("frameRect", frameRect);
        outState.putSerializable("exportRect", exportRect);
        outState.putStringArrayList("imagePaths", imagePaths);
    }
}
