package prilaren.com.pack.dialog;

import android.app.Activity;

/**
 * Applying dialog of the automatic modes: the progress reaches maxProgress percent after
 * timeoutMs, and then the timeout listener runs (the callers dismiss the dialog there, or when
 * their result arrives).
 */
public class AutoApplyingDialog extends ApplyingDialog {

    public AutoApplyingDialog(Activity activity, String title, long timeoutMs, long maxProgress) {
        super(activity, title, timeoutMs, (int) maxProgress);
    }

    public void setCancelListener(CancelListener listener) {
        setCallback(listener == null ? null : listener::onCancel);
    }

    public void setOnTimeoutListener(Runnable listener) {
        setOnDurationEnd(listener);
    }

    public interface CancelListener {
        void onCancel();
    }
}
