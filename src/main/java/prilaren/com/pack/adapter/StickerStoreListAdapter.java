/*
 * Lists the stickers of a store group as square thumbnails, four across, and a click reports the
 * item's StickerItem to the listener. A null entry in items is a placeholder cell with every view
 * hidden. For a real item, bind loads an animated thumbnail through StickerHelper and paints a
 * rounded background from the group color. It also resets the item's download state from
 * StickerHelper's image status, where 0 becomes FAIL and any other value SUCCESS.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.util.ScreenUtil;
import prilaren.com.pack.download.DownloadStatus;

public class StickerStoreListAdapter extends RecyclerView.Adapter {
    private OnItemClickListener listener;
    private List<StickerItem> items;

    public void setItems(List<StickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_group_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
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
            // The whole cell is a quarter of the screen width minus a margin and is kept square;
            // with screenWidth 1080 and dp2px(10.0f) returning 30, each side is 270 - 30 = 240 px.
            layoutParams.width = MyApplication.screenWidth / 4 - ScreenUtil.dp2px(10.0f);
            layoutParams.height = layoutParams.width;
            itemView.setLayoutParams(layoutParams);
        }

        void bind(int position) {
            StickerItem item = items.get(position);
            // For a placeholder, all three views are hidden and the method returns before this
            // bind sets a click handler, so the cell only keeps its spacing.
            if (item == null) {
                //占位项
                ivShow.setVisibility(View.INVISIBLE);
                ivIcon.setVisibility(View.INVISIBLE);
                progressState.setVisibility(View.INVISIBLE);
                return;
            }

            ivShow.setVisibility(View.VISIBLE);
            StickerHelper.instance.loadItemThumbAnimated(item, ivShow);
            applyBackground(item, ivShow);

            //初始化下载状态
            item.downloadState = StickerHelper.instance.getImageStatus(item) == 0 ? DownloadStatus.FAIL : DownloadStatus.SUCCESS;
            // Whatever download state was set above, the progress bar and icon start hidden on
            // every bind.
            progressState.setVisibility(View.INVISIBLE);
            ivIcon.setVisibility(View.INVISIBLE);

            //点击
            ivShow.setOnClickListener(v -> {
                // This reports the item captured at bind time; with no listener set, a click does
                // nothing.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
        }

        /**
         * The view's background drawable is reused when present, so repeated binds update one
         * GradientDrawable; an existing background must be null or a GradientDrawable, because any
         * other drawable fails the cast.
         */
        public void applyBackground(StickerItem item, View ivShow) {
            GradientDrawable gradientDrawable = (GradientDrawable) ivShow.getBackground();
            if (gradientDrawable == null) {
                gradientDrawable = new GradientDrawable();
                ivShow.setBackground(gradientDrawable);
            }

            //添加背景
            int radiusPx = ScreenUtil.dp2px(14.0f);
            int bgColor = Color.TRANSPARENT;
            // The background stays transparent when the item has no group or an empty
            // storeBackground; Color.parseColor throws IllegalArgumentException for a string it
            // cannot parse.
            if (item.group != null && !TextUtils.isEmpty(item.group.storeBackground)) {
                bgColor = Color.parseColor(item.group.storeBackground);
            }
            gradientDrawable.setColor(bgColor);
            gradientDrawable.setCornerRadius(radiusPx);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(StickerItem item);
    }

}
