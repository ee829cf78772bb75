/*
 * Main-thread step that records one failed material download on the activity.
 */
package prilaren.com.pack.activity;

import prilaren.com.pack.download.DownloadStatus;

class MaterialDownloadFailTask implements Runnable
{
    final MaterialDownloadListener listener;

    MaterialDownloadFailTask(MaterialDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Counts the latch down like a success, so the waiter still wakes, but leaves
        // downloadedCount unchanged and sets downloadFailed for openProject.
        listener.material.downloadState = DownloadStatus.FAIL;
        listener.activity.downloadFailed = true;
        listener.activity.downloadLatch.countDown();
    }
}
