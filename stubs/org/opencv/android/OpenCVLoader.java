// Stands in for org.opencv.android.OpenCVLoader (OpenCV's Android SDK, not served for a JVM):
// loads the native library of the served org.openpnp:opencv jar instead of the app's bundled .so.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_0_0 = "3.0.0";
    private static boolean loaded;

    /** Loads the OpenCV native library; true once it is loaded. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable t) {
                loaded = false;
            }
        }
        return loaded;
    }

    /** There is no OpenCV Manager here: tries the local library and reports the outcome. */
    public static boolean initAsync(String version, Context context, BaseLoaderCallback callback) {
        boolean ok = initDebug();
        callback.onManagerConnected(ok ? BaseLoaderCallback.SUCCESS : BaseLoaderCallback.INIT_FAILED);
        return ok;
    }
}
