/*
 * Handles taps on a word-art tile. An item whose assets are missing starts the font, texture and
 * image download chain and shows progress. A fully downloaded item becomes the adapter's single
 * selection and is reported to the select listener.
 */
package prilaren.com.pack.adapter;

import android.util.Log;
import android.view.View;

import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.feature.text.TextArtItem;
import prilaren.com.pack.feature.text.TextFontItem;
import prilaren.com.pack.helper.TextFontHelper;

class ItemClickListener implements View.OnClickListener {
    final TextWordArtItemAdapter adapter;
    final TextWordArtItemAdapter.ViewHolder holder;
    final TextArtItem item;

    ItemClickListener(TextWordArtItemAdapter adapter, TextWordArtItemAdapter.ViewHolder holder, TextArtItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Log.e("Font", "onClick: " + item.name);
        //check font
        if(item.downloadState == DownloadStatus.FAIL){
            TextFontItem fontItem = TextFontHelper.instance.findFont(item.fontName);
            TextFontHelper.instance.downloadFont(fontItem,1, new FontDownloadCallback(this, item));
            // Set after the download call so the holder shows the in-progress indicator; the check
            // below then returns because ING is not SUCCESS, so a tap that starts a download never
            // selects the item.
            item.downloadState = DownloadStatus.ING;
            holder.updateProgress(item);
        }
        if (item.downloadState != DownloadStatus.SUCCESS) {
            return;
        }
        // Clears the previous selection and rebinds its row; the new row's check mark is shown
        // directly instead of through a rebind.
        if (adapter.selectedItem != null) {
            int posOld = adapter.items.indexOf(adapter.selectedItem);
            adapter.selectedItem.isSelect = false;
            adapter.notifyItemChanged(posOld);
        }
        holder.ivSelect.setVisibility(View.VISIBLE);
        item.isSelect = true;
        adapter.selectedItem = item;
        if(adapter.selectListener != null)
            adapter.selectListener.onItemSelected(item);
    }

}
