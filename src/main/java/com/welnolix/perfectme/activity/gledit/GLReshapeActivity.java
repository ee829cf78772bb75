/*
 * Runs the portrait reshape screen, where one-finger drags warp the photo through ReshapeBrushes
 * and a separate freeze mode paints a mask that protects areas from warping. Touch events from
 * GLReshapeTouchView feed applyReshape or the zoom callback, which update brush state and ask the
 * ReshapeTextureView to re-render. selectMenu and selectFreezeMenu switch between the normal and
 * freeze layers, and the static selectedMode decides which brush a drag uses. On save, the
 * rendered bitmap is written to a temporary PNG, its path is returned to the caller as the result,
 * and the flags for the tools that were used are copied to ReshapeFlagManager.
 */
package com.welnolix.perfectme.activity.gledit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.reshape.ReshapeBrushes;
import com.welnolix.perfectme.util.ReshapeFlagManager;
import prilaren.com.pack.util.ScreenUtil;
import com.welnolix.perfectme.util.PreferenceUtils;

import com.welnolix.perfectme.data.EditManager;
import prilaren.com.pack.view.CircleView;
import com.welnolix.perfectme.view.gltouch.GLFreezeTouchView;
import com.welnolix.perfectme.view.gltouch.GLReshapeTouchView;
import com.welnolix.perfectme.view.texture.ReshapeTextureView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.cerdillac.phototoom.R;

import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.activity.EditActivity;
import prilaren.com.pack.activity.GuideActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.view.AppUITextView;

public class GLReshapeActivity extends GLBaseEditActivity {
    /**
     * Number of freeze paths that existed when freeze mode was entered, so that cancel can undo
     * back to exactly that point.
     */
    int freezeCountBase = 0;
    /**
     * Indices 0 to 3 are the tips for menu modes 0 to 3, and modes 0 and 1 share one string.
     * Indices 4 and 5 are the tips for freeze items 0 and 1, looked up as item + 4.
     */
    private List<Integer> tipTextIds = Arrays.asList(
            R.string.Drag_the_area_to_slim, R.string.Drag_the_area_to_slim,
            R.string.Two_fingers_to_enlarge_anywhere, R.string.Paint_the_area_to_restore_it,
            R.string.Protect_the_painted, R.string.Clean_the_painted);

    @BindView(R.id.title_bar)
    RelativeLayout mRlTitleBar;
    @BindView(R.id.tvTitle)
    AppUITextView tvTitle;
    @BindView(R.id.btn_back)
    ImageView mIvBack;
    @BindView(R.id.iv_help)
    ImageView ivHelp;
    @BindView(R.id.iv_freeze_help)
    ImageView ivFreezeHelp;
    @BindView(R.id.iv_lock)
    ImageView mIvLock;

    @BindViews({R.id.ll_reshape, R.id.ll_refine, R.id.ll_resize, R.id.ll_restore, R.id.ll_freeze})
    List<View> menuList;
    @BindViews({R.id.ll_sub_freeze, R.id.ll_unfreeze, R.id.ll_fill, R.id.ll_clear})
    List<View> freezeMenuList;

    @BindView(R.id.texture_view)
    ReshapeTextureView textureView;
    @BindView(R.id.touch_view)
    GLReshapeTouchView touchView;
    @BindView(R.id.freeze_touch_view)
    public GLFreezeTouchView freezeTouchView;

    @BindView(R.id.rl_menu)
    RelativeLayout mRlMenu;
    @BindView(R.id.rl_freeze_menu)
    RelativeLayout mRlFreezeMenu;
    @BindView(R.id.freeze_bottom_bar)
    RelativeLayout freezeBottomBar;

    @BindView(R.id.ll_freeze_edit_view)
    LinearLayout mLlFreezeEditView;
    @BindView(R.id.ll_edit_view)
    LinearLayout mLlEditView;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.iv_freeze_undo)
    ImageView mIvFreezeUndo;
    @BindView(R.id.iv_freeze_redo)
    ImageView mIvFreezeRedo;


    @BindView(R.id.cv_red)
    CircleView mCvFreezed;
    @BindView(R.id.tv_tip)
    TextView mTvTip;

    /**
     * Index of the main menu item: 0 slim, 1 enlarge, 2 zoom, 3 restore, 4 freeze. It is static,
     * so it is shared by every instance of this activity and keeps its value after one closes.
     */
    public static int selectedMode = 0;
    /**
     * Index of the freeze sub-menu item. Items 2 and 3 are actions that hand the selection back to
     * 1 or 0.
     */
    public int selectedFreezeItem = 0;
    // 是否已跳过一次靠近边缘的拖动
    private boolean edgeTouchSkipped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The layout is inflated and ButterKnife binds it before super.onCreate runs, so the bound
        // view fields are already set when the base class initialises.
        setContentView(R.layout.activity_glreshape);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        EventTracker.logCategoryEvent("编辑页面", "人像_重塑_点击");

        touchView.setBaseSurface(textureView);
        freezeTouchView.setBaseSurface(textureView);
        touchView.setActivity(this);
        touchView.setCallback(new GLReshapeTouchView.TouchCallback() {
            @Override
            public void onDrag(PointF start, PointF end) {
                applyReshape(start, end);
            }

            @Override
            public void onZoom(PointF prevPos, float distance, float relativeFactor) {
                // Zooming is recorded at flag index 2 here, because applyReshape has no brush for
                // mode 2.
                appliedFlags[2] = 1;
                ReshapeBrushes.zoom(prevPos, distance, relativeFactor);
                textureView.applyReshapeAsync(false);
            }
        });
        seekBar.setProgress(30);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    freezeTouchView.showCursor = true;
                    // Maps SeekBar progress (default range 0 to 100) to a brush diameter. For
                    // example, 30 gives (int)(50 + 21) = 71, and 71 / 2.5 = 28.4 dp. The range
                    // runs from 20 dp at 0 to 48 dp at 100.
                    int pro = (int) (50 + 0.7f * progress);
                    freezeTouchView.setRadius(ScreenUtil.dp2px(pro / 2.5f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The radius preview cursor is shown only while the thumb is being dragged, and
                // invalidate removes it from the screen.
                freezeTouchView.showCursor = false;
                freezeTouchView.invalidate();
            }
        });
        mIvBack.setVisibility(View.GONE);
        // Compare button: holding it shows the unedited image, and releasing it restores the edit.
        // Returning true consumes ACTION_DOWN so that the matching UP or CANCEL event is delivered
        // to this listener.
        findViewById(R.id.btn_origin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // In freeze mode the original is shown by hiding the mask overlay. In the
                    // other modes the texture view is switched to its single-source rendering and
                    // re-prepared on the render thread.
                    if (selectedMode == 4) {
                        freezeTouchView.setVisibility(View.GONE);

                    } else {
                        textureView.singleSourceMode = true;
                        textureView.postToRenderThread(GLReshapeActivity.this::refreshTexture);
                    }

                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (selectedMode == 4) {
                        freezeTouchView.setVisibility(View.VISIBLE);

                    } else {
                        textureView.singleSourceMode = false;
                        textureView.postToRenderThread(GLReshapeActivity.this::refreshTexture);
                    }


                }
                return true;
            }
        });
        // The index of each view in the bound list is its mode number, so the order of the ids in
        // @BindViews defines the meaning of each mode.
        for (int i = 0; i < menuList.size(); i++) {
            int finalI = i;
            menuList.get(i).setOnClickListener(v -> onMenuClick(finalI, v));
        }
        for (int i = 0; i < freezeMenuList.size(); i++) {
            int finalI = i;
            freezeMenuList.get(i).setOnClickListener(v -> onFreezeMenuClick(finalI, v));
        }
        // selectMenu(0) runs first, so selectedMode is already 0 when selectFreezeMenu(0) runs,
        // and the freeze tip is not written over the slim tip.
        selectMenu(0);
        selectFreezeMenu(0);
        mCvFreezed.setColor(Color.parseColor("#3F48CC"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request code. super is not called, so results from activities started
        // here, such as the VIP screen, are not handled.
        Log.e("GLReshapeActivity", "onActivityResult: " + requestCode);
    }

    private void saveAfterDialog(DialogInterface d) {
        saveResult();
    }

    private void onMenuClick(int mode, View view) {
        // When freeze mode is opened, the current path count is recorded as the point that
        // clickFreezeCancel rolls back to.
        selectMenu(mode);
        if (mode == 4) {
            freezeCountBase = freezeTouchView.paths.size();
        }

    }

    private void onFreezeMenuClick(int mode, View view) {
        selectFreezeMenu(mode);

    }

    private void refreshTexture() {
        textureView.prepare();
    }


    /**
     * Applies one drag segment with the brush for the current mode. prevPos and pos are in the
     * coordinates of the touch view, where the edge test treats x near 0 and y near 1 as the image
     * border.
     */
    private void applyReshape(PointF prevPos, PointF pos) {
        // appliedFlags has 4 slots, so mode 4 (freeze) is never recorded here.
        if (selectedMode < appliedFlags.length) {
            appliedFlags[selectedMode] = 1;
        }

        Log.e("doReshape", textureView.baseScale + "");
        // Brush strength follows the texture's base scale, so that one drag distance gives a
        // similar effect at different scales.
        ReshapeBrushes.strength = 2f * textureView.baseScale;
        switch (selectedMode) {
            case 1:
                // The edgeTouchSkipped flag is never cleared in this class. As a result only the
                // first slim or enlarge drag that starts within 0.08 of the x=0 or y=1 border is
                // dropped, and every later one is applied.
                if (!edgeTouchSkipped && (Math.abs(prevPos.x) < 0.08 || Math.abs(prevPos.y - 1) < 0.08)) {
                    edgeTouchSkipped = true;
                    return;
                }

                ReshapeBrushes.enlargeDrag(prevPos, pos);
                break;
            case 0:
                if (!edgeTouchSkipped && (Math.abs(prevPos.x) < 0.08 || Math.abs(prevPos.y - 1) < 0.08)) {
                    edgeTouchSkipped = true;
                    return;
                }

                ReshapeBrushes.slimDrag(prevPos, pos);
                break;
            case 3:
                ReshapeBrushes.restoreDrag(prevPos, pos);
                break;
        }
        textureView.applyReshapeAsync(false);
    }

    private void refreshPreview() {
        textureView.postToRenderThread(() -> {
            refreshTexture();
        });
    }

    /**
     * Uploads the freeze mask to the texture and re-renders. Throwable is caught so that an
     * OutOfMemoryError during the upload goes to onOutOfMemory instead of crashing the app.
     */
    private void refreshFreezeView() {
        try {
            freezeTouchView.applyMaskTexture();
            textureView.applyReshapeAsync(false);
        } catch (Throwable throwable) {
            Log.e("GLReshapeActivity", "reFresh: " + throwable);
            onOutOfMemory();
        }
    }

    private void saveResult() {
        EventTracker.logCategoryEvent("编辑页面", "人像_重塑_确定");
        // The callback chain is: render finishes, the bitmap is written off the UI thread, then
        // back on the UI thread the file path is set as the activity result and the activity
        // finishes.
        startProcess(textureView, null, "", new BaseTextureView.FinishCallback() {
            @Override
            public void onFinish() {
                ThreadUtil.execute(this::saveTempImage);
            }

            private void saveTempImage() {
                // The file name is a timestamp inside the cache's .temp folder, so each save
                // writes a new file and does not overwrite an earlier one.
                String savePath = FileUtils.getCacheDirPath(".temp") + FileUtils.getTimestamp() + ".png";
                FileUtils.saveBitmapAsPng(EditManager.getInstance().getCurBitmap(), savePath);
                runOnUiThread(() -> launchEditWithImage(savePath));
            }

            private void launchEditWithImage(String path) {
                Intent intent = new Intent(GLReshapeActivity.this, EditActivity.class);
                intent.putExtra("imagePath", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Each flag is only ever set to true here. The indices follow appliedFlags (slim, enlarge,
        // zoom, restore) and freezeFlags (add, erase, fill, clear).
        if (appliedFlags[0] == 1) {
            ReshapeFlagManager.getInstance().setSlimApplied(true);
        }
        if (appliedFlags[1] == 1) {
            ReshapeFlagManager.getInstance().setEnlargeApplied(true);
        }
        if (appliedFlags[2] == 1) {
            ReshapeFlagManager.getInstance().setZoomApplied(true);
        }
        if (appliedFlags[3] == 1) {
            ReshapeFlagManager.getInstance().setRestoreApplied(true);
        }
        if (freezeFlags[0] == 1) {
            ReshapeFlagManager.getInstance().setFreezeSlim(true);
        }
        if (freezeFlags[1] == 1) {
            ReshapeFlagManager.getInstance().setFreezeEnlarge(true);
        }
        if (freezeFlags[2] == 1) {
            ReshapeFlagManager.getInstance().setFreezeZoom(true);
        }
        if (freezeFlags[3] == 1) {
            ReshapeFlagManager.getInstance().setFreezeRestore(true);
        }
    }

    public void setFreezeRedoEnabled(boolean redoEnabled) {
        // A disabled button is shown at half opacity. Only its look changes, and its click handler
        // still runs.
        mIvFreezeRedo.setAlpha(redoEnabled ? 1.0f : 0.5f);
    }

    public void setFreezeUndoEnabled(boolean undoEnabled) {
        mIvFreezeUndo.setAlpha(undoEnabled ? 1.0f : 0.5f);
    }

    /**
     * Marks the chosen item, runs the fill or clear action, logs the item, and updates the tip.
     * Item 2 recurses into item 1 and item 3 into item 0. For example, idx 2 calls fillAll, then
     * the inner call sets selectedFreezeItem to 1, logs item 1 and sets the tip at index 5, and
     * only after that does the outer call log item 2.
     */
    public void selectFreezeMenu(int idx) {
        selectedFreezeItem = idx;
        for (int i = 0; i < freezeMenuList.size(); i++) {
            View view = freezeMenuList.get(i);
            view.setSelected(selectedFreezeItem == i);
        }
        if (idx == 2) {//全部冻结
            freezeTouchView.fillAll();
            selectFreezeMenu(1);
        }
        if (idx == 3) {//全部解冻
            freezeTouchView.clearAll();
            selectFreezeMenu(0);
        }
        switch (idx) {
            case 0:
                EventTracker.logCategoryEvent("编辑页面", "人像_重塑_锁定_擦除");
                break;
            case 1:
                EventTracker.logCategoryEvent("编辑页面", "人像_重塑_锁定_恢复");
                break;
            case 2:
                EventTracker.logCategoryEvent("编辑页面", "人像_重塑_锁定_填充");
                break;
            case 3:
                EventTracker.logCategoryEvent("编辑页面", "人像_重塑_锁定_清空");
                break;
        }
        // The tip is updated only when freeze mode is showing. Otherwise selectMenu sets the
        // freeze tip later from selectedFreezeItem.
        if (idx == 0 || idx == 1) {
            if (selectedMode == 4) {
                mTvTip.setText(getString(tipTextIds.get(idx + 4)));
            }

        }

    }

    /**
     * Switches the screen between the warp tools and freeze mode. Each paired view is shown in one
     * mode and hidden in the other, so exactly one of the two touch views receives input at a
     * time.
     */
    public void selectMenu(int mode) {
        selectedMode = mode;
        for (int i = 0; i < menuList.size(); i++) {
            View view = menuList.get(i);
            view.setSelected(selectedMode == i);
        }
        mRlMenu.setVisibility(mode == 4 ? View.GONE : View.VISIBLE);
        mRlFreezeMenu.setVisibility(mode == 4 ? View.VISIBLE : View.GONE);
        mLlEditView.setVisibility(mode == 4 ? View.GONE : View.VISIBLE);
        mLlFreezeEditView.setVisibility(mode == 4 ? View.VISIBLE : View.GONE);
        freezeBottomBar.setVisibility(mode == 4 ? View.VISIBLE : View.GONE);
        ivHelp.setVisibility(mode == 4 ? View.GONE : View.VISIBLE);
        ivFreezeHelp.setVisibility(mode == 4 ? View.VISIBLE : View.GONE);
        freezeTouchView.setVisibility(mode == 4 ? View.VISIBLE : View.GONE);
        touchView.setVisibility(mode == 4 ? View.GONE : View.VISIBLE);
        if (mode == 4) {
            // The reshape_freeze preference, which defaults to true, is set to false the first
            // time freeze mode is opened.
            if (PreferenceUtils.prefs.getBoolean("reshape_freeze", true)) {
                PreferenceUtils.editor.putBoolean("reshape_freeze", false).apply();
            }

        }
        // The mask colour indicator is shown only when the freeze mask already has painted pixels.
        mCvFreezed.setVisibility(freezeTouchView.hasMaskPixels() ? View.VISIBLE : View.GONE);
        switch (mode) {
            case 0:
                EventTracker.logCategoryEvent("编辑页面", "人像_重塑_重塑形状_点击");
                break;
            case 1:
                EventTracker.logCategoryEvent("编辑页面", "人像_重塑_微调_点击");
                break;
            case 2:
                EventTracker.logCategoryEvent("编辑页面", "人像_重塑_缩放_点击");
                break;
            case 3:
                EventTracker.logCategoryEvent("编辑页面", "人像_重塑_恢复_点击");
                break;
            case 4:
                EventTracker.logCategoryEvent("编辑页面", "人像_重塑_锁定_点击");
                break;
        }
        if (mode != 4) {
            mTvTip.setText(getString(tipTextIds.get(mode)));
            tvTitle.setText(R.string.Portrait_Reshape);
        } else {
            tvTitle.setText(R.string.freeze);
            // Tips exist only for the painting items 0 and 1. The action items 2 and 3 always end
            // up selecting one of these.
            if (selectedFreezeItem == 0 || selectedFreezeItem == 1) {
                mTvTip.setText(getString(tipTextIds.get(selectedFreezeItem + 4)));
            }


        }
    }

    public void resetFreezeState() {
        // Clears the frozen-state history in the warp touch view, resets the brushes and
        // re-renders so that the new mask takes effect.
        touchView.removeFrozenHistory();
        ReshapeBrushes.reset();

        textureView.applyReshapeAsync(false);
    }

    @Override
    public void onSaveFinished() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A null bitmap after processing is treated as a memory failure.
        if (EditManager.getInstance().getCurBitmap() == null) {
            onOutOfMemory();
            return;
        }
        // The paywall applies only when a freeze mask was used and billing is not ready. With no
        // free uses left, the VIP screen opens and nothing is saved. If the free-limit dialog is
        // shown, saving waits for its dismissal through saveAfterDialog. If the dialog is not
        // shown, the code falls through to save.
        if (freezeTouchView.hasMaskPixels() && !BillingManager.isBillingReady()) {
            if (!StatusManager.getInstance().isFreeLimitAvailable()) {
                VipActivity.launchWithMenu(this, true, 5, 0);
                return;
            }
            if (FreeLimitDialog.showGifThenShare(this, d -> saveAfterDialog(d))) {

                return;
            }
        }
        saveResult();

    }

    @Override
    public void onCancelEdit() {

    }

    @OnClick(R.id.freeze_cancel)
    public void clickFreezeCancel() {
        // Undoes the paths added since freeze mode was entered. For example, with freezeCountBase
        // 3 and 5 paths, undo runs twice (i = 5, 4). If the count is at or below the base, nothing
        // is undone.
        int count = freezeTouchView.paths.size();
        for (int i = count; i > freezeCountBase; i--) {
            freezeTouchView.undo();
        }
        freezeBottomBar.setVisibility(View.INVISIBLE);
        // The flags are taken from whatever paths remain after the rollback, so the earlier freeze
        // work from previous sessions is still counted.
        if (freezeTouchView.hasAddPath()) {
            freezeFlags[0] = 1;
        }
        if (freezeTouchView.hasErasePath()) {
            freezeFlags[1] = 1;
        }
        if (freezeTouchView.hasFillPath()) {
            freezeFlags[2] = 1;

        }
        if (freezeTouchView.hasClearPath()) {
            freezeFlags[3] = 1;
        }
        try {
            freezeTouchView.applyMaskTexture();

        } catch (Throwable t) {
            // Here a failure to upload the mask is only logged, and the screen still returns to
            // mode 0.
            Log.e("GLReshapeActivity", "clickFreezeCancel: ", t);

        }
        resetFreezeState();
        selectMenu(0);
    }

    @OnClick(R.id.freeze_done)
    public void clickFreezeDone() {
        EventTracker.logCategoryEvent("编辑页面", "人像_重塑_锁定_确定");
        freezeBottomBar.setVisibility(View.INVISIBLE);
        if (freezeTouchView.hasAddPath()) {
            freezeFlags[0] = 1;
        }
        if (freezeTouchView.hasErasePath()) {
            freezeFlags[1] = 1;
        }
        if (freezeTouchView.hasFillPath()) {
            freezeFlags[2] = 1;

        }
        if (freezeTouchView.hasClearPath()) {
            freezeFlags[3] = 1;
        }
        try {
            freezeTouchView.applyMaskTexture();

        } catch (Throwable t) {
            // On the done path, a failure to upload the mask goes to onOutOfMemory and returns
            // before resetFreezeState and selectMenu(0), so the screen stays in freeze mode.
            onOutOfMemory();
            return;
        }
        resetFreezeState();
        selectMenu(0);
    }

    @Override
    protected void onRedo() {
        touchView.redo();
        // The brushes are reset after the history step, the same reset-then-render order used in
        // resetFreezeState.
        ReshapeBrushes.reset();
        textureView.applyReshapeAsync(false);
    }

    @Override
    protected void onUndo() {
        touchView.undo();
        ReshapeBrushes.reset();
        textureView.applyReshapeAsync(false);
    }

    @OnClick(R.id.iv_freeze_undo)
    public void clickFreezeUndo() {
        freezeTouchView.undo();
    }

    @OnClick(R.id.iv_freeze_redo)
    public void clickFreezeRedo() {
        freezeTouchView.redo();
    }

    @OnClick(R.id.iv_help)
    public void clickHelp() {
        Intent intent = new Intent(this, GuideActivity.class);
        // Help content for the warp tools uses tutorial id 8, and freeze help uses id 9.
        intent.putExtra("tutorial", ConfigManager.getInstance().getTutorialById(8));
        startActivity(intent);
    }

    @OnClick(R.id.iv_freeze_help)
    public void clickFreezeHelp() {
        Intent intent = new Intent(this, GuideActivity.class);
        intent.putExtra("tutorial", ConfigManager.getInstance().getTutorialById(9));
        startActivity(intent);
    }

    @Override
    public void onWindowReady() {
        // The mask upload is delayed by 300 ms after the window is ready.
        textureView.postDelayed(this::refreshFreezeView, 300);
    }

    /**
     * Set on the first focus gain, so that freezeTouchView.init runs only once.
     */
    private boolean focusHandled;
    /**
     * One slot per warp tool: 0 slim, 1 enlarge, 2 zoom, 3 restore. A value of 1 means the tool
     * was used.
     */
    private int[] appliedFlags = new int[4];
    /**
     * One slot per freeze path type: 0 add, 1 erase, 2 fill, 3 clear. These are filled when freeze
     * mode is left.
     */
    private int[] freezeFlags = new int[4];


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This branch is checked before focusHandled is set, so the delayed preview refresh runs
        // only on later focus gains, such as returning from the VIP or guide screen.
        if (focusHandled && hasFocus) {
            textureView.postDelayed(this::refreshPreview, 300);
        }
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            freezeTouchView.init(this, textureView);
        }

        // This check runs on every focus change, including focus loss. A missing mask bitmap is
        // handled as a memory failure.
        if (freezeTouchView.maskBitmap == null) {
            onOutOfMemory();
            return;
        }
        if (hasFocus && PreferenceUtils.prefs.getBoolean("reshape_core", true)) {
            PreferenceUtils.editor.putBoolean("reshape_core", false).apply();
        }
        if (hasFocus) {
            // The lock icon is hidden when billing is ready. Otherwise it shows the free-limit
            // badge while free uses remain, and the pro badge after they run out.
            mIvLock.setVisibility(BillingManager.isBillingReady() ? View.GONE : View.VISIBLE);
            if (StatusManager.getInstance().isFreeLimitAvailable()) {
                mIvLock.setImageResource(R.drawable.icon_free_limited_small);
            } else {
                mIvLock.setImageResource(R.drawable.pro_2);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The freeze view and the shared edit resources are released after super.onDestroy.
        freezeTouchView.release();
        EditManager.getInstance().releaseResource();
    }
}
