/*
 * Scrolls a RecyclerView by 3 px on each axis about every 16 ms. Scrolling pauses while the user
 * presses the list and resumes on release once polling has been started. The runnable reposts
 * itself only while both polling and started are true. It holds the view through a weak reference,
 * so a queued callback does not keep the view alive.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {

    /**
     * A single shared runnable, so the removeCallbacks call in stopPolling targets the same
     * instance that was posted.
     */
    private AutoScroller scrollRunnable = new AutoScroller(this);
    private boolean polling;
    /**
     * Set by the first startPolling and never cleared here, so releasing a touch restarts
     * scrolling even after stopPolling.
     */
    private boolean started;

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startPolling() {
        // Stopping first removes any pending post, so a second startPolling does not queue two
        // self-reposting runnables and double the speed.
        if (polling) {
            stopPolling();
        }

        started = true;
        polling = true;
        postDelayed(scrollRunnable, 16);
    }

    public void stopPolling() {
        polling = false;
        removeCallbacks(scrollRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (polling) {
                    stopPolling();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Resumes only if polling was started at some point, so a plain touch on an idle
                // list does not begin scrolling.
                if (started) {
                    startPolling();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    static class AutoScroller implements Runnable {

        private final WeakReference<AutoPollRecyclerView> viewRef;

        public AutoScroller(AutoPollRecyclerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView view = viewRef.get();
            // Checking both flags lets stopPolling end the loop even when a run is already queued.
            if (view != null && view.polling && view.started) {
                view.scrollBy(3, 3);
                view.postDelayed(view.scrollRunnable, 16);
            }
        }
    }
}
