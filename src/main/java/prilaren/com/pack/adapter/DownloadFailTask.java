/*
 * Runs on the main thread after a failed download: shows an error tip, marks the material FAIL and
 * dismisses the progress dialog.
 */
package prilaren.com.pack.adapter;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.download.DownloadStatus;

class DownloadFailTask implements Runnable {
    final DownloadCallback downloadCallback;

    DownloadFailTask(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void run() {
        ImportClickListener importClickListener = downloadCallback.importClickListener;
        new ErrorTipsDialog(importClickListener.viewHolder.adapter.activity,
                importClickListener.viewHolder.adapter.activity.getString(R.string.Something_went_wrong),
                downloadCallback.view.getContext().getString(R.string.Got_it))
                .show();

        // Setting FAIL is what lets ImportClickListener start a new download on the next tap;
        // while the state stays ING, a tap only re-shows the dialog.
        importClickListener.material.downloadState = DownloadStatus.FAIL;
        importClickListener.viewHolder.dialog.dismiss();
    }
}
