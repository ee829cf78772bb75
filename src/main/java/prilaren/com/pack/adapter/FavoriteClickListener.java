/*
 * Handles a tap on one favorites row and keeps the holder and the filter it was bound with.
 * Tapping a filter other than the selected one restarts a failed download, or, once the filter is
 * downloaded, selects it if the adapter listener's confirmSelection agrees. Tapping the already
 * selected filter reports a reselection, unless it is Filter.original.
 */
package prilaren.com.pack.adapter;

import android.view.View;

import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

class FavoriteClickListener implements View.OnClickListener {
    final FilterFavoriteAdapter.ViewHolder holder;

    final Filter filter;

    FavoriteClickListener(FilterFavoriteAdapter.ViewHolder holder, Filter filter) {
        this.holder = holder;
        this.filter = filter;
    }

    @Override
    public void onClick(View v) {
        // Selection is compared by id, so another instance with the same id counts as the same
        // filter; a null selection never matches.
        boolean isSameFilter = holder.getAdapter().selectedFilter != null && filter.id == holder.getAdapter().selectedFilter.id;

        if (!isSameFilter) {
            if (filter.downloadState == DownloadStatus.FAIL) {
                holder.circleProgressView.reset();
                DownloadManager.getInstance().download(filter.tag, filter.getImageUrl(), filter.getImagePath(), new DownloadListener(this,v));
                // The state becomes ING right after the download starts, so the SUCCESS check
                // below is skipped on this tap; a tap while already ING does nothing.
                filter.downloadState = DownloadStatus.ING;
                holder.updateDownloadState(filter);
            }
            if (filter.downloadState == DownloadStatus.SUCCESS) {
                if (holder.getAdapter().listener != null) {
                    final boolean confirmed = holder.getAdapter().listener.confirmSelection(filter);
                    if (confirmed) {
                        holder.getAdapter().selectFilter(filter);
                    }
                } else {
                    holder.getAdapter().selectFilter(filter);
                }
            }
        } else {
            if (filter.id != Filter.original.id && holder.getAdapter().listener != null) {
                holder.getAdapter().listener.onFilterReselected(filter);
            }
        }
    }
}
