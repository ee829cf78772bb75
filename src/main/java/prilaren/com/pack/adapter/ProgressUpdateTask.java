/*
 * Pushes one progress report to the holder's dialog as a fraction: current 250 of total 1000 gives
 * 0.25. A total of 0 yields NaN or Infinity from the float division.
 */
package prilaren.com.pack.adapter;

class ProgressUpdateTask implements Runnable {
    final DownloadCallback downloadCallback;
    final long current;
    final long total;

    ProgressUpdateTask(DownloadCallback downloadCallback, long current, long total) {
        this.downloadCallback = downloadCallback;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        float progress = current / (float) total;
        downloadCallback.importClickListener.viewHolder.dialog.setProgress(progress);
    }
}
