/*
 * Ends the download chain started by a tile click. It writes the overall result into the item's
 * download state through a ThreadUtil.postToMain call, then refreshes the progress indicator of
 * the holder that started the chain.
 */
package prilaren.com.pack.adapter;

import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.feature.text.TextArtItem;
import prilaren.com.pack.util.ThreadUtil;

class HeaderDownloadCallback implements TextWordArtItemAdapter.DownloadCallback {
    final TextureDownloadCallback textureCallback;

    HeaderDownloadCallback(TextureDownloadCallback textureCallback) {
        this.textureCallback = textureCallback;
    }

    private void updateItem(TextArtItem item){
        textureCallback.fontCallback.listener.holder.updateProgress(item);
    }
    private void applyDownloadResult(boolean success, TextArtItem item, TextArtItem listenerItem) {
        if(success){
            item.downloadState = DownloadStatus.SUCCESS;
        }else{
            item.downloadState = DownloadStatus.FAIL;
        }
        // Compared by identity: the holder's progress view is refreshed only when the finished
        // item is the same object its click listener was built for.
        if(item == listenerItem) {
            ThreadUtil.postToMain(() -> {
                updateItem(listenerItem);
            });
        }
    }

    @Override
    public void onResult(boolean success) {
        TextArtItem item = textureCallback.fontCallback.item;
        TextArtItem listenerItem = textureCallback.fontCallback.listener.item;
        ThreadUtil.postToMain(() -> {
            applyDownloadResult(success, item, listenerItem);
        });
    }

}
