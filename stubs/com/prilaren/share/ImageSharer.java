// Stands in for the outside image share helper (com.prilaren.share, not served on Maven Central):
// shares an image file, or a bitmap saved to the cache, as image/* through the system chooser.
package com.prilaren.share;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import share.file.uri.ShareUriHelper;
import share.lib.intent.builder.ShareIntentBuilder;

public class ImageSharer {
    private final Activity activity;

    public ImageSharer(Activity activity) {
        this.activity = activity;
    }

    public void shareFile(String path) {
        new ShareIntentBuilder(activity)
                .setType("image/*")
                .setImageUri(ShareUriHelper.getUri(activity, "image/*", new File(path)))
                .chooser()
                .share();
    }

    public void shareBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        File file = new File(activity.getCacheDir(), "share_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        shareFile(file.getPath());
    }
}
