/*
 * Finishes one sky filter download. On SUCCESS it unzips the filter and posts the next
 * downloadPending call to the main thread with the task's stack and callback; on FAIL it reports
 * false and the rest of the stack is abandoned.
 */
package prilaren.com.pack.helper;

import java.util.Stack;

import prilaren.com.pack.bean.SkyFilter;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

class SkyFilterUnzipCallback implements DownloadManager.DownloadListener {
    final SkyFilterDownloadTask downloadTask;
    final SkyFilter skyFilter;

    SkyFilterUnzipCallback(SkyFilterDownloadTask downloadTask, SkyFilter o) {
        this.downloadTask = downloadTask;
        skyFilter = o;
    }

    @Override
    public void onProgress(String url, long cur, long total, DownloadStatus status) {
        // Progress updates with any other status are ignored.
        if (status == DownloadStatus.SUCCESS) {
            skyFilter.unZipFile();
            ThreadUtil.postToMain(() -> downloadNext(downloadTask.stack, downloadTask.callback));
        } else if (status == DownloadStatus.FAIL) {
            downloadTask.callback.onResult(false);
        }
    }

    private void downloadNext(Stack<Object> stack, AppHelper.ResultCallback callback) {
        downloadTask.appHelper.downloadPending(stack, callback);
    }
}
