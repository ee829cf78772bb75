/*
 * Lists brushes in a RecyclerView, marks the one at selectedPosition, and restarts downloads for
 * brushes whose files failed to arrive. A tap on the selected row reports onBrushClicked. A tap on
 * another row restarts a failed download, and it selects the brush and reports onBrushSelected
 * only once the brush's downloadState is SUCCESS. Download callbacks unzip the file and then post
 * view changes to the main thread. Each holder's boundBrush guards those changes, so a recycled
 * holder does not show another brush's progress. Selection changes made from code go through
 * selectBrush or setSelectedPosition, which rebind every row.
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

import prilaren.com.pack.bean.Brush;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.view.CircleProgressView;

public class BrushListAdapter extends RecyclerView.Adapter {
    private List<Brush> brushes;
    private OnBrushActionListener listener;
    /**
     * Index into brushes. It starts at 0, so the first brush is the default selection.
     */
    private int selectedPosition;

    @Override
    public int getItemCount() {
        return brushes == null ? 0 : brushes.size();
    }

    /**
     * There is no range check here: brushes must be set and selectedPosition must lie within it.
     */
    public Brush getSelectedBrush() {
        return brushes.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setBrushes(List<Brush> brushes) {
        this.brushes = brushes;
        notifyDataSetChanged();
    }

    public void setOnBrushActionListener(OnBrushActionListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the target row first by equals through indexOf, then by matching id, so a different
     * instance of the same brush still selects its row. A null brush resets the selection to the
     * first row. A brush found by neither lookup leaves the selection unchanged.
     */
    public void selectBrush(Brush brush){
        if (brush == null){
            setSelectedPosition(0);
            return;
        }
        // A brush with the same id as the current selection means there is nothing to do. This
        // comparison needs a non-empty list.
        if (brush.id == getSelectedBrush().id){
            return;
        }
        int selectedIndex = brushes.indexOf(brush);
        if (selectedIndex == -1){
            // fall back to matching by id
            for (int i = 0; i < brushes.size(); i++) {
                if (brushes.get(i).id == brush.id){
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (selectedIndex != -1)
            setSelectedPosition(selectedIndex);
    }

    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition == this.selectedPosition)
            return;

        this.selectedPosition = selectedPosition;
        // Rebinds every row rather than only the two affected ones, so both the old and the new
        // selection marks update.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brush_list, parent, false);
        return new ViewHolder(view);
    }

    public interface OnBrushActionListener {
        // a different, downloaded brush was selected
        void onBrushSelected(Brush brush);

        // the already selected brush was clicked again
        void onBrushClicked(Brush brush);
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
        /**
         * The brush this holder last bound. Asynchronous download callbacks compare against it, so
         * they only touch views that still show that brush.
         */
        private Brush boundBrush;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Maps the brush's download state to the two indicators. SUCCESS hides both, FAIL shows
         * the failure bar, and ING shows the circular progress; any other state leaves their
         * visibility as it was.
         */
        private void updateDownloadState(Brush brush) {
            if (brush.downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.GONE);
            } else if (brush.downloadState == DownloadStatus.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                circleProgressView.setVisibility(View.GONE);
            } else if (brush.downloadState == DownloadStatus.ING) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.VISIBLE);
            }
        }

        public void bind(int position) {
            Brush brush = brushes.get(position);
            // boundBrush is set before the null check, so a holder bound to a null entry stops
            // matching any brush's callbacks.
            boundBrush = brush;
            if (brush == null)
                return;
            brush.loadThumbnail(ivShow);
            ivIcon.setVisibility(View.VISIBLE);
            // Each listed show state picks a tag image, and every other value hides the icon. The
            // icon was made visible again just above on every bind.
            switch (brush.getShowState()) {
                case 3:
                    ivIcon.setImageResource(R.drawable.pop_ins_logo);
                    break;
                case 1:
                    ivIcon.setImageResource(R.drawable.tag_pro);
                    break;
                case 4:
                    ivIcon.setImageResource(R.drawable.icon_free_limited);
                    break;
                default:
                    ivIcon.setVisibility(View.GONE);
            }
            if (position == selectedPosition){
                ivSelect.setVisibility(View.VISIBLE);
                tvName.setSelected(true);
            }else {
                ivSelect.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }
            tvName.setText(brush.getLocalizedName());
            updateDownloadState(brush);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the current selection only reports onBrushClicked, with no download
                    // handling and no reselection.
                    if (position == selectedPosition) {
                        if(listener != null){
                            listener.onBrushClicked(brush);
                        }
                        return;
                    }
                    // A failed brush restarts its download on click. Resetting the circle first
                    // clears progress left from an earlier attempt, and setting ING right away
                    // shows the circle before any callback arrives.
                    if (brush.downloadState == DownloadStatus.FAIL) {
                        circleProgressView.reset();
                        DownloadManager.getInstance().download(brush.name, brush.getFileUrl(), brush.getFileZipPath(), (tag, current, count, status) -> onDownloadStateChanged(brush, v, tag, current, count, status));
                        brush.downloadState = DownloadStatus.ING;
                        updateDownloadState(brush);
                    }
                    // A brush that is still downloading, including one whose download just
                    // restarted above, is not selected. The user has to tap again after the
                    // download succeeds.
                    if (brush.downloadState != DownloadStatus.SUCCESS)
                        return;
                    setSelectedPosition(position);
                    if(listener != null){
                        listener.onBrushSelected(brush);
                    }
                }

                // Handles every callback of this brush's download. On SUCCESS it unzips on the
                // calling thread and posts the result, and on FAIL it posts an error dialog and a
                // state reset. Every other status is treated as progress.
                private void onDownloadStateChanged(final Brush brush, View v, String tag, long current, long count, DownloadStatus status) {
                    if (status == DownloadStatus.SUCCESS) {
                        // Unzipping runs before the post, so only the view updates take place on
                        // the main thread.
                        boolean success = brush.unZipFile();
                        ThreadUtil.postToMain(() -> finishUnzip(success, brush, v));
                    } else if (status == DownloadStatus.FAIL) {
                        Log.e("download failed", brush.getFileDir());
                        ThreadUtil.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                new ErrorTipsDialog(v.getContext(), v.getContext().getString(R.string.Something_went_wrong), v.getContext().getString(R.string.Got_it)).show();
                                // The brush's state is updated even if its holder now shows
                                // another brush, so the next bind draws the right indicator.
                                brush.downloadState = DownloadStatus.FAIL;
                                if (boundBrush == brush)
                                    updateDownloadState(brush);
                            }
                        });
                    } else {
                        Log.e(tag, current + "--" + count + "--" + status);
                        ThreadUtil.postToMain(() -> {
                            if (boundBrush == brush)
                                updateProgress(current, count);
                        });
                    }
                }

                private void updateProgress(long current, long count) {
                    // Progress is the fraction done; for example, 512 of 2048 bytes gives 0.25f.
                    // The float multiplication avoids integer division, which would give 0 until
                    // the download completes.
                    circleProgressView.setProgress(current * 1.0f / count);
                }

                private void finishUnzip(boolean success, Brush brush, View v) {
                    if (success) {
                        brush.downloadState = DownloadStatus.SUCCESS;
                        // The brush's new state is handed to ConfigManager only after the unzip
                        // succeeds.
                        ConfigManager.getInstance().updateBrushState(brush);
                    } else {
                        new ErrorTipsDialog(v.getContext(), v.getContext().getString(R.string.Something_went_wrong), v.getContext().getString(R.string.Got_it)).show();
                        brush.downloadState = DownloadStatus.FAIL;
                    }
                    if (boundBrush == brush)
                        updateDownloadState(brush);
                }
            });
        }
    }
}
