/*
 * Receives DownloadManager callbacks for one download started by a tap and wraps each outcome in a
 * Runnable handed to ThreadUtil.postToMain. SUCCESS and FAIL become the two final tasks, and any
 * other status becomes a progress update. Those tasks reach the holder and the filter through
 * clickListener, and reach a context through view.
 */
package prilaren.com.pack.adapter;

import android.util.Log;
import android.view.View;

import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

class DownloadListener implements DownloadManager.DownloadListener {
    final FavoriteClickListener clickListener;
    final View view;

    DownloadListener(FavoriteClickListener clickListener, View view) {
        this.clickListener = clickListener;
        this.view = view;
    }

    @Override
    public void onProgress(String tag, long bytesRead, long totalBytes, DownloadStatus currentStatus) {
        if (currentStatus == DownloadStatus.SUCCESS) {
            ThreadUtil.postToMain(new DownloadSuccessTask(this));
        } else if (currentStatus == DownloadStatus.FAIL) {
            // Only the failed URL is logged here; the failure task shows the dialog and sets the
            // state.
            Log.e("download failed", clickListener.filter.getImageUrl());
            ThreadUtil.postToMain(new DownloadFailureTask(this));
        } else {
            // Intermediate statuses are logged under the download tag as read--total--status.
            Log.e(tag, bytesRead + "--" + totalBytes + "--" + currentStatus);
            ThreadUtil.postToMain(new DownloadProgressTask(this, bytesRead, totalBytes));
        }
    }
}
