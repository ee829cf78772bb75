/*
 * Shows sticker store groups as square previews, each with a name and a new-sticker dot, and
 * tracks one selected group. setItems replaces the list and redraws every row, and each bind fills
 * a holder from items by position and installs a click handler. A click moves the selected state
 * between preview views and records the position so later binds reapply it. It then marks the
 * group as looked at through StickerHelper, hides the dot and reports the group to the listener.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.util.ScreenUtil;

public class StickerStoreGroupAdapter extends RecyclerView.Adapter {
    private List<StickerGroup> items;
    private OnGroupClickListener listener;
    private ImageView selectedPreview;
    /**
     * Starts at 0, so the first group shows as selected until a row is clicked.
     */
    private int selectedPosition;

    public void setItems(List<StickerGroup> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_store_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivPreview)
        RoundedImageView ivPreview;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.redPointView)
        View redPointView;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewGroup.LayoutParams layoutParams = ivPreview.getLayoutParams();
            // The preview is a third of the screen width minus a margin and is kept square; with
            // screenWidth 1080 and dp2px(15.0f) returning 45, width and height are 360 - 45 = 315
            // px.
            layoutParams.width = MyApplication.screenWidth / 3 - ScreenUtil.dp2px(15.0f);
            layoutParams.height = layoutParams.width;
            ivPreview.setLayoutParams(layoutParams);
        }

        void bind(int position) {
            StickerGroup group = items.get(position);
            if (group == null) {
                return;
            }

            tvName.setText(group.getName());
            redPointView.setVisibility(group.isNewSticker ? View.VISIBLE : View.INVISIBLE);
            GlideLoader.loadFileOrUrlView(ivPreview, group.getStorePreviewAssetsOrUrl()).into(ivPreview);

            //选中状态
            if (position == selectedPosition) {
                // The view is kept so the next click can clear its selected state.
                selectedPreview = ivPreview;
                ivPreview.setSelected(true);
            } else {
                ivPreview.setSelected(false);
            }

            // The handler captures this bind's group and position, and storing selectedPosition
            // lets a later rebind at that position restore the selection on whichever holder shows
            // it.
            itemView.setOnClickListener(v -> {
                if (selectedPreview != null) {
                    selectedPreview.setSelected(false);
                }
                ivPreview.setSelected(true);
                selectedPreview = ivPreview;
                selectedPosition = position;
                StickerHelper.instance.markGroupLooked(group);
                redPointView.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onGroupSelected(group);
                }
            });
        }
    }

    public interface OnGroupClickListener {
        void onGroupSelected(StickerGroup group);
    }

}
