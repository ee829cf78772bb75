package prilaren.com.pack.dialog;

import android.app.Activity;

/**
 * The progress dialog of the features screen; showCancel decides whether it has a cancel button,
 * whose listener closes the dialog itself.
 */
public class FeaturesProgressDialog extends ProgressDialog {

    public FeaturesProgressDialog(Activity activity, String title, boolean showCancel) {
        super(activity, title);
        cancelVisible = showCancel;
    }

    public void setCancelListener(Runnable listener) {
        setCancelCallback(listener == null ? null : listener::run);
    }
}
