/*
 * Finishes a list-row tap that needed a download: when the item's downloadState reads SUCCESS the
 * row icon is refreshed, and the editor opens only if the callback's argument is false; any other
 * state leaves the row untouched.
 */
package prilaren.com.pack.interactive;

import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.download.DownloadStatus;

class DownloadCallback implements ResultCallback<Boolean> {
    final ItemClickListener itemClickListener;

    DownloadCallback(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onResult(Boolean canceled) {
        if (itemClickListener.interactive.downloadState == DownloadStatus.SUCCESS) {
            itemClickListener.holder.updateIcon(itemClickListener.interactive);
            if (!canceled) itemClickListener.holder.openEditor(itemClickListener.holder.adapter.context, itemClickListener.interactive);
        }
    }
}
