/*
 * Shows a list of Exposure items as selectable rows, each with a thumbnail, a tag icon, a name and
 * a download-state indicator. The adapter holds the list and the selected item, and rows read both
 * when bound; select() re-renders the old and new selected rows. A tap on a row whose download
 * failed starts a new download. Its callbacks move to the main thread, update the item's
 * downloadState and redraw the row. Only rows in the SUCCESS state can be selected, and selecting
 * one calls the listener's onApplied.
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

import prilaren.com.pack.bean.Exposure;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.view.CircleProgressView;

public class ExposureAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference with no copy taken, so outside changes to the list show up only after a
     * notify call.
     */
    private List<Exposure> exposures;
    private ExposureListener listener;
    /**
     * Rows are matched to this by id, not by reference. Null means no explicit choice, which bind
     * treats like the original exposure by marking row 0.
     */
    private Exposure selected;


    @Override
    public int getItemCount() {
        return exposures == null ? 0 : exposures.size();
    }

    /**
     * Linear scan that compares ids. It returns 0 both when nothing is selected and when the
     * selected id is absent, so those cases look the same as a real match at row 0.
     */
    public int findSelectedPosition() {
        if (exposures == null || selected == null) {
            return 0;
        }

        for (int i = 0; i < exposures.size(); i++) {
            if (exposures.get(i).id == selected.id) {
                return i;
            }
        }
        return 0;
    }

    public void setExposures(List<Exposure> exposures) {
        this.exposures = exposures;
        notifyDataSetChanged();
    }

    public void setListener(ExposureListener listener) {
        this.listener = listener;
    }

    public void select(Exposure exposure) {
        // The old row must be found before selected is replaced, because both lookups read the
        // same field. For example, moving from row 2 to row 5 refreshes rows 2 and 5; if either
        // lookup finds nothing, row 0 is refreshed instead.
        int oldP = findSelectedPosition();
        this.selected = exposure;
        notifyItemChanged(oldP);
        notifyItemChanged(findSelectedPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_exposure_list, parent, false);
        return new ViewHolder(itemView);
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

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Holders are recycled, so this checks by identity that the holder's current adapter
         * position still holds this exact object before an async callback writes into its views.
         */
        private boolean isBoundTo(Exposure exposure) {
            int pos = getAdapterPosition();
            return exposures != null && pos != RecyclerView.NO_POSITION && pos < exposures.size() && exposures.get(pos) == exposure;
        }

        /**
         * If the holder now shows another row, the item's own row is found with indexOf and
         * re-bound through notifyItemChanged. An item that is no longer in the list is ignored.
         */
        private void refreshDownloadState(Exposure exposure) {
            if (isBoundTo(exposure)) {
                updateDownloadState(exposure);
                return;
            }
            int index = exposures == null ? -1 : exposures.indexOf(exposure);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }

        /**
         * FAIL shows progressState, ING shows the circle, and SUCCESS hides both. Any other status
         * leaves both views as they were last bound.
         */
        private void updateDownloadState(Exposure exposure) {
            if (exposure.downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.GONE);
            } else if (exposure.downloadState == DownloadStatus.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                circleProgressView.setVisibility(View.GONE);
            } else if (exposure.downloadState == DownloadStatus.ING) {
                progressState.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs on every bind and rebind, so the click listener is replaced each time and captures
         * the item at the current position.
         */
        void bind(int p) {
            Exposure item = exposures.get(p);
            if (item == null) {
                return;
            }

            item.loadThumbnail(ivShow);
            ivIcon.setVisibility(View.VISIBLE);
            // Values 1, 3 and 4 pick a tag drawable; any other value hides the icon.
            int showState = item.getShowState();
            switch (showState) {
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

            // When nothing or the original is selected, row 0 gets the indicator in its selected
            // state. Otherwise only the row with the selected id shows the indicator, with its
            // selected flag off. All other rows hide the indicator but keep its space.
            if ((selected == null || selected.id == Exposure.original.id) && p == 0) {
                ivSelect.setVisibility(View.VISIBLE);
                ivSelect.setSelected(true);
            } else {
                if (selected != null && item.id == selected.id) {
                    ivSelect.setVisibility(View.VISIBLE);
                    ivSelect.setSelected(false);
                } else {
                    ivSelect.setVisibility(View.INVISIBLE);
                }
            }

            tvName.setText(item.getLocalizedName());
            updateDownloadState(item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 选中的就是当前
                    if (selected != null && item.id == selected.id) {
                        // A second tap on the current choice only reports onSelected, and not for
                        // the original exposure. It never restarts a download or applies the item
                        // again.
                        if (item.id != Exposure.original.id) {
                            if (listener != null) {
                                listener.onSelected(item);
                            }
                        }
                        return;
                    }

                    // Only a failed item starts a download here. The circle is reset first so that
                    // progress from an earlier run does not show.
                    if (item.downloadState == DownloadStatus.FAIL) {
                        circleProgressView.reset();
                        DownloadManager.getInstance().download(item.name, item.getFileUrl(), item.getFileZipPath(), new DownloadManager.DownloadListener() {
                            @Override
                            public void onProgress(String tag, long current, long total, DownloadStatus status) {
                                // Runs on the download callback's thread. Unzipping happens there,
                                // and only its result is passed to the main thread, where views
                                // and dialogs are touched.
                                if (status == DownloadStatus.SUCCESS) {
                                    boolean unZip = item.unZipFile();
                                    ThreadUtil.postToMain(() -> onDownloadFinished(unZip, item, v));
                                } else if (status == DownloadStatus.FAIL) {
                                    Log.e("download failed", item.getFileDir());

                                    ThreadUtil.postToMain(() -> onDownloadFailed(v, item));
                                } else {
                                    Log.e(tag, current+"--"+total+"--"+status);
                                    ThreadUtil.postToMain(() -> onDownloadProgress(current, total));
                                }
                            }

                            // A zip that downloaded but failed to unpack counts as a failure and
                            // shows the same error dialog as a failed download.
                            private void onDownloadFinished(boolean unZip, Exposure item, View v) {
                                if (unZip) {
                                    item.downloadState = DownloadStatus.SUCCESS;
                                } else {
                                    new ErrorTipsDialog(v.getContext(), v.getContext().getString(R.string.Something_went_wrong), v.getContext().getString(R.string.Got_it)).show();
                                    item.downloadState = DownloadStatus.FAIL;
                                }

                                refreshDownloadState(item);
                            }

                            private void onDownloadFailed(View v, Exposure item) {
                                ErrorTipsDialog dialog = new ErrorTipsDialog(v.getContext(), v.getContext().getString(R.string.Something_went_wrong), v.getContext().getString(R.string.Got_it));
                                dialog.show();
                                item.downloadState = DownloadStatus.FAIL;
                                refreshDownloadState(item);
                            }

                            private void onDownloadProgress(long current, long total) {
                                if (isBoundTo(item)) {
                                    // Passes a fraction from 0 to 1; for example, 300 of 1200
                                    // bytes gives 0.25. It is skipped when this holder now shows
                                    // another item, so no other row's circle moves.
                                    circleProgressView.setProgress(current * 1.0f / total);
                                }
                            }
                        });

                        // Set right after the download starts so the row shows the circle at once.
                        // Because the state is no longer SUCCESS, the tap then ends at the check
                        // below.
                        item.downloadState = DownloadStatus.ING;
                        updateDownloadState(item);
                    }

                    // Items that are downloading or failed cannot be selected; a tap after they
                    // reach SUCCESS selects them.
                    if (item.downloadState != DownloadStatus.SUCCESS) {
                        return;
                    }

                    // select redraws the old and new rows before the listener applies the item.
                    // The boolean returned by onApplied is not used.
                    select(item);
                    if (listener != null) {
                        listener.onApplied(item);
                    }
                }
            });
        }
    }

    /**
     * Callbacks for row taps: onSelected for a repeat tap on the current choice, and onApplied
     * when a downloaded item becomes the selection.
     */
    public interface ExposureListener {
        void onSelected(Exposure degree);

        boolean onApplied(Exposure degree);
    }
}
