/*
 * Shows sticker groups as tappable cells, each with a preview image, a selectable background and a
 * dot that marks groups with new stickers. setGroups copies the given list and redraws every cell.
 * bind fills one cell and marks it selected when its position equals selectedPosition. A tap moves
 * the selected look to the tapped cell through the remembered background view, marks the group as
 * looked at, hides its dot, records the position and passes the group to the listener.
 * setSelectedPosition lets outside code change or clear the selection by redrawing the old and new
 * cells.
 */
package prilaren.com.pack.adapter;

import android.graphics.Color;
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

import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;

public class StickerEditGroupAdapter extends RecyclerView.Adapter {

    public interface OnGroupClickListener {
        void onGroupClick(StickerGroup group);
    }

    private List<StickerGroup> groups;
    private OnGroupClickListener listener;
    /**
     * Background view of the cell last drawn or tapped as selected, so that a later tap can
     * unselect it without redrawing the list.
     */
    private ImageView selectedBackground;
    /**
     * Defaults to 0, so the first cell shows as selected until another position is set; -1 means
     * no selection.
     */
    private int selectedPosition;

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setGroups(List<StickerGroup> groups) {
        // Copying means later changes to the caller's list do not show until setGroups runs again.
        this.groups = new ArrayList<>();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // -1 redraws only the old cell, which then binds as unselected. For example, going from 2
        // to -1 redraws cell 2 and leaves no cell selected.
        if (position == -1){
            notifyItemChanged(selectedPosition);
            selectedPosition = -1;
            return;
        }

        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_edit_group,parent,false);

        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivPreview)
        ImageView ivPreview;
        @BindView(R.id.ivBackground)
        ImageView ivBackground;
        @BindView(R.id.redPointView)
        View redPointView;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            StickerGroup group = groups.get(position);
            if (group == null){
                return;
            }
            redPointView.setVisibility(group.isNewSticker?View.VISIBLE:View.INVISIBLE);
            StickerHelper.instance.loadGroupPreview(group, ivPreview);
            ivPreview.setBackgroundColor(Color.TRANSPARENT);
            if (position == selectedPosition){
                selectedBackground = ivBackground;
                selectedBackground.setSelected(true);
            }else {
                ivBackground.setSelected(false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedBackground != null){
                        selectedBackground.setSelected(false);
                    }
                    ivBackground.setSelected(true);
                    StickerHelper.instance.markGroupLooked(group);
                    redPointView.setVisibility(View.INVISIBLE);
                    getOuter().selectedBackground = ivBackground;
                    // position is the value captured when this cell was bound; the other cells are
                    // not redrawn, only the remembered background is cleared.
                    selectedPosition = position;
                    if (listener != null){
                        listener.onGroupClick(group);
                    }
                }
            });
        }

        final StickerEditGroupAdapter getOuter() {
            return StickerEditGroupAdapter.this;
        }
    }

}
