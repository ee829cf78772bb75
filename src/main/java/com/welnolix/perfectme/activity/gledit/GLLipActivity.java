/*
 * Runs a lip-reshaping screen for a detected face, where five tool rows pick one of five lip
 * adjustments and each maps to a FaceEnum reshape entry. selectType makes a tool current and loads
 * its stored value into a bar: the weight bar for brighten, the main bar for the rest. Each drag
 * pushes a FaceHistoryBean at its start, writes progress/100 into the FaceEnum entry while moving
 * and resends rotated landmarks to the texture view, then records the end value on that history
 * entry. Save goes through the billing and free-limit checks before applyEdit processes the
 * texture and finishes with RESULT_OK.
 */
package com.welnolix.perfectme.activity.gledit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.freelimit.FreeLimitDialog;

/**
 * 嘴唇
 */
public class GLLipActivity extends FaceEditActivity {

    @BindView(R.id.touch_view)
    GLFaceTouchView touchView;
    @BindView(R.id.texture_view)
    FaceTextureView textureView;
    @BindView(R.id.my_seek_bar)
    MySeekBar mySeekBar;
    @BindView(R.id.weight_bar)
    MySeekBar seekBar;
    @BindViews({
            R.id.ll_size, R.id.ll_width,
            R.id.ll_height, R.id.ll_brighten, R.id.ll_smile
    })
    List<LinearLayout> layoutList;
    @BindView(R.id.icon_left2)
    ImageView mIvLeft;
    @BindView(R.id.icon_right2)
    ImageView mIvRight;

    /**
     * Tool indexes match the order of layoutList (size, width, height, brighten, smile), because
     * each row's click handler passes its list position to selectType.
     */
    private final int typeSize = 0, typeWidth = 1, typeHeight = 2, typeBrighten = 3, typeSmile = 4;
    /**
     * The same one-element list goes into every FaceHistoryBean this screen builds;
     * Collections.singletonList cannot be modified.
     */
    private List<Integer> indexes = Collections.singletonList(1);

    @Override
    public void onWindowReady() {
        releaseLayer(textureView);
    }

    @Override
    public void onSaveFinished() {
        // The loading dialog is closed on every path, including the early returns below.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The checks below run only when BillingManager reports billing as not ready.
        if (!BillingManager.isBillingReady()) {
            // With no recorded history there is nothing to apply, so the screen cancels instead of
            // processing.
            if (textureView.historyList == null || textureView.historyList.size() <= 0) {
                clickCancel();
                return;
            }
            // Once the free limit is used up, this opens the VIP screen and returns without
            // applying the edit.
            if (!StatusManager.getInstance().isFreeLimitAvailable()) {
                VipActivity.launchWithMenu(this,true,5,3);
                return;
            }
            // A true result means the dialog is showing; applyEdit is then deferred to its dismiss
            // callback, so it runs once through that path instead of here.
            if (FreeLimitDialog.showGifThenShare(this, (DialogInterface dialog) -> onFreeLimitDismiss(dialog))) {
                return;
            }
        }
        applyEdit();
    }

    private void onFreeLimitDismiss(DialogInterface dialog) {
        applyEdit();
    }

    private void applyEdit() {
        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_嘴唇_确定");
        // onFinish goes through runOnUiThread, so setResult and finish run on the UI thread
        // whichever thread startProcess calls back on.
        startProcess(textureView, "", "", new BaseTextureView.FinishCallback() {
            @Override
            public void onFinish() {
                runOnUiThread(() -> finishWithResult());
            }

            private void finishWithResult() {
                setResult(RESULT_OK);
                finish();
            }
        });
        // These calls run as soon as startProcess returns, not after onFinish, and cover tool
        // indexes 0 to 3 with the "_done" suffix.
        for (int i = 0; i < 4; i++) {
            updateTypeState(i, "_done");
        }
    }

    @Override
    public void onDetectPause() {
        // Stores this screen's history on the face at BaseTextureView.activeCount.
        if (textureView != null) {
            textureView.saveHistoryToFace(BaseTextureView.activeCount);
        }
    }

    @Override
    public void setFaceList(List<FaceInfoBean> faceList) {
        setFaces(faceList, textureView, touchView);
    }

    @Override
    public void onFaceSelected(FaceInfoBean faceInfo) {
        // The index returned by the base onFaceDetected becomes the selected tool, and selectType
        // then reloads that tool's stored value into its bar.
        int type = onFaceDetected(faceInfo, textureView, touchView);
        selectType(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The content view must be set before binding, because the binding looks up each view by
        // id in it and throws if one is missing.
        setContentView(R.layout.activity_gllip);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // textureView is filled by ButterKnife.bind above, so it is non-null here.
        touchView.setBaseSurface(textureView);
        initViews();
        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_嘴唇");
    }

    /**
     * 初始化控件、拖动条等
     */
    private void initViews() {
        // The bar runs from 0 to 100 in steps of 1, and onProgressChanged divides by 100, so a
        // progress of 75 stores 0.75 in the selected FaceEnum entry.
        mySeekBar.setParams(0f, 100f, 1f, false, new MySeekBar.OnSeekListener() {
            @Override
            public void onStartTrack(float v) {
                // The history entry captures the value before the drag, so undo can return to it;
                // onStopTrack later fills in the value after it.
                textureView.pushHistory(new FaceHistoryBean(getReshapeValue(selectedIndex),
                        getReshapeTypeIndex(selectedIndex), selectedIndex, selectedIndex, indexes));
                updateButtons(textureView);
            }

            @Override
            public void onProgressChanged(float v) {
                // Skipped until a mesh and a face exist. rotate gets a clone, so landmarkPoints itself is
                // never handed to it.
                if (textureView.transformBean != null && currentFace != null) {
                    setFaceValue(v / 100f);
                    textureView.setLandmarksAsync(
                            LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), true),
                            false, false);
                }
            }

            @Override
            public void onStopTrack(float v) {
                // Ending a drag makes the dragged tool the one that undo and redo build their
                // snapshot from.
                currentIndex = selectedIndex;
                // Only the newest entry, the one pushed by onStartTrack, gets the end value; with
                // an empty list nothing is written.
                if (textureView.historyList.size() > 0) {
                    textureView.historyList.get(textureView.historyList.size() - 1)
                            .setToValue(getReshapeValue(selectedIndex));
                }
            }
        });
        // 50 on this bar equals 0.5, the resting value updateTypeState checks for size, width and
        // height.
        mySeekBar.setProgress(50f);

        findViewById(R.id.btn_origin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, interactive is cleared and the landmarks are resent with the last
                // rotate argument false; on release or cancel, both are reversed. Each step then
                // queues prepare() on the render thread.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textureView.interactive = false;
                    if (textureView.landmarkPoints != null && currentFace != null) {
                        textureView.setLandmarksAsync(
                                LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), false),
                                false, false);
                        textureView.postToRenderThread(() -> onOriginPressed());
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    textureView.interactive = true;
                    if (textureView.landmarkPoints != null && currentFace != null) {
                        textureView.setLandmarksAsync(
                                LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), true),
                                false, false);
                        textureView.postToRenderThread(() -> onOriginReleased());
                    }
                }

                // Returning true keeps the button receiving the rest of the gesture, so the UP or
                // CANCEL that restores the state is delivered.
                return true;
            }

            private void onOriginPressed() {
                textureView.prepare();
            }

            private void onOriginReleased() {
                textureView.prepare();
            }
        });
        // 重置按钮
        changeFaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the base reset, the main bar goes back to its middle position.
                resetFaceView(textureView, touchView);
                mySeekBar.setProgress(50f);
            }
        });

        //工具栏点击
        for (int i = 0; i < layoutList.size(); i++) {
            // The loop variable is copied because the anonymous listener can only capture an
            // effectively final local.
            int index = i;
            layoutList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType(index);
                }
            });
        }
        // This weight bar is the one shown for brighten, and it uses the same history and value
        // flow as the main bar.
        seekBar.setParams(0f, 100f, 1f, false, new MySeekBar.OnSeekListener() {
            @Override
            public void onStartTrack(float v) {
                textureView.pushHistory(new FaceHistoryBean(getReshapeValue(selectedIndex),
                        getReshapeTypeIndex(selectedIndex), selectedIndex, selectedIndex, indexes));
                updateButtons(textureView);
            }

            @Override
            public void onProgressChanged(float v) {
                if (textureView.transformBean != null && currentFace != null) {
                    setFaceValue(v / 100f);

                    textureView.setLandmarksAsync(
                            LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), true),
                            false, false);
                }
            }

            @Override
            public void onStopTrack(float v) {
                currentIndex = selectedIndex;
                if (textureView.historyList.size() > 0) {
                    textureView.historyList.get(textureView.historyList.size() - 1)
                            .setToValue(getReshapeValue(selectedIndex));
                }
            }
        });
        // The weight bar starts at 0, matching the 0.0 resting value checked for brighten, and the
        // screen then opens on the size tool.
        seekBar.setProgress(0f);
        selectType(0);
    }

    /**
     * 获取调节类型
     */
    private int getReshapeTypeIndex(int index) {
        // Turns a tool index into the ordinal of its FaceEnum entry, which is stored in history;
        // an unknown index gives 0.
        switch (index) {
            case typeSize:
                return FaceEnum.RESHAPE_TYPE_INDEX_LIPS_SIZE.ordinal();
            case typeWidth:
                return FaceEnum.RESHAPE_TYPE_INDEX_LIPS_WIDTH.ordinal();
            case typeHeight:
                return FaceEnum.RESHAPE_TYPE_INDEX_LIPS_HEIGHT.ordinal();
            case typeBrighten:
                return FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.ordinal();
            case typeSmile:
                return FaceEnum.RESHAPE_TYPE_INDEX_LIPS_SMILE.ordinal();
            default:
                return 0;
        }
    }

    /**
     * 获取调节类型-当前赋值
     */
    private float getReshapeValue(int index) {
        // Reads the stored value of the tool's FaceEnum entry; an unknown index gives 0.5.
        switch (index) {
            case typeSize:
                return FaceEnum.RESHAPE_TYPE_INDEX_LIPS_SIZE.getValue();
            case typeWidth:
                return FaceEnum.RESHAPE_TYPE_INDEX_LIPS_WIDTH.getValue();
            case typeHeight:
                return FaceEnum.RESHAPE_TYPE_INDEX_LIPS_HEIGHT.getValue();
            case typeBrighten:
                return FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.getValue();
            case typeSmile:
                return FaceEnum.RESHAPE_TYPE_INDEX_LIPS_SMILE.getValue();
            default:
                return 0.5f;
        }
    }

    /**
     * 检查该类型是否仍为默认值
     */
    public void updateTypeState(int index, String suffix) {
        // Returns early when the tool's stored value differs from its resting value (0.5 for size,
        // width and height, 0.0 for brighten); smile and any other index return at once.
        switch (index) {
            case typeSize:
                if (FaceEnum.RESHAPE_TYPE_INDEX_LIPS_SIZE.getValue() != 0.5f) {
                    return;
                }
                break;
            case typeWidth:
                if (FaceEnum.RESHAPE_TYPE_INDEX_LIPS_WIDTH.getValue() != 0.5f) {
                    return;
                }
                break;
            case typeHeight:
                if (FaceEnum.RESHAPE_TYPE_INDEX_LIPS_HEIGHT.getValue() != 0.5f) {
                    return;
                }
                break;
            case typeBrighten:
                if (FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.getValue() != 0.0f) {
                    return;
                }
                break;
            default:
                return;
        }
        TextUtils.isEmpty(suffix);
    }

    @Override
    public void onCancelEdit() {
    }

    /**
     * 还原
     */
    @Override
    protected void onUndo() {
        // Applies one history step and returns the tool to show, or -1. -1 leaves currentIndex and
        // the selection as they are.
        int tp = undoFaceHistory(textureView, new FaceHistoryBean(getReshapeValue(currentIndex),
                getReshapeTypeIndex(currentIndex), currentIndex, currentIndex, indexes));
        if (tp != -1) {
            currentIndex = tp;
            selectType(tp);
        }
    }

    /**
     * 反还原
     */
    @Override
    protected void onRedo() {
        // Same contract as onUndo: only a result other than -1 becomes currentIndex and is
        // selected.
        int tp = redoFaceHistory(textureView, new FaceHistoryBean(getReshapeValue(currentIndex),
                getReshapeTypeIndex(currentIndex), currentIndex, currentIndex, indexes));
        if (tp != -1) {
            currentIndex = tp;
            selectType(tp);
        }
    }

    /**
     * 改变值并应用到选中的模型
     */
    private void setFaceValue(float v) {
        // Writes the value only to the entry of the currently selected tool. An index outside 0 to
        // 4 changes nothing.
        switch (selectedIndex) {
            case typeSize:
                FaceEnum.RESHAPE_TYPE_INDEX_LIPS_SIZE.setValue(v);
                break;
            case typeWidth:
                // Only width also writes the value into the texture view's defaultIntensities, at
                // the slot given by the width entry's ordinal.
                textureView.defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_LIPS_WIDTH.ordinal()] = v;
                FaceEnum.RESHAPE_TYPE_INDEX_LIPS_WIDTH.setValue(v);
                break;
            case typeHeight:
                FaceEnum.RESHAPE_TYPE_INDEX_LIPS_HEIGHT.setValue(v);
                break;
            case typeBrighten:
                FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.setValue(v);
                break;
            case typeSmile:
                FaceEnum.RESHAPE_TYPE_INDEX_LIPS_SMILE.setValue(v);
                break;
        }
    }

    /**
     * 改变选中的类型，同时更数据
     */
    private void selectType(int type) {
        // selectedIndex is set first because getReshapeValue and the bar listeners read it.
        selectedIndex = type;
        //选区
        for (int i = 0; i < layoutList.size(); i++) {
            layoutList.get(i).setSelected(type == i);
        }
        //拖动条设置数据
        if (selectedIndex == typeBrighten) {
            // The weight bar receives a value truncated to an int, so a stored 0.457 shows as 45,
            // while the main bar keeps 45.7.
            seekBar.setProgress((int) (getReshapeValue(selectedIndex) * 100.0f));
        } else {
            mySeekBar.setProgress(getReshapeValue(selectedIndex) * 100.0f);
        }
        //选中项目修改状态
        updateTypeState(type, "");
        // Only one bar is visible at a time: the weight bar for brighten and the main bar for
        // every other tool.
        mySeekBar.setVisibility(type == typeBrighten ? View.GONE : View.VISIBLE);
        seekBar.setVisibility(type == typeBrighten ? View.VISIBLE : View.GONE);


        if (type == 0) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_嘴唇_大小");
        } else if (type == 1) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_嘴唇_宽度");
        } else if (type == 2) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_嘴唇_高度");
        } else if (type == 3) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_嘴唇_亮唇");
        } else if (type == 4){
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_嘴唇_微笑");
        }
    }

}
