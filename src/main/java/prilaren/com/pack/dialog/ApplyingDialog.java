/*
 * Shows a title, a progress bar and a percentage while a job runs that reports no progress of its
 * own. A main-thread Handler runs tick every 100 ms from onStart until onStop; each tick adds
 * maxProgress*100/duration percent, capped at maxProgress, and once elapsed reaches duration it
 * runs onDurationEnd and stops rescheduling. setProgress moves the shown value directly and later
 * ticks continue from it. The dialog never closes itself at the end; the cancel button goes to
 * callback, or dismisses when there is none.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

/**
 * "Applying" dialog for work that reports no progress of its own: from the set percentage it creeps
 * up to maxProgress over the duration, and then waits for the caller to dismiss it. The cancel
 * button goes to the callback (the dialog dismisses itself only when there is none).
 */
public class ApplyingDialog extends BaseDialog {

    /**
     * Tick interval, and also the smallest duration the constructor accepts.
     */
    private static final long TICK_MS = 100L;

    private final String title;
    private final long duration;
    private final int maxProgress;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float progress;
    private long elapsed;
    private Callback callback;
    private Runnable onDurationEnd;

    private ProgressBar progressBar;
    private TextView tvProgress;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += TICK_MS;
            if (progress < maxProgress) {
                // With the defaults of 8000 ms and 90, each tick adds 90*100/8000 = 1.125, so 80
                // ticks reach 90; the display truncates, showing 1, 2, 3 and so on.
                progress = Math.min(maxProgress, progress + (float) maxProgress * TICK_MS / duration);
                updateViews();
            }
            // Returning without a new post ends the ticking, so onDurationEnd runs once per start
            // and the bar then stays at its value until the caller dismisses.
            if (elapsed >= duration) {
                if (onDurationEnd != null) onDurationEnd.run();
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public ApplyingDialog(Activity activity, String title) {
        this(activity, title, 8000L, 90);
    }

    /**
     * Package-private so subclasses such as AutoApplyingDialog can choose the duration and the
     * percent the progress stops at.
     */
    ApplyingDialog(Activity activity, String title, long duration, int maxProgress) {
        super(activity, R.style.Dialog);
        this.title = title;
        // Keeps duration at least one tick, so the step in tick never divides by zero or by a
        // negative value.
        this.duration = Math.max(TICK_MS, duration);
        this.maxProgress = maxProgress;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_applying);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        progressBar = findViewById(R.id.progressBar);
        tvProgress = findViewById(R.id.tvProgress);
        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancel();
            } else {
                dismiss();
            }
        });
        updateViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets only elapsed, not progress, so a restarted dialog continues from its current
        // value; removing pending ticks first keeps a repeated onStart from running two chains at
        // once.
        elapsed = 0;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    protected void onStop() {
        // Stops the ticks while the dialog is not shown; onStart posts them again.
        handler.removeCallbacks(tick);
        super.onStop();
    }

    /** Percentage 0..100. */
    public void setProgress(int progress) {
        this.progress = progress;
        updateViews();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    void setOnDurationEnd(Runnable onDurationEnd) {
        this.onDurationEnd = onDurationEnd;
    }

    private void updateViews() {
        // The views exist only after onCreate; an earlier setProgress just stores the value, and
        // the call at the end of onCreate displays it.
        if (progressBar == null) return;
        progressBar.setMax(100);
        progressBar.setProgress((int) progress);
        tvProgress.setText((int) progress + "%");
    }

    public interface Callback {
        void onCancel();
    }
}
