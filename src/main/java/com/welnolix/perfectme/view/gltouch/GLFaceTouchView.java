package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The touch layer of the face feature screens: face picking, landmarks and the locator of
 * GLBaseFaceTouchView.
 */
public class GLFaceTouchView extends GLBaseFaceTouchView {
    public GLFaceTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
