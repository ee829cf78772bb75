/*
 * Runs on the main thread for one download event and decides whether the feature queue stops or
 * continues.
 */
package prilaren.com.pack.helper;

import android.util.Log;

import prilaren.com.pack.download.DownloadStatus;

class FeatureUpdateTask implements Runnable {
    final FeatureUpdateCallback owner;
    final DownloadStatus status;

    FeatureUpdateTask(FeatureUpdateCallback owner,DownloadStatus status) {
        this.status = status;
        this.owner = owner;
    }

    @Override
    public void run() {
        // FAIL reports false along with the dialog and ends the chain; any status other than FAIL
        // or SUCCESS does nothing.
        if (status == DownloadStatus.FAIL) {
            owner.callback.onResult(false,owner.dialog);
        } else if (status == DownloadStatus.SUCCESS) {
            try {
                // 当前项完成后继续处理下一项
                owner.list.remove(0);
                FeatureHandlerHelper.updateNext(owner.list,owner.flag, owner.dialog, owner.callback);
            } catch (Exception e) {
                // Errors here, such as remove(0) on an empty list, are only logged, and the
                // callback is not told.
                Log.e("FeatureHandlerHelper", "update: " + e);
            }
        }
    }
}
