/*
 * Feeds a list of word-art presets to a RecyclerView, five tiles to a screen width, each with a
 * pro tag, a selection mark and a download indicator. Binding derives each item's download state
 * from whether its font, texture fill and header, footer and bottom images are present. A tap on
 * an incomplete item starts a chain of callbacks: the font download, then the texture through
 * downloadTextureImage, then the header, footer and bottom images through the holder's methods.
 * The final result is written back to the item and shown through ThreadUtil.postToMain. A
 * completed item becomes the single selection, kept both in selectedItem and in each item's
 * isSelect flag.
 */
package prilaren.com.pack.adapter;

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

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.shop.Shop;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.feature.text.TextArtItem;
import prilaren.com.pack.feature.text.TextFontItem;
import prilaren.com.pack.feature.tool.FillItem;
import prilaren.com.pack.helper.FillHelper;
import prilaren.com.pack.helper.TextArtHelper;
import prilaren.com.pack.helper.TextFontHelper;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.ScreenUtil;

public class TextWordArtItemAdapter extends RecyclerView.Adapter{
    /**
     * Private copy of the list handed to setItems; it stays null until setItems is first called,
     * and getItemCount treats that as zero items.
     */
    List<TextArtItem> items;
    /**
     * The one selected item; setItems, setSelectedItem and the click listener keep its isSelect
     * flag true and clear the flag on the item it replaces.
     */
    TextArtItem selectedItem;
    OnItemSelectListener selectListener;
    /**
     * When true, tiles show the item name, and a long press on any tile turns the mode off and
     * rebinds all rows.
     */
    private boolean inEditMode = false;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<TextArtItem> currItems) {
        // The caller's list is copied, so later changes to that list do not reach the adapter, but
        // the item objects themselves are shared and their isSelect flags are rewritten here.
        this.items = new ArrayList<>();
        // A null list leaves an empty copy and returns before the selection reset and the notify
        // call.
        if (currItems == null) {
            return;
        }
        items.addAll(currItems);
        for (int i = 0; i < currItems.size(); i++) {
            if (currItems.get(i) != null) {
                currItems.get(i).isSelect = false;
            }
        }
        // The first entry becomes the selection; with an empty list, or a null first entry,
        // nothing is selected.
        selectedItem = currItems.isEmpty() ? null : currItems.get(0);
        if (selectedItem != null) {
            selectedItem.isSelect = true;
        }
        notifyDataSetChanged();
    }

    public void setSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSelectedItem(TextArtItem item) {
        // Reselecting the current item does nothing, and passing null clears the selection. Every
        // row is rebound because the old row's position is not looked up.
        if (selectedItem == item) {
            return;
        }
        if (selectedItem != null) {
            selectedItem.isSelect = false;
        }
        selectedItem = item;
        if(selectedItem != null)
            selectedItem.isSelect = true;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextWordArtItemAdapter.ViewHolder)holder).bindItem(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_word_art,parent,false);
        return new ViewHolder(v);
    }

    /**
     * Reports whether a download step ended in success; implementations may be called before the
     * starting method returns, when nothing needs downloading.
     */
    public interface DownloadCallback{
        void onResult(boolean success);
    }

    public interface OnItemSelectListener {
        void onItemSelected(TextArtItem item);
    }

    /**
     * Non-static so that binding and clicks can read the adapter's items, selectedItem and
     * inEditMode.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvFont)
        TextView tvFont;
        @BindView(R.id.ivPro)
        ImageView ivPro;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivPreview)
        ImageView ivPreview;
        @BindView(R.id.progressState)
        ProgressBar progressState;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each tile takes a fifth of the screen width after 20dp is taken off; for example, a
            // 1080px screen where dp2px(20) gives 60 yields tiles of (1080 - 60) / 5 = 204px.
            layoutParams.width = (MyApplication.screenWidth - ScreenUtil.dp2px(20.0F))/ 5;
            itemView.setLayoutParams(layoutParams);
        }

        void bindItem(int pos){
            final TextArtItem item = items.get(pos);
            // A null entry blanks every view and installs an empty click listener, replacing any
            // listener left from the item this recycled view last showed.
            if (item == null) {
                ivPreview.setImageBitmap(null);
                ivPro.setVisibility(View.INVISIBLE);
                progressState.setVisibility(View.INVISIBLE);
                tvFont.setVisibility(View.INVISIBLE);
                ivSelect.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(v -> {

                });
                return;
            }

            // The mark needs both the item's own flag and a non-null adapter selection.
            ivSelect.setVisibility(item.isSelect && selectedItem != null ? View.VISIBLE : View.INVISIBLE);
            if (StatusManager.getInstance().isFreeLimitAvailable()) {
                ivPro.setImageResource(R.drawable.icon_free_limited_small);
            } else {
                ivPro.setImageResource(R.drawable.tag_pro);
            }
            // The pro tag's image is chosen first and is then hidden when the item can be used
            // without a purchase.
            if (isUsable(item)) {
                ivPro.setVisibility(View.INVISIBLE);
            } else {
                ivPro.setVisibility(View.VISIBLE);
            }
            if (inEditMode) {
                tvFont.setVisibility(View.VISIBLE);
                tvFont.setText(item.name);
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        inEditMode = false;
                        notifyDataSetChanged();
                        return true;
                    }
                });
            } else {
                tvFont.setVisibility(View.INVISIBLE);
            }
            TextArtHelper.instance.loadImage(item,ivPreview);
            // The freshly computed state replaces whatever the item held and is only ever SUCCESS
            // or FAIL, so this binding either hides the indicator or shows it unselected.
            item.downloadState = computeDownloadState(item);
            updateProgress(item);
            // A new listener on each bind ties the click to this holder and to the item now shown.
            itemView.setOnClickListener(new ItemClickListener(TextWordArtItemAdapter.this,this,item));
        }

        /**
         * Returns false when a pro font or a pro fill would need a purchase. The font check runs
         * only while billing is not ready. In that case the shop entry with id 9 decides: the font
         * passes when the entry's state is 0 and its sku is unlocked, or when its state is
         * non-zero and its show state is 0, and a missing entry fails. Fills pass whenever billing
         * is ready or the fill is not pro.
         */
        private boolean isUsable(TextArtItem item){
            TextFontItem fontItem = TextFontHelper.instance.findFont(item.fontName);
            if ((fontItem != null && fontItem.pro == 1 && !BillingManager.isBillingReady())) {
                Shop shop = ConfigManager.getInstance().getShopById(9);
                if (shop == null)
                    return false;
                int showState = shop.getShowState();
                if (shop.state == 0) {
                    if (BillingManager.isUnlockedSku(shop.sku)) {
                    } else {
                        return false;
                    }
                } else if (showState == 0) {
                } else {
                    return false;
                }
            }
            String textureTag = item.textTextureName;
            if (TextUtils.isEmpty(textureTag)) {
                return true;
            }
            // Fills are classified here by their first letter, while computeDownloadState and
            // downloadTextureImage match the substrings grad and text; a tag of any other form is
            // treated as usable.
            if (textureTag.startsWith("g")) {
                FillItem gradient = FillHelper.INSTANCE.findGradient(textureTag);
                if (gradient != null && gradient.pro) {
                    if (!BillingManager.isBillingReady()) {
                        return false;
                    }
                }
            } else if (textureTag.startsWith("t")) {
                FillItem texture = FillHelper.INSTANCE.findTexture(textureTag);
                if (texture != null && texture.pro) {
                    if (!BillingManager.isBillingReady()) {
                        return false;
                    }
                }
            }

            return true;
        }
        /**
         * Maps the item's state onto the indicator: SUCCESS hides it, FAIL shows it unselected and
         * ING shows it selected; any other state leaves the view as it was.
         */
        final void updateProgress(TextArtItem item){
            if(item.downloadState == DownloadStatus.SUCCESS){
                progressState.setVisibility(View.GONE);
            }else if(item.downloadState == DownloadStatus.FAIL){
                progressState.setVisibility(View.VISIBLE);
                progressState.setSelected(false);
            }else if(item.downloadState == DownloadStatus.ING){
                progressState.setVisibility(View.VISIBLE);
                progressState.setSelected(true);
            }
        }

        /**
         * Returns FAIL as soon as a required asset is missing. It checks the font first, then the
         * gradient or texture fill, then the bottom, header and footer images; each image counts
         * as missing only when its helper returns 0.
         */
        DownloadStatus computeDownloadState(TextArtItem item){
            DownloadStatus fontState;
            if(TextFontHelper.instance.checkFontStatus(item.fontName) == 0){
                fontState = DownloadStatus.FAIL;
            } else {
                fontState = DownloadStatus.SUCCESS;
            }
            if(fontState != DownloadStatus.SUCCESS){
                return DownloadStatus.FAIL;
            }
            String texName = item.textTextureName;
            if(texName != null && texName.length() > 0){
                // A name containing grad is tested as a gradient before the text test, so a name
                // containing both goes to the gradient branch.
                if(texName.contains("grad")){
                    FillItem gradItem = FillHelper.INSTANCE.findGradient(texName);
                    if(FillHelper.INSTANCE.getGradientState(gradItem) == 0){
                        return DownloadStatus.FAIL;
                    }
                }else if(texName.contains("text")){
                    FillItem texItem = FillHelper.INSTANCE.findTexture(texName);
                    if(FillHelper.INSTANCE.getPatternState(texItem) == 0){
                        return DownloadStatus.FAIL;
                    }
                }
            }
            if(item.isBottomDownload() == 0){
                return DownloadStatus.FAIL;
            }
            if(item.isHeaderDownload() == 0){
                return DownloadStatus.FAIL;
            }
            if(item.isFooterDownload() == 0){
                return DownloadStatus.FAIL;
            }

            return DownloadStatus.SUCCESS;
        }
        /**
         * Downloads the item's gradient or texture fill and reports the result once. An empty
         * name, an unknown fill, or a name matching neither grad nor text reports success at once
         * without downloading. Progress updates that are neither SUCCESS nor FAIL are ignored, so
         * the callback fires only on the final state.
         */
        void downloadTextureImage(TextArtItem item, DownloadCallback callback){

            String texName = item.textTextureName;
            if(texName == null || texName.length() == 0){
                callback.onResult(true);
            }else{
                if(texName.contains("grad")){
                    FillItem gradItem = FillHelper.INSTANCE.findGradient(texName);
                    if(gradItem == null){
                        callback.onResult(true);
                    }else{
                        DownloadManager.getInstance().download(gradItem.img, FillHelper.INSTANCE.getGradientUrl(gradItem),
                                FillHelper.INSTANCE.getGradientPath(gradItem),
                                new DownloadManager.DownloadListener() {
                                    @Override
                                    public void onProgress(String fileName, long current, long total, DownloadStatus state) {
                                        if(state == DownloadStatus.SUCCESS){
                                            callback.onResult(true);
                                        }else if(state == DownloadStatus.FAIL){
                                            callback.onResult(false);
                                        }
                                    }
                        });
                    }
                }else if(texName.contains("text")){
                    FillItem texItem = FillHelper.INSTANCE.findTexture(texName);
                    if(texItem == null){
                        callback.onResult(true);
                    }else{
                        DownloadManager.getInstance().download(texItem.img, FillHelper.INSTANCE.getPatternUrl(texItem),
                                FillHelper.INSTANCE.getPatternPath(texItem),
                                new DownloadManager.DownloadListener() {
                                    @Override
                                    public void onProgress(String fileName, long current, long total, DownloadStatus state) {
                                        if(state == DownloadStatus.SUCCESS){
                                            callback.onResult(true);
                                        }else if(state == DownloadStatus.FAIL){
                                            callback.onResult(false);
                                        }
                                    }
                        });
                    }
                }else{
                    callback.onResult(true);
                }
            }
        }

        // Downloads the header, then the footer, then the bottom image, reporting the overall result
        void downloadHeaderImage(TextArtItem item, DownloadCallback callback){
            // With no header, footer or bottom image at all, the chain succeeds immediately.
            if(TextUtils.isEmpty(item.bottomImageName)
                    && TextUtils.isEmpty(item.headerImageName)
                    && TextUtils.isEmpty(item.footerImageName)){
                callback.onResult(true);
                return;
            }
            // An absent or already downloaded header skips straight to the footer; a failed header
            // download ends the chain with false, and the later images are not tried.
            if(TextUtils.isEmpty(item.headerImageName) || item.isHeaderDownload() == 1){
                downloadFooterImage(item,callback);
                return;
            }
            DownloadManager.getInstance().download(item.headerImageName, item.getHeaderUrl(), item.getHeaderLocalPath(),
                    new DownloadManager.DownloadListener() {
                        @Override
                        public void onProgress(String fileName, long current, long total, DownloadStatus state) {
                            if(state == DownloadStatus.SUCCESS){
                                downloadFooterImage(item,callback);
                            }else if(state == DownloadStatus.FAIL){
                                callback.onResult(false);
                            }
                        }
                    });
        }

        void downloadFooterImage(TextArtItem item, DownloadCallback callback){

            // Same pattern as the header: skip when the footer is absent or already present,
            // otherwise move on to the bottom image only after SUCCESS.
            if(TextUtils.isEmpty(item.footerImageName) || item.isFooterDownload() == 1){
                downloadBottomImage(item,callback);
                return;
            }
            DownloadManager.getInstance().download(item.footerImageName, item.getFooterUrl(), item.getFooterLocalPath(),
                    new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(String fileName, long current, long total, DownloadStatus state) {
                    if(state == DownloadStatus.SUCCESS){
                        downloadBottomImage(item,callback);
                    }else if(state == DownloadStatus.FAIL){
                        callback.onResult(false);
                    }
                }
            });

        }

        void downloadBottomImage(TextArtItem item, DownloadCallback callback){

            // Last link of the chain, so both its skip path and its successful download report
            // true to the caller.
            if(TextUtils.isEmpty(item.bottomImageName) || item.isBottomDownload() == 1){
                callback.onResult(true);
                return;
            }
            DownloadManager.getInstance().download(item.bottomImageName, item.getBottomUrl(), item.getBottomLocalPath(),
                    new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(String fileName, long current, long total, DownloadStatus state) {
                    if(state == DownloadStatus.SUCCESS){
                        callback.onResult(true);
                    }else if(state == DownloadStatus.FAIL){
                        callback.onResult(false);
                    }
                }
            });

        }

    }
}
