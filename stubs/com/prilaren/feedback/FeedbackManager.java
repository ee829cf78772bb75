// Stands in for the outside in-app feedback service (com.prilaren.feedback, not served on Maven
// Central): there is no feedback server here, so there are never unread replies, and feedback is
// written as an e-mail.
package com.prilaren.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class FeedbackManager {
    public interface UnreadCountCallback {
        void onUnreadCount(int count);
    }

    private static final FeedbackManager INSTANCE = new FeedbackManager();

    public static FeedbackManager getInstance() {
        return INSTANCE;
    }

    public void requestUnreadCount(UnreadCountCallback callback) {
        callback.onUnreadCount(0);
    }

    public void showFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " feedback");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no mail app
        }
    }
}
