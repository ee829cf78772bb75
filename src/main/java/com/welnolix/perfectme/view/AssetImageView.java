/*
 * Image view that shows a bitmap from the app's assets, chosen by the last segment of a
 * slash-separated url.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import prilaren.com.pack.util.AssetUtil2;

public class AssetImageView extends ImageView {
    private Context context;
    public String url;

    public AssetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Setting the same url again returns early and loads nothing; for "icons/face/eye.png" only
     * "eye.png" is looked up in the assets.
     */
    public void setUrl(String url) {
        if (this.url != null && this.url.equals(url)) {
            return;
        }
        this.url = url;
        String[] split = url.split("/");
        String filename = split[split.length - 1];
        setImageBitmap(AssetUtil2.loadBitmapFromAsset(context, filename));
    }
}
