/*
 * Reads total and available RAM through ActivityManager.getMemoryInfo into a fresh MemoryInfo on
 * each call, using the application context.
 */
package prilaren.com.pack.util;

import android.app.ActivityManager;
import android.content.Context;

import prilaren.com.pack.MyApplication;

/** The device's memory, in bytes. */
public class MemoryInfo {

    private static ActivityManager.MemoryInfo read() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) MyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service is unavailable, the info stays unfilled and both getters return its unset
        // values.
        if (am != null) am.getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory() {
        return read().totalMem;
    }

    public static long getAvailableMemory() {
        return read().availMem;
    }
}
