/*
 * Runs tasks either on a shared pool of seven scheduled threads, created once when the class
 * loads, or on the main thread through a lazily created Handler; all delays are in milliseconds.
 */
package prilaren.com.pack.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {

    private static ScheduledExecutorService executor;
    private static Handler mainHandler;

    static {
        executor = Executors.newScheduledThreadPool(7);
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static void executeDelayed(Runnable task, long delay) {
        executor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    public static void postToMain(Runnable task) {
        postToMainDelayed(task, 0);
    }

    public static void postToMainDelayed(Runnable task, long delay) {
        // The handler is bound to the main Looper, so posted tasks run on the UI thread whichever
        // thread posts them.
        if(mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(task, delay);
    }
}
