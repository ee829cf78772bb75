/*
 * Runs the face-width reshaping screen, where four tabs (overall width, cheek, jaw, chin) each
 * drive one FaceEnum reshape entry through a single seek bar. Dragging turns progress 0..100 into
 * an intensity 0..1. That intensity is written into the texture view's intensity array and into
 * the enum constant, and the face landmarks are then rotated and handed to the texture view for
 * re-rendering. Each drag pushes a history entry when it starts and completes it when it stops,
 * and undo/redo restore the tab that entry belonged to. onCreate binds views, then wires the touch
 * view to the texture view, then sets up listeners.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.util.Log;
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

import prilaren.com.pack.analytics.EventTracker;

public class GLFaceActivity
        extends FaceEditActivity {

    /**
     * Tab indices; they also serve as positions in layoutList, whose bound order is width, cheek,
     * jaw, chin, so selectTab compares them directly with list positions.
     */
    final private int tabWidth = 0;
    final private int tabCheek = 1;
    final private int tabJaw = 2;
    final private int tabChin = 3;
    @BindView(R.id.touch_view)
    GLFaceTouchView touchView;
    @BindView(R.id.texture_view)
    FaceTextureView textureView;
    @BindView(R.id.weight_bar)
    MySeekBar seekBar;
    @BindViews({R.id.rl_width, R.id.rl_cheek, R.id.rl_jaw, R.id.rl_chin})
    List<LinearLayout> layoutList;
    /**
     * Tab order stored in every FaceHistoryBean this screen creates.
     */
    private List<Integer> tabOrder = Arrays.asList(tabWidth, tabCheek, tabJaw, tabChin);

    private void initViews() {
        // Range 0..100 with step 1, later divided by 100, so progress 75 becomes intensity 0.75.
        seekBar.setParams(0, 100f, 1f, false, new MySeekBar.OnSeekListener() {
            @Override
            public void onStartTrack(float progress) {
                // The entry is recorded before the drag changes anything: its from-value is the
                // selected tab's current intensity, and onStopTrack fills in the to-value once the
                // drag ends.
                textureView.pushHistory(
                        new FaceHistoryBean(getFaceValue(selectedIndex),
                                getFaceEnumOrdinal(selectedIndex),
                                selectedIndex,
                                selectedIndex,
                                tabOrder
                        )
                );
                updateButtons(textureView);
            }

            @Override
            public void onProgressChanged(float progress) {
                // Nothing is applied until a face, its transform and its landmarks are all
                // available.
                if (textureView.transformBean == null
                        || currentFace == null
                        || textureView.landmarkPoints == null) {
                    return;
                }
                final float value = progress / 100f;
                // Enum constants are process-wide singletons, so the value set here is still there
                // for later instances of this screen.
                applyFaceValue(value);

                // Works on a copy so landmarkPoints keeps its stored orientation. The copy is rotated by
                // the face angle before being handed to the texture view.
                float[] landmarks = textureView.landmarkPoints.clone();
                landmarks = LandmarkUtils.rotate(landmarks, currentFace.getAngle(), true);

                textureView.setLandmarksAsync(landmarks, false, false);
            }

            @Override
            public void onStopTrack(float progress) {
                // currentIndex marks the tab of the last finished drag; onUndo and onRedo build
                // their snapshot from it.
                currentIndex = selectedIndex;
                // Completes the entry pushed in onStartTrack; with an empty history there is
                // nothing to complete.
                if (textureView.historyList.size() > 0) {
                    FaceHistoryBean historyBean = textureView.historyList.get(textureView.historyList.size() - 1);
                    historyBean.setToValue(getFaceValue(selectedIndex));
                }
            }
        });
        // Midpoint for intensity 0.5; selectTab(tabWidth) below replaces it with the stored width
        // value.
        seekBar.setProgress(50f);

        // Hold-to-compare button: press disables interaction and posts prepare() to the render
        // thread, and release or cancel re-enables it and posts prepare() again.
        findViewById(R.id.btn_origin).setOnTouchListener(new View.OnTouchListener() {
            private void restoreOnPress() {
                textureView.prepare();
            }

            private void restoreOnRelease() {
                textureView.prepare();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Interaction is switched off even when no face is loaded, and the release
                    // branch switches it back on in the same way.
                    textureView.interactive = false;
                    if (textureView.landmarkPoints != null && currentFace != null) {
                        textureView.postToRenderThread(this::restoreOnPress);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    textureView.interactive = true;
                    if (textureView.landmarkPoints != null && currentFace != null) {
                        textureView.postToRenderThread(this::restoreOnRelease);
                    }
                }
                // Consuming every event keeps the UP and CANCEL events coming to this listener.
                return true;
            }
        });

        changeFaceView.setOnClickListener(this::onUndoClicked);

        for (int i = 0; i < layoutList.size(); i++) {
            // Copy of the loop index so each tab's lambda keeps its own position.
            final int index = i;
            layoutList.get(i).setOnClickListener(v -> onTabClicked(index, v));
        }
        selectTab(tabWidth);
    }

    private void onTabClicked(int index, View v) {
        selectTab(index);
    }

    @Override
    public void onCancelEdit() {

    }

    @Override
    public void onSaveFinished() {
        // Renders the final result; once it is done, the analytics event, RESULT_OK and finish()
        // are posted to the UI thread.
        startProcess(textureView, null, "", new BaseTextureView.FinishCallback() {
            @Override
            public void onFinish() {
                runOnUiThread(() -> {
                    EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_脸宽_确定");
                    setResult(RESULT_OK);
                    finish();
                });
            }
        });
    }

    @Override
    public void onDetectPause() {
        if (textureView != null) {
            textureView.saveHistoryToFace(BaseTextureView.activeCount);
        }
    }

    @Override
    public void onFaceSelected(FaceInfoBean faceInfoBean) {
        Log.e("setFaceInfo", faceInfoBean.getFaceInfos().length + "," + Arrays.toString(faceInfoBean.getFaceInfos()));
        // onFaceDetected yields the tab index to show for the chosen face.
        selectTab(onFaceDetected(faceInfoBean, textureView, touchView));
    }

    /**
     * Maps a tab to the ordinal that indexes defaultIntensities; an unknown index yields 0.
     */
    private int getFaceEnumOrdinal(int selectedIndex) {
        int value = 0;
        switch (selectedIndex) {
            case tabWidth:
                value = FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.ordinal();
                break;
            case tabCheek:
                value = FaceEnum.RESHAPE_TYPE_INDEX_FACE_JAWBONE.ordinal();
                break;
            case tabJaw:
                value = FaceEnum.RESHAPE_TYPE_INDEX_FACE_NARROW.ordinal();
                break;
            case tabChin:
                value = FaceEnum.RESHAPE_TYPE_INDEX_FACE_CHIN.ordinal();
            default:
                break;
        }
        return value;
    }

    /**
     * Reads the stored intensity for a tab; an unknown index yields 0.5, which selectTab shows as
     * progress 50.
     */
    private float getFaceValue(int selectedIndex) {
        float value = 0.5f;
        switch (selectedIndex) {
            case tabWidth:
                value = FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.getValue();
                break;
            case tabCheek:
                value = FaceEnum.RESHAPE_TYPE_INDEX_FACE_JAWBONE.getValue();
                break;
            case tabJaw:
                value = FaceEnum.RESHAPE_TYPE_INDEX_FACE_NARROW.getValue();
                break;
            case tabChin:
                value = FaceEnum.RESHAPE_TYPE_INDEX_FACE_CHIN.getValue();
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Only the array slot and the enum constant of the selected tab change; the other three tabs
     * keep their values.
     */
    private void applyFaceValue(float value) {
        float[] defaultIntensities = textureView.defaultIntensities;
        switch (selectedIndex) {
            case tabWidth:
                defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.ordinal()] = value;
                FaceEnum.RESHAPE_TYPE_INDEX_FACE_SHAVE.setValue(value);
                break;
            case tabCheek:
                defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_FACE_JAWBONE.ordinal()] = value;
                FaceEnum.RESHAPE_TYPE_INDEX_FACE_JAWBONE.setValue(value);
                break;
            case tabJaw:
                defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_FACE_NARROW.ordinal()] = value;
                FaceEnum.RESHAPE_TYPE_INDEX_FACE_NARROW.setValue(value);
                break;
            case tabChin:
                defaultIntensities[FaceEnum.RESHAPE_TYPE_INDEX_FACE_CHIN.ordinal()] = value;
                FaceEnum.RESHAPE_TYPE_INDEX_FACE_CHIN.setValue(value);
                break;
            default:
                break;
        }
        return;
    }

    private void onUndoClicked(View v) {
        // Resets the face view and moves the seek bar back to the midpoint.
        resetFaceView(textureView, touchView);
        seekBar.setProgress(50f);
    }

    /**
     * Highlights the matching layout, moves the seek bar to the tab's stored intensity (for
     * example 0.3 shows as 30) and logs a per-tab analytics event.
     */
    private void selectTab(int index) {
        selectedIndex = index;
        for (int i = 0; i < layoutList.size(); i++) {
            layoutList.get(i).setSelected(index == i);
        }
        seekBar.setProgress(getFaceValue(selectedIndex) * 100);
        if (index == tabWidth) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_脸宽_整体");
        } else if (index == tabCheek) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_脸宽_脸颊");
        } else if (index == tabJaw) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_脸宽_下颌");
        } else if (index == tabChin) {
            EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_脸宽_下巴");
        }
        return;
    }


    @Override
    protected void onRedo() {
        // The snapshot of the current tab's state goes to the base class, which returns the tab
        // index of the entry it applied.
        int tp = redoFaceHistory(textureView,
                new FaceHistoryBean(
                        getFaceValue(currentIndex),
                        getFaceEnumOrdinal(currentIndex),
                        currentIndex,
                        currentIndex,
                        tabOrder
                )
        );
        // -1 means no history entry was applied, so currentIndex and the tab stay as they are.
        if (tp != -1) {
            currentIndex = tp;
            selectTab(tp);
        }
    }

    @Override
    protected void onUndo() {
        int tp = undoFaceHistory(textureView,
                new FaceHistoryBean(
                        getFaceValue(currentIndex),
                        getFaceEnumOrdinal(currentIndex),
                        currentIndex,
                        currentIndex,
                        tabOrder
                )
        );

        // Same handling as in onRedo: only a real tab index moves the selection.
        if (tp != -1) {
            currentIndex = tp;
            selectTab(tp);
        }
    }

    @Override
    public void setFaceList(List<FaceInfoBean> faceInfoBeanList) {
        // Reads element 0 for logging, so an empty list throws here before setFaces is reached.
        Log.e("setFaces", faceInfoBeanList.size() + "," + Arrays.toString(faceInfoBeanList.get(0).getFaceInfos()));
        setFaces(faceInfoBeanList, textureView, touchView);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The layout is inflated and the fields are bound before super.onCreate runs.
        setContentView(R.layout.activity_glface);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        // Touch gestures are routed to the texture view as their base surface.
        touchView.setBaseSurface(textureView);
        initViews();
        EventTracker.logCategoryEvent("编辑页面", "人像_五官调节_脸宽");
    }

    @Override
    public void onBackPressed() {
        Log.e("GLFaceActivity", "onBackPressed: 按了返回键");
        super.onBackPressed();
    }

    @Override
    public void onWindowReady() {
        releaseLayer(textureView);
    }
}
