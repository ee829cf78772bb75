/*
 * Converts dp and sp to pixels and reports screen and status bar sizes from the application
 * context, caching each measurement in static fields. Zero marks an uncached int, so a measurement
 * that comes out as 0 is retried on every call. getScreenHeight chooses between the real display
 * height and the metrics height, depending on whether isLongScreen finds an aspect ratio of at
 * least 2.1.
 */
package prilaren.com.pack.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import prilaren.com.pack.MyApplication;

public class ScreenUtil {

    /**
     * Read once when the class loads, so MyApplication.appContext must be set before ScreenUtil is
     * first used.
     */
    private static final Context appContext = MyApplication.appContext;

    public static int sp2px(float spValue) {
        final float fontScale = appContext.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 sp at scale 2.75 is 27.5,
        // which becomes 28.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int dp2px(float dpValue) {
        final float scale = appContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @NonNull
    private static volatile Point[] cachedRealSizes = new Point[2];

    private static int cachedRealHeight;
    private static int cachedStatusBarHeight;

    private static volatile boolean longScreenChecked;
    private static volatile boolean longScreen;

    // Screen height: the real display height on long screens, otherwise the display metrics height.
    public static int getScreenHeight() {
        // Cached once for the process, so the orientation at the first call fixes the value for
        // later calls.
        if (cachedRealHeight == 0) {
            if (!isLongScreen()) {
                cachedRealHeight = getCachedScreenHeight();
            } else {
                cachedRealHeight = getRealScreenHeight(appContext);
            }
        }

        return cachedRealHeight;
    }

    /**
     * Metrics of the default display.
     */
    public static DisplayMetrics getDisplayMetrics() {
        // Without a window manager the new metrics come back unfilled, with zero sizes.
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }

        return dm;
    }

    /**
     * Returns 0 for a null context.
     */
    public static int getDisplayHeight(@Nullable Context context) {
        int height = 0;
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            height = dm.heightPixels;
        }

        return height;
    }

    // real display height, cached per orientation
    public static int getRealScreenHeight(@Nullable Context context) {
        // Below Android 4.2 there is no real-size query, so the metrics height is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getDisplayHeight(context);
        }

        int orientation;
        if (context != null) {
            orientation = context.getResources().getConfiguration().orientation;
        } else {
            orientation = appContext.getResources().getConfiguration().orientation;
        }

        int index = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
        if (cachedRealSizes[index] == null) {
            WindowManager wm;
            if (context != null) {
                wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            } else {
                wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            }
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                Point point = new Point();
                // the real size of the display without subtracting any window decor or
                // applying any compatibility scale factors.
                display.getRealSize(point);
                cachedRealSizes[index] = point;
            } else {
                // This fallback is not cached, so the next call asks the window manager again.
                return getDisplayHeight(context);
            }
        }

        return cachedRealSizes[index].y;
    }

    // A screen whose long side is at least 2.1 times its short side.
    public static boolean isLongScreen() {
        if (longScreenChecked) {
            return longScreen;
        }

        // Marked checked before measuring, so a false result on older versions or without a window
        // manager is also cached.
        longScreenChecked = true;
        longScreen = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);

            float ratio;
            // E.g. 1080 x 2340 gives 2.17 and counts as long; 1080 x 1920 gives 1.78 and does not.
            if (point.x < point.y) {
                ratio = (float) point.y / point.x;
            } else {
                ratio = (float) point.x / point.y;
            }

            if (ratio >= 2.1f) {
                longScreen = true;
            }
        }

        return longScreen;
    }

    /**
     * Kept apart from cachedRealHeight; getScreenHeight copies this value there on regular
     * screens.
     */
    private static int cachedScreenHeight;

    // Height from the display metrics, cached.
    public static int getCachedScreenHeight() {
        if (cachedScreenHeight == 0) {
            cachedScreenHeight = getDisplayMetrics().heightPixels;
        }

        return cachedScreenHeight;
    }

    private static int cachedScreenWidth;

    // Width from the display metrics, cached.
    public static int getCachedScreenWidth() {
        if (cachedScreenWidth == 0) {
            cachedScreenWidth = getDisplayMetrics().widthPixels;
        }

        return cachedScreenWidth;
    }

    // status bar height
    public static int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            Resources resources = appContext.getResources();

            int resourceId = resources.getIdentifier("status_bar_height",
                    "dimen", "android");

            if (resourceId > 0) {
                cachedStatusBarHeight = resources.getDimensionPixelSize(resourceId);
            } else {
                // Reads the id from the internal R$dimen class by reflection. Any failure is
                // printed and leaves the cache at 0, so the lookup runs again on the next call.
                try {
                    Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                    Object object = clazz.newInstance();
                    int height = Integer.parseInt(clazz.getField("status_bar_height")
                            .get(object).toString());

                    if(height > 0) {
                        cachedStatusBarHeight = resources.getDimensionPixelSize(height);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return cachedStatusBarHeight;
    }
}
