package com.prilaren.crashlog;

/** Receives the result of a CrashLogManager load, on a worker thread. */
public interface CrashLogCallback<T> {
    void onResult(T result);
}
