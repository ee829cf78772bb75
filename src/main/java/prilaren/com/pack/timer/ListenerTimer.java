/*
 * A countdown timer that forwards each tick and the finish from IntervalTimer to a TimerListener.
 * It does nothing for either event when the listener is null.
 */
package prilaren.com.pack.timer;

public class ListenerTimer extends IntervalTimer{
    TimerListener listener;

    public interface TimerListener {

        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * The listener is stored as given. A null listener is allowed, and the timer then runs
     * silently.
     */
    public ListenerTimer(long millisInFuture, long countDownInterval, TimerListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        if (listener != null){
            listener.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null){
            listener.onTick(millisUntilFinished);
        }
    }
}
