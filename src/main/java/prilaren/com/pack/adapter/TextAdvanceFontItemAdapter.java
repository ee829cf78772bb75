/*
 * Shows font tiles, each with a thumbnail from the app assets, a display code, a pro or
 * free-limited badge and a download indicator. Each tile is a fifth of the screen width less 20
 * dp. setItems resets the selection to the first entry. Tapping a tile downloads the font if it is
 * not on the device, and tapping a downloaded font moves the selection mark and reports the font
 * to SelectListener. Each item's isSelect flag and the adapter's selectedItem are changed
 * together.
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

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.feature.text.TextFontItem;
import prilaren.com.pack.helper.TextFontHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.util.ThreadUtil;

public class TextAdvanceFontItemAdapter extends RecyclerView.Adapter {

    /**
     * Backing list; null entries are allowed and are drawn as blank tiles.
     */
    private List<TextFontItem> items;
    private SelectListener listener;
    /**
     * The item whose isSelect flag is set; bind shows a check mark only while this is non-null.
     */
    private TextFontItem selectedItem;

    /**
     * When true, each tile's text starts with its position, for example "3-" before the code at
     * position 3.
     */
    private boolean showIndex = false;

    /**
     * Clears every entry's isSelect, selects the first entry and then redraws all rows. A null
     * list just empties the adapter. A non-null list must have at least one element, because
     * get(0) throws on an empty list. A null first entry leaves nothing selected.
     */
    public void setItems(List<TextFontItem> items) {
        this.items = items;
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            TextFontItem item = items.get(i);
            if (item != null) {
                item.isSelect = false;
            }
        }
        this.selectedItem = items.get(0);
        if (selectedItem != null) {
            this.selectedItem.isSelect = true;
        }
        notifyDataSetChanged();
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the selection flag from the current item to the given one and redraws all rows.
     * Passing the current item does nothing, and passing null clears the selection.
     */
    public void selectItem(TextFontItem item) {
        if (selectedItem == item) return;
        if (selectedItem != null) {
            selectedItem.isSelect = false;
        }
        this.selectedItem = item;
        if (selectedItem != null) {
            selectedItem.isSelect = true;
        }
        notifyDataSetChanged();
    }

    /**
     * All drawing is done by the holder's bind, which reads the item at this position from items.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_advance_font, parent, false);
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
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Takes 20 dp off the screen width and splits the rest into five. On a 1080 px screen
            // where 20 dp is 60 px, w is 1020 and each tile is 204 px wide.
            int w = MyApplication.screenWidth - ScreenUtil.dp2px(20.0F);
            int unit = w / 5;
            lp.width = unit;
            itemView.setLayoutParams(lp);
        }

        /**
         * Maps the state to the indicator: hidden once downloaded, shown unselected when not
         * downloaded, and shown selected while downloading. Any other state, such as null, leaves
         * the indicator as it was.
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

            // A null entry blanks the tile and swaps in a click listener that does nothing, so a
            // recycled holder cannot act on the item it showed before.
            if (item == null) {
                ivPreview.setImageBitmap(null);
                ivPro.setVisibility(View.INVISIBLE);
                progressState.setVisibility(View.INVISIBLE);
                ivSelect.setVisibility(View.INVISIBLE);
                tvFont.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(view -> {
                });
                return;
            }

            // Codes starting with "E" get one background drawable and all other codes get the
            // other.
            if(item.displayCode.startsWith("E")){
                tvFont.setBackgroundResource(R.drawable.font_basic_color_en);
            }else{
                tvFont.setBackgroundResource(R.drawable.font_basic_color_ch);
            }

            ivSelect.setVisibility(item.isSelect && selectedItem != null ? View.VISIBLE : View.INVISIBLE);

            // The badge image depends on whether the free-limit offer is available; whether the
            // badge is visible is decided separately below.
            boolean limitAvailable = StatusManager.getInstance().isFreeLimitAvailable();
            if (limitAvailable) {
                ivPro.setImageResource(R.drawable.icon_free_limited_small);
            } else {
                ivPro.setImageResource(R.drawable.tag_pro);
            }

            // The badge shows only for items with pro equal to 1 while
            // BillingManager.isBillingReady() is false. When this shop config exists, it also
            // needs the shop's SKU to be still locked if state is 0, or a non-zero show state
            // otherwise.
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

            tvFont.setVisibility(View.VISIBLE);
            tvFont.setText((showIndex ? position + "-" : "") + item.displayCode);
            // The first tile always shows the Default string, which replaces the code set just
            // above.
            if(position == 0 ){
                tvFont.setText(R.string.Default);
            }

            // onItemLongClick returns false, so the long press is reported as not handled.
            itemView.setOnLongClickListener(v -> onItemLongClick(v));

            Glide.with(ivPreview).load("file:///android_asset/font/fontThumb/" + item.getPreviewName() + ".webp")
                    .placeholder(R.drawable.font_default)
                    .into(ivPreview);

            // The state is worked out again from the font files on every bind. A status of 0 means
            // not downloaded and any other value means downloaded, so a rebind during a download
            // replaces the in-progress state set by a tap.
            int code = TextFontHelper.instance.checkFontStatus(item.name);
            item.downloadState = code == 0 ? DownloadStatus.FAIL : DownloadStatus.SUCCESS;
            updateDownloadState(item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Font", "onClick: " + item.name);
                    TextFontItem clickedItem = item;
                    // A tap on a missing font starts its download and marks it in progress at
                    // once. The success check below then returns, so this tap does not select the
                    // font; a later tap after the download finishes does.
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
                                // The result is applied on the main thread, and only if this
                                // holder still shows the same item object, because the holder may
                                // have been recycled for another position during the download.
                                ThreadUtil.postToMain(() -> {
                                    int pos = getAdapterPosition();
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

                    // The old row is redrawn through notifyItemChanged, while this row's check
                    // mark is set directly without a rebind.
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

        private boolean onItemLongClick(View v) {
            return false;
        }
    }

    public interface SelectListener {
        void onSelect(TextFontItem item);
    }
}
