/*
 * Shows sky filters in a RecyclerView and drives the selection of one, first downloading what that
 * filter needs. A click on a row checks for the shared seg_sky.bin file and downloads it if
 * absent. It then downloads and unzips the filter's own archive when the filter's state is FAIL,
 * and applies the selection once both are present. Download callbacks may arrive off the UI
 * thread, so view work is posted to the main thread and guarded by isBoundTo, since the holder may
 * meanwhile show another row. selectedFilter is shared by all holders and decides which row shows
 * the selection mark.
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

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.io.File;
import java.util.List;

import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.ArtStyle;
import prilaren.com.pack.bean.SkyFilter;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.CircleProgressView;

public class SkyFilterListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; null counts as an empty list.
     */
    private List<SkyFilter> filters;

    /**
     * Matched by id, not by object identity; null means nothing is picked, which bind shows as row
     * 0 being selected.
     */
    private SkyFilter selectedFilter;

    private SkyFilterSelectListener listener;

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    /**
     * Scans the list comparing ids. It returns 0 both when filter 0 matches and when nothing
     * matches or either value is null, so row 0 doubles as the fallback. For example, ids [0, 7,
     * 9] with a selected id of 9 give 2, and a selected id of 5 gives 0.
     */
    public int getSelectedIndex(){
        if(filters != null && selectedFilter != null) {
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).id == selectedFilter.id){
                    return i;
                }
            }
        }
        return 0;
    }

    public void setFilters(List<SkyFilter> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public void setListener(SkyFilterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The old row's index is read before the field is replaced; reading it afterwards would
     * refresh only the new row and leave the old mark drawn. If both resolve to the same index,
     * that row is simply notified twice.
     */
    public void setSelectedFilter(SkyFilter selectedFilter) {
        int i = getSelectedIndex();

        this.selectedFilter = selectedFilter;
        notifyItemChanged(i);

        notifyItemChanged(getSelectedIndex());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        vh.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skyfilter_list, parent, false);

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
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

        void bind(int position){
            // Throws if filters is null or the position is out of range. A null element returns
            // early, leaving the row's views as the last bind set them.
            SkyFilter filter = filters.get(position);
            if(null == filter){
                return;
            }

            Glide.with(itemView.getContext()).load(filter.getThumbnail()).transition(GenericTransitionOptions.with(R.anim.slide_in_left)).into(ivShow);

            ivIcon.setVisibility(View.VISIBLE);

            // States 1, 3 and 4 each pick a badge; any other value hides the badge.
            switch (filter.getShowState()){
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

            // Row 0 takes the selected look whenever nothing is chosen or the chosen filter has
            // the original id, whichever filter sits at row 0. A matching row elsewhere shows the
            // mark with selected set to false.
            if ((selectedFilter == null || selectedFilter.id == ArtStyle.original.id) && position == 0){
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(true);
            }
            else if (selectedFilter != null && filter.id == selectedFilter.id){
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(false);
            }
            else {
                ivSelect.setVisibility(View.INVISIBLE);
            }

            tvName.setText(filter.title);

            refreshDownloadState(filter);

            // The lambda captures this row's filter, so a click acts on the item bound at that
            // time, not on whatever the position later holds.
            itemView.setOnClickListener(v -> onItemClick(filter, v));
        }

        /**
         * For SUCCESS, progressState stays visible until the seg sky binary is also present. Any
         * state other than the three tested leaves both views as they were.
         */
        private void refreshDownloadState(SkyFilter filter) {
            if (filter.downloadState == DownloadStatus.SUCCESS){
                progressState.setVisibility(filter.isDownloadedSegSkyBin() ? View.GONE : View.VISIBLE);
                circleProgressView.setVisibility(View.GONE);
            }else if(filter.downloadState == DownloadStatus.FAIL){
                progressState.setVisibility(View.VISIBLE);
                circleProgressView.setVisibility(View.GONE);
            }else if(filter.downloadState == DownloadStatus.ING){
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Clicking the filter that is already selected reports a reselection, except for the
         * original filter, and stops there. Any other click goes through the seg_sky.bin check
         * first.
         */
        private void onItemClick(SkyFilter filter, View v) {
            if (selectedFilter != null && filter.id == selectedFilter.id) {
                if (filter.id != SkyFilter.original.id && listener != null){
                    listener.onFilterReselected(filter);
                }

                return;
            }

            ResultCallback<Boolean> resultCallback = b -> onSegSkyDownloaded(filter, v, b);

            String segSkyBinPath = SkyFilter.getSegSkyBinPath();
            // With the file already on disk, the callback runs at once on the calling thread and
            // no download starts.
            if (new File(segSkyBinPath).exists()){
                resultCallback.onResult(true);
                return;
            }

            DownloadManager.getInstance().download("seg_sky.bin", SkyFilter.getSegSkyBinUrl(), segSkyBinPath, (tag, current, total, status) -> onSegSkyDownloadUpdate(resultCallback, tag, current, total, status));
        }

        /**
         * Called by the download manager. Only the progress branch posts to the main thread
         * itself, because onSegSkyDownloaded does its own posting.
         */
        private void onSegSkyDownloadUpdate(ResultCallback<Boolean> resultCallback, String tag, long current, long total, DownloadStatus status) {
            if (status == DownloadStatus.SUCCESS){
                resultCallback.onResult(true);
            }else if(status == DownloadStatus.FAIL){
                Log.e("download failed", tag);

                resultCallback.onResult(false);
            }else{
                Log.e(tag, current+"--"+total+"--"+status);
                ThreadUtil.postToMain(this::showCircleProgress);
            }
        }

        private void showCircleProgress() {
            progressState.setVisibility(View.GONE);
            circleProgressView.setVisibility(View.VISIBLE);
        }

        /**
         * Only a filter in FAIL state starts a download here; one in ING matches no branch, so a
         * click during its download does nothing. A successful result for a fully downloaded
         * filter leads to selection on the main thread.
         */
        private void onSegSkyDownloaded(SkyFilter filter, View v, Boolean aBoolean) {
            if (aBoolean){
                if(filter.downloadState == DownloadStatus.FAIL){
                    DownloadManager.getInstance().download(
                            filter.name,
                            filter.getFileUrl(),
                            filter.getFileZipPath(),
                            (tag, current, total, status) -> onDownloadUpdate(filter, v, tag, current, total, status));

                    ThreadUtil.postToMain(() -> this.onDownloadStarted(filter));
                }

                if (filter.downloadState == DownloadStatus.SUCCESS && filter.isDownloadedSegSkyBin()){
                    ThreadUtil.postToMain(() -> applySelection(filter));

                    return;
                }
            }else {
                // A failed seg_sky.bin download shows the error dialog and redraws this row.
                ThreadUtil.postToMain(() -> onFilterLoadError(v, filter));
            }
        }

        private void onFilterLoadError(View v, SkyFilter filter) {
            new ErrorTipsDialog(v.getContext(), v.getContext().getString(R.string.Something_went_wrong),
                            v.getContext().getString(R.string.Got_it))
                    .show();

            refreshDownloadState(filter);
        }

        /**
         * When a listener is set it can veto the selection through canApply; without one, the
         * filter is always selected.
         */
        private void applySelection(SkyFilter filter) {
            if (listener != null){
                if(listener.canApply(filter)){
                    SkyFilterListAdapter.this.setSelectedFilter(filter);
                }
            }else {
                SkyFilterListAdapter.this.setSelectedFilter(filter);
            }
        }

        /**
         * Marks the filter ING before the redraw so the circle replaces the progress icon, then
         * resets the circle to start from empty.
         */
        private void onDownloadStarted(SkyFilter filter) {
            filter.downloadState = DownloadStatus.ING;

            refreshDownloadState(filter);

            circleProgressView.reset();
        }

        /**
         * Unzipping runs on the callback's thread before posting, so the main thread only receives
         * the boolean result.
         */
        private void onDownloadUpdate(SkyFilter filter, View v, String tag, long current, long total, DownloadStatus status) {
            if(status == DownloadStatus.SUCCESS){
                boolean unZipRst = filter.unZipFile();

                ThreadUtil.postToMain(() -> onDownloadResult(unZipRst, filter, v));
            }else if(status == DownloadStatus.FAIL){
                Log.e("download failed", filter.getFileDir());

                ThreadUtil.postToMain(() -> onDownloadFailed(v, filter));
            }else{
                Log.e(tag, current+"--"+total+"--"+status);
                // The check runs on the main thread when the post is delivered, so a holder
                // recycled in the meantime does not draw another filter's progress.
                ThreadUtil.postToMain(() -> {
                    if (isBoundTo(filter)) {
                        updateProgress(current, total);
                    }
                });
            }
        }

        private void onDownloadFailed(View v, SkyFilter filter) {
            new ErrorTipsDialog(v.getContext(), v.getContext().getString(R.string.Something_went_wrong),
                            v.getContext().getString(R.string.Got_it))
                    .show();

            // Setting FAIL lets the next click on this filter start the download again, because
            // onSegSkyDownloaded only downloads from that state.
            filter.downloadState = DownloadStatus.FAIL;

            if (isBoundTo(filter)) {
                refreshDownloadState(filter);
            }
        }

        private void updateProgress(long current, long total) {
            // Float division gives a fraction; for example, 512 of 2048 bytes gives 0.25.
            circleProgressView.setProgress(1.0f * current / total);
        }

        private boolean isBoundTo(SkyFilter filter) {
            int pos = getAdapterPosition();
            // Compares by reference with the element at the holder's current position. NO_POSITION
            // or a list that has shrunk yields false.
            return pos != RecyclerView.NO_POSITION && filters != null && pos < filters.size() && filters.get(pos) == filter;
        }

        private void onDownloadResult(boolean isOK, SkyFilter filter, View v) {
            // An unzip failure is handled like a download failure: the dialog is shown and the
            // state is set to FAIL so a retry is possible.
            if (isOK){
                filter.downloadState = DownloadStatus.SUCCESS;
            }else{
                new ErrorTipsDialog(v.getContext(), v.getContext().getString(R.string.Something_went_wrong),
                                v.getContext().getString(R.string.Got_it))
                        .show();

                filter.downloadState = DownloadStatus.FAIL;
            }

            if (isBoundTo(filter)) {
                refreshDownloadState(filter);
            }
        }
    }

    /**
     * Lets the host decide whether a filter may be applied, and react to a click on the filter
     * already in use.
     */
    public interface SkyFilterSelectListener{
        boolean canApply(SkyFilter skyFilter);

        void onFilterReselected(SkyFilter skyFilter);
    }
}
