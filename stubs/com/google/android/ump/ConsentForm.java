// Stands in for Google's User Messaging Platform (user-messaging-platform, not served on Maven Central): a consent form. The stand-in never hands one out.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
