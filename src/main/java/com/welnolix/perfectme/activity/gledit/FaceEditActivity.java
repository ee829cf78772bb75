/*
 * Shared base for face-editing screens. On creation it resets the global edit and detection flags.
 * The first time the window gains focus, it scales the original and detect bitmaps to the touch
 * view and hands the faces already held by FaceDetectManager to the subclass through setFaceList.
 * An empty list closes the screen. Several faces show a pick-a-face tip until selectFace routes
 * the chosen face to onFaceSelected. A manual button runs online detection, rescales the returned
 * landmarks and feeds them through the same setFaceList path. The undo and redo helpers restore a
 * FaceEnum value from a history entry and re-send rotated landmarks to the texture view.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnolix.perfectme.detect.FaceDetectManager;
import facekit.lib.core.detect.FaceDetector;
import com.welnolix.perfectme.face.LandmarkUtils;
import prilaren.com.pack.util.BitmapUtil;
import com.welnolix.perfectme.util.ClickUtil;
import com.welnolix.perfectme.util.EditFlagManager;
import prilaren.com.pack.net.NetworkUtil;

import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.FaceTempBean;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.data.FaceEnum;
import com.welnolix.perfectme.view.gltouch.GLBaseFaceTouchView;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.FaceTextureView;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.dialog.LoadingDialog;

public abstract class FaceEditActivity extends GLBaseEditActivity {

    /**
     * Set on the first focus gain, so bitmap scaling and the face hand-off run only once per
     * activity instance.
     */
    public boolean hasInitialized;
    public int selectedIndex;
    /**
     * Last history index found by onFaceDetected; it keeps its previous value when the history
     * list is empty.
     */
    public int currentIndex;
    /**
     * Face being edited; undo and redo return 0 and do nothing while this is null.
     */
    public FaceInfoBean currentFace;

    public List<FaceTempBean> faceTempList = new ArrayList<>();
    public Map<Long, FaceTempBean> faceTempMap = new HashMap<>();

    public LoadingDialog detectLoadingDialog;
    public GLBaseFaceTouchView touchView;
    private TextView detectTipView;
    private TextView detectButton;
    private RelativeLayout detectOnlineLayout;
    public View seekBarLayout;
    public TextView multiFaceTipView;
    public ImageView changeFaceView;

    /**
     * Clears edit and detection flags left in the process-wide singletons and resets FaceEnum, so
     * a new screen starts with no face marked as edited, selecting or multi-face.
     */
    private void resetFaceState() {
        EditFlagManager.getInstance().setFaceEdited(false);
        EditFlagManager.getInstance().setShapeEdited(false);
        EditFlagManager.getInstance().setSmoothEdited(false);
        FaceDetectManager.getInstance().setSelectingFace(false);
        FaceDetectManager.getInstance().setMultiFace(false);
        FaceDetectManager.getInstance().setManualDetect(false);
        FaceEnum.reset();
    }

    /**
     * Click handler for the detect button; the View argument is unused. The detecting flag is set
     * and the button hidden before the network call, so onKeyDown can cancel the wait and
     * onFailure can bring the button back.
     */
    private void startDetection(View ignored) {
        touchView.startRotateTicker();
        detectTipView.setText(getResources().getString(R.string.detecting_face));
        FaceDetectManager.getInstance().setDetecting(true);
        detectButton.setVisibility(View.INVISIBLE);
        touchView.invalidate();
        // Rebuilds the detect bitmap around the touch view centre before detectOnline reads it
        // through getDetectBitmap.
        touchView.updateDetectBitmap(touchView.centerX, touchView.centerY);
        detectLoadingDialog.show();

        FaceDetector.detectOnline(this, touchView.getDetectBitmap(), touchView.getDetectOnlineCenter(), 1.0f, EditManager.getInstance().getCurBitmap().getWidth(), EditManager.getInstance().getCurBitmap().getHeight(), new FaceDetector.DetectCallback() {
            @Override
            public void onSuccess(FaceInfoBean faceInfoBean) {
                dismissLoading();
                detectOnlineLayout.setVisibility(View.GONE);
                showEditViewDelayed();
                touchView.invalidate();

                int w1 = EditManager.getInstance().getCurBitmap().getWidth();
                int h1 = EditManager.getInstance().getCurBitmap().getHeight();
                int w2 = EditManager.getInstance().getDetectBitmap().getWidth();
                int h2 = EditManager.getInstance().getDetectBitmap().getHeight();
                // Convert landmarks from current-bitmap to detect-bitmap coordinates
                for (int i = 0; i < faceInfoBean.getFaceInfos().length; i += 2) {
                    // Even indices hold x and odd indices hold y, and each axis is divided by its
                    // own ratio. For example, a 2000-wide current bitmap and a 1000-wide detect
                    // bitmap give a divisor of 2, so x = 800 becomes 400.
                    faceInfoBean.getFaceInfos()[i] = (int) (faceInfoBean.getFaceInfos()[i] / (w1 / (float) w2));
                    faceInfoBean.getFaceInfos()[i + 1] = (int) (faceInfoBean.getFaceInfos()[i + 1] / (h1 / (float) h2));
                }
                // The single online result goes through the subclass's setFaceList, the same entry
                // point used for faces from the initial detection.
                setFaceList(Collections.singletonList(faceInfoBean));

                // Flags are cleared only after setFaceList, so the subclass still sees detecting
                // as true while it handles the list.
                FaceDetectManager.getInstance().setDetecting(false);
                FaceDetectManager.getInstance().setManualDetect(false);
            }

            @Override
            public void onFailure() {
                // The online layout stays visible and the button reappears, so the user can retry.
                dismissLoading();
                detectTipView.setText(getResources().getString(R.string.detect_failure));
                detectButton.setVisibility(View.VISIBLE);
                FaceDetectManager.getInstance().setDetecting(false);
                touchView.invalidate();
            }
        });
    }

    private void dismissLoadingOnUi() {
        runOnUiThread(this::dismissLoading);
    }

    private void refreshSingleFace(FaceTextureView faceTextureView) {
        // reloadFaces reports completion through a callback, and the callback posts the dialog
        // dismissal to the UI thread.
        faceTextureView.reloadFaces(this::dismissLoadingOnUi);
    }

    private void scheduleFaceRefresh(FaceTextureView faceTextureView) {
        // The reload is queued on the texture view's render thread rather than run on the caller's
        // thread.
        faceTextureView.postToRenderThread(() -> refreshSingleFace(faceTextureView));
    }

    private void dismissLoadingOnUi2() {
        runOnUiThread(this::dismissLoading);
    }

    private void refreshAfterSuccess(FaceTextureView faceTextureView) {
        // Same reload-then-dismiss chain as refreshSingleFace, used by onFaceDetected.
        faceTextureView.reloadFaces(this::dismissLoadingOnUi2);
    }

    private void scheduleSuccessRefresh(FaceTextureView faceTextureView) {
        faceTextureView.postToRenderThread(() -> refreshAfterSuccess(faceTextureView));
    }

    /**
     * Runs once from onWindowFocusChanged, after both bitmaps are scaled. With more than one face,
     * the multi-face and selecting flags are set before setFaceList so the subclass sees them, and
     * afterwards the tip is shown and the seek bar hidden until a face is picked.
     */
    private void handleDetectedFaces() {
        List<FaceInfoBean> detectedFaces = FaceDetectManager.getInstance().getFaces();
        // A null or empty face list leaves nothing to edit, so the activity finishes.
        if (detectedFaces == null || detectedFaces.size() == 0) {
            finish();
            return;
        }
        if (detectedFaces.size() > 1) {
            FaceDetectManager.getInstance().setMultiFace(true);
            FaceDetectManager.getInstance().setSelectingFace(true);
        } else {
            detectedFaces.size();
        }
        setFaceList(detectedFaces);
        if (detectedFaces.size() > 1) {
            Log.e("detectFaceCount", "" + detectedFaces.size());
            multiFaceTipView.setVisibility(View.VISIBLE);
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks views up in the layout already set, so the content view must be in place before this
     * class's onCreate runs.
     */
    private void initViews() {
        detectLoadingDialog = new LoadingDialog(this);
        touchView = findViewById(R.id.touch_view);
        multiFaceTipView = findViewById(R.id.tv_multi_face);
        changeFaceView = findViewById(R.id.tv_change_face);
        detectOnlineLayout = findViewById(R.id.rl_detect_online);
        seekBarLayout = findViewById(R.id.rl_seek_bar);
        detectButton = findViewById(R.id.tv_detect);
        detectTipView = findViewById(R.id.tv_detect_tip);
        touchView.setActivity(this);
    }

    /**
     * Puts the screen back into face picking. It shows the tip, hides the seek bar, resets the
     * texture faces and saves history for the active face slot, then disables both undo and redo.
     */
    public void resetFaceView(FaceTextureView faceTextureView, GLFaceTouchView faceTouchView) {
        FaceDetectManager.getInstance().setSelectingFace(true);
        multiFaceTipView.setVisibility(View.VISIBLE);
        seekBarLayout.setVisibility(View.INVISIBLE);
        faceTextureView.resetFaces();
        faceTouchView.invalidate();
        faceTextureView.saveHistoryToFace(BaseTextureView.activeCount);
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    /**
     * Returns -1 for a click within 300 ms of the previous one. It returns 0 when there are no
     * landmarks, no current face or no redo entry; otherwise it returns the entry's current index.
     * For an entry, the FaceEnum at the entry's index gets its from-value, and so does the default
     * intensity when the entry's intensity set contains its current index.
     */
    public int redoFaceHistory(FaceTextureView textureView, FaceHistoryBean faceHistoryBean) {
        if (ClickUtil.isFastClick(300L)) {
            return -1;
        }
        if (textureView.landmarkPoints == null || currentFace == null) {
            return 0;
        }
        FaceHistoryBean undo = textureView.redo(faceHistoryBean);
        // Runs before the null check, so button states refresh even when nothing was redone.
        updateButtons(textureView);
        if (undo != null) {
            FaceEnum.values()[undo.getIndex()].setValue(undo.getFromValue());
            if (undo.getIntensitys().contains(undo.getCurrentIndex()))
                textureView.defaultIntensities[undo.getIndex()] = undo.getFromValue();
            // rotatePoints gets a copy, so landmarkPoints stays as it was whatever rotatePoints does to
            // its argument.
            textureView.setLandmarksAsync(LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), true),
                    false, false);
        }
        return undo == null ? 0 : undo.getCurrentIndex();
    }

    /**
     * Same guards and return codes as redoFaceHistory, but it returns the entry's previous index.
     */
    public int undoFaceHistory(FaceTextureView textureView, FaceHistoryBean faceHistoryBean) {
        if (ClickUtil.isFastClick(300L)) {
            return -1;
        }
        if (textureView.landmarkPoints == null || currentFace == null) {
            return 0;
        }
        FaceHistoryBean undo = textureView.undo(faceHistoryBean);
        updateButtons(textureView);
        // On an entry, the same FaceEnum, intensity and rotated-landmark updates as in
        // redoFaceHistory are applied.
        if (undo != null) {
            FaceEnum.values()[undo.getIndex()].setValue(undo.getFromValue());
            if (undo.getIntensitys().contains(undo.getCurrentIndex()))
                textureView.defaultIntensities[undo.getIndex()] = undo.getFromValue();
            textureView.setLandmarksAsync(LandmarkUtils.rotate(textureView.landmarkPoints.clone(), currentFace.getAngle(), true),
                    false, false);
        }
        return undo == null ? 0 : undo.getPerIndex();
    }

    public void bindListeners() {
        detectButton.setOnClickListener(this::startDetection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetFaceState();
        initViews();
        bindListeners();
    }

    /**
     * Skips dismissal once the activity is finishing or destroyed, because detection and
     * render-thread callbacks can arrive after the window is gone.
     */
    public void dismissLoading() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        detectLoadingDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        if (FaceDetectManager.getInstance().isDetecting()) {
            touchView.invalidate();
            FaceDetectManager.getInstance().setDetecting(false);
            detectTipView.setText(getResources().getString(R.string.detect_failure));
            detectButton.setVisibility(View.VISIBLE);
            return false;
        }
        return super.onKeyDown(key, event);
    }

    /**
     * Indexes outside the touch view's face list are ignored; with two faces, for example, index 2
     * returns at once. Otherwise the chosen face goes to onFaceSelected before the multi-face UI
     * is cleared.
     */
    public void selectFace(int faceIndex) {
        if (faceIndex < 0 || faceIndex >= touchView.faceList.size()) {
            return;
        }
        onFaceSelected(touchView.faceList.get(faceIndex));
        resetMultiFaceUi();
    }

    public abstract void onFaceSelected(FaceInfoBean face);

    /**
     * A single face becomes currentFace at once and its reload is posted: first onto the touch
     * view's queue, then onto the render thread. With several faces, currentFace is left unchanged
     * until one is selected.
     */
    public void setFaces(List<FaceInfoBean> faces, FaceTextureView textureView, GLFaceTouchView faceTouchView) {
        textureView.setFaces(faces);
        if (faces.size() == 1) {
            currentFace = faces.get(0);
            faceTouchView.post(() -> scheduleFaceRefresh(textureView));
        }
        faceTouchView.setFaces(faces);
    }

    public int onFaceDetected(FaceInfoBean faceInfoBean, FaceTextureView textureView, GLFaceTouchView faceTouchView) {
        seekBarLayout.setVisibility(View.VISIBLE);
        textureView.setHistoryList(BaseTextureView.activeCount);
        // The touch view gets a copy, so the in-place rescaling below does not alter its
        // landmarks.
        faceTouchView.setLandmark(faceInfoBean.getFaceInfos().clone());
        FaceDetectManager.getInstance().setSelectingFace(false);
        touchView.invalidate();
        currentFace = faceInfoBean;
        // Landmarks are stored only when the active face slot has none yet; an existing set is
        // kept.
        if (textureView.faceInfos.get(BaseTextureView.activeCount).getFaceInfos() == null) {
            if (!NetworkUtil.isNetworkAvailable()) {
                // Convert landmarks from current-bitmap to detect-bitmap coordinates
                float scale = (float) EditManager.getInstance().getCurBitmap().getWidth() / (float) EditManager.getInstance().getDetectBitmap().getWidth();
                for (int i = 0; i < faceInfoBean.getFaceInfos().length; i++) {
                    faceInfoBean.getFaceInfos()[i] = (int) (faceInfoBean.getFaceInfos()[i] / scale);
                }
            }
            textureView.faceInfos.get(BaseTextureView.activeCount).setFaceInfos(faceInfoBean.getFaceInfos());
        }
        faceTouchView.post(() -> scheduleSuccessRefresh(textureView));
        updateButtons(textureView);
        // currentIndex comes from the newest history entry; with empty history, the previous value
        // is returned.
        if (textureView.historyList.size() > 0) {
            List<FaceHistoryBean> historyList = textureView.historyList;
            currentIndex = historyList.get(historyList.size() - 1).getCurrentIndex();
        }
        return currentIndex;
    }

    public void resetMultiFaceUi() {
        FaceDetectManager.getInstance().setDetecting(false);
        FaceDetectManager.getInstance().setManualDetect(false);
        FaceDetectManager.getInstance().setSelectingFace(false);
        multiFaceTipView.setVisibility(View.GONE);
        // Restores the default multi-face tip text along with hiding it.
        multiFaceTipView.setText(getString(R.string.multi_face));
        touchView.invalidate();
    }

    public abstract void setFaceList(List<FaceInfoBean> list);

    @Override
    protected void onDestroy() {
        // Flags are cleared before super.onDestroy, so the singletons do not carry detection state
        // into the next screen.
        FaceDetectManager.getInstance().setActive(false);
        FaceDetectManager.getInstance().setManualDetect(false);
        FaceDetectManager.getInstance().setDetecting(false);
        super.onDestroy();
    }

    public abstract void onDetectPause();

    @Override
    protected void onPause() {
        // The subclass pause hook runs after the framework's own pause handling.
        super.onPause();
        onDetectPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Uses the first focus gain because the touch view has its laid-out width and height by
        // then. Both EditManager bitmaps are replaced with copies scaled to fit that size.
        if (hasFocus && !hasInitialized) {
            EditManager.getInstance().setOrigBitmap(BitmapUtil.scaleToFit(EditManager.getInstance().getOrigBitmap(), touchView.getWidth(), touchView.getHeight()));
            EditManager.getInstance().setDetectBitmap(BitmapUtil.scaleToFit(EditManager.getInstance().getDetectBitmap(), touchView.getWidth(), touchView.getHeight()));
            hasInitialized = true;
            handleDetectedFaces();
        }
    }
}
