/*
 * Feeds a RecyclerView with sticker thumbnails, one row per StickerItem, in two modes chosen by
 * showCustomButtons. Normal mode shows download state and pro/ins badges, while custom mode turns
 * the first two rows into add and settings buttons. The adapter holds the item list, the selected
 * item and the click listener, and each ViewHolder reads them in bind. On a click, a holder
 * selects the item through setSelectedItem and reports it to OnStickerClickListener. In normal
 * mode, a click on an item whose image is missing starts a download instead. Its callback writes
 * the new state into the item on the main thread and refreshes the row that currently shows that
 * item.
 */
package prilaren.com.pack.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.bumptech.glide.Glide;

import java.util.List;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.billing2.BillingStickerManager;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;

/**
 * 列表布局适配器
 * 包含 子贴纸图片
 */
public class StickerListAdapter extends RecyclerView.Adapter {
    /**
     * Held as given by setItems, not copied; null counts as an empty list in getItemCount.
     */
    private List<StickerItem> items;
    /**
     * Compared by name in indexOfSelected but by reference in setSelectedItem.
     */
    private StickerItem selectedItem;
    private OnStickerClickListener itemClickListener;
    /**
     * Set on every setItems call; when true, every row is drawn by bindCustom.
     */
    private boolean showCustomButtons;

    /**
     * Returns the first row whose name equals the selected item's name. It falls back to 0 when
     * nothing is selected or no name matches, so row 0 is the one refreshed in those cases.
     */
    public int indexOfSelected() {
        int selectedIndex = 0;
        if (selectedItem != null) {
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(items.get(i).name, selectedItem.name)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Replaces the list and switches rows back to normal, non-custom drawing.
     */
    public void setItems(List<StickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
        showCustomButtons = false;
    }

    public void setItems(List<StickerItem> items, boolean showCustomButtons) {
        this.items = items;
        notifyDataSetChanged();
        this.showCustomButtons = showCustomButtons;
    }

    public void setItemClickListener(OnStickerClickListener onStickerClickListener) {
        this.itemClickListener = onStickerClickListener;
    }

    /**
     * Returns early only when the very same instance is passed again. Otherwise it refreshes the
     * old row and then the new row, each found by name. For example, moving from row 2 to row 5
     * notifies 2 then 5; selecting null after row 2 notifies 2 and then row 0.
     */
    public void setSelectedItem(StickerItem stickerItem) {
        if (stickerItem == selectedItem){
            return;
        }

        int oldSelectedIndex = indexOfSelected();
        this.selectedItem = stickerItem;
        notifyItemChanged(oldSelectedIndex);
        notifyItemChanged(indexOfSelected());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder comes from onCreateViewHolder, so the cast to this ViewHolder holds.
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.bind(i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sticker_list, viewGroup, false);
        return new ViewHolder(view);

    }

    public interface OnStickerClickListener {
        /**
         * pos is the adapter position captured when the row was bound.
         */
        void onStickerClick(StickerItem item, int pos);
    }

    /**
     * An inner, non-static class so bind can read the adapter's items, showCustomButtons,
     * selection and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.ivIns)
        ImageView ivIns;
        @BindView(R.id.progressState)
        ProgressBar progressState;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through StickerListAdapter$ViewHolder_ViewBinding; bind
            // relies on them being set.
            ButterKnife.bind(this, itemView);
        }

        //绑定普通贴纸项
        void bind(int pos) {
            // In custom mode bindCustom draws the whole row, including its click handling.
            if (showCustomButtons) {
                bindCustom(pos);
                return;
            }

            StickerItem item ;
            item = items.get(pos);
            // A null entry still gets an empty click listener. This replaces any listener a
            // recycled row carried, so taps on it do nothing.
            if (item==null){
                itemView.setOnClickListener(view -> {

                });
                return;
            }
            StickerHelper.instance.loadItemThumb(item, ivShow);
            applyGroupBackground(item, ivShow);

            // Recomputed on every bind from what is on disk, unless a download is running (ING):
            // status 0 means the image is missing (FAIL); anything else counts as SUCCESS.
            if (item.downloadState != DownloadStatus.ING) {
                item.downloadState = StickerHelper.instance.getImageStatus(item) == 0 ? DownloadStatus.FAIL : DownloadStatus.SUCCESS;
            }
            updateDownloadState(item);

            // ivIns is the badge for groups whose showIns() is true, and ivIcon is the badge
            // otherwise. Both appear only for item.isPro() while BillingManager.isBillingReady()
            // is false. For an ins group, once BillingStickerManager is unlocked, ivIns hides and
            // ivIcon remains only for pro items that isItemAllowed rejects.
            if (item.group!=null){
                //如果分组有ins的话
                if (item.group.showIns()){
                    if (BillingStickerManager.getInstance().isUnlocked()){
                        ivIns.setVisibility(View.INVISIBLE);


                        if (BillingStickerManager.getInstance().isItemAllowed(item)){
                            ivIcon.setVisibility(View.INVISIBLE);
                        }else {
                            ivIcon.setVisibility(item.isPro() && !BillingManager.isBillingReady() ? View.VISIBLE : View.INVISIBLE);
                        }

                    }else {
                        ivIns.setVisibility(item.isPro() && !BillingManager.isBillingReady() ? View.VISIBLE : View.INVISIBLE);
                        ivIcon.setVisibility(View.INVISIBLE);
                    }
                    //没有ins的话
                    //可能需要广告解锁
                }else {
                    ivIns.setVisibility(View.INVISIBLE);
                    // Group state 0 counts as unlocked through the group's sku; any other state
                    // counts as unlocked through isAdUnlocked.
                    if (item.group.state == 0) {
                        ivIcon.setVisibility(item.isPro() && !BillingManager.isBillingReady() && !BillingManager.isUnlockedSku(item.group.sku) ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        ivIcon.setVisibility(item.isPro() && !BillingManager.isBillingReady() && !item.group.isAdUnlocked() ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }else {
                //如果不存在Group 则不需要ins
               ivIns.setVisibility(View.INVISIBLE);
               ivIcon.setVisibility(item.isPro() && !BillingManager.isBillingReady() ? View.VISIBLE : View.INVISIBLE);
            }
            // Only the badge images are chosen here, after visibility: the free-limited icon goes
            // on both views, or else the pro tag and the ins icon.
            if (StatusManager.getInstance().isFreeLimitAvailable()) {
                ivIcon.setImageResource(R.drawable.icon_free_limited_small);
                ivIns.setImageResource(R.drawable.icon_free_limited_small);
            }else {
                ivIcon.setImageResource(R.drawable.tag_pro);
                ivIns.setImageResource(R.drawable.edit_icon_twitter);
            }

            // The listener captures this bind's item and pos, so a click reports the position the
            // row had when it was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only FAIL, meaning the image is not on disk, starts a download; ING and
                    // SUCCESS skip this block.
                    if (item.downloadState == DownloadStatus.FAIL) {
                        DownloadManager.getInstance().download(item.name, item.getImageUrl(), item.getImagePath(), new DownloadManager.DownloadListener() {
                            @Override
                            public void onProgress(String name, long prog, long total, DownloadStatus status) {
                                // Progress may be reported off the main thread, so every state and
                                // view change is posted to it.
                                ThreadUtil.postToMain(() ->{
                                    if (status == DownloadStatus.SUCCESS) {
                                        item.downloadState = DownloadStatus.SUCCESS;
                                        // The holder may have been recycled while the download
                                        // ran. If it still shows this item, it updates in place.
                                        // Otherwise the adapter rebinds the item's current row, if
                                        // the item is still in the list.
                                        if (isBoundTo(item)) {
                                            updateDownloadState(item);
                                            StickerHelper.instance.loadItemThumb(item, ivShow);
                                        } else if (items != null && items.indexOf(item) >= 0) {
                                            notifyItemChanged(items.indexOf(item));
                                        }
                                    } else if (status == DownloadStatus.FAIL) {
                                        Log.e("download", "update: " + item.getImageUrl());

                                        // The error dialog uses the context of the row view that
                                        // was clicked.
                                        new ErrorTipsDialog(view.getContext(),view.getContext().getString(R.string.Something_went_wrong),
                                                view.getContext().getString(R.string.Got_it)).show();

                                        item.downloadState = DownloadStatus.FAIL;
                                        if (isBoundTo(item)) {
                                            updateDownloadState(item);
                                        } else if (items != null && items.indexOf(item) >= 0) {
                                            notifyItemChanged(items.indexOf(item));
                                        }
                                    } else {
                                        Log.e(name, prog + "--" + total + "--" + status);
                                    }
                                });

                            }
                        });

                        // Set after download is called, so by the check below the state is ING and
                        // this click only starts the download. The item is selected by a later
                        // click, once its state is SUCCESS.
                        item.downloadState = DownloadStatus.ING;
                        updateDownloadState(item);
                    }

                    if (item.downloadState != DownloadStatus.SUCCESS)
                        return;
                    setSelectedItem(item);
                    if (itemClickListener != null) itemClickListener.onStickerClick(item, pos);

                }
            });
        }

        //绑定自定义贴纸项，前两项为添加和设置按钮
        void bindCustom(int pos) {
            // ivIns is hidden before the null check, so even null rows lose the badge.
            ivIns.setVisibility(View.INVISIBLE);

            StickerItem item ;
            item = items.get(pos);
            if (item==null){
                itemView.setOnClickListener(view -> {

                });
                return;
            }
            ivIcon.setVisibility(View.INVISIBLE);
            progressState.setVisibility(View.GONE);
            // Rows 0 and 1 are the fixed add and settings buttons, loaded from drawables and sized
            // to 100x100 pixels by Glide's override(100). From row 2 on, the sticker's own
            // thumbnail is loaded.
            if (pos == 0) {
                Glide.with(ivShow).load(R.drawable.sticker_custom_btn_add).override(100).into(ivShow);
            } else if (pos == 1) {
                Glide.with(ivShow).load(R.drawable.sticker_custom_settings).override(100).into(ivShow);
            } else {
                StickerHelper.instance.loadItemThumb(item, ivShow);
            }
            applyGroupBackground(item, ivShow);
            // Custom rows have no download check: any click selects the item and reports it.
            itemView.setOnClickListener(view -> {
                onItemClicked(item, pos, view);
            });
        }

        /**
         * True only when the holder has a position inside items and that slot holds this exact
         * instance, compared by reference.
         */
        private boolean isBoundTo(StickerItem item) {
            int p = getAdapterPosition();
            return items != null && p != RecyclerView.NO_POSITION && p < items.size() && items.get(p) == item;
        }

        private void onItemClicked(StickerItem item, int pos, View v) {
            setSelectedItem(item);
            if (itemClickListener != null)
                itemClickListener.onStickerClick(item, pos);
        }

        /**
         * progressState doubles as a state icon. It is hidden on SUCCESS, shown unselected on FAIL
         * and shown selected on ING, so its selected state separates a running download from a
         * missing image. Any other state leaves it unchanged.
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

        /**
         * Reuses the view's current background when there is one, which then must be a
         * GradientDrawable or the cast throws. The fill comes from the group's tabBackground
         * parsed by Color.parseColor, which needs a form such as #RRGGBB. Without a group or with
         * an empty string, the fill is opaque 0xFF191925. Corners are 8dp converted to pixels.
         */
        public void applyGroupBackground(StickerItem item, View targetView) {
            GradientDrawable drawable = (GradientDrawable) targetView.getBackground();
            if (drawable == null) {
                drawable = new GradientDrawable();
                targetView.setBackground(drawable);
            }

            final int radius = ScreenUtil.dp2px(8.0F);
            drawable.setColor(item.group != null && !TextUtils.isEmpty(item.group.tabBackground) ?
                    Color.parseColor(item.group.tabBackground) : 0xFF191925);
            drawable.setCornerRadius(radius);
        }

    }
}
