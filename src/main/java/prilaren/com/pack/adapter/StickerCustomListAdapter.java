/*
 * Shows custom sticker items in a RecyclerView where the first two rows are fixed buttons and the
 * rest show sticker images. Each holder is sized to a quarter of the screen width and paints a
 * rounded background from the sticker's group colour. Taps on the image go to the listener with
 * the item and its position.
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

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.util.ScreenUtil;

public class StickerCustomListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; a null list counts as empty. Positions 0 and 1 must hold non-null items
     * for the add and settings buttons to appear.
     */
    private List<StickerItem> items;

    private StickerCustomListClickListener listener;

    public void setItems(List<StickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(StickerCustomListClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        vh.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_custom_list, parent, false);

        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;

        @BindView(R.id.progressState)
        ProgressBar progressState;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Gives each row a fixed width; for example, a screen width of 1080 gives 270 pixels,
            // so four rows span the screen. Needs the inflated view to have layout params, which
            // inflating against a parent supplies.
            layoutParams.width = MyApplication.screenWidth / 4;

            itemView.setLayoutParams(layoutParams);
        }

        void bind(int position){
            StickerItem stickerItem = items.get(position);

            // Both overlays are hidden on every bind and nothing here shows them again, so a
            // recycled holder never keeps them visible.
            ivIcon.setVisibility(View.INVISIBLE);
            progressState.setVisibility(View.INVISIBLE);

            // A null item hides the image, so an image click listener left from an earlier bind
            // cannot be tapped; the row gets a no-op listener.
            if(null == stickerItem){
                ivShow.setVisibility(View.INVISIBLE);
                itemView.setOnClickListener(v -> {

                });

                return;
            }

            applyBackground(stickerItem, ivShow);

            ivShow.setVisibility(View.VISIBLE);

            try{
                // Rows 0 and 1 always show the add and settings drawables, whatever item they
                // hold. Other rows load the sticker's image path, scaled to 100 pixels.
                if (position == 0){
                    Glide.with(ivShow.getContext()).load(R.drawable.sticker_custom_btn_add).into(ivShow);
                }else if (position == 1){
                    Glide.with(ivShow.getContext()).load(R.drawable.sticker_custom_settings).into(ivShow);
                }else {
                    Glide.with(ivShow.getContext()).load(stickerItem.getImagePath()).override(100).into(ivShow);
                }
            }catch (Exception e){

            }


            // The listener is set on the image rather than the row, so only taps on the image
            // reach it. The position is fixed at bind time.
            ivShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("StickerCustomListAdapte", "onClick: "+position );

                    if(null != listener) listener.onStickerClick(stickerItem, position);
                }
            });

        }

        public void applyBackground(StickerItem item, View view) {
            GradientDrawable background = (GradientDrawable) view.getBackground();
            if (background == null) {
                background = new GradientDrawable();
                view.setBackground(background);
            }

            int r = ScreenUtil.dp2px(8);
            // storeBackground must parse as a colour string or parseColor throws; otherwise a
            // fixed opaque colour is used. The corner radius is 8 dp converted to pixels.
            background.setColor(item.group != null && !TextUtils.isEmpty(item.group.storeBackground) ? Color.parseColor(item.group.storeBackground) : 0xFF191925);
            background.setCornerRadius(r);
        }
    }

    /**
     * Receives taps with the row index, which lets callers tell the add row (0) and settings row
     * (1) apart from stickers.
     */
    public interface StickerCustomListClickListener {
        void onStickerClick(StickerItem stickerItem, int index);
    }
}
