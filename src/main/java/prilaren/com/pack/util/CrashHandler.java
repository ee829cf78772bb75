/*
 * Installs app-wide crash handling: init posts PendingTasks.mainLooperTask to the main looper and
 * replaces the default uncaught-exception handler, keeping the previous one for delegation. Every
 * throwable reaching the handler or loopMainLooper goes through classifyCrash, which reports it to
 * Crashlytics and picks an action from two marker lists. The crash is then saved through
 * CrashLogManager and is passed to the previous handler, ends the process, or is dropped.
 */
package prilaren.com.pack.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prilaren.crashlog.CrashLogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 崩溃补救和捕获
 */

public class CrashHandler {

    public static void init() {
        postMainLooperTask();
        installUncaughtHandler();
    }

    private static void postMainLooperTask(){
        new Handler(Looper.getMainLooper()).post(PendingTasks.mainLooperTask);
    }

    private static void installUncaughtHandler() {
        // Captured before replacement so action 0 can still reach the previously installed
        // handler; if there was none, action 0 does nothing further.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e)->{
            Log.e("BugCatcher", "catchUncaughtException: " + e);
            int action = classifyCrash(e);
            // The flag is true only for ignored crashes (action 2), after which nothing else
            // happens and the process keeps running.
            CrashLogManager.getInstance().save(t, e, action == 2);
            if (action == 0) {
                //回到自带崩溃界面
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            } else if (action == 1) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    static void loopMainLooper(){
        // Looper.loop is entered again after each normal return, with a log line each time; any
        // throwable escaping a message is logged and saved, and then ends the process.
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                Log.e("BugCatcher", "catchMainLooper: " + e);
                // Called here for its Crashlytics report; its action is unused because every
                // throwable caught in this loop ends the process.
                classifyCrash(e);
                CrashLogManager.getInstance().save(Thread.currentThread(), e, false);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            Log.e("BugCatcher", "catchMainLooper: record");
        }
    }

    //0-交给默认处理 1-结束进程 2-忽略错误并继续
    private static int classifyCrash(Throwable ex){
        // Order matters: out-of-memory errors return 1 first, and fatal markers are checked before
        // ignore markers, so a StackOverflowError thrown from an ads frame still returns 1.
        FirebaseCrashlytics.getInstance().recordException(ex);
        if(ex.getClass().getSimpleName().contains("OutOfMemoryError")){
            return 1;
        }
        //致命错误
        List<String> fatalMarkers = getFatalCrashMarkers();
            boolean fatal = false;
        for(int i=0; i<fatalMarkers.size(); i++){
            // && binds tighter than ||, so this reads as (message non-null and contains the
            // marker) or (simple class name contains the marker); each stack frame's string form
            // is searched afterwards.
            if(ex.getMessage()!=null && ex.getMessage().contains(fatalMarkers.get(i))
                    || ex.getClass().getSimpleName().contains(fatalMarkers.get(i))){
                fatal = true;
                break;
            }
            for (int j = 0; j < ex.getStackTrace().length; j++) {
                if(ex.getStackTrace()[j].toString().contains(fatalMarkers.get(i))){
                    fatal = true;
                    break;
                }
            }
            if(fatal){
                break;
            }
        }
        if(fatal){
            return 1;
        }
        List<String> list = getIgnoredCrashMessages();
        boolean ignore = false;
        for (int i = 0; i < list.size(); i++) {
            // Example: a SecurityException matches by class name, and any exception with a frame
            // in android.widget.Toast matches by stack trace, so both give 2; no match gives 0.
            if(ex.getMessage()!=null && ex.getMessage().contains(list.get(i))
                    || ex.getClass().getSimpleName().contains(list.get(i))){
                ignore = true;
                break;
            }
            for (int j = 0; j < ex.getStackTrace().length; j++) {
                if(ex.getStackTrace()[j].toString().contains(list.get(i))){
                    ignore = true;
                    break;
                }
            }
            if(ignore){
                break;
            }
        }
        return ignore ? 2 : 0;
    }

    /**
     * Each call builds a new list, so a caller may modify it without affecting later
     * classifications.
     */
    public static List<String> getFatalCrashMarkers() {
        List<String> list = new ArrayList<>(5);
        list.add("OutOfMemoryError");
        list.add("StackOverflowError");
        return list;
    }

    public static List<String> getIgnoredCrashMessages() {
        List<String> list = new ArrayList<>(10);
        //无法绘制
        list.add("throwIfCannotDraw");
        list.add("gms.ads");
        list.add("googleads");
        //授权失败
        list.add("SecurityException");
        list.add("registerFidWithServer");
        list.add("android.widget.Toast");
        list.add("android.view.ThreadedRenderer.nDeleteProxy");
        list.add("WindowManagerGlobal");
        return list;
    }


}
