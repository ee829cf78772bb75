package com.welnolix.perfectme.util;

import android.os.CountDownTimer;

/**
 * One shared countdown on the main thread: ticks every interval until the total has passed, then
 * finishes. Starting it again cancels the running one.
 */
public class TickTimer {
    private static final TickTimer INSTANCE = new TickTimer();
    private CountDownTimer timer;

    public interface Callback {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public static TickTimer getInstance() {
        return INSTANCE;
    }

    public void start(long totalMs, long intervalMs, Callback callback) {
        cancel();
        timer = new CountDownTimer(totalMs, intervalMs) {
            @Override
            public void onTick(long millisUntilFinished) {
                callback.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
