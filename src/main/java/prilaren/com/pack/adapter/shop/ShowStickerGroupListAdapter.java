/*
 * Shows sticker groups as a RecyclerView list, each row holding a preview image and a name, and
 * tracks one selected row. setStickerGroups copies the given list into the adapter's own list and
 * refreshes it. bind fills each row from that list and highlights the row whose position equals
 * selectedPosition. A tap on a preview moves the highlight to that row, marks the group as looked
 * at through StickerHelper, and then reports the group to the listener set by
 * setOnGroupSelectListener. selectedImage and selectedPosition live on the adapter, so every
 * holder shares them.
 */
package prilaren.com.pack.adapter.shop;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.view.AppUITextView;

public class ShowStickerGroupListAdapter extends RecyclerView.Adapter<ShowStickerGroupListAdapter.ViewHolder> {

    private Activity activity;
    private List<StickerGroup> stickerGroups;
    /**
     * The preview view that was last highlighted, kept so that the next tap can clear it. Holders
     * are recycled, so it refers to whichever holder last bound or tapped the selected position.
     */
    private ImageView selectedImage;
    /**
     * Starts at 0, so the first group is highlighted until a tap changes the selection.
     */
    private int selectedPosition;
    private OnGroupSelectListener listener;

    public ShowStickerGroupListAdapter(Activity activity) {
        this.activity = activity;
    }

    public interface OnGroupSelectListener {
        void onGroupSelect(StickerGroup group);
    }

    @Override
    public int getItemCount() {
        // Zero until setStickerGroups has been called.
        return stickerGroups == null ? 0 : stickerGroups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_show_group, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter. The argument must not be null, because addAll on a null collection
     * throws.
     */
    public void setStickerGroups(List<StickerGroup> stickerGroups) {
        if (this.stickerGroups == null) {
            this.stickerGroups = new ArrayList<>();
        }
        this.stickerGroups.clear();
        this.stickerGroups.addAll(stickerGroups);
        notifyDataSetChanged();
    }

    public void setOnGroupSelectListener(OnGroupSelectListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivPreview)
        RoundedImageView ivPreview;
        @BindView(R.id.tvName)
        AppUITextView tvName;

        StickerGroup stickerGroup;
        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            StickerGroup stickerGroup = stickerGroups.get(position);
            // A null entry returns early and leaves the row's views and click listener as they
            // were.
            if (stickerGroup == null){
                return;
            }

            this.stickerGroup = stickerGroup;
            tvName.setText(stickerGroup.getName());
            GlideLoader.loadFileOrUrl(activity, stickerGroup.getStorePreviewAssetsOrUrl())
                    .placeholder(R.drawable.template_icon_loading_4)
                    .into(ivPreview);
            // Selection is decided by position. For example, with selectedPosition 2 only the row
            // bound at position 2 is highlighted and stored in selectedImage.
            if (position == selectedPosition){
                selectedImage = ivPreview;
                ivPreview.setSelected(true);
            }else{
                ivPreview.setSelected(false);
            }

            // Position and group are captured when the row is bound. Rebinding the holder replaces
            // this listener.
            ivPreview.setOnClickListener(v -> onPreviewClick(position, stickerGroup, v));
        }

        /**
         * Reads the old selectedImage before overwriting it, so the previous row's highlight is
         * cleared. The shared selection is updated and the group is marked looked at before the
         * listener is told.
         */
        private void onPreviewClick(int position, StickerGroup group, View v){
            if (selectedImage != null){
                selectedImage.setSelected(false);
            }
             ivPreview.setSelected(true);

            selectedImage = ivPreview;
            selectedPosition = position;

            StickerHelper.instance.markGroupLooked(group);

            if (listener != null){
                listener.onGroupSelect(group);
            }
        }
    }
}
