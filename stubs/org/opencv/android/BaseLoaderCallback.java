// Stands in for org.opencv.android.BaseLoaderCallback (OpenCV's Android SDK, not served for a JVM).
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback {
    public static final int SUCCESS = 0;
    public static final int INIT_FAILED = 0xff;

    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Log.e("OpenCVLoader/BaseLoaderCallback", "OpenCV loading failed, status " + status);
        }
    }
}
