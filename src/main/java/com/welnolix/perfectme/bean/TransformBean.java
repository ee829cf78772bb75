package com.welnolix.perfectme.bean;

/**
 * Landmarks (x,y pairs) handed to the face renderer and the face's roll in radians.
 */
public class TransformBean {
    private float[] landmarks;
    private float radian;

    public float[] getLandmarks() {
        return landmarks;
    }

    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }

    public float getRadian() {
        return radian;
    }

    public void setRadian(float radian) {
        this.radian = radian;
    }

    public static float[] getLandmark(int[] points) {
        float[] ret = new float[points.length];
        for (int i = 0; i < points.length; i++) {
            ret[i] = points[i];
        }
        return ret;
    }
}
