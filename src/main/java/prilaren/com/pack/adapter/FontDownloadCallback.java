/*
 * Reacts to the end of a font download by starting the texture download for the same item, which
 * in turn leads on to the header, footer and bottom image chain.
 */
package prilaren.com.pack.adapter;

import prilaren.com.pack.feature.text.TextArtItem;
import prilaren.com.pack.helper.TextFontHelper;

class FontDownloadCallback implements TextFontHelper.FontDownloadListener {
    final ItemClickListener listener;
    final TextArtItem item;

    FontDownloadCallback(ItemClickListener listener, TextArtItem item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void onProgress(int current, int size, float progress) {

    }

    @Override
    public void onComplete(boolean success) {
        listener.holder.downloadTextureImage(item, new TextureDownloadCallback(this));
    }

}
