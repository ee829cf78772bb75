/*
 * Feeds a RecyclerView with filters, and each row shows a thumbnail, a badge picked by show state,
 * a favorite mark, a selection mark and the download state. The adapter keeps one selectedFilter
 * that every row reads in bindFilter, and updateSelection changes it and notifies only the rows
 * that are affected. A tap either restarts a failed download or, once the filter is downloaded,
 * asks the listener whether to select it. A tap on the selected row, or a long press, hands the
 * filter to the listener. Download callbacks post their work to the main thread, set the filter's
 * downloadState and redraw its row wherever it now is.
 */
package prilaren.com.pack.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.CircleProgressView;

public class FilterListAdapter extends RecyclerView.Adapter{
    /**
     * Replaced as a whole by setFilters and null until then. getItemCount reports 0 for null.
     */
    private List<Filter> filters;

    /**
     * The single selection shared by all rows. Only updateSelection assigns it, either to the
     * original filter that was passed in or to an element found in filters.
     */
    Filter selectedFilter;
    FilterSelectListener listener;

    /**
     * shouldSelectFilter can veto a tap on a downloaded row. onFilterClicked comes from a long
     * press on a downloaded row that is not the original, and onFilterNotReady from a long press
     * on a row not yet downloaded. onSelectedFilterClicked comes from a tap on the already
     * selected row when it is not the original.
     */
    public interface FilterSelectListener {
        boolean shouldSelectFilter(Filter filter);
        void onFilterClicked(Filter filter);
        void onFilterNotReady(Filter filter);
        void onSelectedFilterClicked(Filter filter);
    }

    public Filter getSelectedFilter() {
        return selectedFilter;
    }

    /**
     * Matches by id, not by reference, and returns the first match. 0 is also the answer for no
     * selection or no match, so callers cannot tell those cases from a real selection at row 0.
     */
    public int getSelectedPosition() {
        if (selectedFilter != null) {
            for (int i=0; i<filters.size(); i++) {
                if (filters.get(i).id == selectedFilter.id) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Scanning from the end only matters when an id appears more than once. For ids [0, 5, 7, 5]
     * with 5 selected, the forward scan gives 1 and the backward scan gives 3, and both fall back
     * to 0.
     */
    public int findSelectedPosition(boolean startFromLast) {
        if (!startFromLast) {
            return getSelectedPosition();
        }

        if (selectedFilter != null) {
            for (int i=filters.size()-1; i>=0; i--) {
                if (filters.get(i).id == selectedFilter.id) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The reference check only skips a call with the very same object. A different object with an
     * equal id still goes through updateSelection.
     */
    public void selectFilter(Filter filter) {
        if (filter == selectedFilter)
            return;

        updateSelection(selectedFilter, filter);
    }

    /**
     * Row 0 is refreshed on every change and the loop starts at 1, so the code expects
     * Filter.original at index 0. Only an original id, or an id found from index 1 onward,
     * replaces selectedFilter. Any other filter keeps the old selection, although the old row is
     * still notified. Only row 0 and the rows whose id matches the old or the new filter rebind.
     */
    private void updateSelection(Filter lastFilter, Filter newFilter) {
        if (newFilter.id == Filter.original.id) {
            selectedFilter = newFilter;
        }
        notifyItemChanged(0);

        for (int i=1; i<filters.size(); i++) {
            if (lastFilter != null && filters.get(i).id == lastFilter.id) {
                notifyItemChanged(i);
            }
            if (filters.get(i).id == newFilter.id) {
                // Stores the list's own element rather than the argument, so later reference
                // checks in selectFilter compare against list entries.
                selectedFilter = filters.get(i);
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_filter_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder , final int position) {
        ViewHolder vh = (ViewHolder)holder;
        vh.bindFilter(position);
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    /**
     * ButterKnife fills the fields from item_filter_list when the holder is built. A holder is
     * reused for different positions, so everything tied to a filter is set again on each
     * bindFilter call.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.ivFavorite)
        ImageView ivFavorite;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.progressState)
        ProgressBar progressState;
        @BindView(R.id.circleProgressView)
        CircleProgressView circleProgressView;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A null entry returns before anything is set, so a recycled holder keeps what the
         * previous filter drew, including its click listeners.
         */
        void bindFilter(int position) {
            final Filter filter = filters.get(position);

            if(filter == null) {
                return;
            }

            filter.loadThumbnail(ivShow);

            // Visibility is reset first because the default branch below hides the icon, and a
            // recycled row may still be hidden from an earlier bind.
            ivIcon.setVisibility(View.VISIBLE);
            switch (filter.getShowState()) {
                case 1:
                    ivIcon.setImageResource(R.drawable.tag_pro);
                    break;
                case 3:
                    ivIcon.setImageResource(R.drawable.pop_ins_logo);
                    break;
                case 4:
                    ivIcon.setImageResource(R.drawable.icon_free_limited);
                    break;
                default:
                    ivIcon.setVisibility(View.GONE);
                    break;
            }

            if (filter.isFavorite) {
                ivFavorite.setVisibility(View.VISIBLE);
            }
            else {
                ivFavorite.setVisibility(View.GONE);
            }

            // 滤镜列表中原图默认是选中的，当用户选中了其他滤镜后，原图隐藏选中显示
            if ((selectedFilter == null || selectedFilter.id == filter.id) && filter.id == Filter.original.id) {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(true);
                tvName.setSelected(true);
            }
            else if (selectedFilter != null && filter.id == selectedFilter.id) {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(false);
                tvName.setSelected(true);
            }
            else {
                // INVISIBLE rather than GONE keeps the mark's space, so the row's layout stays the
                // same.
                ivSelect.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }

            tvName.setText(filter.tag);

            updateDownloadState(filter);

            // A long press never changes the selection. A filter that is not downloaded is
            // reported as not ready, a downloaded one that is not the original goes to
            // onFilterClicked, and the original does nothing. Returning true consumes the press,
            // so no tap follows it.
            itemView.setOnLongClickListener(v -> {
                if (filter.downloadState != DownloadStatus.SUCCESS) {
                    if (listener != null) {
                        listener.onFilterNotReady(filter);
                    }
                }
                else {
                    if (filter.id != Filter.original.id) {
                        if (listener != null) {
                            listener.onFilterClicked(filter);
                        }
                    }
                }
                return true;
            });

            // A new listener on each bind captures this filter, so a tap acts on the filter the
            // row showed when it was bound.
            itemView.setOnClickListener(new ItemClickListener(this, filter));
        }

        class ItemClickListener implements View.OnClickListener {
            final ViewHolder holder;
            final Filter filter;

            ItemClickListener(ViewHolder holder, Filter filter) {
                this.holder = holder;
                this.filter = filter;
            }

            /**
             * Holders are recycled while downloads run. So callbacks first check that the holder's
             * current adapter position still holds this exact filter object. NO_POSITION, a
             * shorter list or another object at that position means the row now shows something
             * else.
             */
            private boolean isBoundToFilter() {
                int pos = holder.getAdapterPosition();
                return pos != RecyclerView.NO_POSITION && filters != null && pos < filters.size() && filters.get(pos) == filter;
            }

            /**
             * Redraws the holder directly if it still shows the filter. Otherwise the adapter
             * rebinds the row where indexOf finds the filter, and if the filter is gone from the
             * list only its state has changed.
             */
            private void refreshFilterRow() {
                if (isBoundToFilter()) {
                    holder.updateDownloadState(filter);
                }
                else if (filters != null) {
                    int index = filters.indexOf(filter);
                    if (index >= 0) {
                        notifyItemChanged(index);
                    }
                }
            }

            @Override
            public void onClick(final View view) {
                // A tap on the selected row reports it again, unless it is the original, which
                // ignores the tap.
                if (selectedFilter != null && filter.id == selectedFilter.id) {
                    if (filter.id != Filter.original.id) {
                        if (listener != null) {
                            listener.onSelectedFilterClicked(filter);
                        }
                    }
                }
                else {
                    // A failed filter restarts its download on the tap and is marked ING at once,
                    // so the check below returns. Selection then needs a later tap after the
                    // download succeeds.
                    if (filter.downloadState == DownloadStatus.FAIL) {
                        // 重新下载
                        holder.circleProgressView.reset();

                        DownloadManager downloadManager = DownloadManager.getInstance();
                        downloadManager.download(filter.tag, filter.getImageUrl(), filter.getImagePath(), new DownloadCallback(view));

                        filter.downloadState = DownloadStatus.ING;
                        holder.updateDownloadState(filter);
                    }
                    // Also stops a tap on a row that is still downloading or in any other state
                    // that is not SUCCESS.
                    if (filter.downloadState != DownloadStatus.SUCCESS) {
                        return;
                    }

                    // Without a listener every downloaded filter gets selected. With a listener,
                    // shouldSelectFilter decides.
                    if (listener != null) {
                        if (listener.shouldSelectFilter(filter)) {
                            selectFilter(filter);
                        }
                    }
                    else {
                        selectFilter(filter);
                    }
                }
            }

            class DownloadCallback implements DownloadManager.DownloadListener {
                final View view;
                DownloadCallback(View view) {
                    this.view = view;
                }
                @Override
                public void onProgress(String url, long finished, long total, DownloadStatus status) {
                    if (status == DownloadStatus.SUCCESS) {
                        //主线程执行
                        ThreadUtil.postToMain(new DownloadSuccessRunnable());
                    }
                    else if (status == DownloadStatus.FAIL) {
                        Log.e("download failed", filter.getImageUrl());
                        //切换到主线程 弹窗提示失败
                        ThreadUtil.postToMain(new DownloadFailRunnable());
                    }
                    else {
                        Log.e(url, finished+"--"+total+"--"+status);
                        //主线程执行 更新UI
                        ThreadUtil.postToMain(new DownloadProgressRunnable(finished, total));
                    }
                }

                class DownloadSuccessRunnable implements Runnable {
                    @Override
                    public void run() {
                        // The state is set before the row redraws, so the redraw shows success.
                        // ConfigManager receives the filter only after this change.
                        filter.downloadState = DownloadStatus.SUCCESS;
                        ConfigManager.getInstance().updateFilterState(filter);
                        refreshFilterRow();
                    }
                }

                class DownloadFailRunnable implements Runnable {
                    @Override
                    public void run() {
                        // Uses the context of the row view captured when it was tapped.
                        new ErrorTipsDialog(view.getContext(),view.getContext().getString(R.string.Something_went_wrong),view.getContext().getString(R.string.Got_it)).show();
                        filter.downloadState = DownloadStatus.FAIL;
                        refreshFilterRow();
                    }
                }

                class DownloadProgressRunnable implements Runnable {
                    final long finished;
                    final long total;
                    DownloadProgressRunnable(long finished, long total) {
                        this.finished = finished;
                        this.total = total;
                    }

                    @Override
                    public void run() {
                        if (isBoundToFilter()) {
                            // Fraction done, for example finished 512 of total 2048 gives 0.25. It
                            // is skipped once the holder shows another filter, so no other row's
                            // circle moves.
                            circleProgressView.setProgress(finished * 1.0f / total);
                        }
                    }
                }
            }
        }

        /**
         * Only SUCCESS, FAIL and ING are handled. Any other status leaves both indicators as the
         * previous bind left them. On FAIL, progressState is the indicator that shows.
         */
        final void updateDownloadState(Filter filter) {
            if(filter.downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.GONE);
            }
            else  if(filter.downloadState == DownloadStatus.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                circleProgressView.setVisibility(View.GONE);
            }
            else  if(filter.downloadState == DownloadStatus.ING) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.VISIBLE);
            }
        }
    }

}
