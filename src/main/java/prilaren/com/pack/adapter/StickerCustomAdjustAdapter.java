/*
 * Lists sticker items in a RecyclerView and marks those that appear in a separate selected list.
 * Each row loads its thumbnail through StickerHelper and paints a rounded background from the
 * sticker's group colour. Clicks report the item and its position to the listener. The host
 * supplies both lists and must refresh the adapter after changing the selection.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.util.ScreenUtil;

public class StickerCustomAdjustAdapter extends RecyclerView.Adapter {

    private List<StickerItem> items;

    private StickerCustomAdjustClickListener listener;

    /**
     * Membership is tested with contains, so it relies on StickerItem equality.
     */
    private List<StickerItem> selectedItems = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(StickerCustomAdjustClickListener listener) {
        this.listener = listener;
    }

    /**
     * No notify call is made here, so rows already on screen keep their old delete state until
     * they are rebound, for example by notifyDataSetChanged.
     */
    public void setSelectedItems(List<StickerItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        vh.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_custom_adjust, parent, false);

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;

        @BindView(R.id.ivDelete)
        ImageView ivDelete;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        void bind(int position){
            StickerItem stickerItem = items.get(position);
            if(null == stickerItem){
                // A no-op listener replaces any listener a recycled holder still carries, so
                // tapping an empty slot does nothing.
                itemView.setOnClickListener(v -> {

                });

                return;
            }

            StickerHelper.instance.loadItemThumb(stickerItem, ivShow);

            applyBackground(stickerItem, ivShow);

            if (selectedItems != null && selectedItems.contains(stickerItem)) {
                ivDelete.setSelected(true);
            }
            else{
                ivDelete.setSelected(false);
            }

            // The position is captured at bind time; if rows move without a rebind, the reported
            // index can differ from the item's current place.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("StickerCustomAdjustAdap", "onClick: "+position );

                    if(null != listener) listener.onStickerClick(stickerItem, position);
                }
            });
        }

        public void applyBackground(StickerItem item, View view) {
            // Assumes the view's background, if any, is a GradientDrawable. A null background is
            // replaced with a new one, which later binds reuse.
            GradientDrawable background = (GradientDrawable) view.getBackground();
            if (background == null) {
                background = new GradientDrawable();
                view.setBackground(background);
            }

            int r = ScreenUtil.dp2px(8);
            // The group's tabBackground must be a colour string that Color.parseColor accepts, or
            // the call throws. With no group or an empty value, a fixed opaque colour is used.
            background.setColor(item.group != null && !TextUtils.isEmpty(item.group.tabBackground) ? Color.parseColor(item.group.tabBackground) : 0xFF343540);
            background.setCornerRadius(r);
        }
    }

    public interface StickerCustomAdjustClickListener {
        void onStickerClick(StickerItem stickerItem, int index);
    }
}
