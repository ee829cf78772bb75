/*
 * Runs on the main thread after a finished download: marks the material SUCCESS, dismisses the
 * progress dialog and hands the material to the adapter's listener, as a tap on a downloaded
 * material would.
 */
package prilaren.com.pack.adapter;

import prilaren.com.pack.download.DownloadStatus;

class ImportDownloadSuccessTask implements Runnable {
    final DownloadCallback downloadCallback;

    ImportDownloadSuccessTask(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void run() {
        ImportClickListener importClickListener = downloadCallback.importClickListener;
        importClickListener.material.downloadState = DownloadStatus.SUCCESS;
        importClickListener.viewHolder.dialog.dismiss();
        if (importClickListener.viewHolder.adapter.listener != null) {
            importClickListener.viewHolder.adapter.listener.onMaterialClick(importClickListener.material);
        }
    }
}
