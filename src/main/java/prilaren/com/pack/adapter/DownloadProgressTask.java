/*
 * Pushes one progress reading into the holder's circular progress view as a fraction, but only
 * while the holder still shows the filter being downloaded.
 */
package prilaren.com.pack.adapter;

class DownloadProgressTask implements Runnable {
    final DownloadListener listener;
    final long downloaded;
    final long total;

    DownloadProgressTask(DownloadListener listener, long downloaded, long total) {
        this.listener = listener;
        this.downloaded = downloaded;
        this.total = total;
    }

    @Override
    public void run() {
        if (listener.clickListener.holder.boundFilter == listener.clickListener.filter) {
            // Multiplying by 1.0f forces floating-point division, so 512 of 2048 bytes gives 0.25
            // rather than integer 0.
            listener.clickListener.holder.circleProgressView.setProgress((1.0f * downloaded) / total);
        }
    }

}
