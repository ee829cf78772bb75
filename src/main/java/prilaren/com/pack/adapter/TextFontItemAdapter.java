/*
 * Shows font tiles, each with a thumbnail from the app assets, a pro badge, a download indicator
 * and, optionally, the font's name. setItems selects the first entry. Tapping a tile downloads the
 * font if it is missing, and tapping a downloaded font moves the selection mark and reports the
 * font to SelectListener. Each item's isSelect flag and selectedItem are changed together.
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
import com.bumptech.glide.Glide;

import java.util.List;

import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.feature.text.TextFontItem;
import prilaren.com.pack.helper.TextFontHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.ThreadUtil;

public class TextFontItemAdapter extends RecyclerView.Adapter {

    private List<TextFontItem> items;
    private SelectListener listener;
    /**
     * Current selection, visible within the package; it is null until setItems receives a list.
     */
    TextFontItem selectedItem;

    /**
     * When true, tiles show the font name, and a long press on any tile turns names off for every
     * row.
     */
    private boolean showName = false;

    /**
     * The list must be non-empty and contain no null entries, because every entry's flag is reset
     * and the first entry becomes the selection.
     */
    public void setItems(List<TextFontItem> items) {
        this.items = items;
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isSelect = false;
        }
        this.selectedItem = items.get(0);
        this.selectedItem.isSelect = true;
        notifyDataSetChanged();
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Needs an existing selection and a non-null item, because both flags are written without
     * checks. Passing the current item does nothing; otherwise all rows are redrawn.
     */
    public void selectItem(TextFontItem item) {
        if (selectedItem == item) return;
        selectedItem.isSelect = false;
        this.selectedItem = item;
        this.selectedItem.isSelect = true;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_font, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivPro)
        ImageView ivPro;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.tvFont)
        TextView tvFont;
        @BindView(R.id.ivPreview)
        ImageView ivPreview;
        @BindView(R.id.progressState)
        ProgressBar progressState;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Hides the indicator once downloaded, shows it unselected when not downloaded, and shows
         * it selected while downloading. A null state leaves the indicator unchanged.
         */
        private void updateDownloadState(TextFontItem item) {
            DownloadStatus downloadState = item.downloadState;
            if (downloadState == DownloadStatus.SUCCESS) {
                progressState.setVisibility(View.GONE);
            } else if (downloadState == DownloadStatus.FAIL) {
                progressState.setVisibility(View.VISIBLE);
                progressState.setSelected(false);
            } else if (downloadState == DownloadStatus.ING) {
                progressState.setVisibility(View.VISIBLE);
                progressState.setSelected(true);
            }
        }

        void bind(int position) {
            TextFontItem item = items.get(position);
            // A null entry is skipped, so the tile keeps whatever a recycled holder showed last.
            if (item == null) return;

            // Unlike the check in bind of the advance adapter, the check mark here depends only on
            // the item's own flag.
            ivSelect.setVisibility(item.isSelect ? View.VISIBLE : View.INVISIBLE);

            // The badge needs pro equal to 1 while billing is not ready. With this shop config
            // present, it also needs the SKU to be still locked when state is 0, or a non-zero
            // show state otherwise.
            Shop s = ConfigManager.getInstance().getShopById(9);
            if (s != null) {
                int showState = s.getShowState();
                if (s.state == 0) { //免费商店，有资源解锁状态
                    ivPro.setVisibility((item.pro == 1 && !BillingManager.isBillingReady() && !BillingManager.isUnlockedSku(s.sku)) ? View.VISIBLE : View.INVISIBLE);
                } else { //付费商店
                    ivPro.setVisibility((item.pro == 1 && !BillingManager.isBillingReady() && showState != 0) ? View.VISIBLE : View.INVISIBLE);
                }
            } else {
                ivPro.setVisibility(item.pro == 1 && !BillingManager.isBillingReady() ? View.VISIBLE : View.INVISIBLE);
            }

            if (showName) {
                tvFont.setVisibility(View.VISIBLE);
                tvFont.setText(item.name);
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Turning names off affects every row, so all rows are redrawn.
                        showName = false;
                        notifyDataSetChanged();
                        return true;
                    }
                });
            } else {
                tvFont.setVisibility(View.INVISIBLE);
            }

            Glide.with(ivPreview).load("file:///android_asset/font/fontThumb/" + item.getPreviewName() + ".webp")
                    .placeholder(R.drawable.font_default)
                    .into(ivPreview);

            // Download state is recomputed from the font files on each bind: status 0 means
            // missing and anything else means present.
            int code = TextFontHelper.instance.checkFontStatus(item.name);
            item.downloadState = code == 0 ? DownloadStatus.FAIL : DownloadStatus.SUCCESS;
            updateDownloadState(item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Font", "onClick: " + item.name);
                    TextFontItem clickedItem = item;
                    // A missing font starts downloading and is marked in progress. The success
                    // check below then returns, so selecting it takes a later tap.
                    if (item.downloadState == DownloadStatus.FAIL) { //未下载
                        TextFontHelper.instance.downloadFont(item, 1, new TextFontHelper.FontDownloadListener() {
                            @Override
                            public void onProgress(int currentIndex, int totalSize, float progress) {

                            }

                            @Override
                            public void onComplete(boolean success) {
                                if (success) {
                                    item.downloadState = DownloadStatus.SUCCESS;
                                } else {
                                    item.downloadState = DownloadStatus.FAIL;
                                }
                                // The result is applied on the main thread, and only while this
                                // holder still shows the same item object, since the holder may
                                // have been recycled during the download.
                                ThreadUtil.postToMain(() -> {
                                    int pos = ViewHolder.this.getAdapterPosition();
                                    if (pos != RecyclerView.NO_POSITION && items != null
                                            && pos < items.size() && items.get(pos) == clickedItem) {
                                        refreshItem(item);
                                    }
                                });
                            }

                            private void refreshItem(TextFontItem item) {
                                updateDownloadState(item);
                            }
                        });
                        item.downloadState = DownloadStatus.ING;
                        updateDownloadState(item);
                    }

                    if (item.downloadState != DownloadStatus.SUCCESS) return;

                    // The old selection's row is redrawn, while this row's check mark is set
                    // directly.
                    if (selectedItem != null) {
                        int index = items.indexOf(selectedItem);
                        selectedItem.isSelect = false;
                        notifyItemChanged(index);
                    }
                    ivSelect.setVisibility(View.VISIBLE);
                    item.isSelect = true;
                    selectedItem = item;
                    if (listener != null) {
                        listener.onSelect(item);
                    }
                }
            });
        }
    }

    public interface SelectListener {
        void onSelect(TextFontItem item);
    }
}
