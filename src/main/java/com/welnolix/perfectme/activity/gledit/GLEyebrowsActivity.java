/*
 * Drives an eyebrow reshaping screen with five adjustments: thickness, lift, shape, tilt and
 * raise. Each adjustment keeps a 0..1 value in its own FaceEnum constant. Clicking a tab selects
 * an adjustment and moves the seek bar to that adjustment's stored value. Dragging the bar writes
 * the new rate into the constant and re-sends the face landmarks, rotated by the face angle, to
 * the texture view. Each drag pushes a FaceHistoryBean that records the value before and after, so
 * undo and redo can restore an adjustment and reselect it.
 */
package com.welnolix.perfectme.activity.gledit;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.welnolix.perfectme.face.LandmarkUtils;
import prilaren.com.pack.billing.BillingManager;

import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.FaceEnum;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.seekbar.MySeekBar;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.FaceTextureView;
import com.cerdillac.phototoom.R;

import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;

public class GLEyebrowsActivity extends FaceEditActivity {

    /**
     * Positions of the five adjustments. They follow the order of layoutList and of the name
     * lists, and the switches below map each position to its FaceEnum constant.
     */
    private final int TYPE_THICK = 0;
    private final int TYPE_LIFT = 1;
    private final int TYPE_SHAPE = 2;
    private final int TYPE_TILT = 3;
    private final int TYPE_RAISE = 4;

    @BindView(R.id.touch_view)
    GLFaceTouchView touchView;

    @BindView(R.id.texture_view)
    FaceTextureView textureView;

    @BindView(R.id.weight_bar)
    MySeekBar seekBar;

    @BindViews({R.id.rl_thick, R.id.rl_lift, R.id.rl_shape, R.id.rl_tilt, R.id.rl_raise})
    List<LinearLayout> layoutList;

    /**
     * Each name list is indexed by the same TYPE_ positions.
     */
    private List<String> effectNames = Arrays.asList("Eyebrows_thick", "Eyebrows_lift", "Eyebrows_shape", "Eyebrows_tilt", "Eyebrows_raise");
    private List<String> doneNames = Arrays.asList("Eyebrows_thick_done", "Eyebrows_lift_done", "Eyebrows_shape_done", "Eyebrows_tilt_done", "Eyebrows_raise_done");
    private List<String> backNames = Arrays.asList("Eyebrows_thick_back", "Eyebrows_lift_back", "Eyebrows_shape_back", "Eyebrows_tilt_back", "Eyebrows_raise_back");
    private List<String> saveNames = Arrays.asList("save_with_thick", "save_with_lift", "save_with_shape", "save_with_tilt", "save_with_raise");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_gleyebrows);
        ButterKnife.bind(this);
        // ButterKnife.bind runs before super.onCreate, so the bound view fields are already set
        // when the base class's onCreate runs.
        super.onCreate(savedInstanceState);
        touchView.setBaseSurface(textureView);
        initViews();

        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眉毛");
    }

    private void initViews() {
        // The bar runs from 0 to 100, and onProgressChanged divides by 100 to get the stored rate.
        // For example, progress 75 becomes 0.75.
        seekBar.setParams(0, 100, 1.0f, false, new MySeekBar.OnSeekListener() {
            @Override
            public void onStopTrack(float rate) {
                // Records which adjustment was changed last, so undo and redo can snapshot it even
                // after another tab is selected.
                currentIndex = selectedIndex;

                // The bean pushed in onStartTrack is the last history entry. Its target value is
                // filled in here with the value left by the drag. The size check skips the step
                // when history is empty.
                if (textureView.historyList.size() > 0) {
                    FaceHistoryBean currentHisFaceBean = textureView.historyList.get(textureView.historyList.size() - 1);
                    currentHisFaceBean.setToValue(getEyebrowValue(selectedIndex));
                }
            }

            @Override
            public void onStartTrack(float rate) {
                // Captures the value before the drag as the start of a history entry. Both index
                // fields are set to the adjustment being dragged.
                textureView.pushHistory(new FaceHistoryBean(
                        getEyebrowValue(selectedIndex),
                        getEyebrowTypeIndex(selectedIndex),
                        selectedIndex, selectedIndex, null));
                updateButtons(textureView);
            }

            @Override
            public void onProgressChanged(float progress) {
                // Until a transform and a face are available, the bar moves but no value is stored
                // and nothing is redrawn.
                if (textureView.transformBean != null && currentFace != null) {
                    float rate = progress / 100;
                    setEyebrowValue(rate);
                    // landmarkPoints is cloned so rotating it never changes the stored points.
                    float[] rotatedLandmarks = LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), true);
                    textureView.setLandmarksAsync(rotatedLandmarks, false, false);
                }
            }
        });

        // 50 is the midpoint, which maps to a rate of 0.5, the same default that getEyebrowValue
        // returns for an unknown position.
        seekBar.setProgress(50f);

        findViewById(R.id.btn_origin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the button is held, interaction is turned off and the landmarks are sent
                // with the rotate flag set to false. prepare is posted to the render thread so
                // that it runs there after the new landmarks are set.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textureView.interactive = false;
                    if (textureView.landmarkPoints != null && currentFace != null) {
                        float[] rotatedLandmarks = LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), false);
                        textureView.setLandmarksAsync(rotatedLandmarks, false, false);
                        textureView.postToRenderThread(() -> textureView.prepare());
                    }
                }
                // On release or cancel, interaction is turned back on and the landmarks are sent
                // with the flag set to true, as onProgressChanged does. Returning true keeps the
                // gesture, so the UP event still arrives.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    textureView.interactive = true;
                    if (textureView.landmarkPoints != null && currentFace != null) {
                        float[] rotatedLandmarks = LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), true);
                        textureView.setLandmarksAsync(rotatedLandmarks, false, false);
                        textureView.postToRenderThread(() -> textureView.prepare());
                    }
                }
                return true;
            }
        });

        changeFaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both views for the newly chosen face and puts the bar back at its
                // midpoint.
                resetFaceView(textureView, touchView);
                seekBar.setProgress(50f);
            }
        });

        for (int i = 0; i < layoutList.size(); i++) {
            // Copies the loop index into a local so each listener captures its own position.
            int position = i;
            layoutList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectEyebrowType(position);
                }
            });
        }
        // The screen opens with thickness selected.
        selectEyebrowType(0);
    }

    /**
     * Maps a TYPE_ position to the ordinal of its FaceEnum constant, which history beans store as
     * the reshape type. Any other position maps to 0.
     */
    private int getEyebrowTypeIndex(int selectedIndex) {
        switch (selectedIndex) {
            case TYPE_THICK:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_THICK.ordinal();
            case TYPE_LIFT:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_LIFT.ordinal();
            case TYPE_SHAPE:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_SHAPE.ordinal();
            case TYPE_TILT:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_TILT.ordinal();
            case TYPE_RAISE:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_RAISE.ordinal();
        }
        return 0;
    }

    @Override
    protected void onRedo() {
        // The current state is passed as a snapshot. A result of -1 means the tap was dropped, and
        // currentIndex and the selection are left as they are.
        int tp = redoFaceHistory(textureView, new FaceHistoryBean(getEyebrowValue(currentIndex), getEyebrowTypeIndex(currentIndex), currentIndex, currentIndex, null));
        if (tp != -1) {
            currentIndex = tp;
            selectEyebrowType(tp);
        }
    }

    @Override
    protected void onUndo() {
        // Works like onRedo but steps back through history. A result of -1 leaves the selection
        // unchanged.
        int tp = undoFaceHistory(textureView, new FaceHistoryBean(getEyebrowValue(currentIndex), getEyebrowTypeIndex(currentIndex), currentIndex, currentIndex, null));
        if (tp != -1) {
            currentIndex = tp;
            selectEyebrowType(tp);
        }
    }

    /**
     * Reads the stored 0..1 value for a TYPE_ position. Any position outside 0..4 returns 0.5.
     */
    private float getEyebrowValue(int selectedIndex) {
        switch (selectedIndex) {
            case TYPE_THICK:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_THICK.getValue();
            case TYPE_LIFT:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_LIFT.getValue();
            case TYPE_SHAPE:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_SHAPE.getValue();
            case TYPE_TILT:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_TILT.getValue();
            case TYPE_RAISE:
                return FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_RAISE.getValue();
        }
        return 0.5f;
    }

    /**
     * Called when the free-limit dialog is confirmed, and continues the save.
     */
    private void onFreeLimitConfirm(DialogInterface dialog) {
        saveEyebrowEdit();
    }

    private void saveEyebrowEdit() {
        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眉毛_确定");

        // The finish callback wraps setResult and finish in runOnUiThread, so both run on the UI
        // thread whichever thread calls onFinish.
        startProcess(textureView, "", "", new BaseTextureView.FinishCallback() {
            @Override
            public void onFinish() {
                runOnUiThread(() -> {
                    setResult(Activity.RESULT_OK);
                    finish();
                });
            }
        });

        for (int i = 0; i < layoutList.size(); i++) {
            getEyebrowValue(i);
        }


        BillingManager billingManager = BillingManager.getInstance();
        billingManager.getMonthlyPrice(true);
        doneNames.size();
    }

    /**
     * Writes to the constant chosen by selectedIndex, not currentIndex. A position outside 0..4
     * changes nothing.
     */
    private void setEyebrowValue(float value) {
        switch (selectedIndex) {
            case TYPE_THICK:
                FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_THICK.setValue(value);
                break;
            case TYPE_LIFT:
                FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_LIFT.setValue(value);
                break;
            case TYPE_SHAPE:
                FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_SHAPE.setValue(value);
                break;
            case TYPE_TILT:
                FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_TILT.setValue(value);
                break;
            case TYPE_RAISE:
                FaceEnum.RESHAPE_TYPE_INDEX_EYEBROW_RAISE.setValue(value);
                break;
        }
    }

    /**
     * Logs an analytics event for the tab, marks only that tab as selected, and moves the bar to
     * the stored value times 100. For example, a stored value of 0.3 puts the bar at 30.
     */
    private void selectEyebrowType(int position) {
        if (position == 0) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眉毛_厚度");
        } else if (position == 1) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眉毛_提升");
        } else if (position == 2) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眉毛_形状");
        } else if (position == 3) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眉毛_倾斜");
        } else if (position == 4) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_眉毛_挑眉");
        }
        // selectedIndex must be set before getEyebrowValue reads it below.
        selectedIndex = position;
        for (int i = 0; i < layoutList.size(); i++) {
            layoutList.get(i).setSelected(position == i);
        }

        float progress = getEyebrowValue(selectedIndex);
        seekBar.setProgress(progress * 100);
    }

    @Override
    public void setFaceList(List<FaceInfoBean> faceInfoBeans) {
        setFaces(faceInfoBeans, textureView, touchView);
    }

    @Override
    public void onCancelEdit() {
        backNames.size();
    }

    @Override
    public void onFaceSelected(FaceInfoBean faceInfoBean) {
        // onFaceDetected returns the adjustment position to show for the detected face, and that
        // tab is then selected.
        int index = onFaceDetected(faceInfoBean, textureView, touchView);
        selectEyebrowType(index);
    }

    @Override
    public void onWindowReady() {
        releaseLayer(textureView);
    }

    @Override
    public void onSaveFinished() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (BillingManager.isBillingReady()) {
            saveEyebrowEdit();
            return;
        }
        List<FaceHistoryBean> historyList = textureView.historyList;
        if (historyList == null || historyList.size() <= 0) {
            clickCancel();
            return;
        }
        if (!StatusManager.getInstance().isFreeLimitAvailable()) {
            VipActivity.launchWithMenu(GLEyebrowsActivity.this, true, 5, 4);
        } else {
            // A true result means the dialog is showing, and saving waits for onFreeLimitConfirm.
            // Otherwise the save happens right away.
            if (FreeLimitDialog.showGifThenShare(this, dialog -> onFreeLimitConfirm(dialog))) {
                return;
            }
            saveEyebrowEdit();
        }
    }


    @Override
    public void onDetectPause () {
        // When detection pauses, the texture view's history is stored on the face using the shared
        // active count.
        if (textureView != null) {
            textureView.saveHistoryToFace(BaseTextureView.activeCount);
        }
    }
}
