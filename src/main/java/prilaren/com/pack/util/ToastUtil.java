/*
 * Shows toasts with the application context, running directly when already on the main thread and
 * otherwise posting to a main-looper handler. The int overloads resolve a string resource first,
 * and every method ends in show(String, int), with a short duration unless one is given.
 */
package prilaren.com.pack.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import prilaren.com.pack.MyApplication;

/** Toasts from any thread, shown on the main thread with the application context. */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(String text, int duration) {
        Runnable r = () -> Toast.makeText(MyApplication.appContext, text, duration).show();
        // On the main thread the toast runs at once rather than waiting behind queued messages;
        // other threads post it, since Toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mainHandler.post(r);
    }

    public static void show(String text) { show(text, Toast.LENGTH_SHORT); }

    /**
     * getString runs on the caller's thread; only the display of the toast moves to the main
     * thread.
     */
    public static void show(int resId) { show(MyApplication.appContext.getString(resId)); }

    public static void showToast(String text) { show(text); }

    public static void showToast(int resId) { show(resId); }

    public static void showToast(int resId, int duration) { show(MyApplication.appContext.getString(resId), duration); }

    public static void showMessage(String text) { show(text); }

    public static void showMessage(int resId) { show(resId); }

    public static void showText(String text) { show(text); }

    public static void showRes(int resId) { show(resId); }

    public static void showResource(int resId) { show(resId); }

    public static void showShort(int resId) { show(resId); }

    public static void showToastById(int resId) { show(resId); }

    public static void showTextRes(int resId) { show(resId); }
}
