/*
 * Moves from the texture step to the header image step for the same item, and hands itself to the
 * final callback so that callback can reach the holder and item.
 */
package prilaren.com.pack.adapter;

class TextureDownloadCallback implements TextWordArtItemAdapter.DownloadCallback {
    final FontDownloadCallback fontCallback;

    TextureDownloadCallback(FontDownloadCallback fontCallback) {
        this.fontCallback = fontCallback;
    }

    @Override
    public void onResult(boolean success) {
        fontCallback.listener.holder.downloadHeaderImage(fontCallback.item, new HeaderDownloadCallback(this));
    }

}
