/*
 * Relays download status for a queue of features to the main thread, where a FeatureUpdateTask
 * either reports failure or moves on to the next item.
 */
package prilaren.com.pack.helper;

import java.util.List;

import prilaren.com.pack.dialog.FeaturesProgressDialog;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

class FeatureUpdateCallback implements DownloadManager.DownloadListener {
    final FeatureHandlerHelper.FeatureCallback callback;
    final List list;
    final Boolean flag;
    final FeaturesProgressDialog dialog;

    FeatureUpdateCallback(FeatureHandlerHelper.FeatureCallback callback, FeaturesProgressDialog dialog,List list, Boolean flag) {
        this.callback = callback;
        this.dialog = dialog;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public void onProgress(String downloadKey, long downloadByteSize, long totalByteSize, DownloadStatus status) {
        // Every event is posted, including intermediate progress; the task acts only on FAIL and
        // SUCCESS.
        ThreadUtil.postToMain(new FeatureUpdateTask(this,status));
    }
}
