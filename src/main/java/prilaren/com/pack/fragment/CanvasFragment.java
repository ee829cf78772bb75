/*
 * Lets the user set up a blank canvas: pick a size (preset or custom) and a fill (transparent,
 * solid color, gradient, pattern or texture). The preview is shown in ivCanvas, and the chosen
 * fill is then rendered into ivResult, captured as a PNG and handed to the inherited
 * editPhotoWithSize. Selection state lives in canvasSize, fillType and fillItem. Each selection
 * handler clears the other choices so that only one fill is active at a time. The size, gradient,
 * pattern and texture lists, and the preset color row, are read on a background thread through
 * ThreadUtil and then posted back to a view or the main thread before they touch the UI.
 */
package prilaren.com.pack.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.CustomSizeAdapter;
import prilaren.com.pack.adapter.FillGradientListAdapter;
import prilaren.com.pack.adapter.FillPatternListAdapter;
import prilaren.com.pack.adapter.TextTextureListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.CustomSizeDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.TipsDialog;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.helper.ColorPickerHistory;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.DataManager2;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.util.LayoutUtils;
import prilaren.com.pack.util.RecyclerViewUtil;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.CircleColorView;
import prilaren.com.pack.view.ColorPicker.ColorPickerDialog;
import prilaren.com.pack.view.ShapeMaskView;

public class CanvasFragment extends BaseNewProjectFragment {
    /**
     * Shared sentinel for the custom size entry, recognised by identity (==) rather than by value.
     * It is static and custom dialogs write their width and height into it, so the last custom
     * size stays in place for every instance of this fragment in the process.
     */
    private static final CanvasSize customSize =
        new CanvasSize(-1, MyApplication.appContext.getString(R.string.Custom), CanvasSize.MAX_SIZE, CanvasSize.MAX_SIZE, "crop_btn_free.png", 0, null);

    @BindView(R.id.tabRoot)
    View tabRoot;
    @BindView(R.id.ivDone)
    View ivDone;
    @BindView(R.id.ivBack)
    View ivBack;
    @BindView(R.id.rvSize)
    RecyclerView rvSize;
    @BindView(R.id.llLeftColor)
    LinearLayout llLeftColor;
    @BindView(R.id.llRightColor)
    LinearLayout llRightColor;
    @BindView(R.id.ivTransparent)
    ImageView ivTransparent;
    @BindView(R.id.ivTransparentSelect)
    ImageView ivTransparentSelect;
    @BindView(R.id.ivPanel)
    ImageView ivPanel;
    @BindView(R.id.rvGradient)
    RecyclerView rvGradient;
    @BindView(R.id.rvPattern)
    RecyclerView rvPattern;
    @BindView(R.id.rvTexture)
    RecyclerView rvTexture;
    @BindView(R.id.tabCanvas)
    RelativeLayout tabCanvas;
    @BindView(R.id.ivBg)
    ImageView ivBg;
    @BindView(R.id.ivCanvas)
    ImageView ivCanvas;
    @BindView(R.id.shapeMaskView)
    ShapeMaskView shapeMaskView;
    @BindView(R.id.ivResult)
    ImageView ivResult;
    @BindView(R.id.tvCanvasWidth)
    TextView tvCanvasWidth;
    @BindView(R.id.tvCanvasHeight)
    TextView tvCanvasHeight;
    @BindView(R.id.scrollView)
    HorizontalScrollView scrollView;
    private Unbinder unbinder;

    private CustomSizeAdapter sizeAdapter;
    private FillGradientListAdapter gradientAdapter;
    private FillPatternListAdapter patternAdapter;
    private TextTextureListAdapter textureAdapter;
    /**
     * Currently applied size, set only in applyCanvasSize; fitResultView falls back to a 1:1 ratio
     * while it is null.
     */
    private CanvasSize canvasSize;
    /**
     * Active fill kind: 0 for a solid or transparent color, 1 for a gradient, 2 for a pattern, 3
     * for a texture; fitResultView and saveResult branch on it.
     */
    private int fillType;
    /**
     * Selected gradient, pattern or texture item, or null when the fill is a plain color;
     * clickDone reads its pro flag to decide whether to gate the confirm.
     */
    private FillItem fillItem;
    /**
     * Cached project when the host intent carries a projectId; non-null switches the color row to
     * editing defaults, with the transparent option hidden and the first preset swatch selected.
     */
    private Project project;

    /**
     * Index from the host intent (default 0); the analytics events in this class are logged only
     * when it is 0.
     */
    private int toolboxIndex;

    /**
     * Closes the host activity with RESULT_CANCELED, so the caller receives no canvas.
     */
    @OnClick(R.id.ivBack)
    void clickBack() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    /**
     * Callback for FreeLimitDialog; the dialog argument is ignored and the normal confirm path
     * runs.
     */
    private void confirmAfterFreeLimit(DialogInterface dialog) {
        confirmCanvas();
    }

    /**
     * Confirm is gated only when billing is not ready and the current fill item is marked pro;
     * solid colors (fillItem null) always go straight to confirmCanvas.
     */
    @OnClick(R.id.ivDone)
    void clickDone() {
        if(!BillingManager.isBillingReady() && fillItem != null && fillItem.pro) {
            // When no free use remains, the VIP screen opens and nothing is saved.
            if(!StatusManager.getInstance().isFreeLimitAvailable()){
                VipActivity.launch(getActivity(), true);
                return;
            }

            // A true return means the dialog has taken over and will call confirmAfterFreeLimit
            // itself; on false, control falls through and confirms at once.
            if (FreeLimitDialog.showGifThenShare(getActivity(), this::confirmAfterFreeLimit)) {
                return;
            }
        }
        confirmCanvas();
    }

    /**
     * Ignores any non-OK result; after an OK result with billing ready, it shows a success tip and
     * rebinds all three fill lists so their items redraw with the new state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 解锁成功界面样式
        if (BillingManager.isBillingReady()) {
            // 提示窗
            TipsDialog tipsDialog = new TipsDialog(getContext(),
                    null,
                    getString(R.string.unlock_successfully),
                    getString(R.string.ok));
            tipsDialog.show();

            if (gradientAdapter != null) {
                gradientAdapter.notifyDataSetChanged();
            }
            if (patternAdapter != null) {
                patternAdapter.notifyDataSetChanged();
            }
            if (textureAdapter != null) {
                textureAdapter.notifyDataSetChanged();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_canvas, container, false);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife's unbind clears the bound view fields, which is why later callbacks such as
        // applyCanvasSize check tabCanvas for null.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            toolboxIndex = getActivity().getIntent().getIntExtra("toolboxIndex", 0);

            long projectId = getActivity().getIntent().getLongExtra("projectId", 0L);
            project = DataManager2.getInstance().findCachedProject(projectId);
        }

        initLists();
    }

    private void initLists() {
        initSizeList();
        initColorViews();
        initGradientList();
        initPatternList();
        initTextureList();
    }

    /**
     * Sizes load off the main thread; the adapter's selection callback goes through
     * selectCanvasSize, so the custom entry opens its dialog instead of applying directly.
     */
    private void initSizeList() {
        rvSize.setHasFixedSize(true);
        rvSize.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sizeAdapter = new CustomSizeAdapter();
        sizeAdapter.setOnSizeSelectedListener(this::selectCanvasSize);
        rvSize.setAdapter(sizeAdapter);
        ThreadUtil.execute(this::loadSizes);
    }

    /**
     * Builds two swatch rows that share one click listener and one size: llRightColor gets the
     * preset palette on a background thread, llLeftColor gets the recently used colors. The
     * transparent and panel buttons are wired here as well.
     */
    private void initColorViews() {
        final int size = CircleColorView.defaultSize;
        CircleColorView.ColorClickListener listener = this::onColorSelected;
        ThreadUtil.execute(() -> initRightColors(listener, size));

        // 最近使用的颜色
        int[] colors = ColorPickerHistory.getInstance().getColorArray();
        if (colors != null && colors.length > 0) {
            // Walks the history backwards and inserts each swatch at index 0, so the row ends in
            // history order. For example [A, B, C] gives C, then B C, then A B C.
            for(int i = colors.length - 1; i >= 0; i--) {
                CircleColorView cv = new CircleColorView(getContext());
                cv.fillColor = colors[i];
                cv.clickListener = listener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = ScreenUtil.dp2px(4);
                cv.setLayoutParams(lp);
                llLeftColor.addView(cv, 0);
            }
        }

        ivTransparent.setOnClickListener(this::onTransparentClick);
        // 编辑草稿，透明颜色默认没有
        if (project != null) {
            ivTransparent.setVisibility(View.GONE);
            ivCanvas.setBackgroundColor(Color.WHITE);
        }
        else {
            ivTransparent.setVisibility(View.VISIBLE);
            // For a new canvas, a simulated click runs onTransparentClick, which makes transparent
            // the initial selection.
            ivTransparent.callOnClick();
        }

        ivPanel.setOnClickListener(v -> showColorPicker(size, listener, v));
    }

    /**
     * Gradient, pattern and texture lists all follow the same pattern: a horizontal layout, a
     * selection listener that sets fillType, and items loaded in the background then posted to the
     * main thread.
     */
    private void initGradientList() {
        gradientAdapter = new FillGradientListAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.HORIZONTAL);
        rvGradient.setLayoutManager(llm);
        rvGradient.setAdapter(gradientAdapter);
        gradientAdapter.setOnItemSelectedListener(this::selectGradient);
        ThreadUtil.execute(this::loadGradients);
    }

    private void initPatternList() {
        patternAdapter = new FillPatternListAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.HORIZONTAL);
        rvPattern.setLayoutManager(llm);
        rvPattern.setAdapter(patternAdapter);
        patternAdapter.setOnItemSelectedListener(this::selectPattern);
        ThreadUtil.execute(this::loadPatterns);
    }

    private void initTextureList() {
        textureAdapter = new TextTextureListAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.HORIZONTAL);
        rvTexture.setLayoutManager(llm);
        rvTexture.setAdapter(textureAdapter);
        textureAdapter.setItemClickListener(this::selectTexture);
        ThreadUtil.execute(this::loadTextures);
    }

    /**
     * Centres a swatch in the horizontal scroller. With screenWidth 1080, a swatch 100 wide and x
     * 600, the half gap is 490 and the offset is 110. The swatch's x is relative to its row, so
     * the row's left edge inside the scroll content is added to that offset.
     */
    private void scrollToView(View view) {
        float width = (MyApplication.screenWidth - view.getWidth()) / 2.0f;
        int offset = (int)(view.getX() - width);

        // 多层布局ParentView的方式
        View parent = (View) view.getParent();
        scrollView.smoothScrollTo(parent.getLeft() + offset, 0);
    }

    /**
     * Runs on a ThreadUtil worker; only the color array is read here, and the views are created
     * after posting to llRightColor so they are built on the UI thread.
     */
    private void initRightColors(CircleColorView.ColorClickListener clickListener, final int size) {
        int[] colors = FillHelper.INSTANCE.getColorArray();
        llRightColor.post(() -> addRightColorViews(colors, clickListener, size));
    }

    /**
     * Any exception while adding swatches is logged and the rest of the row is skipped.
     */
    private void addRightColorViews(int[] colors, CircleColorView.ColorClickListener clickListener, final int size) {
        try {
            for(int i = 0; i < colors.length; i++) {
                CircleColorView cv = new CircleColorView(getContext());
                cv.fillColor = colors[i];
                // Only the first preset starts selected, and only when editing an existing
                // project.
                cv.selected = project != null && i == 0;
                cv.clickListener = clickListener;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = ScreenUtil.dp2px(4);
                llRightColor.addView(cv, lp);
            }
        } catch (Exception e) {
            Log.e("CanvasFragment", "initColor: ", e);
        }
    }

    /**
     * Switches to a solid color. It resets fillType and fillItem, clears swatch flags and the list
     * selections, marks this swatch, and drops any thumbnail bitmap so only the background color
     * shows.
     */
    private void onColorSelected(CircleColorView view) {
        fillType = 0;
        fillItem = null;

        // 清除最近使用的选择状态
        clearColorSelection();
        ivTransparentSelect.setVisibility(View.GONE);
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        if (patternAdapter != null) {
            patternAdapter.setSelectedItem(null);
        }
        if (textureAdapter != null) {
            textureAdapter.setSelectedItem(null);
        }

        view.selected = true;
        view.invalidate();
        int color = view.fillColor;
        ivCanvas.setBackgroundColor(color);
        ivCanvas.setImageBitmap(null);

        scrollToView(view);
    }

    /**
     * Same reset as onColorSelected, except that the transparent marker stays visible and the
     * canvas keeps a transparent background with no bitmap.
     */
    private void onTransparentClick(View view) {
        fillType = 0;
        fillItem = null;

        // 清除最近使用的选择状态
        clearColorSelection();
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        if (patternAdapter != null) {
            patternAdapter.setSelectedItem(null);
        }
        if (textureAdapter != null) {
            textureAdapter.setSelectedItem(null);
        }

        ivTransparentSelect.setVisibility(View.VISIBLE);
        ivCanvas.setBackgroundColor(Color.TRANSPARENT);
        ivCanvas.setImageBitmap(null);
    }

    /**
     * Resets the background color and the selected flag on every swatch in both rows; it leaves
     * the ivCanvas image alone, so a gradient or pattern thumbnail loaded just before it survives.
     * Every child of both rows must be a CircleColorView for the casts to hold.
     */
    private void clearColorSelection() {
        ivCanvas.setBackgroundColor(Color.TRANSPARENT);
        ivTransparentSelect.setVisibility(View.VISIBLE);

        for(int i = 0; i < llLeftColor.getChildCount(); i++) {
            CircleColorView cv = (CircleColorView) llLeftColor.getChildAt(i);
            if (cv.selected) {
                cv.selected = false;
                cv.invalidate();
            }
        }

        for(int i = 0; i < llRightColor.getChildCount(); i++) {
            CircleColorView cv = (CircleColorView) llRightColor.getChildAt(i);
            if (cv.selected) {
                cv.selected = false;
                cv.invalidate();
            }
        }
    }

    /**
     * Opens the picker seeded with the current canvas color. Previews and cancels write straight
     * to ivCanvas, and a confirm adds the color to the recent row and the history.
     */
    private void showColorPicker(int size, CircleColorView.ColorClickListener clickListener, View view) {
        ColorDrawable drawable = (ColorDrawable) ivCanvas.getBackground();
        // The background is read as a ColorDrawable, which setBackgroundColor produces; with no
        // background, white is used as the starting color.
        int oldColor = drawable == null ? Color.WHITE : drawable.getColor();
        ColorPickerDialog dialog = new ColorPickerDialog.Builder(getActivity(), oldColor)
                .setOldColorVisible(true)
                .setHexVisible(false)
                .setListener(new ColorPickerDialog.DialogListener() {
                    @Override
                    public void onCancel(int oldColor) {
                        ivCanvas.setBackgroundColor(oldColor);
                        ivCanvas.setImageBitmap(null);
                    }

                    @Override
                    public void onConfirm(int newColor) {
                        // Keeps the recent row at most five long by dropping the oldest (last)
                        // swatch before the new one is inserted at the front.
                        if (llLeftColor.getChildCount() == 5) {
                            llLeftColor.removeViewAt(llLeftColor.getChildCount() - 1);
                        }

                        //添加一个新的CircleColorView
                        CircleColorView colorView = new CircleColorView(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                        params.rightMargin = ScreenUtil.dp2px(5);
                        colorView.setLayoutParams(params);
                        colorView.fillColor = newColor;
                        llLeftColor.addView(colorView, 0);
                        colorView.clickListener = clickListener;
                        //设置刚取的颜色为背景色
                        colorView.callOnClick();

                        ColorPickerHistory.getInstance().addColor(newColor);
                    }

                    @Override
                    public void onColorPreview(int previewColor) {
                        ivCanvas.setBackgroundColor(previewColor);
                        ivCanvas.setImageBitmap(null);
                    }
                })
                .build();
        // Back and done are hidden while the picker is open and restored on any dismissal, confirm
        // or cancel.
        dialog.setOnShowListener(dm -> hideBottomButtons(dm));
        dialog.setOnDismissListener(dm -> showBottomButtons(dm));
        dialog.show();
    }

    private void hideBottomButtons(DialogInterface dm) {
        ivBack.setVisibility(View.GONE);
        ivDone.setVisibility(View.GONE);
    }

    private void showBottomButtons(DialogInterface dm) {
        ivBack.setVisibility(View.VISIBLE);
        ivDone.setVisibility(View.VISIBLE);
    }

    /**
     * Selects a gradient. The thumbnail is loaded into ivCanvas before clearColorSelection, which
     * only resets the background color, so the image remains. The gradient adapter keeps its own
     * selection, which is used for the scroll.
     */
    private void selectGradient(FillItem fillItem) {
        fillType = 1;
        this.fillItem = fillItem;
        FillHelper.INSTANCE.loadGradientThumb(fillItem, ivCanvas);
        clearColorSelection();
        ivTransparentSelect.setVisibility(View.GONE);
        if (patternAdapter != null) {
            patternAdapter.setSelectedItem(null);
        }
        if (textureAdapter != null) {
            textureAdapter.setSelectedItem(null);
        }
        RecyclerViewUtil.scrollToPosition(rvGradient, gradientAdapter.getSelectedIndex(), true);
    }

    /**
     * Like selectGradient but for patterns (fillType 2); it also logs the chosen item's img for
     * analytics.
     */
    private void selectPattern(FillItem fillItem) {
        fillType = 2;
        this.fillItem = fillItem;
        FillHelper.INSTANCE.loadPatternThumb(fillItem, ivCanvas);
        clearColorSelection();
        ivTransparentSelect.setVisibility(View.GONE);
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        if (textureAdapter != null) {
            textureAdapter.setSelectedItem(null);
        }
        RecyclerViewUtil.scrollToPosition(rvPattern, patternAdapter.getSelectedIndex(), true);
        EventTracker.logTaggedEvent("编辑页面", "Canvas背景", "选择"+ fillItem.img);
    }

    /**
     * Textures use fillType 3 but are drawn with the same pattern thumbnail loader; the scroll
     * position comes from findSelectedPosition on this adapter.
     */
    private void selectTexture(FillItem texture) {
        fillType = 3;
        this.fillItem = texture;
        FillHelper.INSTANCE.loadPatternThumb(texture, ivCanvas);
        clearColorSelection();
        ivTransparentSelect.setVisibility(View.GONE);
        if (gradientAdapter != null) {
            gradientAdapter.setSelectedItem(null);
        }
        if (patternAdapter != null) {
            patternAdapter.setSelectedItem(null);
        }
        RecyclerViewUtil.scrollToPosition(rvTexture, textureAdapter.findSelectedPosition(), true);
    }

    private void loadSizes() {
        // The configured sizes are copied into a new list, so appending the custom entry does not
        // change the list held by ConfigManager.
        List<CanvasSize> sizes = new ArrayList<>(ConfigManager.getInstance().getCanvasSizes());
        sizes.add(customSize);
        // Posting to rvSize moves the adapter update back onto the UI thread.
        rvSize.post(() -> setSizeList(sizes));
    }

    /**
     * Fills the size list and applies the entry at index 10 as the default selection.
     */
    private void setSizeList(List<CanvasSize> sizes) {
        sizeAdapter.setCanvasSizes(sizes);
        CanvasSize size = sizes.get(10);
        applyCanvasSize(size);
        sizeAdapter.setSelectedSize(size);
    }

    /**
     * Gradient items are fetched on the worker thread, and only the adapter update is posted to
     * the main thread.
     */
    private void loadGradients() {
        List<FillItem> list = FillHelper.INSTANCE.getGradientItems();
        ThreadUtil.postToMain(() -> setGradientList(list));
    }

    private void setGradientList(List<FillItem> list) {
        if (gradientAdapter == null) {
            return;
        }
        gradientAdapter.setItems(list);
    }

    /**
     * Patterns and textures are both filled from getTextureItems, each into its own adapter.
     */
    private void loadPatterns() {
        List<FillItem> list = FillHelper.INSTANCE.getTextureItems();
        ThreadUtil.postToMain(() -> setPatternList(list));
    }

    private void setPatternList(List<FillItem> list) {
        if (patternAdapter == null) {
            return;
        }
        patternAdapter.setItems(list);
    }

    private void loadTextures() {
        List<FillItem> list = FillHelper.INSTANCE.getTextureItems();
        ThreadUtil.postToMain(() -> setTextureList(list));
    }

    private void setTextureList(List<FillItem> list) {
        if (textureAdapter == null) {
            return;
        }
        textureAdapter.setItems(list);
    }

    /**
     * Preset sizes apply at once. The custom entry opens a dialog that starts from the previous
     * size when there is one, otherwise from the sentinel's own values (initially MAX_SIZE
     * square), and hides back and done until it confirms.
     */
    private void selectCanvasSize(@Nullable CanvasSize lastSize, CanvasSize size) {
        if (size == customSize) {
            final int w = (lastSize == null) ? size.width : lastSize.width;
            final int h = (lastSize == null) ? size.height : lastSize.height;
            CustomSizeDialog dialog = new CustomSizeDialog(getContext(), w, h, new CustomSizeDialog.SizeChangeListener() {
                @Override
                public void onPreview(int w, int h) {
                    // Previews write the typed size into the shared sentinel and redraw the canvas
                    // live.
                    size.width = w;
                    size.height = h;
                    applyCanvasSize(size);
                }

                @Override
                public void onConfirm(boolean cancelable, int w, int h) {
                    size.width = w;
                    size.height = h;
                    // When the dialog reports cancelable and there was a prior size, the prior
                    // size is restored. The sentinel still keeps the values just entered, so
                    // reopening it starts from them.
                    if (cancelable && lastSize != null) {
                        applyCanvasSize(lastSize);
                    }
                    else {
                        applyCanvasSize(size);

                        if (toolboxIndex == 0) {
                            EventTracker.logTaggedEvent("首页", "新建", "背景画布_自定义ok" );
                        }
                    }
                    ivBack.setVisibility(View.VISIBLE);
                    ivDone.setVisibility(View.VISIBLE);
                }
            });
            dialog.show();

            ivBack.setVisibility(View.GONE);
            ivDone.setVisibility(View.GONE);

            if (toolboxIndex == 0) {
                EventTracker.logTaggedEvent("首页", "新建", "背景画布_自定义" );
            }
        }
        else {
            applyCanvasSize(size);
        }
    }

    /**
     * Records the size, syncs the list selection, then scales ivBg, ivCanvas and the shape mask to
     * the largest box with the size's aspect ratio inside tabCanvas minus padding and a 40 dp
     * margin.
     */
    private void applyCanvasSize(CanvasSize size) {
        canvasSize = size;
        sizeAdapter.setSelectedSize(size);
        RecyclerViewUtil.scrollToPosition(rvSize, sizeAdapter.getSelectedPosition(), true);

        // After onDestroyView the bound views are null, so only the selection is recorded and no
        // layout is done.
        if (tabCanvas == null) {
            return;
        }

        final float ratio = 1.0F * size.width / size.height;

        final int maxWidth = tabCanvas.getWidth() - tabCanvas.getPaddingStart() - tabCanvas.getPaddingEnd() - ScreenUtil.dp2px(40);
        final int maxHeight = tabCanvas.getHeight() - tabCanvas.getPaddingTop() - tabCanvas.getPaddingBottom() - ScreenUtil.dp2px(40);

        int width, height;
        // A box wider than the ratio fits by height. For a 1000 x 800 box and 1080 x 1920 (ratio
        // 0.5625), 1.25 > 0.5625 gives 450 x 800; for 1920 x 1080 (ratio about 1.78) it fits by
        // width, giving 1000 x 562.
        if ((1.0F * maxWidth / maxHeight) > ratio) {
            height = maxHeight;
            width = (int) (ratio * height);
        }
        else {
            width = maxWidth;
            height = (int) (width / ratio);
        }
        ViewGroup.LayoutParams lp = ivBg.getLayoutParams();
        lp.width = width;
        lp.height = height;
        ivBg.setLayoutParams(lp);

        lp = ivCanvas.getLayoutParams();
        lp.width = width;
        lp.height = height;
        ivCanvas.setLayoutParams(lp);

        lp = shapeMaskView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        shapeMaskView.setLayoutParams(lp);
        // The shape type both masks the preview here and clips the saved bitmap in saveResult.
        shapeMaskView.setShapeType(size.shapeType);

        tvCanvasWidth.setText(size.width + "");
        tvCanvasHeight.setText(size.height + "");
    }

    /**
     * Drops the fit result and runs the capture 32 ms later, after the ivResult size and fill set
     * in fitResultView.
     */
    private void delaySave(LoadingDialog dialog, Boolean res) {
        ThreadUtil.executeDelayed(() -> saveResult(dialog), 32L);
    }

    /**
     * Sizes ivResult to the canvas ratio within the area below its top edge, then paints the
     * active fill into it. The callback comes from the thumbnail loader for fill types 1 to 3, and
     * is called directly for a plain color.
     */
    private void fitResultView(ResultCallback<Boolean> callback) {
        final float ratio = (canvasSize == null) ? 1.0F : (1.0F * canvasSize.width / canvasSize.height);
        LayoutUtils.CropRect rect = LayoutUtils.fitRect(tabRoot.getWidth(), tabRoot.getHeight() - ivResult.getTop(), ratio);
        int w = (int) rect.width;
        int h = (int) rect.height;

        ViewGroup.LayoutParams lp = ivResult.getLayoutParams();
        lp.width = w;
        lp.height = h;
        ivResult.setLayoutParams(lp);

        // A non-zero fillType with a null fillItem falls through to the color branch below.
        if (fillType != 0 && fillItem != null) {
            switch (fillType) {
                default:
                    break;
                case 1: {
                    FillHelper.INSTANCE.loadGradientThumb(fillItem, ivResult, callback);
                    break;
                }
                case 2: {
                    FillHelper.INSTANCE.loadPatternThumb(fillItem, ivResult, callback);
                    break;
                }
                case 3: {
                    FillHelper.INSTANCE.loadPatternThumb(fillItem, ivResult, callback);
                    break;
                }
            }
            return;
        }

        // For a plain color, the result uses whatever background ivCanvas currently holds,
        // transparent when there is none.
        ColorDrawable drawable = (ColorDrawable) ivCanvas.getBackground();
        int color = drawable == null ? Color.TRANSPARENT : drawable.getColor();
        ivResult.setBackgroundColor(color);
        callback.onResult(true);
    }

    /**
     * Shows a loading dialog that stays up until onSaveComplete; rendering, the delayed capture
     * and the hand-off then run as a callback chain started by fitResultView.
     */
    private void confirmCanvas() {
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();

        // The analytics calls below run right away and do not wait for the save.
        fitResultView(res -> delaySave(loadingDialog, res));

        if (toolboxIndex == 0) {
            EventTracker.logTaggedEvent("首页", "新建", "背景画布_确定" );
        }
        if (canvasSize == customSize) {
            if (toolboxIndex == 0) {
                EventTracker.logTaggedEvent("首页", "新建", "背景画布_自定义确定" );
            }
        }
    }

    /**
     * Captures ivResult, clips it to the canvas shape and writes a PNG to a timestamp-named file
     * under the .temp cache dir. The bitmap is recycled after saving, and the results are posted
     * to the main thread.
     */
    private void saveResult(LoadingDialog dialog) {
        Bitmap bitmap = BitmapUtil.captureBitmap(ivResult);
        if (canvasSize != null) {
            bitmap = BitmapUtil.clipToShape(bitmap, canvasSize.shapeType);
        }

        String path = null;
        if (bitmap != null) {
            path = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp();
            FileUtils.saveBitmapAsPng(bitmap, path);
            bitmap.recycle();
        }

        ColorDrawable drawable = (ColorDrawable) ivCanvas.getBackground();
        int color = (drawable == null) ? Color.TRANSPARENT : drawable.getColor();
        // Color.TRANSPARENT is 0, so canAdjust is false only for a plain fully transparent canvas
        // with no fill item.
        boolean canAdjust = ((fillType != 0 && fillItem != null) || color != 0);
        // Only patterns (fillType 2) pass their image source on; gradients and textures pass null.
        String patternSrc = (fillType == 2 && fillItem != null) ? fillItem.img : null;

        String finalPath = path;
        ThreadUtil.postToMain(() -> onSaveComplete(dialog, finalPath, canAdjust, patternSrc));
    }

    /**
     * The loading dialog is always dismissed; when capture gave no bitmap the path is null, the
     * editor is not opened and the user stays on this screen.
     */
    private void onSaveComplete(LoadingDialog dialog, String path, boolean canAdjust, String pattern) {
        dialog.dismiss();
        if (path != null) {
            editPhotoWithSize(path, canAdjust, canvasSize, pattern);
        }
    }
}
