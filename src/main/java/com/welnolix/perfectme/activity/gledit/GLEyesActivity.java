/*
 * Eye reshaping screen: five tab rows each pick one eye adjustment, and a 0 to 100 seek bar writes
 * that adjustment's 0 to 1 value into the matching FaceEnum entry, then sends rotated landmarks to
 * the texture view to redraw. Each drag makes one history entry: its start value is pushed on
 * touch and its end value is filled in on release. The inherited undo and redo calls replay that
 * history and reselect the tab they return. Holding the origin button swaps in landmarks rotated
 * with the opposite flag until release. Saving checks billing and free-use state before exporting
 * and closing with RESULT_OK.
 */
package com.welnolix.perfectme.activity.gledit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.welnolix.perfectme.face.LandmarkUtils;

import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.FaceEnum;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.seekbar.MySeekBar;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.FaceTextureView;
import com.cerdillac.phototoom.R;

import java.util.Collections;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;

public class GLEyesActivity extends FaceEditActivity {

    @BindView(R.id.touch_view)
    GLFaceTouchView touchView;

    @BindView(R.id.texture_view)
    FaceTextureView textureView;

    @BindView(R.id.weight_bar)
    MySeekBar seekBar;

    @BindViews({R.id.ll_size, R.id.ll_width, R.id.ll_height, R.id.ll_distance, R.id.ll_angle})
    List<LinearLayout> layoutList;

    /**
     * These indexes follow the order of the layoutList bindings (size, width, height, distance,
     * angle), so a row's list position is its tab.
     */
    private final int ENLARGE_TAB = 0;
    private final int WIDTH_TAB = 1;
    private final int HEIGHT_TAB = 2;
    private final int DISTANCE_TAB = 3;
    private final int ANGLE_TAB = 4;

    /**
     * Passed unchanged into every history bean this screen builds.
     */
    private List<Integer> selectedIndexes = Collections.singletonList(WIDTH_TAB);

    private void initViews() {
        // Sets 50, which is 0.5, before any tab is chosen; the closing selectType(ENLARGE_TAB)
        // then moves the bar to the stored enlarge value.
        seekBar.setProgress(50f);
        // The bar runs from 0 to 100 in steps of 1, which onProgressChanged maps onto 0 to 1.
        seekBar.setParams(0f, 100f, 1f, false, new MySeekBar.OnSeekListener() {
            @Override
            public void onStartTrack(float progress) {
                // Pushed before the value changes, so the entry holds the starting value of the
                // selected tab.
                textureView.pushHistory(new FaceHistoryBean(
                        getReshapeValue(selectedIndex), getReshapeType(selectedIndex),
                        selectedIndex, selectedIndex, selectedIndexes
                ));
                updateButtons(textureView);
            }

            @Override
            public void onProgressChanged(float progress) {
                // Until a face and its transform exist there is nothing to reshape, so drag
                // updates are ignored.
                if (textureView.transformBean == null || currentFace == null) {
                    return;
                }

                // For example, progress 73 stores 0.73 for the selected tab.
                applyReshapeValue(progress / 100f);

                // clone() hands rotate a copy of the array, so textureView.landmarkPoints itself
                // is not what gets passed.
                textureView.setLandmarksAsync(
                        LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), true),
                        false, false
                );
            }

            @Override
            public void onStopTrack(float progress) {
                // Undo and redo build their beans from currentIndex, so it follows the last tab
                // that was dragged.
                currentIndex = selectedIndex;
                // Completes the entry pushed in onStartTrack with the value the drag ended on; an
                // empty history is left alone.
                if (textureView.historyList.size() > 0) {
                    FaceHistoryBean lastBean = textureView.historyList.get(textureView.historyList.size() - 1);
                    lastBean.setToValue(getReshapeValue(selectedIndex));
                }
            }
        });

        // Holding the button shows the original landmarks, releasing it shows the edited ones again.
        findViewById(R.id.btn_origin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While held, the view is non-interactive and gets landmarks rotated with the
                // false flag.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textureView.interactive = false;
                    if (textureView.landmarkPoints != null && currentFace != null) {
                        textureView.setLandmarksAsync(
                                LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), false),
                                false, false);
                        // Queued on the render thread, so prepare runs after the landmark update
                        // posted just before it.
                        textureView.postToRenderThread(() -> releaseOrigin());
                    }
                }
                // ACTION_CANCEL is handled like a release, so the edited view returns even when
                // the gesture is interrupted.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    textureView.interactive = true;
                    if (textureView.landmarkPoints != null && currentFace != null) {
                        textureView.setLandmarksAsync(
                                LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), true),
                                false, false);
                        textureView.postToRenderThread(() -> restoreOrigin());
                    }
                }
                // Consuming ACTION_DOWN is what makes Android deliver the later UP or CANCEL to
                // this listener.
                return true;
            }

            private void releaseOrigin() {
                textureView.prepare();
            }

            private void restoreOrigin() {
                textureView.prepare();
            }
        });
        changeFaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFaceView(textureView, touchView);
                // After the face reset the bar goes back to the 0.5 midpoint.
                seekBar.setProgress(50f);
            }
        });

        for(int i=0; i<layoutList.size(); i++) {
            // A final copy of i, so each click listener keeps its own row index.
            final int index = i;
            layoutList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType(index);
                }
            });
        }
        selectType(ENLARGE_TAB);
    }


    /**
     * Maps a tab to the ordinal of its FaceEnum entry; an index outside 0 to 4 gives 0.
     */
    private int getReshapeType(int selectedIndex) {
        switch (selectedIndex) {
            case ENLARGE_TAB:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYE_ENLARGE.ordinal();
            case WIDTH_TAB:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYE_WIDTH.ordinal();
            case HEIGHT_TAB:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYE_HEIGHT.ordinal();
            case DISTANCE_TAB:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYE_DISTANCE.ordinal();
            case ANGLE_TAB:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYE_ANGLE.ordinal();
        }
        return 0;
    }

    /**
     * Reads the stored value for a tab; an index outside 0 to 4 gives 0f.
     */
    private float getReshapeValue(int selectedIndex) {
        switch (selectedIndex) {
            case ENLARGE_TAB:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYE_ENLARGE.getValue();
            case WIDTH_TAB:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYE_WIDTH.getValue();
            case HEIGHT_TAB:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYE_HEIGHT.getValue();
            case DISTANCE_TAB:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYE_DISTANCE.getValue();
            case ANGLE_TAB:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYE_ANGLE.getValue();
        }
        return 0f;
    }

    /**
     * Runs when the free-limit dialog closes, so export goes ahead after it.
     */
    private void onFreeLimitDismissed(DialogInterface dialog) {
        exportAndFinish();
    }

    private void exportAndFinish() {
        startProcess(textureView, "", "", new BaseTextureView.FinishCallback() {
            @Override
            public void onFinish() {
                // setResult and finish are Activity calls, so runOnUiThread makes them run on the
                // main thread whichever thread calls onFinish.
                runOnUiThread(() -> finishEdit());
            }

            private void finishEdit() {
                EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眼睛_确定");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Writes into the entry for selectedIndex, not currentIndex, so the value goes to the tab
     * currently highlighted.
     */
    private void applyReshapeValue(float value) {
        switch (selectedIndex) {
            case ENLARGE_TAB:
                FaceEnum.RESHAPE_TYPE_INDEX_EYE_ENLARGE.setValue(value);
                break;
            case WIDTH_TAB:
                // The width tab alone also writes the value into the texture view's
                // defaultIntensities at the same ordinal.
                textureView.defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_EYE_WIDTH.ordinal()] = value;
                FaceEnum.RESHAPE_TYPE_INDEX_EYE_WIDTH.setValue(value);
                break;
            case HEIGHT_TAB:
                FaceEnum.RESHAPE_TYPE_INDEX_EYE_HEIGHT.setValue(value);
                break;
            case DISTANCE_TAB:
                FaceEnum.RESHAPE_TYPE_INDEX_EYE_DISTANCE.setValue(value);
                break;
            case ANGLE_TAB:
                FaceEnum.RESHAPE_TYPE_INDEX_EYE_ANGLE.setValue(value);
                break;
        }
    }

    /**
     * Highlights only the chosen row and moves the bar to the tab's stored value; for example 0.5
     * becomes progress 50.
     */
    private void selectType(int index) {
        selectedIndex = index;
        for(int i=0; i<layoutList.size(); i++) {
            layoutList.get(i).setSelected(index == i);
        }
        seekBar.setProgress(getReshapeValue(selectedIndex) * 100f);
        // Passing "" makes the isEmpty check true, so the width, size, height and distance tabs
        // log on every selection.
        logTypeEvent(index, "");
    }

    @Override
    public void onSaveFinished() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Only when billing is not ready are the history, free-limit and dialog checks made;
        // otherwise export starts at once.
        if (!BillingManager.isBillingReady()) {
            // With no edits there is nothing to export, so the edit is cancelled.
            if (textureView.historyList == null || textureView.historyList.size() <= 0) {
                clickCancel();
                return;
            }
            if (!StatusManager.getInstance().isFreeLimitAvailable()) {
                VipActivity.launchWithMenu(this, true, 5, 1);
                return;
            }
            // When the dialog is shown, export waits for onFreeLimitDismissed instead of running
            // here.
            if (FreeLimitDialog.showGifThenShare(this, this::onFreeLimitDismissed)) {
                return;
            }
        }
        exportAndFinish();
    }

    @Override
    public void onWindowReady() {
        releaseLayer(textureView);
    }

    @Override
    public void onCancelEdit() {

    }

    @Override
    public void onDetectPause() {
        if (textureView != null) {
            // Saves the current history to the face, using the shared BaseTextureView.activeCount.
            textureView.saveHistoryToFace(BaseTextureView.activeCount);
        }
    }

    @Override
    public void onFaceSelected(FaceInfoBean info) {
        // onFaceDetected returns the tab to open for the new face.
        int tab = onFaceDetected(info, textureView, touchView);
        selectType(tab);
    }

    @Override
    protected void onRedo() {
        // The history call returns the tab to show. -1 leaves currentIndex and the selection
        // unchanged.
        int tp = redoFaceHistory(textureView, new FaceHistoryBean(
                getReshapeValue(currentIndex), getReshapeType(currentIndex),
                currentIndex, currentIndex, selectedIndexes
        ));
        if (tp != -1) {
            currentIndex = tp;
            selectType(tp);
        }
    }

    @Override
    public void setFaceList(List<FaceInfoBean> infoList) {
        setFaces(infoList, textureView, touchView);
    }

    @Override
    protected void onUndo() {
        // The bean describes the state at currentIndex before the step; -1 again means nothing
        // changed.
        int tp = undoFaceHistory(textureView, new FaceHistoryBean(
                getReshapeValue(currentIndex), getReshapeType(currentIndex),
                currentIndex, currentIndex, selectedIndexes
        ));
        if (tp != -1) {
            currentIndex = tp;
            selectType(tp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hardware acceleration is requested before setContentView creates the views.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_gleyes);
        ButterKnife.bind(this);
        // The layout is set and bound first, so the fields are filled by the time super.onCreate
        // runs.
        super.onCreate(savedInstanceState);

        // Links the touch overlay to the texture view so touch input reaches it.
        touchView.setBaseSurface(textureView);

        initViews();
        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眼睛");
    }

    /**
     * Logs a tab event when its value is off the 0.5 midpoint or current is empty; an index with
     * no case, including ANGLE_TAB, logs nothing.
     */
    public void logTypeEvent(int selectedIndex, String current) {
        switch (selectedIndex) {
            case WIDTH_TAB:
                if (FaceEnum.RESHAPE_TYPE_INDEX_EYE_WIDTH.getValue() != 0.5f || TextUtils.isEmpty(current)) {
                    EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眼睛_宽度");
                }
                break;
            case ENLARGE_TAB:
                if (FaceEnum.RESHAPE_TYPE_INDEX_EYE_ENLARGE.getValue() != 0.5f || TextUtils.isEmpty(current)) {
                    EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眼睛_大小");
                }
                break;
            case HEIGHT_TAB:
                if (FaceEnum.RESHAPE_TYPE_INDEX_EYE_HEIGHT.getValue() != 0.5f || TextUtils.isEmpty(current)) {
                    EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眼睛_高度");
                }
                break;
            case DISTANCE_TAB:
                if (FaceEnum.RESHAPE_TYPE_INDEX_EYE_DISTANCE.getValue() != 0.5f || TextUtils.isEmpty(current)) {
                    EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眼睛_角度");
                }
                break;
        }
    }
}
