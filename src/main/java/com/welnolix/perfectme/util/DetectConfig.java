package com.welnolix.perfectme.util;

import prilaren.com.pack.util.ScreenUtil;

/**
 * Size of the bitmap faces are detected on: the longer side of the screen.
 */
public class DetectConfig {
    public static final DetectConfig instance = new DetectConfig();

    public int getDetectSize() {
        return Math.max(ScreenUtil.getDisplayMetrics().widthPixels, ScreenUtil.getDisplayMetrics().heightPixels);
    }
}
