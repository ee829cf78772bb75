package com.welnolix.perfectme.bean;

import android.graphics.RectF;

/**
 * One detected face: 72 landmarks as 144 ints (x,y pairs) in pixels of the detected bitmap, the
 * face box in the same coordinates, and the roll angle in degrees.
 */
public class FaceInfoBean {
    private int[] faceInfos;
    private RectF rectF;
    private float angle;
    private RegionBean regionBean;

    public int[] getFaceInfos() {
        return faceInfos;
    }

    public void setFaceInfos(int[] faceInfos) {
        this.faceInfos = faceInfos;
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public RegionBean getRegionBean() {
        return regionBean;
    }

    public void setRegionBean(RegionBean regionBean) {
        this.regionBean = regionBean;
    }
}
