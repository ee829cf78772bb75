/*
 * Wraps android.util.Log: the varargs methods join their parts into one message, the debug aliases
 * route through d and the error aliases through the three-argument e.
 */
package com.prilaren.utils;

import android.util.Log;

/** Log output of the app: message parts are joined with a space. */
public class LogUtil {

    public static void log(String tag, Object... msg) {
        Log.i(tag, join(msg));
    }

    public static void d(String tag, String... msg) {
        Log.d(tag, join((Object[]) msg));
    }

    public static void debug(String tag, String... msg) { d(tag, msg); }

    /**
     * Writes at debug level through d; only log uses Log.i.
     */
    public static void info(String tag, String... msg) { d(tag, msg); }

    public static void logDetail(String tag, String... msg) { d(tag, msg); }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(String tag, String msg, Throwable t) { e(tag, msg, t); }

    public static void logError(String tag, String msg, Throwable t) { e(tag, msg, t); }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object m : msg) {
            // A space goes before every part but the first, and a null part appends as "null".
            if (sb.length() > 0) sb.append(' ');
            sb.append(m);
        }
        return sb.toString();
    }
}
