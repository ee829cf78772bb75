package prilaren.com.pack.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown driven by a Handler message with id 1. After cancel it can be restarted with start.
 */
public abstract class IntervalTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private long targetTime;
    private boolean stopped = false;
    private boolean disposed = false;
    /**
     * Handler() binds to the looper of the thread that creates the timer, and all callbacks run on
     * that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            synchronized (IntervalTimer.this) {
                if (disposed || stopped) {
                    return;
                }
                final long millisLeft = targetTime - SystemClock.elapsedRealtime();

                // During the last partial interval no tick fires; the timer only waits for finish.
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    while (delay < 0) {
                        delay += countDownInterval;
                    }

                    // 有可能调用了cancel
                    if (stopped) {
                        return;
                    }

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public IntervalTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        // Locks the same monitor as handleMessage. The stopped flag keeps a handler pass that is
        // already running from rescheduling.
        handler.removeMessages(1);
        stopped = true;
    }

    /**
     * Start the countdown.
     */
    public synchronized final IntervalTimer start() {
        // A duration of zero or less calls onFinish right away, on the caller's thread, with no
        // tick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        targetTime = SystemClock.elapsedRealtime() + millisInFuture;
        // handleMessage locks the same monitor as start, so this message cannot run until the
        // flags below are reset.
        handler.sendMessage(handler.obtainMessage(1));

        stopped = false;
        disposed = false;
        return this;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();
}
