/*
 * Shows a list of favorite filters in a RecyclerView and tracks which one is selected. The adapter
 * keeps its own copy of the list and the selected filter. Each ViewHolder binds a filter's
 * thumbnail, badge, favorite mark, selection highlight and download state, and passes taps to
 * FavoriteClickListener, whose download tasks later call back into updateDownloadState or a full
 * refresh. A selection change notifies only the affected rows, while list changes from setFilters
 * or onFavoriteChanged redraw everything.
 */
package prilaren.com.pack.adapter;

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

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.CircleProgressView;

public class FilterFavoriteAdapter extends RecyclerView.Adapter {

    /**
     * Optional; every use below checks it for null first.
     */
    FavoriteListener listener;
    private List<Filter> filters;

    /**
     * Read by bind and FavoriteClickListener, which compare it by id; it is null while nothing is
     * selected.
     */
    Filter selectedFilter;

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    public void setFilters(List<Filter> filters) {
        // Copies into a fresh list so later changes to the caller's list are not seen here; a null
        // argument leaves an empty list, not null.
        this.filters = new ArrayList<>();
        if (filters != null) {
            this.filters.addAll(filters);
        }
        notifyDataSetChanged();
    }

    public void setListener(FavoriteListener listener) {
        this.listener = listener;
    }

    public void selectFilter(Filter filter) {
        // This is an identity check: the same instance returns at once, while a different instance
        // with an equal id still goes through the notifications.
        if (filter == selectedFilter) {
            return;
        }
        Filter oldFilter = this.selectedFilter;
        Filter newFilter = filter;
        this.selectedFilter = newFilter;

        // Row 0 is refreshed on every selection change, and the loop below starts at 1 so it is
        // not notified twice.
        notifyItemChanged(0);

        // Only rows whose id matches the old or the new selection are redrawn; moving from id 7 at
        // row 2 to id 9 at row 5 notifies rows 0, 2 and 5.
        for (int i = 1; i < filters.size(); i++) {
            if (oldFilter != null && filters.get(i).id == oldFilter.id) {
                notifyItemChanged(i);
            }
            if (newFilter != null && filters.get(i).id == newFilter.id) {
                notifyItemChanged(i);
            }
        }
    }

    // 更新收藏状态
    public void onFavoriteChanged(Filter filter) {
        // An unfavorited filter is removed by id; if several entries share that id, the last one
        // found is the one passed to remove.
        if (!filter.isFavorite) {
            Filter deleted = null;
            for (Filter f : filters) {
                if (filter.id == f.id) {
                    deleted = f;
                }
            }
            if (deleted != null) {
                filters.remove(deleted);
            }
        } else {
            boolean added = false;
            for (Filter f : filters) {
                if (filter.id == f.id) {
                    added = true;
                }
            }
            // A newly favorited filter is inserted at the top only if no entry has its id yet, so
            // repeated calls add no duplicates.
            if (!added) {
                filters.add(0, filter);
            }
        }
        // Removal and insertion both shift positions, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_list, parent, false);
        return new ViewHolder(view);
    }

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
        /**
         * The filter this holder last showed, set even when it is null; the download tasks compare
         * it by identity to tell whether the holder now shows another filter.
         */
        Filter boundFilter;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            final Filter filter = filters.get(position);
            boundFilter = filter;
            if (filter == null) {
                return;
            }
            filter.loadThumbnail(ivShow);

            ivIcon.setVisibility(View.VISIBLE);
            // Show states 1, 4 and 3 each pick a badge drawable; any other value hides the badge.
            switch (filter.getShowState()) {
                case 1:
                    ivIcon.setImageResource(R.drawable.tag_pro);
                    break;
                case 4:
                    ivIcon.setImageResource(R.drawable.icon_free_limited);
                    break;
                case 3:
                    ivIcon.setImageResource(R.drawable.pop_ins_logo);
                    break;
                default:
                    ivIcon.setVisibility(View.GONE);
                    break;
            }

            if (filter.isFavorite) {
                ivFavorite.setVisibility(View.VISIBLE);
            } else {
                ivFavorite.setVisibility(View.GONE);
            }

            // The else branch is taken only for Filter.original when nothing is selected or it is
            // itself the selection, and it shows ivSelect in its selected look. Any other row
            // shows ivSelect unselected when its id matches selectedFilter, and hides it
            // otherwise.
            if ((selectedFilter != null && selectedFilter.id != filter.id) || filter.id != Filter.original.id) {
                if (selectedFilter != null && filter.id == selectedFilter.id) {
                    ivSelect.setVisibility(View.VISIBLE);
                    ivSelect.setSelected(false);
                    tvName.setSelected(true);
                } else {
                    ivSelect.setVisibility(View.INVISIBLE);
                    tvName.setSelected(false);
                }
            } else {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(true);
                tvName.setSelected(true);
            }

            tvName.setText(filter.tag);

            updateDownloadState(filter);
            // Listeners are replaced on every bind so that they capture this row's current filter,
            // not one from before recycling.
            itemView.setOnLongClickListener((v) -> {
                // Returning true in every case consumes the long press. Filters that are not
                // downloaded ask for a download, the original filter does nothing, and all others
                // report a tap.
                if (filter.downloadState != DownloadStatus.SUCCESS) {
                    if (listener != null) {
                        listener.onFilterNeedsDownload(filter);
                    }
                    return true;
                } else if (filter.id == Filter.original.id) {
                    return true;
                }
                if (listener != null) {
                    listener.onFilterTapped(filter);
                }
                return true;
            });
            itemView.setOnClickListener(new FavoriteClickListener(this, filter));
        }

        /**
         * A status other than SUCCESS, FAIL or ING leaves both indicators as they were.
         */
        final void updateDownloadState(Filter filter) {
            if (filter.downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.GONE);
            } else if (filter.downloadState == DownloadStatus.FAIL) {
                // On failure the progressState bar is shown and the circular progress is hidden.
                progressState.setVisibility(View.VISIBLE);
                circleProgressView.setVisibility(View.GONE);
            } else if (filter.downloadState == DownloadStatus.ING) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Gives FavoriteClickListener and the download tasks access to the enclosing adapter's
         * selection, listener and notifications.
         */
        public final FilterFavoriteAdapter getAdapter() {
            return FilterFavoriteAdapter.this;
        }
    }

    public interface FavoriteListener {
        /**
         * Returning false stops FavoriteClickListener from selecting the tapped filter.
         */
        boolean confirmSelection(Filter filter);

        void onFilterReselected(Filter filter);

        void onFilterTapped(Filter filter);

        void onFilterNeedsDownload(Filter filter);
    }
}
