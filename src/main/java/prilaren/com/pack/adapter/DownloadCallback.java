/*
 * Receives download reports for one material and turns each into a task posted to the main thread:
 * a success, a failure, or a progress update for the holder's dialog.
 */
package prilaren.com.pack.adapter;

import android.util.Log;
import android.view.View;

import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

class DownloadCallback implements DownloadManager.DownloadListener {
    final ImportClickListener importClickListener;
    /**
     * The tapped view, kept so the failure task can read strings through its context.
     */
    final View view;

    DownloadCallback(ImportClickListener importClickListener, View view) {
        this.importClickListener = importClickListener;
        this.view = view;
    }

    @Override
    public void onProgress(String url, long current, long total, DownloadStatus state) {
        // Any state other than SUCCESS or FAIL counts as a progress report, logged with its counts
        // and forwarded as current and total.
        if (state == DownloadStatus.SUCCESS) {
            ThreadUtil.postToMain(new ImportDownloadSuccessTask(this));
        } else if (state == DownloadStatus.FAIL) {
            Log.e("download failed", importClickListener.material.getFileUrl());
            ThreadUtil.postToMain(new DownloadFailTask(this));
        } else {
            Log.e(url, current + "--" + total + "--" + state);
            ThreadUtil.postToMain(new ProgressUpdateTask(this, current, total));
        }

    }

}
