/*
 * Runs a nose-reshaping editor over a GL face texture. Four option rows each pick one FaceEnum
 * nose reshape type. A seek bar writes a 0–1 intensity for the picked type into both the texture
 * view's defaultIntensities and the enum's stored value, then sends rotated landmarks back to the
 * view to redraw. Each drag records one FaceHistoryBean: its from-value is captured when the drag
 * starts and its to-value when it stops, and undo and redo replay these through the base class.
 * selectedIndex tracks the row on screen, while currentIndex tracks the row last edited. Saving
 * ends in startProcess, which first passes checks on billing and free-use status.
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

import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;

public class GLNoseActivity extends FaceEditActivity {

    @BindView(R.id.touch_view)
    GLFaceTouchView touchView;
    @BindView(R.id.texture_view)
    FaceTextureView textureView;
    @BindView(R.id.weight_bar)
    MySeekBar seekBar;
    @BindViews({R.id.ll_size, R.id.ll_width, R.id.ll_narrow, R.id.ll_length})
    List<LinearLayout> layoutList;

    private final int sizeIndex = 0;
    private final int widthIndex = 1;
    private final int narrowIndex = 2;
    private final int lengthIndex = 3;

    private void initViews() {
        seekBar.setParams(0, 100.0f, 1f, false, new MySeekBar.OnSeekListener() {
            @Override
            public void onStartTrack(float seekBarValue) {
                // Captures the selected type's value before the drag changes it; onStopTrack later
                // fills in this entry's to-value.
                textureView.pushHistory(new FaceHistoryBean(getReshapeValue(selectedIndex),
                    getReshapeType(selectedIndex), selectedIndex, selectedIndex, indexList));
                updateButtons(textureView);
            }

            @Override
            public void onProgressChanged(float seekBarValue) {
                // Until a face transform and a current face exist there is nothing to reshape, so
                // progress changes are dropped.
                if (textureView.transformBean == null || currentFace == null) {
                    return;
                }
                // Maps the bar's 0–100 range to a 0–1 intensity, e.g. progress 75 stores 0.75 for
                // the selected type.
                setReshapeValue(seekBarValue / 100.f);
                // A clone is passed, so landmarkPoints itself is never handed to rotatePoints.
                textureView.setLandmarksAsync(LandmarkUtils.rotate(
                    textureView.landmarkPoints.clone(), currentFace.getAngle(), true), false, false);
            }

            @Override
            public void onStopTrack(float seekBarValue) {
                // Records which type was edited, so undo and redo build their snapshot beans for
                // that type.
                currentIndex = selectedIndex;
                // Only the newest entry, the one pushed in onStartTrack, gets its end value.
                if (textureView.historyList.size() > 0) {
                    textureView.historyList.get(textureView.historyList.size() - 1)
                        .setToValue(getReshapeValue(selectedIndex));
                }
            }
        });
        // Progress 50 stands for intensity 0.5; selectType(0) at the end of initViews then moves
        // it to the stored size value.
        seekBar.setProgress(50.0f);
        findViewById(R.id.btn_origin).setOnTouchListener(new View.OnTouchListener() {
            private void onPressDown(){
                textureView.prepare();
            }

            private void onPressUp(){
                textureView.prepare();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the button is held, interactive is off; both press and release post
                // prepare to the render thread, and only once landmarks and a face exist.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textureView.interactive = false;
                    if (textureView.landmarkPoints != null && currentFace != null) {
                        textureView.postToRenderThread(this::onPressDown);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    textureView.interactive = true;
                    if (textureView.landmarkPoints != null && currentFace != null) {
                        textureView.postToRenderThread(this::onPressUp);
                    }
                }
                // Consumes every event so the matching up or cancel always reaches this listener.
                return true;
            }
        });
        changeFaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the face view is reset, the bar returns to its midpoint.
                resetFaceView(textureView, touchView);
                seekBar.setProgress(50.0f);
            }
        });
        for (int i = 0; i < layoutList.size(); i++) {
            // A final copy of i is needed because the anonymous listener cannot capture the
            // changing loop variable.
            final int n = i;
            layoutList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType(n);
                }
            });
        }
        selectType(0);
    }

    @Override
    public void onWindowReady() {
        releaseLayer(textureView);
    }

    /**
     * The same four-type list goes into every history bean this screen creates.
     */
    private List<Integer> indexList = Arrays.asList(sizeIndex, widthIndex, narrowIndex, lengthIndex);

    private void confirmEdit() {
        startProcess(textureView, "", "", new BaseTextureView.FinishCallback() {
            private void finishEditor(){
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {
                runOnUiThread(this::finishEditor);
            }
        });
        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_鼻子_确定");
        // Tracking is sent for types 0, 1 and 3 only; trackTypeEvent also has no case for type 2.
        trackTypeEvent(0, "_done");
        trackTypeEvent(1, "_done");
        trackTypeEvent(3, "_done");
    }

    /**
     * Turns a row position into its FaceEnum ordinal; any other position gives 0.
     */
    private int getReshapeType(int position) {
        switch (position) {
            case 0:
                return FaceEnum.RESHAPE_TYPE_INDEX_NOSE_SIZE.ordinal();
            case 1:
                return FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDTH.ordinal();
            case 2:
                return FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDE.ordinal();
            case 3:
                return FaceEnum.RESHAPE_TYPE_INDEX_NOSE_LENGTH.ordinal();
            default:
                return 0;
        }
    }

    /**
     * Reads the stored intensity for a row; an unknown position falls back to 0.5, which
     * selectType shows as progress 50.
     */
    private float getReshapeValue(int position) {
        switch (position) {
            case 0:
                return FaceEnum.RESHAPE_TYPE_INDEX_NOSE_SIZE.getValue();
            case 1:
                return FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDTH.getValue();
            case 2:
                return FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDE.getValue();
            case 3:
                return FaceEnum.RESHAPE_TYPE_INDEX_NOSE_LENGTH.getValue();
            default:
                return 0.5f;
        }
    }

    /**
     * Keeps the texture view's intensity array and the enum value equal for the selected type; a
     * selectedIndex outside 0–3 changes nothing.
     */
    private void setReshapeValue(float value) {
        switch (selectedIndex) {
            case 0:
                textureView.defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_NOSE_SIZE.ordinal()] =
                    value;
                FaceEnum.RESHAPE_TYPE_INDEX_NOSE_SIZE.setValue(value);
                break;
            case 1:
                textureView.defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDTH.ordinal()] =
                    value;
                FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDTH.setValue(value);
                break;
            case 2:
                textureView.defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDE.ordinal()] =
                    value;
                FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDE.setValue(value);
                break;
            case 3:
                textureView.defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_NOSE_LENGTH.ordinal()] =
                    value;
                FaceEnum.RESHAPE_TYPE_INDEX_NOSE_LENGTH.setValue(value);
                break;
        }
    }

    /**
     * Marks only the chosen row as selected and moves the bar to that type's stored value, e.g.
     * 0.3 becomes progress 30.
     */
    private void selectType(int position) {
        selectedIndex = position;
        for (int i = 0; i < layoutList.size(); i++) {
            layoutList.get(i).setSelected(position == i);
        }
        seekBar.setProgress(getReshapeValue(selectedIndex) * 100.0f);
        trackTypeEvent(position, "");
        if (position == 0){
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_鼻子_大小");
        }else if (position==1){
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_鼻子_宽度");
        }else if (position==2){
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_鼻子_狭窄");
        }else if (position==3){
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_鼻子_高度");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_glnose);
        // Views are bound before super.onCreate and initViews, both of which run after the bound
        // fields are set.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        touchView.setBaseSurface(textureView);
        initViews();
        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_鼻子");
    }

    @Override
    public void onDetectPause() {
        if (textureView != null) {
            // Saves the texture view's history onto the face, keyed by the shared activeCount.
            textureView.saveHistoryToFace(BaseTextureView.activeCount);
        }
    }

    @Override
    public void setFaceList(List<FaceInfoBean> faceList) {
        setFaces(faceList, textureView, touchView);
    }

    @Override
    public void onFaceSelected(FaceInfoBean faceInfoBean) {
        // Selects the type returned by onFaceDetected for the newly chosen face.
        int faceType = onFaceDetected(faceInfoBean, textureView, touchView);
        selectType(faceType);
    }

    @Override
    protected void onUndo() {
        // Passes a snapshot of the current type's value and ordinal, and gets back the type index
        // the undone entry belongs to.
        int tp = undoFaceHistory(textureView,
            new FaceHistoryBean(getReshapeValue(currentIndex), getReshapeType(currentIndex),
                currentIndex, currentIndex, indexList));
        // -1 means no entry was applied, so currentIndex and the selection are left as they are.
        if (tp != -1) {
            currentIndex = tp;
            selectType(tp);
        }
    }

    @Override
    protected void onRedo() {
        int tp = redoFaceHistory(textureView,
            new FaceHistoryBean(getReshapeValue(currentIndex), getReshapeType(currentIndex),
                currentIndex, currentIndex, indexList));
        // As in onUndo, -1 means nothing was redone, so the selection stays unchanged.
        if (tp != -1) {
            currentIndex = tp;
            selectType(tp);
        }
    }

    @Override
    public void onSaveFinished() {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // When billing reports ready, the edit is confirmed at once with no free-use check.
        if (BillingManager.isBillingReady()) {
            confirmEdit();
            return;
        }

        // With no recorded edits, the screen cancels rather than confirming.
        if (textureView.historyList == null || textureView.historyList.size() <= 0) {
            clickCancel();
        } else {
            // With free uses exhausted, the VIP screen opens and the edit is not confirmed here.
            if (!StatusManager.getInstance().isFreeLimitAvailable()) {
                VipActivity.launchWithMenu(this, true, 5, 2);
            } else {
                // If the dialog is shown, confirming waits for its dismiss callback; otherwise the
                // edit is confirmed immediately.
                if (FreeLimitDialog.showGifThenShare(this, this::onFreeLimitDismiss)) {
                } else {
                    confirmEdit();
                }
            }
        }
    }

    private void onFreeLimitDismiss(DialogInterface dialog) {
        confirmEdit();
    }

    @Override
    public void onCancelEdit() {
    }


    /**
     * Each case compares the stored value with the neutral 0.5; index 2 matches no case.
     */
    public void trackTypeEvent(int index, String postfix){
        // The isEmpty results are not used.
        switch (index) {
            case sizeIndex:
                if (FaceEnum.RESHAPE_TYPE_INDEX_NOSE_SIZE.getValue() == 0.5f) {
                    TextUtils.isEmpty(postfix);
                }
                break;
            case widthIndex:
                if (FaceEnum.RESHAPE_TYPE_INDEX_NOSE_WIDTH.getValue() == 0.5f) {
                    TextUtils.isEmpty(postfix);
                }
                break;
            case lengthIndex:
                if (FaceEnum.RESHAPE_TYPE_INDEX_NOSE_LENGTH.getValue() == 0.5f) {
                    TextUtils.isEmpty(postfix);
                }
                break;
        }
    }
}
