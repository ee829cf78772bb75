/*
 * Receives DownloadManager callbacks for one material and reposts each one as a task to the main
 * thread. There the activity's counters, failure flag and latch are changed.
 */
package prilaren.com.pack.activity;

import android.util.Log;

import prilaren.com.pack.bean.TutorialAdvance;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

class MaterialDownloadListener implements DownloadManager.DownloadListener
{
    final GuideAdvanceActivity activity;
    final TutorialAdvance.Material material;
    /**
     * Number of materials in the batch; DownloadProgressTask divides by it.
     */
    final int totalCount;

    MaterialDownloadListener(GuideAdvanceActivity activity, TutorialAdvance.Material material, int totalCount) {
        this.activity = activity;
        this.material = material;
        this.totalCount = totalCount;
    }

    @Override
    public void onProgress(String fileName, long bytesRead, long totalBytes, DownloadStatus downloadStatus) {
        if (downloadStatus == DownloadStatus.SUCCESS) {
            ThreadUtil.postToMain(new MaterialDownloadSuccessTask(this));
        } else if (downloadStatus == DownloadStatus.FAIL) {
            android.util.Log.e("download failed", material.getFileUrl());
            ThreadUtil.postToMain(new MaterialDownloadFailTask(this));
        } else {
            Log.e(fileName, bytesRead + "--" + totalBytes + "--" + downloadStatus);
            ThreadUtil.postToMain(new DownloadProgressTask(this, bytesRead, totalBytes));
        }
    }
}
