/*
 * Reports a failed filter download on the UI: it shows an error dialog built from the clicked
 * view's context, marks the filter FAIL, and then refreshes either this holder or the whole list.
 */
package prilaren.com.pack.adapter;

import com.cerdillac.phototoom.R;

import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.download.DownloadStatus;

class DownloadFailureTask implements Runnable {
    final DownloadListener listener;

    DownloadFailureTask(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ErrorTipsDialog errorTipsDialog = new ErrorTipsDialog(this.listener.view.getContext(), this.listener.view.getContext().getString(R.string.Something_went_wrong), this.listener.view.getContext().getString(R.string.Got_it));
        errorTipsDialog.show();
        this.listener.clickListener.filter.downloadState = DownloadStatus.FAIL;
        // RecyclerView may have recycled the holder for another filter, so its views are touched
        // directly only while it still shows this filter; otherwise a full rebind redraws every
        // row from filter state.
        if (this.listener.clickListener.holder.boundFilter == this.listener.clickListener.filter) {
            this.listener.clickListener.holder.updateDownloadState(this.listener.clickListener.filter);
        } else {
            this.listener.clickListener.holder.getAdapter().notifyDataSetChanged();
        }
    }
}
