/*
 * Feeds a RecyclerView with pattern fill thumbnails, keeping one selection and downloading a
 * pattern the first time its row is tapped. The adapter holds its own copy of the items and the
 * selected item, and each bound row reads them to draw the lock icon, download overlay and check
 * mark. A tap on an item not yet on disk starts a DownloadManager download and shows progress. A
 * tap on a downloaded item selects it, redraws the old and new selected rows and tells the
 * listener. Download results are applied on the main thread, and a row is redrawn only if it still
 * shows the same item.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

public class FillPatternListAdapter extends RecyclerView.Adapter {

    /**
     * Private copy made by setItems; while null, getItemCount reports zero rows.
     */
    private List<FillItem> items;
    private FillItem selectedItem;
    private OnFillSelectedListener listener;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public FillItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Finds the row whose img is the same reference as the selection's img. It returns 0 both when
     * nothing is selected and when no row matches: for items [A, B, C] with B selected the result
     * is 1, and with no selection it is 0.
     */
    public int getSelectedIndex() {
        int index = 0;
        if (selectedItem != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).img == selectedItem.img) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * Replaces the rows with a copy of the given list and redraws all of them. Later edits to the
     * caller's list are not seen.
     */
    public void setItems(List<FillItem> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnFillSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Choosing the current item again does nothing. The old index is read before the field changes
     * so both rows get redrawn: moving from row 2 to row 4 refreshes rows 2 and 4. With no earlier
     * selection, or when fill is not in the list, row 0 is refreshed.
     */
    public void setSelectedItem(FillItem fill) {
        if (fill == selectedItem) {
            return;
        }
        int oldIndex = getSelectedIndex();
        selectedItem = fill;
        //不在本列表中则取消选中
        if (items == null || !items.contains(fill)) {
            selectedItem = null;
        }
        notifyItemChanged(oldIndex);
        notifyItemChanged(getSelectedIndex());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindItem(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fill_list, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        RoundedImageView ivShow;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.progressContainer)
        RelativeLayout progressContainer;
        @BindView(R.id.progressState)
        ProgressBar progressState;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // 18dp is converted to pixels for the rounded thumbnail corners.
            ivShow.setCornerRadius(ScreenUtil.dp2px(18.0F));
        }

        /**
         * Redraws the row for items[pos]. A null entry returns early and leaves the views as the
         * previous bind drew them.
         */
        void bindItem(int pos) {
            FillItem fillItem = items.get(pos);
            if (fillItem == null) {
                return;
            }

            progressContainer.setVisibility(View.GONE);
            GlideLoader.loadFileOrUrlView(ivShow, FillHelper.getPatternThumbUrl(fillItem.thumb))
                    .into(ivShow);
            // Recomputed on every bind from what is on disk unless a download is running: 0 means
            // not downloaded (FAIL), any other value SUCCESS.
            if (fillItem.downloadState != DownloadStatus.ING) {
                fillItem.downloadState = FillHelper.INSTANCE.getPatternState(fillItem) == 0
                        ? DownloadStatus.FAIL : DownloadStatus.SUCCESS;
            }
            updateDownloadState(fillItem);

            // The icon image follows the free-limit status. The icon is shown only for pro items
            // while billing is not ready.
            if (StatusManager.getInstance().isFreeLimitAvailable()) {
                ivIcon.setImageResource(R.drawable.icon_free_limited_small);
            } else {
                ivIcon.setImageResource(R.drawable.icon_color_lock);
            }
            ivIcon.setVisibility( fillItem.pro && !BillingManager.isBillingReady()
                    ? View.VISIBLE : View.INVISIBLE);


            // The check mark appears when the selection has an img equal to this row's img.
            if (selectedItem != null && selectedItem.img.equals(fillItem.img)) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
            }
            // A new handler is set on every bind, replacing the one for the item the holder showed
            // before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a FAIL item starts a download. While it is ING, a tap reaches the
                    // SUCCESS check below and does nothing.
                    if (fillItem.downloadState == DownloadStatus.FAIL) {
                        //未下载
                        DownloadManager.getInstance().download(
                                fillItem.img,
                                FillHelper.INSTANCE.getPatternUrl(fillItem),
                                FillHelper.INSTANCE.getPatternPath(fillItem),
                                new DownloadManager.DownloadListener() {
                                    @Override
                                    public void onProgress(String id, long current, long total, DownloadStatus status) {
                                        // The state write and the view work both run on the main
                                        // thread, the same thread that bindItem reads the state
                                        // on.
                                        ThreadUtil.postToMain(() -> {
                                            if (status == DownloadStatus.SUCCESS) {
                                                fillItem.downloadState = DownloadStatus.SUCCESS;
                                                // By now the holder may show another row. isBoundTo
                                                // then skips the overlay, and the item keeps the
                                                // stored state.
                                                if (isBoundTo(fillItem)) {
                                                    updateDownloadState(fillItem);
                                                }
                                            } else if (status == DownloadStatus.FAIL) {
                                                // The dialog uses the tapped view's context and is
                                                // shown even if that row has since been reused.
                                                ErrorTipsDialog dialog = new ErrorTipsDialog(v.getContext(),
                                                        v.getContext().getString(R.string.Something_went_wrong),
                                                        v.getContext().getString(R.string.Got_it));
                                                dialog.show();
                                                fillItem.downloadState = DownloadStatus.FAIL;
                                                if (isBoundTo(fillItem)) {
                                                    updateDownloadState(fillItem);
                                                }
                                            }
                                        });
                                    }
                                });
                        // ING is set before the SUCCESS check below, so this tap only starts the
                        // download; selecting the item needs another tap after it finishes.
                        fillItem.downloadState = DownloadStatus.ING;
                        updateDownloadState(fillItem);
                    }
                    if (fillItem.downloadState != DownloadStatus.SUCCESS) {
                        return;
                    }
                    setSelectedItem(fillItem);
                    // Called after setSelectedItem, so a listener reading getSelectedItem already
                    // sees the new choice.
                    if (listener != null) {
                        listener.onFillSelected(fillItem);
                    }
                }
            });
        }

        /**
         * True only while the holder's adapter position is valid and the item there is this same
         * instance. For example, a holder that showed position 3 and was reused for position 9
         * gives false for the item at 3.
         */
        private boolean isBoundTo(FillItem item) {
            int pos = getAdapterPosition();
            return pos != RecyclerView.NO_POSITION && items != null && pos < items.size()
                    && items.get(pos) == item;
        }

        /**
         * Maps the item's state to the overlay. SUCCESS hides it, FAIL shows it with the bar not
         * selected, and ING shows it with the bar selected. Any other state leaves the overlay as
         * it was.
         */
        private void updateDownloadState(FillItem fillItem) {
            if (fillItem.downloadState == DownloadStatus.SUCCESS) {
                progressContainer.setVisibility(View.GONE);
            } else if (fillItem.downloadState == DownloadStatus.FAIL) {
                progressContainer.setVisibility(View.VISIBLE);
                progressState.setSelected(false);
            } else if (fillItem.downloadState == DownloadStatus.ING) {
                progressContainer.setVisibility(View.VISIBLE);
                progressState.setSelected(true);
            }
        }

    }

    /**
     * Receives a tapped item only once it is downloaded and has become the selection.
     */
    public interface OnFillSelectedListener {
        void onFillSelected(FillItem fillItem);
    }
}
