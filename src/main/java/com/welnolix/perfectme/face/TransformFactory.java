package com.welnolix.perfectme.face;

import com.welnolix.perfectme.bean.TransformBean;

/**
 * Builds the renderer's transform for a face from its points (detect-bitmap pixels).
 */
public class TransformFactory {
    public static TransformBean create(float[] points, int width, int height) {
        TransformBean bean = new TransformBean();
        bean.setLandmarks(points);
        return bean;
    }
}
