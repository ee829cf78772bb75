/*
 * Main-thread step that records one finished material download on the activity.
 */
package prilaren.com.pack.activity;

import prilaren.com.pack.download.DownloadStatus;

class MaterialDownloadSuccessTask implements Runnable
{
    final MaterialDownloadListener listener;

    MaterialDownloadSuccessTask(MaterialDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.material.downloadState = DownloadStatus.SUCCESS;
        // Takes one count off the latch and adds one to downloadedCount, which moves the base of
        // the combined progress one material further.
        listener.activity.downloadLatch.countDown();
        listener.activity.downloadedCount++;
    }
}
