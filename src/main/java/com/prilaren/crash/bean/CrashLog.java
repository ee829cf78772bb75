package com.prilaren.crash.bean;

/** One recorded crash: when, on which thread, and its stack trace. */
public class CrashLog {
    public final long time;
    private final String stackTraceContent;

    public CrashLog(long time, String stackTraceContent) {
        this.time = time;
        this.stackTraceContent = stackTraceContent;
    }

    public String getStackTraceContent() {
        return stackTraceContent;
    }
}
