// Stands in for the share library's ShareUriHelper (not served on Maven Central): turns a file into
// a content Uri through the app's FileProvider (authority = package name + ".fileprovider").
package share.file.uri;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUriHelper {
    public static Uri getUri(Context context, String mimeType, File file) {
        return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".fileprovider", file);
    }
}
