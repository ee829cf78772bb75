/*
 * Finishes a successful filter download on the UI. It marks the filter SUCCESS and passes it to
 * ConfigManager, then refreshes the holder if it still shows this filter, or else rebinds the
 * whole list.
 */
package prilaren.com.pack.adapter;

import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.download.DownloadStatus;

class DownloadSuccessTask implements Runnable {
    final DownloadListener listener;

    DownloadSuccessTask(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.clickListener.filter.downloadState = DownloadStatus.SUCCESS;
        // The state is set first, so the filter handed to updateFilterState already carries
        // SUCCESS.
        ConfigManager.getInstance().updateFilterState(listener.clickListener.filter);
        if (listener.clickListener.holder.boundFilter == listener.clickListener.filter) {
            listener.clickListener.holder.updateDownloadState(listener.clickListener.filter);
        } else {
            listener.clickListener.holder.getAdapter().notifyDataSetChanged();
        }
    }
}
