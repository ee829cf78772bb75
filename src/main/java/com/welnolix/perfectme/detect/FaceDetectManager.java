package com.welnolix.perfectme.detect;

import com.welnolix.perfectme.bean.FaceInfoBean;

import java.util.List;

/**
 * Face detection state shared by the hub and the face screens: the faces found, and what the
 * touch layers are doing with them.
 */
public class FaceDetectManager {
    private static final FaceDetectManager INSTANCE = new FaceDetectManager();

    /** Online detection of a located face is running (the locator spins). */
    private boolean detecting;
    /** Several faces are shown and the user is picking one. */
    private boolean selectingFace;
    private boolean multiFace;
    /** The user is placing the locator by hand. */
    private boolean manualDetect;
    private boolean showLandmarks;
    /** The faces' rects are already in view coordinates. */
    private boolean rectMapped;
    private boolean zoomDisabled;
    private boolean active;
    private boolean faceDetecting;
    private boolean faceDetected;
    private boolean faceEdited;
    private boolean faceReshaped;
    private boolean faceSelected;
    private boolean faceTouching;
    private List<FaceInfoBean> faces;

    public static FaceDetectManager getInstance() {
        return INSTANCE;
    }

    public boolean isDetecting() {
        return detecting;
    }

    public void setDetecting(boolean detecting) {
        this.detecting = detecting;
    }

    public boolean isSelectingFace() {
        return selectingFace;
    }

    public void setSelectingFace(boolean selectingFace) {
        this.selectingFace = selectingFace;
    }

    public void setMultiFace(boolean multiFace) {
        this.multiFace = multiFace;
    }

    public boolean isManualDetect() {
        return manualDetect;
    }

    public void setManualDetect(boolean manualDetect) {
        this.manualDetect = manualDetect;
    }

    public boolean isShowLandmarks() {
        return showLandmarks;
    }

    public void setShowLandmarks(boolean showLandmarks) {
        this.showLandmarks = showLandmarks;
    }

    public boolean isRectMapped() {
        return rectMapped;
    }

    public boolean isZoomDisabled() {
        return zoomDisabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFaceDetecting(boolean faceDetecting) {
        this.faceDetecting = faceDetecting;
    }

    public void setFaceDetected(boolean faceDetected) {
        this.faceDetected = faceDetected;
    }

    public void setFaceEdited(boolean faceEdited) {
        this.faceEdited = faceEdited;
    }

    public void setFaceReshaped(boolean faceReshaped) {
        this.faceReshaped = faceReshaped;
    }

    public void setFaceSelected(boolean faceSelected) {
        this.faceSelected = faceSelected;
    }

    public void setFaceTouching(boolean faceTouching) {
        this.faceTouching = faceTouching;
    }

    public List<FaceInfoBean> getFaces() {
        return faces;
    }

    public void setFaces(List<FaceInfoBean> faces) {
        this.faces = faces;
    }
}
