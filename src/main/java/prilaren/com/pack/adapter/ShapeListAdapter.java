/*
 * Lists shape items with a thumbnail, a selection mark, a pro tag and a download state, and makes
 * sure an item's files are on disk before it can be selected. setItems copies the list, and bind
 * works out each row's tag visibility and download state. onItemClicked either starts a download
 * or moves the selection and notifies OnShapeSelectListener. Download callbacks are posted to the
 * main thread and update the item's state, but a row is redrawn only if its holder still shows
 * that item, since holders are recycled while downloads run.
 */
package prilaren.com.pack.adapter;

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

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.feature.shape.ShapeItem;
import prilaren.com.pack.helper.ShapeFileHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.ThreadUtil;

public class ShapeListAdapter extends RecyclerView.Adapter {
    private List<ShapeItem> items;
    private int selectedPosition;
    private OnShapeSelectListener listener;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ShapeItem getSelectedItem() {
        return items.get(selectedPosition);
    }

    public void setItems(List<ShapeItem> items) {
        // The caller's items are copied into a new list, so later changes to the caller's list do
        // not change what is shown.
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnShapeSelectListener(OnShapeSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        // If the index is unchanged, the full rebind is skipped.
        if (selectedPosition == this.selectedPosition)
            return;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape_list, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        ImageView ivShow;

        @BindView(R.id.ivSelect)
        ImageView ivSelect;

        @BindView(R.id.ivIcon)
        ImageView ivIcon;

        // download状态显示
        @BindView(R.id.progressState)
        ProgressBar progressState;
        /**
         * The item last bound to this holder. A finished download compares against it, because the
         * holder may have been rebound to another item in the meantime.
         */
        private ShapeItem boundItem;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            final ShapeItem item = items.get(position);
            // This is set before the null check, so binding a null item also drops the link to any
            // earlier item.
            boundItem = item;
            if (item == null) {
                return;
            }
            if (StatusManager.getInstance().isFreeLimitAvailable()) {
                ivIcon.setImageResource(R.drawable.icon_free_limited_small);
            } else {
                ivIcon.setImageResource(R.drawable.tag_pro);
            }
            boolean isItemProVisible = false;
            // Shop 8's config decides whether a pro item shows the tag. With shop state 0, the tag
            // shows only while billing is not ready and the shop's sku is not unlocked. With any
            // other state, it also needs a nonzero showState. With no shop config, a pro item and
            // billing not ready are enough.
            Shop shop = ConfigManager.getInstance().getShopById(8);
            if (shop != null) {
                int showState = shop.getShowState();
                if (shop.state == 0) {
                    if (item.pro && !BillingManager.isBillingReady() && !BillingManager.isUnlockedSku(shop.sku)) {
                        isItemProVisible = true;
                    }
                } else {
                    if (item.pro && !BillingManager.isBillingReady() && showState != 0) {
                        isItemProVisible = true;
                    }
                }
            } else {
                if (item.pro && !BillingManager.isBillingReady())
                    isItemProVisible = true;
            }
            ivIcon.setVisibility(isItemProVisible ? View.VISIBLE : View.INVISIBLE);
            // The mark shows at the selected position and also on any item whose name equals the
            // selected item's name.
            if (position != selectedPosition && !item.name.equals(getSelectedItem().name)) {
                ivSelect.setVisibility(View.INVISIBLE);
            } else {
                ivSelect.setVisibility(View.VISIBLE);
            }
            item.loadThumbnail(ivShow);
            // Recomputed from disk on every bind unless a download is in progress. No files gives
            // FAIL, any file gives SUCCESS, and an earlier ING value is kept.
            if (item.downloadState != DownloadStatus.ING)
                item.downloadState = ShapeFileHelper.Checker.countFiles(item)==0? DownloadStatus.FAIL : DownloadStatus.SUCCESS;
            updateProgressState(item);
            itemView.setOnClickListener(v -> onItemClicked(item, position, v));
        }

        private void onItemClicked(final ShapeItem item, int position, View v) {
            // A tap on an item in FAIL starts its download and switches the row to the in-progress
            // look at once. Because the state is then ING, the check below returns, so the item
            // can be selected only after a later tap once the download has succeeded.
            if (item.downloadState == DownloadStatus.FAIL) {
                DownloadManager.getInstance().download(item.name, item.getImageUrl(), item.getImagePath(), (TAG, readLen, totalLen, state)
                        -> postDownloadResult(item,item,v,TAG,readLen,totalLen,state));
                item.downloadState = DownloadStatus.ING;
                updateProgressState(item);
            }
            if (item.downloadState != DownloadStatus.SUCCESS) {
                return;
            }
            // A tap on the already selected item does nothing more.
            if (position == selectedPosition) {
                return;
            }
            // setSelectedPosition rebinds every row, which moves the selection mark.
            setSelectedPosition(position);
            if (listener != null) {
                listener.onShapeSelected(item);
            }
        }

        /**
         * SUCCESS hides the bar. FAIL and ING both show it and are told apart by its selected
         * state. Any other state leaves the bar as it was.
         */
        private void updateProgressState(ShapeItem item) {
            if (item.downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
            } else if (item.downloadState == DownloadStatus.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                progressState.setSelected(false);
            } else if(item.downloadState == DownloadStatus.ING ){
                progressState.setVisibility(View.VISIBLE);
                progressState.setSelected(true);
            }
        }

        private void postDownloadResult(ShapeItem item, ShapeItem oItem, View v, String TAG, long readLen, long totalLen, DownloadStatus state) {
            // Download callbacks are handled on the main thread, because the handler touches views
            // and opens a dialog.
            ThreadUtil.postToMain(()->{
                handleDownloadResult( state,item, oItem, v, TAG, readLen, totalLen);
            });
        }

        private void handleDownloadResult( DownloadStatus state, ShapeItem item, ShapeItem oItem, View v, String TAG, long readLen, long totalLen) {
            if (state == DownloadStatus.SUCCESS) {
                item.downloadState = DownloadStatus.SUCCESS;
                // Only a row still showing this item is redrawn.
                if(item == boundItem)updateProgressState(item);

            } else if (state == DownloadStatus.FAIL) {
                // On failure, an error dialog opens from the tapped view's context and the item
                // returns to FAIL, so a later tap retries the download.
                Log.e("download", "update: " + oItem.getImageUrl());
                new ErrorTipsDialog(v.getContext(), v.getContext().getString(R.string.Something_went_wrong), v.getContext().getString(R.string.Got_it)).show();
                item.downloadState = DownloadStatus.FAIL;
                if(item == boundItem)updateProgressState(item);

            } else {
                // Any other reported state is only logged, with the bytes read and the total.
                Log.e(TAG, readLen + "--" + totalLen + "--" + state);
            }
        }
    }


    public interface OnShapeSelectListener {
        void onShapeSelected(ShapeItem item);
    }

}
