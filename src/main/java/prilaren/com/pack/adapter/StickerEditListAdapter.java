/*
 * Shows sticker items in cells a quarter of the screen wide, each with a thumbnail, a
 * group-colored rounded background, lock badges, a download spinner and an optional delete button.
 * setItems copies the list and redraws it. bind fills a cell, recomputes the item's download state
 * from StickerHelper, and picks which badge to show from the item's group, purchase state and
 * free-limit status. Tapping a failed item starts a download through DownloadManager; its
 * callbacks are posted to the main thread and update the cell only if it still shows that item.
 * Tapping a downloaded item selects it and passes it to the listener.
 */
package prilaren.com.pack.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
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
import com.cerdillac.phototoom.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.billing2.BillingStickerManager;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

public class StickerEditListAdapter extends RecyclerView.Adapter {

    /**
     * Null entries are allowed and show as blank cells that ignore taps.
     */
    private List<StickerItem> items;
    private OnStickerListener listener;
    /**
     * Read only in bind; the setter does not notify, so visible cells change only when they are
     * next redrawn.
     */
    private boolean deleteMode = false;

    /**
     * selectItem compares by instance, while getSelectedIndex matches by name.
     */
    private StickerItem selectedItem;

    public boolean allowSelection;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the position of the first non-null item whose name equals the selected item's name.
     * It returns 0 when nothing is selected or no name matches, so 0 also means not found. For
     * example, with items named a, b, c, selecting b gives 1 and selecting d gives 0.
     */
    public int getSelectedIndex() {
        if (selectedItem != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) != null && TextUtils.equals(items.get(i).name, selectedItem.name)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void setItems(List<StickerItem> items) {
        // This adapter's own copy, because deleteItem clears and refills it.
        this.items = new ArrayList<>(30);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setOnStickerListener(OnStickerListener listener) {
        this.listener = listener;
    }

    public void selectItem(StickerItem item, boolean update) {
        // Re-selecting the same instance does nothing, not even a redraw.
        if (item == selectedItem) {
            return;
        }
        // Must be read before selectedItem changes, since getSelectedIndex depends on it; with
        // update true, the old and new cells are redrawn.
        int position = getSelectedIndex();
        this.selectedItem = item;

        if (update) {
            notifyItemChanged(position);
            notifyItemChanged(getSelectedIndex());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_edit_list,
                parent, false);

        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.ivIns)
        ImageView ivIns;
        @BindView(R.id.progressState)
        ProgressBar progressState;
        @BindView(R.id.ivDelete)
        ImageView ivDelete;
        @BindView(R.id.tvName)
        TextView tvName;

        /**
         * The item this holder shows now. Download callbacks compare against it because a recycled
         * holder may show another item by the time a download ends.
         */
        private StickerItem boundItem;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Each cell is set to a quarter of MyApplication.screenWidth, whatever width the
            // layout declares.
            lp.width = MyApplication.screenWidth / 4;
            itemView.setLayoutParams(lp);
        }

        /**
         * Removes the item from StickerHelper's recent list, then replaces this adapter's whole
         * list with the recent items, so after a delete the list shows recent items whatever it
         * showed before.
         */
        private void deleteItem(StickerItem item, View view) {
            StickerHelper.instance.removeRecentItem(item);
            List<StickerItem> recentItems = StickerHelper.instance.getRecentItems();

            items.clear();
            items.addAll(recentItems);

            notifyDataSetChanged();
        }

        /**
         * Tries three sources in order: a bundled asset named after the item under stickers/thumb,
         * then the downloaded thumbnail file, then the full image scaled to 100 pixels. The asset
         * stream is only an existence check and is closed before Glide loads the same asset by
         * URI. Exceptions are caught, so a failed asset check falls through to the file paths, and
         * a failure there leaves the view as it was.
         */
        private void loadThumbnail(StickerItem item, ImageView ivIcon) {
            try {
                InputStream thumb = AssetUtil.ConfigFiles.openAsset("stickers/thumb/" + item.name);
                if (thumb != null) {
                    thumb.close();

                    Glide.with(ivIcon.getContext())
                            .load("file:///android_asset/stickers/thumb/" + item.name)
                            .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                            .into(ivIcon);

                    return;
                }
            } catch (Exception e) {

            }

            try {
                File file = new File(item.getThumbPath());
                if (file.exists()) {
                    Glide.with(ivIcon.getContext())
                            .load(item.getThumbPath())
                            .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                            .into(ivIcon);
                } else {
                    Glide.with(ivIcon.getContext())
                            .load(item.getImagePath())
                            .override(100)
                            .transition(GenericTransitionOptions.with(R.anim.slide_in_left))
                            .into(ivIcon);
                }
            } catch (Exception e) {
            }
        }

        /**
         * SUCCESS hides the spinner, FAIL shows it unselected, and ING shows it selected. Any
         * other state leaves the spinner as it was.
         */
        private void updateDownloadState(StickerItem item) {
            if (item.downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
            } else if (item.downloadState == DownloadStatus.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                progressState.setSelected(false);
            } else if (item.downloadState == DownloadStatus.ING) {
                progressState.setVisibility(View.VISIBLE);
                progressState.setSelected(true);
            }
        }

        void bind(int position) {
            StickerItem item = items.get(position);
            boundItem = item;

            // A null slot hides the images, delete button and spinner, and sets a no-op click
            // listener so that the listener from the holder's previous item stops working.
            if (item == null) {
                ivShow.setVisibility(View.INVISIBLE);
                ivIcon.setVisibility(View.INVISIBLE);
                ivIns.setVisibility(View.INVISIBLE);
                ivDelete.setVisibility(View.INVISIBLE);
                progressState.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(v -> {
                });
                return;
            }
            tvName.setVisibility(View.GONE);
            ivShow.setVisibility(View.VISIBLE);
            loadThumbnail(item, ivShow);
            // Called on every bind because recycled cells keep the previous item's color.
            applyGroupBackground(item, ivShow);

            int imageStatus = StickerHelper.instance.getImageStatus(item);
            // Recomputed on every bind: status 0 counts as failed and any other value as success.
            // An ING state set by a click is kept until the download reports its result.
            if (item.downloadState != DownloadStatus.ING) {
                item.downloadState = imageStatus == 0 ? DownloadStatus.FAIL : DownloadStatus.SUCCESS;
            }
            // Starts hidden on every bind, even for FAIL or ING items; only a tap makes it visible
            // through updateDownloadState.
            progressState.setVisibility(View.INVISIBLE);

            if (item.group != null) {
                // When BillingStickerManager reports unlocked, ivIns stays hidden, and the pro
                // badge shows only for a pro item the manager does not allow while billing is not
                // ready. Otherwise ivIns takes the pro badge's place.
                if (item.group.showIns()) {
                    if (BillingStickerManager.getInstance().isUnlocked()) {
                        ivIns.setVisibility(View.INVISIBLE);
                        if (BillingStickerManager.getInstance().isItemAllowed(item)) {
                            ivIcon.setVisibility(View.INVISIBLE);
                        } else {
                            ivIcon.setVisibility(item.isPro() && !BillingManager.isBillingReady()? View.VISIBLE : View.INVISIBLE);
                        }
                    } else {
                        ivIns.setVisibility(item.isPro() && !BillingManager.isBillingReady() ? View.VISIBLE : View.INVISIBLE);
                        ivIcon.setVisibility(View.INVISIBLE);
                    }

                } else {
                    ivIns.setVisibility(View.INVISIBLE);
                    // State 0 hides the pro badge once the group's sku is unlocked; any other
                    // state hides it once the group is ad-unlocked. In both cases a pro item shows
                    // it only while billing is not ready.
                    if (item.group.state == 0) {
                        ivIcon.setVisibility(item.isPro() && !BillingManager.isBillingReady() && !BillingManager.isUnlockedSku(item.group.sku) ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        ivIcon.setVisibility(item.isPro() && !BillingManager.isBillingReady() && !item.group.isAdUnlocked() ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            } else {
                ivIns.setVisibility(View.INVISIBLE);
                ivIcon.setVisibility(item.isPro() && !BillingManager.isBillingReady() ? View.VISIBLE : View.INVISIBLE);
            }


            // Only the drawables change here, so the visibility chosen above applies whichever
            // image is set.
            if (StatusManager.getInstance().isFreeLimitAvailable()) {
                ivIcon.setImageResource(R.drawable.icon_free_limited_small);
                ivIns.setImageResource(R.drawable.icon_free_limited_small);
            } else {
                ivIcon.setImageResource(R.drawable.tag_pro);
                ivIns.setImageResource(R.drawable.edit_icon_twitter );
            }

            ivDelete.setVisibility(deleteMode ? View.VISIBLE : View.INVISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) {
                        return;
                    }
                    // 如果之前下载失败，重新下载
                    if (item.downloadState == DownloadStatus.FAIL) {
                        // Set before the download starts, so bind keeps the state while the
                        // download runs, and a second tap neither starts another download nor
                        // passes the check below.
                        item.downloadState = DownloadStatus.ING;
                        DownloadManager.getInstance().download(item.name, item.getImageUrl(), item.getImagePath(), new DownloadManager.DownloadListener() {
                            // homeItem is the item the holder currently shows, so the cell is
                            // updated only while it still shows the clicked item.
                            private void onDownloadResult(DownloadStatus status, StickerItem clickedItem, StickerItem homeItem, View view) {
                                if (status == DownloadStatus.SUCCESS) {
                                    clickedItem.downloadState = DownloadStatus.SUCCESS;
                                    if (homeItem == clickedItem) {
                                        updateDownloadState(clickedItem);
                                        StickerHelper.instance.loadItemThumb(clickedItem, ivShow);
                                    }
                                } else if (status == DownloadStatus.FAIL) {
                                    new ErrorTipsDialog(view.getContext(), view.getContext().getString(R.string.Something_went_wrong), view.getContext().getString(R.string.Got_it)).show();

                                    clickedItem.downloadState = DownloadStatus.FAIL;
                                    if (homeItem == clickedItem) {
                                        updateDownloadState(clickedItem);
                                    }
                                }
                            }

                            @Override
                            public void onProgress(String name, long written, long total, DownloadStatus downloadStatus) {
                                // Posted for every progress report, not only the last one. States
                                // other than SUCCESS and FAIL change nothing, and boundItem is
                                // read when the task runs on the main thread, not when the
                                // download started.
                                ThreadUtil.postToMain(() -> onDownloadResult(downloadStatus, item, boundItem, v));
                            }
                        });
                        updateDownloadState(item);
                    }

                    // An item retried just now is ING here, so the tap ends without selecting it;
                    // once the download succeeds, a later tap selects it.
                    if (item.downloadState != DownloadStatus.SUCCESS) {
                        return;
                    }

                    // false: the old and new selected cells are not redrawn here.
                    selectItem(item, false);

                    if (listener != null) {
                        listener.onStickerClick(item);
                    }
                }
            });

            ivDelete.setOnClickListener(v -> deleteItem(item, v));
        }


        /**
         * Reuses the view's background when it is a GradientDrawable (the cast throws for other
         * drawable types) or installs a new one. It then fills the background with the group's
         * tabBackground color, or transparent when there is no group or color, with 8 dp corners.
         * Color.parseColor throws for a string it cannot parse.
         */
        public void applyGroupBackground(StickerItem item, View view) {
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            if (drawable == null) {
                drawable = new GradientDrawable();
                view.setBackground(drawable);
            }

            int round = ScreenUtil.dp2px(8.0F);
            int color = Color.TRANSPARENT;
            if (item.group != null && !TextUtils.isEmpty(item.group.tabBackground)) {
                color = Color.parseColor(item.group.tabBackground);
            }

            drawable.setColor(color);
            drawable.setCornerRadius(round);
        }
    }

    /**
     * onStickerClick receives taps on items whose download has succeeded.
     */
    public interface OnStickerListener {
        void onStickerClick(StickerItem item);

        void onStickerGroupClick(StickerGroup group);
    }
}
