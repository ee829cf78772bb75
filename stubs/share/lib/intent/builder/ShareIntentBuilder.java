// Stands in for the share library's ShareIntentBuilder (not served on Maven Central): builds an
// ACTION_SEND intent for one stream and starts it, through a chooser when asked.
package share.lib.intent.builder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareIntentBuilder {
    private final Activity activity;
    private String type = "*/*";
    private Uri uri;
    private boolean chooser;

    public ShareIntentBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShareIntentBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public ShareIntentBuilder setImageUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public ShareIntentBuilder chooser() {
        chooser = true;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(chooser ? Intent.createChooser(intent, null) : intent);
    }
}
