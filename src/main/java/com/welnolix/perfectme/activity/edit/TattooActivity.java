/*
 * Lets the user place tattoo stickers as deformable mesh views over the current edit image, then
 * bakes them into that image. onCreate binds the views and calls initToolViews, which connects the
 * picture and origin views to the MultiTagTouchView, loads stickers from categories with typeId 5,
 * and builds per-category position ranges (scrollBeans) that keep the horizontal sticker list and
 * the category menu in step both ways. The tab buttons switch touchView between modes 1 to 4 and
 * show the matching bars. In modes 3 and 4, undo and redo use the first sticker's history; in
 * other modes they use the selected sticker's history. Saving moves each sticker's mesh into
 * picture-view space, resets the picture transform, renders on a worker thread, and finishes on
 * the UI thread.
 */
package com.welnolix.perfectme.activity.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ScreenUtil;
import com.welnolix.perfectme.util.DetectConfig;

import com.welnolix.perfectme.adapter.BodyMenuAdapter;
import com.welnolix.perfectme.adapter.BodyStickerAdapter;
import com.welnolix.perfectme.bean.ScrollBean;
import com.welnolix.perfectme.data.BodyCategory;
import com.welnolix.perfectme.data.BodySticker;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.seekbar.MySeekBar;
import com.welnolix.perfectme.view.touch.MultiTagTouchView;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.dialog.LoadingDialog;

public class TattooActivity extends BaseEditActivity {
    /**
     * Together with targetMeshPoints, these stroke lists are passed to every StickerMeshView
     * through setStrokeStacks, in initToolViews and addStickerView, so all stickers share the same
     * two lists.
     */
    public ArrayList<StickerMeshView.Stroke> sourceMeshPoints = new ArrayList<>();
    public ArrayList<StickerMeshView.Stroke> targetMeshPoints = new ArrayList<>();
    public Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
    public SeekBar opacityBar;
    public MySeekBar rotateBar;
    private SeekBar eraserBar;
    private ImageView eraserIcon;
    private View rotateLabel;
    private View resharpButton;
    private View rotateButton;
    private View eraserButton;
    private View eraserUndoButton;
    private View eraserDivider;
    private View addButton;
    /**
     * Filled in initToolViews with the reshape, rotate, eraser and eraser-undo buttons in that
     * order, so an index here is the same as the argument to selectTab; tabLabels uses the same
     * indexes.
     */
    private ImageView[] tabIcons = new ImageView[4];
    private int[] tabIconResources = {
            R.drawable.tab_icon_reshape_default,
            R.drawable.tab_icon_vertical_default,
            R.drawable.tab_icon_eraser_default,
            R.drawable.tab_icon_add_default,
    };
    private int[] tabIconResourcesSelected = {
            R.drawable.tab_icon_reshape_default,
            R.drawable.tab_icon_vertical_default,
            R.drawable.tab_icon_eraser_default,
            R.drawable.tab_icon_add_default,
    };
    private TextView[] tabLabels = new TextView[4];
    /**
     * Set by enterEditMode, which also hides the main bottom bar, and cleared by exitEditMode;
     * cancelEdit reads it to leave edit mode before leaving the screen.
     */
    private boolean inEditMode = false;
    private ArrayList<TextView> tabTextViews = new ArrayList<>();
    private ArrayList<View> tabViews = new ArrayList<>();
    private ArrayList<BodySticker> allStickers = new ArrayList<>();
    /**
     * One ScrollBean per entry of categoryIds, in the same order, giving where that category's
     * stickers start and end in allStickers; each range's to equals the next range's from.
     */
    private List<ScrollBean> scrollBeans = new ArrayList<>();
    private List<Integer> categoryIds = new ArrayList<>();
    private List<String> categoryNames = new ArrayList<>();
    @BindView(R.id.rv_menu)
    RecyclerView mRvMenu;
    /**
     * Read from the "selectedType" intent extra; the default -1 makes filterStickersByType show
     * every sticker.
     */
    private int selectedType = 0;
    private LinearLayout tabList;
    private RecyclerView stickerList;
    private BodyStickerAdapter stickerAdapter;
    private TargetMeshView pictureView;
    private RelativeLayout stickerLayer;
    private MultiTagTouchView touchView;
    private RelativeLayout containerLayout;
    private TargetMeshView originView;
    private View bottomBarSub;
    private View bottomBarMain;
    @BindView(R.id.rl_edit)
    RelativeLayout mRlEdit;
    private BodyMenuAdapter menuAdapter;
    /**
     * Set just before a scroll started by the menu, so the next onScrolled call is swallowed and
     * does not move the menu selection again.
     */
    private boolean scrollSuppressed;

    /**
     * Runs on the worker thread started by applyAndSave, after the sticker meshes were moved into
     * picture space. It draws every sticker that has a mask onto the picture's result bitmap, then
     * stores that bitmap and a copy sized by DetectConfig in EditManager. The dialog is dismissed
     * and the activity finished through runOnUiThread, because those calls must run on the main
     * thread.
     */
    private void renderResult(LoadingDialog loadingDialog) {
        Bitmap bitmap = this.pictureView.getResultBitmap(false);
        Canvas canvas = new Canvas(bitmap);
        for (StickerMeshView sticker : this.touchView.stickers) {
            // Stickers without a mask bitmap are left out of the saved image.
            if (sticker.maskBitmap != null) {
                sticker.drawMeshTo(canvas,this.pictureView);
            }
        }
        EditManager.getInstance().setCurBitmap(bitmap);
        EditManager.getInstance().setDetectBitmap(BitmapUtil.createDetectBitmap(bitmap, DetectConfig.instance.getDetectSize()));
        runOnUiThread(()->{
            dismissAndFinish(loadingDialog);
        });
    }

    private void dismissAndFinish(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
        finish();
    }

    @Override
    public void cancelEdit() {
        // The first cancel during editing only leaves edit mode; only a cancel outside edit mode
        // reaches the base class.
        if (this.inEditMode) {
            exitEditMode();
        } else {
            super.cancelEdit();
        }
    }

    @Override
    public void onSaveDone() {
        boolean maskRendered = false;
        for (StickerMeshView sticker : this.touchView.stickers) {
            if (sticker.maskBitmap != null) {
                maskRendered = true;
                break;
            }
        }
        applyAndSave();
    }

    private void applySelectedType() { filterStickersByType(selectedType); }

    /**
     * Switches to mode 1 and tab 0. The rotate controls become INVISIBLE and keep their layout
     * space, while the eraser controls become GONE.
     */
    private void onResharpClick(View v) {
        this.touchView.setMode(1);
        this.rotateBar.setVisibility(View.INVISIBLE);
        this.rotateLabel.setVisibility(View.INVISIBLE);
        this.eraserBar.setVisibility(View.GONE);
        this.eraserIcon.setVisibility(View.GONE);
        this.eraserDivider.setVisibility(View.GONE);
        this.eraserUndoButton.setVisibility(View.GONE);
        selectTab(0);
    }

    private void onRotateClick(View v) {
        // Tapping again while already in mode 2 does nothing, so the bar is not re-centred and the
        // base shape is not saved again.
        if (!(this.touchView.mode == 2)) {
            if (this.touchView.stickerView != null) {
                // Stores the selected sticker's current shape before the mode change; the rotate
                // bar's swing calls follow from here.
                this.touchView.stickerView.saveBaseShape();
            }
            this.touchView.setMode(2);
            selectTab(1);
            // Re-centres the bar at 50; the rotate listener maps 50 to an angle of 90 degrees.
            this.rotateBar.setProgress(50.0f);
            this.rotateBar.setVisibility(View.VISIBLE);
            this.rotateLabel.setVisibility(View.VISIBLE);
            this.eraserBar.setVisibility(View.GONE);
            this.eraserIcon.setVisibility(View.GONE);
            this.eraserDivider.setVisibility(View.GONE);
            this.eraserUndoButton.setVisibility(View.GONE);
        }
    }

    private void onEraserClick(View v) {
        // Mode 3 shows the eraser size bar, its icon, the divider and the eraser-undo button.
        this.touchView.setMode(3);
        selectTab(2);
        this.rotateBar.setVisibility(View.GONE);
        this.rotateLabel.setVisibility(View.GONE);
        this.eraserBar.setVisibility(View.VISIBLE);
        this.eraserIcon.setVisibility(View.VISIBLE);
        this.eraserIcon.setImageResource(R.drawable.tab_icon_eraser_default);
        this.eraserDivider.setVisibility(View.VISIBLE);
        this.eraserUndoButton.setVisibility(View.VISIBLE);
    }

    private void onEraserUndoClick(View v) {
        // Mode 4 keeps the eraser bar visible and only changes the icon beside it. In
        // refreshBarValues, onUndo and onRedo it is handled the same way as mode 3.
        this.touchView.setMode(4);
        selectTab(3);
        this.eraserIcon.setImageResource(R.drawable.tab_icon_add_default);
    }

    /**
     * Called by the menu adapter with a category index. It scrolls the sticker list so that
     * category's first sticker sits at the left edge. The suppress flag is set first so the
     * onScrolled callback that follows does not pick a menu item again.
     */
    private void scrollToCategory(LinearLayoutManager linearLayoutManager, int categoryIndex) {
        scrollSuppressed = true;
        linearLayoutManager.scrollToPositionWithOffset(scrollBeans.get(categoryIndex).getFrom(), 0);
    }

    /**
     * Registered as touchView's callback; it puts the rotate bar back at its neutral value of 50.
     */
    private void resetRotateBar() {
        this.rotateBar.setProgress(50.0f);
    }

    private void showEditHintIfIdle(int token) {
        // The token was captured when the delayed task was posted. dismissEditHint and
        // showEditViewDelayed both increment delayToken, so an older task finds a mismatch and
        // does nothing.
        if (token == this.delayToken) {
            this.mRlEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * firstPosition is the first visible sticker position and lastPosition the last. Each range gets a rank: its offset
     * to firstPosition if it contains firstPosition, 0 if it starts inside the visible window, otherwise 100. The lowest
     * rank below 100 wins, and ties keep the earlier range. Example: ranges [0,5] and [5,9] with
     * 3..7 visible rank 3 and 0, so menu item 1 is selected. If nothing ranks below 100, item 0 is
     * selected.
     */
    private void updateTabForScroll(int firstPosition, int lastPosition) {
        int pickIndex = 0;
        // A list scrolled fully to the start selects item 0 at once, without ranking any range.
        if (firstPosition == 0) {
            scrollMenuTo(0);
            return;
        }
        int rangeIndex = 0;
        // Each pass of this loop ranks one range. When every range is ranked, the else branch
        // picks the lowest rank and returns, which is the only way out of the loop. An empty
        // scrollBeans selects item 0.
        while (true) {
            int size = this.scrollBeans.size();
            int lowestRank = 100;
            if (rangeIndex < size) {
                ScrollBean scrollBean = this.scrollBeans.get(rangeIndex);
                if (scrollBean.getFrom() <= firstPosition && scrollBean.getTo() >= firstPosition) {
                    scrollBean.setShowingIndex(firstPosition - scrollBean.getFrom());
                } else if (scrollBean.getFrom() > firstPosition && scrollBean.getFrom() <= lastPosition) {
                    scrollBean.setShowingIndex(0);
                } else {
                    scrollBean.setShowingIndex(100);
                }
                rangeIndex++;
            } else {
                int selectedIndex = 0;
                while (pickIndex < this.scrollBeans.size()) {
                    if (this.scrollBeans.get(pickIndex).getShowingIndex() < lowestRank) {
                        lowestRank = this.scrollBeans.get(pickIndex).getShowingIndex();
                        selectedIndex = pickIndex;
                    }
                    pickIndex++;
                }
                scrollMenuTo(selectedIndex);
                return;
            }
        }
    }

    /**
     * originView holds the current bitmap with no stickers; it is shown only while btn_origin is
     * held down.
     */
    private void setupOriginView() {
        this.originView = findViewById(R.id.pic_origin);
        this.originView.setBitmap(EditManager.getInstance().getCurBitmap());
        this.touchView.setOriginTargetMeshView(this.originView);
    }

    /**
     * Builds the whole tool UI. tabIcons and tabLabels must be filled before selectTab(0) runs
     * further down, and allStickers and categoryIds must be filled before buildScrollRanges runs.
     */
    private void initToolViews() {
        this.containerLayout = findViewById(R.id.container);
        this.stickerLayer = findViewById(R.id.sticker_layer);
        this.pictureView = findViewById(R.id.picture);
        this.pictureView.setBitmap(EditManager.getInstance().getCurBitmap());
        StickerMeshView meshView = findViewById(R.id.sticker_view);
        meshView.setFaceAdjust(2.5f, 3.0f);
        this.touchView = findViewById(R.id.touch_view);
        // The sticker view from the layout becomes touchView's first sticker. refreshBarValues,
        // onUndo and onRedo use get(0) for it.
        this.touchView.addSticker(meshView);
        meshView.setStrokeStacks(this.sourceMeshPoints, this.targetMeshPoints, true);
        this.touchView.setTargetMeshView(this.pictureView);
        setupOriginView();
        this.touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    enterEditMode();
                    dismissEditHint();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    showEditViewDelayed();
                    return false;
                }
                return false;
            }
        });
        findViewById(R.id.btn_origin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    TattooActivity.this.pictureView.setVisibility(View.GONE);
                    TattooActivity.this.stickerLayer.setVisibility(View.GONE);
                    TattooActivity.this.originView.setVisibility(View.VISIBLE);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    TattooActivity.this.stickerLayer.setVisibility(View.VISIBLE);
                    TattooActivity.this.pictureView.setVisibility(View.VISIBLE);
                    TattooActivity.this.originView.setVisibility(View.GONE);
                }
                return true;
            }
        });
        this.opacityBar = findViewById(R.id.opacity_bar);
        this.opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 100 becomes alpha 0.0 to 1.0; for example 75 gives 0.75, the
                // default alpha set below and in addStickerView.
                TattooActivity.this.touchView.stickerView.setAlpha((float) progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TattooActivity.this.enterEditMode();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.rotateBar = findViewById(R.id.rotate_bar);
        this.rotateBar.setParams(0.0f, 100.0f, 1.0f, false, new MySeekBar.OnSeekListener() {
            @Override
            public void onStartTrack(float progress) {
                TattooActivity.this.touchView.onDownTouch(-1.0f, -1.0f);
            }

            @Override
            public void onProgressChanged(float progress) {
                // The angle in degrees is 90 + (progress - 50), converted to radians. Progress 50
                // gives 90 degrees, 0 gives 40 degrees and 100 gives 140 degrees.
                TattooActivity.this.touchView.stickerView.swing((90.0f + (progress - 50.0f)) * (float) Math.PI / 180.0f);
            }

            @Override
            public void onStopTrack(float progress) {
            }
        });
        this.eraserBar = findViewById(R.id.eraser_bar);
        this.eraserBar.setProgress(30);
        this.eraserBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The cast truncates progress*0.7+50 before the division by 2.5. Example: progress 30
                // gives 71/2.5 = 28.4 dp. The range spans 20 dp at 0 to 48 dp at 100.
                TattooActivity.this.touchView.setEraseRadius(ScreenUtil.dp2px((int) (progress * 0.7f + 50.0f) / 2.5f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The centre mark is shown only while the bar is dragged. invalidate makes
                // touchView redraw to show or hide it.
                TattooActivity.this.touchView.showCenterMark = true;
                TattooActivity.this.touchView.invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TattooActivity.this.touchView.showCenterMark = false;
                TattooActivity.this.touchView.invalidate();
            }
        });
        this.eraserIcon = findViewById(R.id.txt_eraser_bar);
        this.rotateLabel = findViewById(R.id.txt_rotate_bar);
        this.tabList = findViewById(R.id.tab_list);
        // Only categories with typeId 5 are used. Each category's stickers are added in one block,
        // in category order, so every category is a contiguous run in allStickers, which
        // buildScrollRanges depends on.
        for (int i = 0; i < DataManager.getInstance().categoryList.size(); i++) {
            BodyCategory category = DataManager.getInstance().categoryList.get(i);
            if (category.typeId == 5) {
                for (BodySticker sticker : DataManager.getInstance().stickers) {
                    if (sticker.type == category.id) {
                        allStickers.add(sticker);
                    }
                }
                categoryNames.add(category.name);
                categoryIds.add(category.id);
            }
        }
        this.stickerList = findViewById(R.id.sticker_list);
        // The scroll listener and the menu callback below both use this same layout manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.stickerList.setLayoutManager(linearLayoutManager);
        this.stickerAdapter = new BodyStickerAdapter(this, this.touchView);
        this.stickerList.setAdapter(this.stickerAdapter);
        // Posting the call delays filtering until the current main-thread message, which includes
        // onCreate, has finished.
        new Handler().post(() -> applySelectedType());
        this.bottomBarMain = findViewById(R.id.bottom_bar_main);
        this.bottomBarSub = findViewById(R.id.bottom_bar_sub);
        this.resharpButton = findViewById(R.id.btn_resharp);
        this.tabIcons[0] = (ImageView) this.resharpButton;
        this.resharpButton.setOnClickListener(view -> {
            onResharpClick(view);
        });
        this.rotateButton = findViewById(R.id.btn_rotate);
        this.tabIcons[1] = (ImageView) this.rotateButton;
        this.rotateButton.setOnClickListener(view -> {
            onRotateClick(view);
        });
        this.eraserButton = findViewById(R.id.btn_eraser);
        this.tabIcons[2] = (ImageView) this.eraserButton;
        this.eraserButton.setOnClickListener(view -> {
            onEraserClick(view);
        });
        this.eraserDivider = findViewById(R.id.divider_eraser);
        this.eraserUndoButton = findViewById(R.id.btn_eraser_undo);
        this.tabIcons[3] = (ImageView) this.eraserUndoButton;
        this.eraserUndoButton.setOnClickListener(view -> {
            onEraserUndoClick(view);
        });
        this.tabLabels[0] = findViewById(R.id.txt_resharp);
        this.tabLabels[1] = findViewById(R.id.txt_rotate);
        this.tabLabels[2] = findViewById(R.id.txt_eraser);
        this.tabLabels[3] = findViewById(R.id.txt_eraser);
        this.addButton = findViewById(R.id.btn_add);
        this.addButton.setOnClickListener(view -> {
        });
        // Starting state: 75% opacity, mode 1, reshape tab.
        this.touchView.stickerView.setAlpha(0.75F);
        this.touchView.setMode(1);
        selectTab(0);
        this.stickerList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (TattooActivity.this.scrollSuppressed) {
                    TattooActivity.this.scrollSuppressed = false;
                    return;
                }
                TattooActivity.this.updateTabForScroll(linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition());
            }
        });
        buildScrollRanges();
        this.mRvMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Menu position i and scrollBeans index i refer to the same category, because
        // categoryNames, categoryIds and the ranges are all built in the same order.
        this.menuAdapter = new BodyMenuAdapter(this, this.categoryNames, index -> scrollToCategory(linearLayoutManager, index));
        this.mRvMenu.setAdapter(this.menuAdapter);
        this.touchView.flipEnabled = true;
        this.touchView.setCallBack(() -> resetRotateBar());
    }

    /**
     * Every caller sets touchView's mode before calling this, so refreshBarValues at the end sees
     * the new mode. The argument must be between 0 and 3, or the array access fails.
     */
    public void selectTab(int i) {
        for (int j = 0; j < 4; j++) {
            if (i != j) {
                this.tabIcons[j].setImageDrawable(getResources().getDrawable(this.tabIconResources[j]));
                this.tabLabels[j].setTextColor(Color.parseColor("#3f3f3f"));
            }
        }
        this.tabIcons[i].setImageDrawable(getResources().getDrawable(this.tabIconResourcesSelected[i]));
        this.tabLabels[i].setTextColor(Color.parseColor("#ff6c00"));
        refreshBarValues();
    }

    /**
     * -1 shows every loaded sticker. Any other value keeps only stickers of that type, and a type
     * with no stickers gives an empty list.
     */
    public void filterStickersByType(int type) {
        if (type == -1) {
            stickerAdapter.setStickers(allStickers);
            return;
        }
        ArrayList<BodySticker> filtered = new ArrayList<>();
        for (BodySticker sticker : allStickers) {
            if (sticker.type == type) {
                filtered.add(sticker);
            }
        }
        stickerAdapter.setStickers(filtered);
    }

    public void selectStickerItem(int id) {
        // Calls made before initToolViews creates the adapter are ignored.
        if (this.stickerAdapter != null) {
            this.stickerAdapter.setSelectedId(id);
        }
    }

    /**
     * The selected index is stored before the full rebind so that the adapter draws the new
     * highlight.
     */
    public void scrollMenuTo(int index) {
        this.menuAdapter.selectedIndex = index;
        this.mRvMenu.scrollToPosition(index);
        this.menuAdapter.notifyDataSetChanged();
    }

    public void refreshBarValues() {
        // touchView.stickers always holds at least the sticker added in initToolViews, so get(0) has
        // an element.
        if (this.touchView.mode == 3 || this.touchView.mode == 4) {
            // Modes 3 and 4 read the eraser history of the first sticker. Other modes read the
            // selected sticker's history, and with no selected sticker the buttons are left as
            // they are.
            setUndoEnabled(this.touchView.stickers.get(0).canUndo());
            setRedoEnabled(this.touchView.stickers.get(0).canRedo());
        } else if (this.touchView.stickerView != null) {
            setUndoEnabled(this.touchView.stickerView.hasUndoSteps());
            setRedoEnabled(this.touchView.stickerView.hasRedoSteps());
        }
    }

    @Override
    protected void onRedo() {
        // In eraser modes the redo step is applied to the first sticker and every sticker view is
        // redrawn. Otherwise the selected sticker's mesh steps forward.
        if (this.touchView.mode == 3 || this.touchView.mode == 4) {
            this.touchView.stickers.get(0).redo();
            for (StickerMeshView sticker : this.touchView.stickers) {
                sticker.invalidate();
            }
            return;
        }
        this.touchView.stickerView.stepForward();
        this.touchView.invalidate();
    }

    @Override
    protected void onUndo() {
        // Works like onRedo in reverse; touchView is redrawn again afterwards in both branches.
        if (this.touchView.mode == 3 || this.touchView.mode == 4) {
            this.touchView.stickers.get(0).undo();
            for (StickerMeshView sticker : this.touchView.stickers) {
                sticker.invalidate();
            }
        } else {
            this.touchView.stickerView.stepBack();
            this.touchView.invalidate();
        }
        this.touchView.invalidate();
    }

    // The hint reappears only if no new touch bumped the token during the delay.
    @Override
    public void showEditViewDelayed() {
        // Pre-incrementing means this task holds the newest token; any later touch or dismiss
        // makes it out of date.
        final int tokenAtHide = ++this.delayToken;
        new Handler(getMainLooper()).postDelayed(() -> {
            showEditHintIfIdle(tokenAtHide);
        }, 1000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 returns the chosen sticker's type, id and pro flag. If the sticker is unknown
        // or its file fails to decode, nothing is added, but the tools are still reset to reshape
        // mode and 75% opacity.
        if (requestCode == 1) {
            if (intent == null) {
                return;
            }
            int type = intent.getIntExtra("type", 0);
            int id = intent.getIntExtra("id", 0);
            boolean isPro = intent.getBooleanExtra("pro", false);
            BodySticker sticker = DataManager.getInstance().getSticker(id,type);
            if (sticker != null) {
                Bitmap loadBitmap = BitmapUtil.decodeFile(sticker.getImagePath());
                if (loadBitmap != null) {
                    addStickerView(loadBitmap, isPro, sticker);
                }
            }
            this.touchView.setMode(1);
            selectTab(0);
            this.rotateBar.setVisibility(View.INVISIBLE);
            this.rotateBar.setProgress(50.0f);
            this.eraserBar.setVisibility(View.GONE);
            this.eraserIcon.setVisibility(View.GONE);
            this.eraserDivider.setVisibility(View.GONE);
            this.eraserUndoButton.setVisibility(View.GONE);
            // If this changes the bar's value, its listener sets the selected sticker's alpha to
            // 0.75.
            this.opacityBar.setProgress(75);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tattoo);
        // Binding must precede initToolViews, which uses mRvMenu.
        ButterKnife.bind(this);
        this.selectedType = this.getIntent().getIntExtra("selectedType", -1);
        this.getIntent().getIntExtra("selectedId", -1);
        initToolViews();
        initViews();
        Log.e("onCreate", "multiSticker");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases every sticker view; any exception here is ignored, so EditManager still
            // releases its resources.
            for (StickerMeshView sticker : this.touchView.stickers) {
                sticker.release();
            }
        } catch (Exception exception) {
        }
        EditManager.getInstance().releaseResource();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the sticker list each time the screen comes back to the foreground.
        this.stickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Whenever the window gets focus back, edit mode ends and the tool layout is reset.
            exitEditMode();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Inflates with attachToRoot false and then adds the view itself, so the sticker sits in
     * stickerLayer.
     */
    public void addStickerView(Bitmap bitmap, boolean pro, BodySticker sticker) {
        StickerMeshView meshView = (StickerMeshView) LayoutInflater.from(this)
                .inflate(R.layout.item_bodysticker_mesh_view, stickerLayer, false);
        meshView.setFaceAdjust(2.0f, 3.0f);
        meshView.setAlpha(0.75f);
        stickerLayer.addView(meshView);
        meshView.setupMesh(bitmap, 2, 2);
        meshView.setPro(pro);
        meshView.sticker = sticker;
        StickerMeshView previousView = this.touchView.stickerView;
        if (previousView != null) {
            float x = previousView.getWeightX();
            float y = previousView.getWeightY();
            // A new sticker goes 0.06 below the selected one. If the selected one's y plus 0.05
            // reaches 0.9, a new column starts at y 0.34 and x plus 0.1, and x wraps to 0.2 once
            // it passes 0.9. For example, a previous sticker at (0.5, 0.86) gives 0.91, so the new
            // one lands at (0.6, 0.40). Both values are clamped to 0 to 1.
            if (previousView.getWeightY() + 0.05f >= 0.9f) {
                y = 0.34f;
                x += 0.1f;
                if (x > 0.9f) x = 0.2f;
            }
            this.touchView.addStickerAt(meshView, Math.max(0.0f, Math.min(x, 1.0f)),
                    Math.max(0.0f, Math.min(y + 0.06f, 1.0f)));
        } else {
            // With no selected sticker, the new one is placed at (0.5, 0.4).
            this.touchView.addStickerAt(meshView, 0.5f, 0.4f);
        }
        meshView.setStrokeStacks(this.sourceMeshPoints, this.targetMeshPoints, true);
    }

    public void exitEditMode() {
        // Does nothing outside edit mode. Otherwise it returns to mode 1 and tab 0, hides the
        // rotate and eraser controls, and shows the main bottom bar again.
        if (this.inEditMode) {
            this.touchView.setMode(1);
            selectTab(0);
            this.rotateLabel.setVisibility(View.INVISIBLE);
            this.rotateBar.setVisibility(View.INVISIBLE);
            this.eraserBar.setVisibility(View.GONE);
            this.eraserIcon.setVisibility(View.GONE);
            this.eraserDivider.setVisibility(View.GONE);
            this.eraserUndoButton.setVisibility(View.GONE);
            this.inEditMode = false;
            this.bottomBarMain.setVisibility(View.VISIBLE);
        }
    }

    public void applyAndSave() {
        EditManager.getInstance().editedFunc[5] = 1;
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        for (StickerMeshView sticker : this.touchView.stickers) {
            if (sticker.maskBitmap != null) {
                // Each masked sticker's offset becomes its translation minus the picture's, and
                // its scale becomes a ratio. For example, sticker scale 2 over picture scale 2
                // gives 1. These values are read before the picture's transform is reset below, so
                // the stickers keep their place in image space.
                sticker.translateAndScale(sticker.meshTranslateX - this.pictureView.meshTranslateX,
                       sticker.meshTranslateY - this.pictureView.meshTranslateY,
                        sticker.meshScale / this.pictureView.meshScale);
            }
        }
        this.pictureView.translate(0.0f, 0.0f);
        this.pictureView.scaleTo(1.0f);
        // Rendering runs off the main thread while the loading dialog shows; renderResult
        // dismisses the dialog when it is done.
        new Thread(()->{
            renderResult(loadingDialog);
        }).start();
    }

    public void enterEditMode() {
        // Requires touchView.stickerView to be set. Edit mode starts only if that sticker has a
        // mesh and editing is not already on.
        if (!this.inEditMode && this.touchView.stickerView.hasMesh()) {
            this.inEditMode = true;
            this.bottomBarMain.setVisibility(View.GONE);
            this.rotateBar.setProgress(50.0f);
        }
    }

    public void dismissEditHint() {
        this.mRlEdit.setVisibility(View.GONE);
        // Incrementing the token cancels any delayed reshow that is still pending.
        this.delayToken++;
    }

    /**
     * Builds consecutive ranges from the sticker count of each category. For example, counts of 5
     * and 4 give ranges (0,5) and (5,9), because each from is the previous to.
     */
    public void buildScrollRanges() {
        int from = 0;
        int categoryIndex = 0;
        while (categoryIndex <= this.categoryIds.size() - 1) {
            ArrayList arrayList = new ArrayList();
            for (BodySticker bodySticker : this.allStickers) {
                if (bodySticker.type == this.categoryIds.get(categoryIndex)) {
                    arrayList.add(bodySticker);
                }
            }
            this.scrollBeans.add(new ScrollBean(from, arrayList.size() + from));
            List<ScrollBean> list = this.scrollBeans;
            from = list.get(list.size() - 1).getTo();
            categoryIndex++;
        }
    }
}
