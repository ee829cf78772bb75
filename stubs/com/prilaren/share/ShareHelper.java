// Stands in for the outside share helper (com.prilaren.share, not served on Maven Central): shares
// the app's store link as text through the system chooser.
package com.prilaren.share;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {
    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
