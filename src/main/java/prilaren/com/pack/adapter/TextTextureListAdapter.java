/*
 * Feeds a RecyclerView with fill pattern items, drawing a thumbnail, download state, pro badge and
 * selection mark for each, and downloads a pattern when its row is tapped. setItems supplies the
 * list and redraws everything; rows are inflated in onCreateViewHolder and filled by
 * ViewHolder.bindItem. The chosen item lives in selectedItem and is moved by setSelectedItem,
 * which redraws the old and new rows. A tap on an item whose file is absent starts a download, and
 * only an item in the SUCCESS state becomes selected and reaches the ItemClickListener. Download
 * callbacks are posted to the main thread before views are touched.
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

import java.util.List;

import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

public class TextTextureListAdapter extends RecyclerView.Adapter {
    private List<FillItem> items;
    private ItemClickListener itemClickListener;
    /**
     * Currently chosen item, or null; rows are matched to it by their img value.
     */
    private FillItem selectedItem;

    public void setItems(List<FillItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Passing the same object that is already selected does nothing.
     */
    public void setSelectedItem(FillItem filterItem) {
        if (filterItem == selectedItem) {
            return;
        }
        int lastSelectedPos = findSelectedPosition(); // 申明需要刷新的item位置记录
        selectedItem = filterItem;

        // The old position is read before selectedItem changes, because findSelectedPosition
        // afterwards reports the new one; moving from row 3 to row 5 refreshes row 3 then row 5,
        // clearing one mark and drawing the other.
        notifyItemChanged(lastSelectedPos);
        notifyItemChanged(findSelectedPosition());
    }

    /**
     * Linear scan over items; returns 0 both when nothing is selected and when no row matches, so
     * row 0 is refreshed in those cases.
     */
    public int findSelectedPosition() {
        if (selectedItem == null) {
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            FillItem item = items.get(i);
            if (item.img == selectedItem.img) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindItem(position);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fill_list, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivShow)
        RoundedImageView ivShow;
        @BindView(R.id.progressContainer)
        RelativeLayout progressContainer;
        @BindView(R.id.progressState)
        ProgressBar progressState;

        private FillItem boundItem;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Rounds the thumbnail corners by 18 dp converted to pixels for the current screen.
            ivShow.setCornerRadius(ScreenUtil.dp2px(18.0f));
        }

        /**
         * Maps the download state onto the progress overlay: hidden on SUCCESS, shown unselected
         * on FAIL, shown selected on ING; any other state leaves the overlay as it was.
         */
        private void updateDownloadState(FillItem item) {
            if (item.downloadState == DownloadStatus.SUCCESS) {
                progressContainer.setVisibility(View.GONE);
            } else if (item.downloadState == DownloadStatus.FAIL) {
                progressContainer.setVisibility(View.VISIBLE);
                progressState.setSelected(false);
            } else if (item.downloadState == DownloadStatus.ING) {
                progressContainer.setVisibility(View.VISIBLE);
                progressState.setSelected(true);
            }
        }

        void bindItem(int pos) {
            FillItem item = items.get(pos);
            // Recorded before the null check so the download callback can tell whether this holder
            // still shows the item.
            boundItem = item;

            if (item == null) {
                return;
            }
            // Reset first because holders are reused for other items; updateDownloadState below
            // may show the overlay again.
            progressContainer.setVisibility(View.GONE);
            GlideLoader.loadFileOrUrlView(ivShow, FillHelper.getPatternThumbUrl(item.thumb))
                    .into(ivShow);

            // a state of 0 means the file is not available locally
            if (item.downloadState != DownloadStatus.ING) {
                // An item mid-download keeps ING; any other item has its state recomputed from the
                // local file on every bind.
                item.downloadState = FillHelper.INSTANCE.getPatternState(item) == 0 ? DownloadStatus.FAIL : DownloadStatus.SUCCESS;
            }
            updateDownloadState(item);

            // The pro badge is shown only for pro items while billing is not ready; INVISIBLE
            // keeps its layout space.
            ivIcon.setVisibility(item.pro && !BillingManager.isBillingReady() ?
                    View.VISIBLE : View.INVISIBLE);

            // Compares img with equals, so a different object carrying the same img value still
            // shows as selected.
            if (selectedItem != null
                    && selectedItem.img.equals(item.img)) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(v -> {
                FillItem clickedItem = item;
                // A missing file starts a download keyed by the item's img and saved to the
                // pattern path.
                if (clickedItem.downloadState == DownloadStatus.FAIL) {
                    DownloadManager.getInstance().download(clickedItem.img,
                            FillHelper.INSTANCE.getPatternUrl(clickedItem),
                            FillHelper.INSTANCE.getPatternPath(clickedItem),
                            new DownloadManager.DownloadListener() {
                                @Override
                                public void onProgress(String url, long current, long count, DownloadStatus status) {
                                    // This callback may run off the main thread, so the state
                                    // field is set here while views are only updated through
                                    // postToMain.
                                    if (status == DownloadStatus.SUCCESS) {
                                        clickedItem.downloadState = DownloadStatus.SUCCESS;
                                        ThreadUtil.postToMain(() -> {
                                            refreshState(clickedItem);
                                        });
                                    } else if (status == DownloadStatus.FAIL) {
                                        ThreadUtil.postToMain(() -> {
                                            showError(v, clickedItem);
                                        });
                                    }
                                }

                                // Shows the error dialog using the tapped view's context, restores
                                // FAIL, and redraws so the overlay returns to its failed look.
                                private void showError(View v, FillItem item) {
                                    new ErrorTipsDialog(v.getContext(), v.getContext().getString(R.string.Something_went_wrong), v.getContext().getString(R.string.Got_it)).show();
                                    item.downloadState = DownloadStatus.FAIL;
                                    refreshState(item);
                                }

                                // A row rebound to the item while it downloaded is redrawn instead.
                                private void refreshState(FillItem item) {
                                    // boundItem is read at call time, so a holder now showing
                                    // another item falls through to the position lookup; an item
                                    // no longer in the list is not redrawn.
                                    if (boundItem == item) {
                                        updateDownloadState(item);
                                    } else if (items != null && items.indexOf(item) >= 0) {
                                        notifyItemChanged(items.indexOf(item));
                                    }
                                }
                            });

                    // Marked ING after the request so later binds keep this state instead of
                    // recomputing it from the file.
                    item.downloadState = DownloadStatus.ING;
                    updateDownloadState(item);
                }

                // Failed or downloading items are not selected; once a download finishes the user
                // has to tap again to select it.
                if (item.downloadState != DownloadStatus.SUCCESS) {
                    return;
                }

                // Selection is updated before the listener runs, so the listener already sees the
                // new selection.
                setSelectedItem(item);
                if (itemClickListener != null) itemClickListener.onItemClick(item);
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(FillItem item);
    }
}
