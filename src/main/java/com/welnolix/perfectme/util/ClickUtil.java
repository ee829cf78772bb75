package com.welnolix.perfectme.util;

/**
 * Drops a click that follows the previous accepted one too closely.
 */
public class ClickUtil {
    private static long lastClickTime;

    public static boolean isFastClick(long intervalMs) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
