/*
 * Shows a list of Watercolor items and tracks one selected item. Each row has a thumbnail, a name,
 * a tag icon, a selection marker and a download indicator. Tapping a row whose download failed
 * starts a DownloadManager download, unzips the result and posts the UI updates to the main thread
 * through ThreadUtil. Only a row in the SUCCESS state can become selected. The selection is kept
 * as a Watercolor object and matched back to a row by id. Through WatercolorListener, the host is
 * asked to confirm a new selection and is told when the already selected row is tapped again.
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

import prilaren.com.pack.bean.Watercolor;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.CircleProgressView;

public class WatercolorAdapter extends RecyclerView.Adapter {

    public interface WatercolorListener {
        void onSelectedClick(Watercolor watercolor);
        boolean confirmSelect(Watercolor watercolor);
    }

    /**
     * Null means nothing is chosen. bindData treats that the same as choosing Watercolor.original
     * and marks row 0.
     */
    private Watercolor selectedWatercolor;
    private List<Watercolor> watercolors;
    private WatercolorListener listener;

    @Override
    public int getItemCount() {
        return watercolors == null ? 0 : watercolors.size();
    }

    /**
     * Index 0 doubles as the answer for no list, no selection and no id match. For example, a
     * selected id found at index 3 returns 3, while an id absent from the list returns 0.
     */
    public int getSelectedIndex() {
        if(watercolors == null || selectedWatercolor == null) {
            return 0;
        }

        for(int i=0;i<watercolors.size();i++) {
            if(watercolors.get(i).id == selectedWatercolor.id) {
                return i;
            }
        }

        return 0;
    }

    public void setWatercolors(List<Watercolor> watercolors) {
        this.watercolors = watercolors;
        notifyDataSetChanged();
    }

    public void setListener(WatercolorListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes the row that held the old selection and the row that holds the new one. When both
     * resolve to 0, row 0 is notified twice.
     */
    public void setSelectedWatercolor(Watercolor watercolor) {
        int oldSIndex = getSelectedIndex();
        this.selectedWatercolor = watercolor;
        notifyItemChanged(oldSIndex);

        int newSIndex = getSelectedIndex();
        notifyItemChanged(newSIndex);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watercolor_list, parent, false);
        return new ViewHolder(root);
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

        ViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }

        /**
         * A state other than these three leaves both indicators as they were. Because holders are
         * recycled, they may still show a previous row's state.
         */
        private void updateDownloadState(Watercolor item) {
            if (item.downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.GONE);
            } else if (item.downloadState == DownloadStatus.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                circleProgressView.setVisibility(View.GONE);
            } else if (item.downloadState == DownloadStatus.ING) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.VISIBLE);
            }
        }

        void bindData(int position) {
            // A null entry returns before any view is touched, so the row keeps whatever a
            // previous binding left.
            Watercolor item = watercolors.get(position);
            if (item == null) return;

            item.loadThumbnail(ivShow);
            // The tag is made visible again here because the default case hides it and a recycled
            // holder may still be hidden.
            ivIcon.setVisibility(View.VISIBLE);

            // 1: pro tag, 3: ins logo, 4: limited free; any other state hides the tag
            switch (item.getShowState()) {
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

            // Position 0 gets the marker in its selected state when nothing is chosen or the
            // original is chosen. A matching row elsewhere gets the marker in its unselected
            // state. Every other row hides it.
            boolean unselect = selectedWatercolor == null
                    || selectedWatercolor.id == Watercolor.original.id;
            if (unselect && position == 0) {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(true);
            } else if (selectedWatercolor != null && item.id == selectedWatercolor.id) {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(false);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
            }

            tvName.setText(item.name);
            updateDownloadState(item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on any row other than the current selection tries to select it. A tap
                    // on the current selection goes to the else branch.
                    if (selectedWatercolor == null || item.id != selectedWatercolor.id) {
                        // Only the FAIL state starts a download. A row that is already downloading
                        // or finished skips straight to the state check below.
                        if (item.downloadState == DownloadStatus.FAIL) {
                            circleProgressView.reset();
                            DownloadManager.getInstance().download(item.name,
                                    item.getFileUrl(), item.getFileZipPath(), (tag, current, total, status) -> {
                                        if (status == DownloadStatus.SUCCESS) {
                                            boolean unZipSuccess = item.unZipFile();
                                            ThreadUtil.postToMain(() -> onDownloadFinished(unZipSuccess, item, view));
                                        } else if (status == DownloadStatus.FAIL) {
                                            Log.e("download failed", item.getFileDir());
                                            ThreadUtil.postToMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new ErrorTipsDialog(view.getContext(),
                                                            view.getContext().getString(R.string.Something_went_wrong),
                                                            view.getContext().getString(R.string.Got_it)).show();
                                                    // Setting FAIL again keeps the row eligible for
                                                    // another download on its next tap, since the check
                                                    // above starts one only from FAIL.
                                                    item.downloadState = DownloadStatus.FAIL;
                                                    updateDownloadState(item);
                                                }
                                            });
                                        } else {
                                            Log.e(tag, current + "--" + total + "--" + status);
                                            // Any status other than SUCCESS or FAIL is treated as
                                            // a progress report and forwarded to the ring.
                                            ThreadUtil.postToMain(() -> onDownloadProgress(current, total));
                                        }

                                    });
                            // The row switches to ING right after the download is requested, which
                            // shows the progress ring and hides the failure indicator.
                            item.downloadState = DownloadStatus.ING;
                            updateDownloadState(item);
                        }
                        // A row whose download has just started is now ING and returns here. It
                        // can only be selected by a later tap, after a finished unzip has set
                        // SUCCESS.
                        if (item.downloadState != DownloadStatus.SUCCESS) return;
                        boolean confirm = true;
                        // The item is selected before the listener is consulted, and selected
                        // again when confirmSelect returns true or no listener is set.
                        setSelectedWatercolor(item);
                        if (listener != null) {
                            confirm = listener.confirmSelect(item);
                        }
                        if (confirm) setSelectedWatercolor(item);
                    } else {
                        // A repeated tap on the original entry is not reported to the listener.
                        if (item.id != Watercolor.original.id && listener != null) {
                            listener.onSelectedClick(item);
                        }
                    }
                }

                // A failed unzip is handled like a failed download: the same dialog, plus the FAIL
                // state that makes the row retryable.
                private void onDownloadFinished(boolean unZipSuccess, Watercolor item, View view) {
                    if (unZipSuccess) {
                        item.downloadState = DownloadStatus.SUCCESS;
                    } else {
                        new ErrorTipsDialog(view.getContext(),
                                view.getContext().getString(R.string.Something_went_wrong),
                                view.getContext().getString(R.string.Got_it)).show();
                        item.downloadState = DownloadStatus.FAIL;
                    }
                    updateDownloadState(item);
                }

                private void onDownloadProgress(long current, long total) {
                    // The fraction is computed in float. For example, 512 of 2048 bytes gives
                    // 0.25, and a total of 0 gives Infinity or NaN, which is passed on as is.
                    circleProgressView.setProgress(current * 1.0f / total);
                }
            });

        }
    }

}
