/*
 * Callbacks for float progress, then completion flagging whether it was canceled.
 */
package prilaren.com.pack.download;

public interface ProgressListener {
    void onProgress(float progress);
    void onCompleted(boolean canceled);
}
