package prilaren.com.pack.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import share.file.uri.ShareUriHelper;

/** Shares an image or video file through the system's share sheet. */
public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Opens the share sheet for the file; noAppTip is shown when no app can take it. */
    public void share(String path, boolean isVideo, String title, String noAppTip) {
        String type = isVideo ? "video/*" : "image/*";
        Uri uri = ShareUriHelper.getUri(activity, type, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ToastUtil.show(noAppTip);
            return;
        }
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public void show(String path, boolean isVideo, String title, String noAppTip) {
        share(path, isVideo, title, noAppTip);
    }
}
