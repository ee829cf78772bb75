/*
 * Turns one material's byte progress into the batch's overall progress on the activity's dialog.
 */
package prilaren.com.pack.activity;

class DownloadProgressTask implements Runnable
{
    final MaterialDownloadListener listener;
    final long bytesRead;
    final long totalBytes;

    DownloadProgressTask(MaterialDownloadListener listener, long bytesRead, long totalBytes) {
        this.listener = listener;
        this.bytesRead = bytesRead;
        this.totalBytes = totalBytes;
    }

    @Override
    public void run() {
        // Example: four materials, one already done, 50 of 200 bytes read. Then progress is 0.25
        // and base is 0.25, so the dialog gets 1 × 0.25 + 0.25 × 0.25 = 0.3125.
        float progress = (float) bytesRead / totalBytes;
        float base = 1f / listener.totalCount;
        listener.activity.progressDialog.setProgress(listener.activity.downloadedCount * base + progress * base);
    }
}
