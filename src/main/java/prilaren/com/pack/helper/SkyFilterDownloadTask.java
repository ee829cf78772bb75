/*
 * Carries one sky filter step of AppHelper.downloadPending: run downloads the filter zip and hands
 * the pending stack and callback to SkyFilterUnzipCallback, which resumes the chain.
 */
package prilaren.com.pack.helper;

import java.util.Stack;

import prilaren.com.pack.bean.SkyFilter;
import prilaren.com.pack.download.DownloadManager;

class SkyFilterDownloadTask implements Runnable {
    final AppHelper appHelper;
    final Object sourceSkyFilter;
    final Stack stack;
    final AppHelper.ResultCallback callback;

    SkyFilterDownloadTask(AppHelper appHelper, Object sourceSkyFilter, Stack stack, AppHelper.ResultCallback callback) {
        this.appHelper = appHelper;
        this.sourceSkyFilter = sourceSkyFilter;
        this.stack = stack;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The only constructor call, in downloadPending's SkyFilter branch, passes a SkyFilter, so
        // the cast holds.
        SkyFilter skyFilter = (SkyFilter) sourceSkyFilter;
        DownloadManager.getInstance().download(skyFilter.name, skyFilter.getFileUrl(),
                skyFilter.getFileZipPath(), new SkyFilterUnzipCallback(this, skyFilter));
    }
}
