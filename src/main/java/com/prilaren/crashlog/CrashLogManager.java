package com.prilaren.crashlog;

import android.util.Log;

import com.prilaren.crash.bean.CrashLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.util.ThreadUtil;

/**
 * Keeps the crash logs CrashHandler records, one file per crash under files/crashlog/first (crashes
 * that ended the app) and files/crashlog/second (errors ignored while the app went on). Loads read
 * an in-memory copy of the folder, made on the first load and renewed by refresh.
 */
public class CrashLogManager {
    /** The "recent" lists hold the logs of the last day. */
    private static final long RECENT_MS = 24L * 60 * 60 * 1000;
    private static final CrashLogManager instance = new CrashLogManager();
    private List<CrashLog> firstLogs;
    private List<CrashLog> secondLogs;

    public static CrashLogManager getInstance() {
        return instance;
    }

    private static File dir(boolean second) {
        return new File(MyApplication.appContext.getFilesDir(), "crashlog/" + (second ? "second" : "first"));
    }

    /** Writes the log at once, on the calling thread: the process may be ended right after. */
    public void save(Thread thread, Throwable error, boolean ignored) {
        try {
            File dir = dir(ignored);
            if (!dir.exists() && !dir.mkdirs()) return;
            String text = "thread: " + thread.getName() + "\n" + Log.getStackTraceString(error);
            try (FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".txt"))) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            Log.e("CrashLogManager", "save: " + e);
        }
    }

    /** Newest first. second picks the ignored errors; all=false keeps only the last day's. */
    public void loadLogs(CrashLogCallback<List<CrashLog>> callback, boolean second, boolean all) {
        ThreadUtil.execute(() -> {
            List<CrashLog> logs;
            synchronized (this) {
                if (firstLogs == null) read();
                logs = second ? secondLogs : firstLogs;
            }
            List<CrashLog> result = new ArrayList<>();
            long since = System.currentTimeMillis() - RECENT_MS;
            for (CrashLog log : logs) {
                if (all || log.time >= since) result.add(log);
            }
            callback.onResult(result);
        });
    }

    /** Re-reads the log folders for the next load. */
    public void refresh() {
        ThreadUtil.execute(() -> {
            synchronized (this) {
                read();
            }
        });
    }

    private void read() {
        firstLogs = readDir(false);
        secondLogs = readDir(true);
    }

    private static List<CrashLog> readDir(boolean second) {
        List<CrashLog> logs = new ArrayList<>();
        File[] files = dir(second).listFiles();
        if (files == null) return logs;
        for (File f : files) {
            try {
                long time = Long.parseLong(f.getName().replace(".txt", ""));
                logs.add(new CrashLog(time, new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            } catch (NumberFormatException | IOException e) {
                Log.e("CrashLogManager", "read " + f + ": " + e);
            }
        }
        Collections.sort(logs, (a, b) -> Long.compare(b.time, a.time));
        return logs;
    }
}
