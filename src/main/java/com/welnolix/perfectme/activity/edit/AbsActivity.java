/*
 * Lets the user place and shape a body sticker over the current photo. A mesh sticker
 * (stickerMeshView) is edited through a touch overlay (tagTouchView) in reshape, rotate, erase and
 * restore modes chosen from a bottom menu, while a horizontal sticker list grouped by category
 * stays in sync with a category menu. confirmEdit() captures the sticker transform, renders and
 * merges it with EditManager's current bitmap on a worker thread and shows the result as a
 * preview; most touches call cancelPreview() to return to the live sticker. saveAndExit() flattens
 * the sticker into the image on a background thread, stores the result and its landmarks in
 * EditManager, then finishes. initToolViews() needs the ButterKnife bindings and editType to be
 * set first.
 */
package com.welnolix.perfectme.activity.edit;

import com.welnolix.perfectme.util.DetectConfig;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.util.BitmapMerger;
import prilaren.com.pack.util.BitmapUtil;
import prilaren.com.pack.util.ScreenUtil;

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
import com.welnolix.perfectme.view.touch.SingleTagTouchView;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.dialog.LoadingDialog;

public class AbsActivity extends BaseEditActivity {

    private TargetMeshView targetMeshView;
    private StickerMeshView stickerMeshView;
    private SingleTagTouchView tagTouchView;
    private SeekBar opacityBar;
    private MySeekBar rotateBar;
    private SeekBar eraserBar;
    private RelativeLayout container;
    private RecyclerView stickerList;
    private BodyStickerAdapter stickerAdapter;
    private View mainBottomBar;
    private View subBottomBar;
    private View resharpButton;
    private View rotateButton;
    private View eraserButton;
    private View eraserUndoButton;
    private View eraserDivider;
    private ImageView eraserIcon;
    private ImageView magicButton;
    private View rotateLabel;
    @BindView(R.id.iv_origin)
    ImageView mIvOrigin;
    @BindView(R.id.rv_menu)
    RecyclerView mRvMenu;
    private int editType;
    private BodyMenuAdapter menuAdapter;
    /**
     * Indices 0..3 are the reshape, rotate, eraser and restore buttons, filled in initToolViews;
     * switchMenu indexes this, menuTexts and both icon arrays in parallel.
     */
    private ImageView[] menuIcons = new ImageView[4];

    private int[] selectedIconIds = new int[]{
                R.drawable.portrait_btn_reshape,
                R.drawable.tab_icon_vertical_default,
                R.drawable.tab_icon_eraser_default,
                R.drawable.tab_icon_add_default
    };

    private int[] normalIconIds = new int[]{
            R.drawable.tab_icon_reshape_default,
            R.drawable.tab_icon_vertical_default,
            R.drawable.tab_icon_eraser_default,
            R.drawable.tab_icon_add_default
    };

    private TextView[] menuTexts = new TextView[4];

    /**
     * Set by hideMainBar when the main bar slides away and cleared by exitSubMode; cancelEdit
     * reads it to decide whether back leaves the sub mode or the screen.
     */
    private boolean menuHidden = false;
    //all categoryIds
    private List<Integer> categoryIds = new ArrayList<>();
    //all categoryNames
    private List<String> categoryNames = new ArrayList<>();
    //get all stickers
    private ArrayList<BodySticker> stickers = new ArrayList<>();
    /**
     * Set by scrollToCategory so that the next onScrolled callback, caused by the programmatic
     * jump, is consumed instead of re-deriving the category; that callback clears it again.
     */
    private boolean ignoreScroll;
    /**
     * True while a merged preview is being built or shown; cancelPreview() clears it and restores
     * the editable sticker.
     */
    private boolean processing = false;
    //是否是第一次编辑
    private boolean firstEdit = true;
    /**
     * Non-null only while the wobble runs, so startMagicAnimation cannot stack animators and
     * stopMagicAnimation can be called repeatedly.
     */
    private ObjectAnimator magicAnimator = null;
    /**
     * -1 means no filter; it is never reassigned here, so reapplyFilter always shows every loaded
     * sticker.
     */
    private int currentCategoryId = -1;
    /**
     * One entry per categoryIds entry, holding the adapter position range of that category's
     * stickers; built by buildScrollBeans.
     */
    private List<ScrollBean> scrollBeans = new ArrayList<>();

    /**
     * Called once from onCreate; wires every tool view and listener, loads the stickers for the
     * current edit type and sets the initial reshape state.
     */
    private void initToolViews() {
        container = findViewById(R.id.container);
        container.setOnClickListener(this::onContainerClick);
        targetMeshView = findViewById(R.id.picture);
        targetMeshView.setBitmap(EditManager.getInstance().getCurBitmap());

        stickerMeshView = findViewById(R.id.sticker_view);

        stickerMeshView.setFaceAdjust(3.5f, 4.0f);
        tagTouchView = findViewById(R.id.touch_view);
        tagTouchView.setStickerWithWeights(stickerMeshView, 0.5f, 0.6f);
        tagTouchView.setTargetMeshView(targetMeshView);
        tagTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new touch on the overlay hides the main bar and drops any preview so the
                // gesture acts on the live sticker; ACTION_UP refreshes undo/redo because the
                // gesture may have added a step.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideMainBar();
                    cancelPreview();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    updateMenuIcons();
                }
                // Returning false lets the event continue to tagTouchView's own handling.
                return false;
            }
        });
        opacityBar = findViewById(R.id.opacity_bar);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..100 becomes alpha 0..1 (40 gives 0.4) on both the sticker and the
                // overlay so they fade together.
                stickerMeshView.setAlpha(progress / 100f);
                tagTouchView.setAlpha(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                hideMainBar();
                cancelPreview();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                confirmEdit();
            }
        });
        rotateBar = findViewById(R.id.rotate_bar);
        rotateBar.setParams(0, 100, 1, false, new MySeekBar.OnSeekListener() {
            @Override
            public void onStopTrack(float progress) {
                tagTouchView.onDownTouch(-1, -1);
            }

            @Override
            public void onStartTrack(float progress) {
            }

            @Override
            public void onProgressChanged(float progress) {
                // Progress is turned into radians with 50 as the neutral point plus a 90 degree
                // base: 50 gives 90 degrees (pi/2), 0 gives 40 degrees and 100 gives 140 degrees.
                stickerMeshView.swing((progress - 50f + 90f) * (float) Math.PI / 180f);
                cancelPreview();
            }
        });

        mIvOrigin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding the compare button shows originMeshView alone; release restores sticker
                // and overlay unless a preview is showing, in which case the sticker stays hidden
                // and the overlay keeps its visibility. Returning true consumes the whole gesture.
                if (originMeshView == null || stickerMeshView == null) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    originMeshView.setVisibility(View.VISIBLE);
                    tagTouchView.setVisibility(View.INVISIBLE);
                    stickerMeshView.setVisibility(View.INVISIBLE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    tagTouchView.setVisibility(processing ? tagTouchView.getVisibility() : View.VISIBLE);
                    stickerMeshView.setVisibility(processing ? View.INVISIBLE : View.VISIBLE);
                    originMeshView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        eraserBar = findViewById(R.id.eraser_bar);
        // This runs before the listener is attached, so it only positions the thumb; the erase
        // radius changes on the first user move.
        eraserBar.setProgress(30);
        eraserBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress becomes a diameter-like dp value, then is divided by 2.5: progress 30
                // gives (int)(50 + 21) = 71 dp, and 71 / 2.5 = 28.4 dp is converted to pixels.
                int dp = (int) (50 + progress * 0.7f);
                tagTouchView.setEraseRadius(ScreenUtil.dp2px(dp / 2.5f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The center mark is drawn only while the bar is dragged; the invalidate on stop
                // redraws without it.
                tagTouchView.showCenterMark = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tagTouchView.showCenterMark = false;
                tagTouchView.invalidate();
            }
        });
        rotateLabel = findViewById(R.id.txt_rotate_bar);
        eraserIcon = findViewById(R.id.txt_eraser_bar);

        // Categories are loaded only for edit type 2, and only those with typeId 2; otherwise
        // stickers, names and ids stay empty. Stickers are appended category by category, so
        // adapter positions are grouped in categoryIds order, which buildScrollBeans relies on.
        for (int i = 0; i < DataManager.getInstance().categoryList.size(); i++) {
            BodyCategory bodyCategory = DataManager.getInstance().categoryList.get(i);
            if (isSpecialType() && bodyCategory.typeId == 2) {
                for (int j = 0; j < DataManager.getInstance().stickers.size(); j++) {
                    BodySticker bodySticker = DataManager.getInstance().stickers.get(j);
                    if (bodySticker.type == bodyCategory.id) {
                        stickers.add(bodySticker);
                    }
                }
                categoryNames.add(bodyCategory.name);
                categoryIds.add(bodyCategory.id);
            }
        }

        stickerList = findViewById(R.id.sticker_list);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        stickerList.setLayoutManager(manager);
        stickerAdapter = new BodyStickerAdapter(this, tagTouchView);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setOnTouchListener(this::onListTouch);
        // Manual scrolls re-derive the highlighted category from the visible range; the one scroll
        // caused by scrollToCategory is skipped.
        stickerList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (ignoreScroll) {
                    ignoreScroll = false;
                } else {
                    int firstPosition = manager.findFirstVisibleItemPosition();
                    int lastPosition = manager.findLastVisibleItemPosition();
                    updateScrollIndex(firstPosition, lastPosition);
                }
            }
        });

        // Must follow the loading loop, since it counts the stickers already in the list.
        buildScrollBeans();
        // The adapter gets its data only here, 300 ms later; with currentCategoryId at -1 this
        // sets the full list.
        stickerList.postDelayed(() -> {
            reapplyFilter();
        }, 300);

        mRvMenu.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Tapping a category menu entry jumps the sticker list to that category's first sticker.
        menuAdapter = new BodyMenuAdapter(this, categoryNames, position ->
                scrollToCategory(manager, position));
        //set datas
        mRvMenu.setAdapter(menuAdapter);

        mainBottomBar = findViewById(R.id.bottom_bar_main);
        subBottomBar = findViewById(R.id.bottom_bar_sub);
        resharpButton = findViewById(R.id.btn_resharp);
        // The casts require these ids to be ImageViews in the layout; their order matches the icon
        // id arrays.
        menuIcons[0] = (ImageView) resharpButton;
        resharpButton.setOnClickListener(this::onResharpClick);
        rotateButton = findViewById(R.id.btn_rotate);
        menuIcons[1] = (ImageView) rotateButton;
        rotateButton.setOnClickListener(this::onRotateClick);
        eraserButton = findViewById(R.id.btn_eraser);
        menuIcons[2] = (ImageView) eraserButton;
        eraserButton.setOnClickListener(this::onEraserClick);
        eraserDivider = findViewById(R.id.divider_eraser);
        eraserUndoButton = findViewById(R.id.btn_eraser_undo);
        menuIcons[3] = (ImageView) eraserUndoButton;
        eraserUndoButton.setOnClickListener(this::onEraserUndoClick);

        menuTexts[0] = findViewById(R.id.txt_resharp);
        menuTexts[1] = findViewById(R.id.txt_rotate);
        menuTexts[2] = findViewById(R.id.txt_eraser);
        menuTexts[3] = findViewById(R.id.txt_eraser);
        magicButton = findViewById(R.id.btn_magic);
        //隐藏按钮
        magicButton.setVisibility(View.GONE);
        magicButton.setOnClickListener(this::onMagicClick);

        // Initial state: half-transparent sticker, reshape mode 1 with menu entry 0, rotate bar at
        // its neutral 50, flipping on, and a callback that re-centers the rotate bar.
        tagTouchView.stickerView.setAlpha(0.5f);
        switchMenu(0);
        tagTouchView.setMode(1);
        rotateBar.setProgress(50);
        tagTouchView.flipEnabled = true;
        tagTouchView.setCallBack(() -> resetRotateBar());
    }

    private boolean isSpecialType() {
        return editType == 2;
    }

    /**
     * Runs on the UI thread. It shows the merge, aligns the target with originMeshView and
     * restores the sticker transform and mesh captured before rendering, so cancelPreview() can
     * return to editing.
     */
    private void applyResult(Bitmap result, float oX, float oY, float scale, float[] meshPoints, LoadingDialog loadingDialog) {
        targetMeshView.setBitmap(result);
        stickerMeshView.setVisibility(View.INVISIBLE);
        tagTouchView.setVisibility(View.INVISIBLE);
        targetMeshView.translate(originMeshView.meshTranslateX, originMeshView.meshTranslateY);
        targetMeshView.scaleTo(originMeshView.meshScale);
        // meshPoints is the clone taken in confirmEdit and may be null if the sticker had no mesh
        // then.
        stickerMeshView.meshTranslateX = oX;
        stickerMeshView.meshTranslateY = oY;
        stickerMeshView.meshScale = scale;
        stickerMeshView.verts = meshPoints;
        loadingDialog.dismiss();
    }

    /**
     * Runs on the worker thread started by confirmEdit. The full sticker view snapshot is cropped
     * by the target's margins to the image area, then scaled to the photo's pixel size before
     * merging; for a 1080x1500 view with margins 40 and 100 the crop is 1000x1300, then stretched
     * to the bitmap's size.
     */
    private void processResult(float oX, float oY, float scale, float[] meshPoints, LoadingDialog loadingDialog) {
        Bitmap originBitmap = EditManager.getInstance().getCurBitmap();
        Bitmap stickerBitmap = stickerMeshView.createSnapshot();
        stickerBitmap = Bitmap.createBitmap(stickerBitmap,
                targetMeshView.marginX,
                targetMeshView.marginY,
                targetMeshView.getWidth() - targetMeshView.marginX * 2,
                targetMeshView.getHeight() - targetMeshView.marginY * 2);
        stickerBitmap = Bitmap.createScaledBitmap(stickerBitmap,
                originBitmap.getWidth(),
                originBitmap.getHeight(), true);
        //合成图片
        Bitmap result = BitmapMerger.merge(originBitmap, stickerBitmap, isSpecialType());
        // View updates must happen on the UI thread, so the finished merge is handed back there.
        runOnUiThread(() -> applyResult(result, oX, oY, scale, meshPoints, loadingDialog));
    }

    private void dismissAndFinish() {
        // Closes the loading dialog stored in the field by saveAndExit.
        loadingDialog.dismiss();
        finish();
    }

    /**
     * Runs on the background thread started by saveAndExit, after the target has been reset to
     * scale 1 and no offset. With no mesh or no result bitmap it finishes without changing
     * EditManager; otherwise the cropped sticker is drawn onto a transparent canvas the size of
     * the photo, merged, stored as the current bitmap and passed through landmark detection.
     */
    private void saveMergedSticker() {
        Bitmap originBitmap = targetMeshView.getResultBitmap(false);
        if (stickerMeshView.verts == null || originBitmap == null) {
            finishAfterSave();
            return;
        }
        Bitmap transparentBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transparentBitmap);
        canvas.drawBitmap(stickerMeshView.cropMeshBitmap(targetMeshView), 0, 0, null);
        Bitmap mergedBitmap = BitmapMerger.merge(originBitmap, transparentBitmap, isSpecialType());
        EditManager.getInstance().setCurBitmap(mergedBitmap);
        EditManager.getInstance().setDetectBitmap(BitmapUtil.detectLandmarks(mergedBitmap, DetectConfig.instance.getDetectSize()));
        finishAfterSave();
    }

    @OnClick(R.id.iv_help)
    public void clickHelp() {
    }

    private void onContainerClick(View v) {
        cancelPreview();
    }

    /**
     * Returning false keeps normal list scrolling working after the preview is dropped.
     */
    private boolean onListTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelPreview();
        }
        return false;
    }

    private void reapplyFilter() {
        filterStickers(currentCategoryId);
    }

    /**
     * The menu position equals the scrollBeans index; with category sizes 3 and 5, position 1
     * jumps to adapter index 3, aligned to the left edge by offset 0.
     */
    private void scrollToCategory(LinearLayoutManager manager, int position) {
        ignoreScroll = true;
        manager.scrollToPositionWithOffset(scrollBeans.get(position).getFrom(), 0);
    }

    /**
     * Mode 1 is reshape; rotate controls become INVISIBLE, keeping their layout space, while
     * eraser controls are GONE.
     */
    private void onResharpClick(View v) {
        tagTouchView.setMode(1);
        rotateLabel.setVisibility(View.INVISIBLE);
        rotateBar.setVisibility(View.INVISIBLE);
        eraserBar.setVisibility(View.GONE);
        eraserIcon.setVisibility(View.GONE);
        eraserDivider.setVisibility(View.GONE);
        eraserUndoButton.setVisibility(View.GONE);
        switchMenu(0);
    }

    private void onRotateClick(View v) {
        // Re-entering rotate mode while already in it is ignored, so the base shape is not saved
        // again and the bar is not re-centered mid-rotation.
        if (tagTouchView.mode == 2) {
            return;
        }
        // saveBaseShape runs before each entry to mode 2, and the bar returns to 50, the neutral
        // angle in the rotate listener.
        stickerMeshView.saveBaseShape();
        tagTouchView.setMode(2);
        rotateBar.setProgress(50);
        rotateLabel.setVisibility(View.VISIBLE);
        rotateBar.setVisibility(View.VISIBLE);
        eraserBar.setVisibility(View.GONE);
        eraserIcon.setVisibility(View.GONE);
        eraserDivider.setVisibility(View.GONE);
        eraserUndoButton.setVisibility(View.GONE);
        switchMenu(1);
    }

    /**
     * Mode 3 erases; the eraser bar, icon, divider and restore button become visible and rotate
     * controls are removed.
     */
    private void onEraserClick(View v) {
        tagTouchView.setMode(3);
        rotateLabel.setVisibility(View.GONE);
        rotateBar.setVisibility(View.GONE);
        eraserBar.setVisibility(View.VISIBLE);
        eraserIcon.setImageResource(R.drawable.tab_icon_eraser_default);
        eraserIcon.setVisibility(View.VISIBLE);
        eraserDivider.setVisibility(View.VISIBLE);
        eraserUndoButton.setVisibility(View.VISIBLE);
        switchMenu(2);
    }

    /**
     * Mode 4 restores erased areas; the eraser controls stay visible and only the icon changes to
     * the add drawable.
     */
    private void onEraserUndoClick(View v) {
        tagTouchView.setMode(4);
        eraserIcon.setImageResource(R.drawable.tab_icon_add_default);
        switchMenu(3);
    }

    private void onMagicClick(View v) {
        // Same commit path as releasing the opacity bar.
        confirmEdit();
        isSpecialType();
    }

    private void resetRotateBar() {
        rotateBar.setProgress(50);
    }

    private void startMagicAnimation() {
        if (magicAnimator != null) {
            return;
        }
        // Seven evenly spaced keyframes give a 0, 15, -15, 0 degree wobble over roughly the first
        // 500 ms of each 1000 ms cycle, then about 500 ms at rest; it repeats until
        // stopMagicAnimation.
        magicAnimator = ObjectAnimator.ofFloat(magicButton, "rotation", 0f, 15f, -15f, 0, 0, 0, 0);
        magicAnimator.setDuration(1000);
        magicAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        magicAnimator.start();
    }

    private void stopMagicAnimation() {
        if (magicAnimator != null) {
            magicAnimator.cancel();
            magicAnimator = null;
        }
    }
    /**
     * Each bean scores the first visible item's offset inside its range, 0 if the range starts
     * later within view, or 100 if it is out of view; the lowest score wins, ties go to the
     * earlier bean, and 0 is selected if none scores below 100. For ranges (0,3), (3,8), (8,10)
     * and visible items 4..9, the scores are 100, 1, 0, so category 2 is selected.
     */
    private void updateScrollIndex(int firstPosition, int lastPosition) {
        if (firstPosition == 0) {
            selectCategory(0);
            return;
        }
        for (int i = 0; i < scrollBeans.size(); i++) {
            ScrollBean bean = scrollBeans.get(i);
            if (bean.getFrom() <= firstPosition && bean.getTo() >= firstPosition) {
                bean.setShowingIndex(firstPosition - bean.getFrom());
            } else if (bean.getFrom() > firstPosition && bean.getFrom() <= lastPosition) {
                bean.setShowingIndex(0);
            } else {
                bean.setShowingIndex(100);
            }
        }
        int minIndex = 100;
        int resultPos = 0;
        for (int i = 0; i < scrollBeans.size(); i++) {
            if (scrollBeans.get(i).getShowingIndex() < minIndex) {
                minIndex = scrollBeans.get(i).getShowingIndex();
                resultPos = i;
            }
        }
        selectCategory(resultPos);
    }
    private void confirmEdit() {
        // No commit is possible until checkFirstEdit has cleared firstEdit, and a second commit
        // while previewing cancels the preview instead.
        if (firstEdit) {
            return;
        }
        if (processing) {
            cancelPreview();
            return;
        }
        processing = true;
        stopMagicAnimation();
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // The sticker transform and a clone of its verts are captured so applyResult can restore
        // them after rendering.
        float oX = stickerMeshView.meshTranslateX;
        float oY = stickerMeshView.meshTranslateY;
        float scale = stickerMeshView.meshScale;
        float[] meshPoints = stickerMeshView.verts == null ? null : stickerMeshView.verts.clone();
        if (stickerMeshView.verts != null) {
            // Moves the sticker into the target's coordinates, using the offset difference and the
            // scale ratio (sticker 2.0 over target 1.6 gives 1.25), so the snapshot lines up with
            // the unzoomed photo.
            stickerMeshView.translateAndScale(
                    stickerMeshView.meshTranslateX - targetMeshView.meshTranslateX,
                    stickerMeshView.meshTranslateY - targetMeshView.meshTranslateY,
                    stickerMeshView.meshScale / targetMeshView.meshScale);
        }
        // The merge runs off the UI thread; the dialog shown above is dismissed in applyResult.
        new Thread(() -> processResult(oX, oY, scale, meshPoints, loadingDialog)).start();
    }


    private void cancelPreview() {
        // Without a preview there is nothing to undo, so the animation and views are left alone.
        if (!processing) {
            return;
        }
        processing = false;
        // The unmerged bitmap is assigned to meshBitmap directly and then redrawn; the magic
        // wobble restarts as a cue that an edit can be committed.
        targetMeshView.meshBitmap = EditManager.getInstance().getCurBitmap();
        startMagicAnimation();
        targetMeshView.invalidate();
        stickerMeshView.setVisibility(View.VISIBLE);
        tagTouchView.setVisibility(View.VISIBLE);
        updateMenuIcons();
    }



    private void finishAfterSave() {
        // May be called from the save thread, so the dialog and finish are posted to the UI
        // thread.
        runOnUiThread(() -> {
            dismissAndFinish();
        });
    }

    public void hideMainBar() {
        // Runs once per sub mode, and only once the sticker has a mesh; the bar slides left by the
        // screen width over 300 ms and is then removed from layout, and exitSubMode reverses this.
        if (menuHidden || !tagTouchView.stickerView.hasMesh()) {
            return;
        }
        menuHidden = true;
        rotateBar.setProgress(50);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainBottomBar, "translationX", 0, -ScreenUtil.getDisplayMetrics().widthPixels);
        anim.setDuration(300);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mainBottomBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Adds consecutive ranges where each range starts at the previous one's end; category sizes 3,
     * 5, 2 give (0,3), (3,8), (8,10). Entries are appended, and initToolViews calls this once.
     */
    public void buildScrollBeans() {
        int num = 0;
        for (int i = 0; i <= categoryIds.size() - 1; i++) {
            List<BodySticker> list = new ArrayList<>();
            for (BodySticker sticker : stickers) {
                if (sticker.type == categoryIds.get(i)) {
                    list.add(sticker);
                }
            }
            scrollBeans.add(new ScrollBean(num, num + list.size()));
            num = scrollBeans.get(scrollBeans.size()-1).getTo();
        }
    }
    @Override
    public void cancelEdit() {
        // Back first leaves the sub mode while the main bar is hidden; only from the main bar does
        // it go to the base cancel.
        if (menuHidden) {
            exitSubMode();
        } else {
            isSpecialType();
            super.cancelEdit();
        }
    }

    @Override
    public void onSaveDone() {
        saveAndExit();
    }

    @Override
    protected void onRedo() {
        // Redo first drops any preview and then acts on the live sticker: eraser modes 3 and 4 use
        // the eraser history, other modes the mesh step history.
        cancelPreview();
        if (tagTouchView.mode == 3
                || tagTouchView.mode == 4) {
            stickerMeshView.redo();
        } else {
            stickerMeshView.stepForward();
            tagTouchView.invalidate();
        }

        tagTouchView.invalidate();
    }

    @Override
    protected void onUndo() {
        // While a preview is showing, undo only cancels it and takes no history step.
        if (processing) {
            cancelPreview();
        } else if (tagTouchView.mode == 3
                || tagTouchView.mode == 4) {
            stickerMeshView.undo();
        } else {
            stickerMeshView.stepBack();
            tagTouchView.invalidate();
        }
    }

    public void checkFirstEdit() {
        // While previewing, this call just drops the preview and leaves firstEdit as it is.
        if (processing) {
            cancelPreview();
            return;
        }
        if (firstEdit) {
            // The first call enables confirmEdit, starts the wobble and records first_edit as
            // false in the MachoData preferences.
            firstEdit = false;
            startMagicAnimation();
            SharedPreferences preferences = getSharedPreferences("MachoData", MODE_PRIVATE);
            if (preferences.getBoolean("first_edit", true) && !isFinishing()) {
                isDestroyed();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_edit", false);
            editor.apply();
        }
    }

    /**
     * pos must be 0..3. Other entries take selectedIconIds and gray text, and the active one takes
     * normalIconIds and orange text (as in TattooActivity.selectTab). Any preview is dropped first.
     */
    public void switchMenu(int pos) {
        cancelPreview();
        for (int i = 0; i < 4; i++) {
            if (pos != i) {
                menuIcons[i].setImageDrawable(getResources().getDrawable(selectedIconIds[i]));
                menuTexts[i].setTextColor(Color.parseColor("#3f3f3f"));
            }
        }
        menuIcons[pos].setImageDrawable(getResources().getDrawable(normalIconIds[pos]));
        menuTexts[pos].setTextColor(Color.parseColor("#ff6c00"));
        // The active menu entry may have changed which history undo/redo use, so their enabled
        // state is refreshed.
        updateMenuIcons();
    }

    public void filterStickers(int type) {
        // -1 passes the full list; any other type gets a new filtered list, which is empty if no
        // sticker has that type.
        if (type == -1) {
            stickerAdapter.setStickers(stickers);
        } else {
            ArrayList<BodySticker> list = new ArrayList<>();
            for (BodySticker sticker : stickers) {
                if (sticker.type == type) {
                    list.add(sticker);
                }
            }
            stickerAdapter.setStickers(list);
        }
    }
    public void selectCategory(int position) {
        menuAdapter.selectedIndex = position;
        mRvMenu.scrollToPosition(position);
        // A full refresh redraws every entry so the old highlight clears along with the new one
        // being drawn.
        menuAdapter.notifyDataSetChanged();

    }
    public void updateMenuIcons() {
        // Eraser modes 3 and 4 check the eraser history, other modes the mesh step history,
        // matching onUndo and onRedo.
        if (tagTouchView.mode == 3
                || tagTouchView.mode == 4) {
            setUndoEnabled(stickerMeshView.canUndo());
            setRedoEnabled(stickerMeshView.canRedo());
        } else {
            setUndoEnabled(stickerMeshView.hasUndoSteps());
            setRedoEnabled(stickerMeshView.hasRedoSteps());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abs);
        // Binding must precede initToolViews(), which uses mIvOrigin and mRvMenu.
        ButterKnife.bind(this);
        // Read before initToolViews() because isSpecialType() gates category loading there.
        editType = getIntent().getIntExtra("type", 1);
        initViews();
        initToolViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the sticker mesh and EditManager's resources after the base teardown.
        stickerMeshView.release();
        EditManager.getInstance().releaseResource();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the sticker cells each time the screen returns to the foreground.
        stickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        stickerAdapter.notifyDataSetChanged();
        super.onWindowFocusChanged(hasFocus);
    }
    public void exitSubMode() {
        // Reverses hideMainBar: back to reshape mode and menu entry 0 with rotate and eraser
        // controls hidden, and the sub bar slides right by the screen width.
        if (!menuHidden) {
            return;
        }
        menuHidden = false;
        cancelPreview();
        tagTouchView.setMode(1);
        switchMenu(0);
        rotateLabel.setVisibility(View.INVISIBLE);
        rotateBar.setVisibility(View.INVISIBLE);
        eraserDivider.setVisibility(View.GONE);
        eraserBar.setVisibility(View.GONE);
        eraserIcon.setVisibility(View.GONE);
        eraserUndoButton.setVisibility(View.GONE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(subBottomBar, "translationX", 0, ScreenUtil.getDisplayMetrics().widthPixels);
        anim.setDuration(300);
        anim.start();
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the slide ends the main bar is shown again, and zero-length animators put
                // both bars' translationX back to 0 so the next hide starts from rest.
                mainBottomBar.setVisibility(View.VISIBLE);
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(mainBottomBar, "translationX", 0, 0);
                anim1.setDuration(0);
                anim1.start();
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(subBottomBar, "translationX", 0, 0);
                anim2.setDuration(0);
                anim2.start();
            }
        });
    }

    public void saveAndExit() {
        // Hides the overlay, shows a loading dialog held in the field so dismissAndFinish can
        // close it, and marks this edit type in editedFunc.
        tagTouchView.setIsHide(true);
        tagTouchView.invalidate();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        EditManager.getInstance().editedFunc[editType] = 1;
        // With a preview showing, originMeshView takes the merged preview bitmap so the image
        // shown during saving is the merged result.
        if (processing) {
            originMeshView.meshBitmap = targetMeshView.meshBitmap;
        }
        targetMeshView.setVisibility(View.INVISIBLE);
        originMeshView.setVisibility(View.VISIBLE);
        targetMeshView.meshBitmap = EditManager.getInstance().getCurBitmap();
        // The sticker is moved into the target's coordinates as in confirmEdit; this must come
        // before the target is reset to offset 0 and scale 1, since it reads the target's current
        // transform.
        stickerMeshView.translateAndScale(
                stickerMeshView.meshTranslateX - targetMeshView.meshTranslateX,
                stickerMeshView.meshTranslateY - targetMeshView.meshTranslateY,
                stickerMeshView.meshScale / targetMeshView.meshScale);
        targetMeshView.translate(0, 0);
        targetMeshView.scaleTo(1);
        // Cleared so a later cancelPreview cannot revert the views while the save thread runs.
        processing = false;
        new Thread(this::saveMergedSticker).start();
    }
}
