// Stands in for the outside rate-us popup (com.prilaren.rate, not served on Maven Central): asks
// whether to rate the app and reports the answer (true = rate) to the result callback.
package com.prilaren.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public class RatePopup {
    public interface ResultCallback {
        void onResult(boolean rate);
    }

    private final Activity activity;
    private boolean cancelable = true;
    private ResultCallback callback;

    public RatePopup(Activity activity) {
        this.activity = activity;
    }

    /** autoPrompt is recorded by the real popup for its statistics; this stand-in does not use it. */
    public RatePopup configure(boolean autoPrompt, boolean cancelable, ResultCallback callback) {
        this.cancelable = cancelable;
        this.callback = callback;
        return this;
    }

    public void show(View anchor) {
        new AlertDialog.Builder(activity)
                .setMessage("Enjoying the app? Rate us!")
                .setCancelable(cancelable)
                .setPositiveButton("Rate", (d, w) -> report(true))
                .setNegativeButton("Later", (d, w) -> report(false))
                .show();
    }

    private void report(boolean rate) {
        if (callback != null) callback.onResult(rate);
    }
}
