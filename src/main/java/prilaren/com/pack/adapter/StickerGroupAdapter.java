/*
 * Shows sticker groups as selectable cells, each with a preview and a background whose selected
 * state marks the current group. setGroups keeps the caller's list itself, so later changes to it
 * appear on the next redraw. bind draws each cell and, for the selected position, remembers its
 * preview and background views. A tap unselects the remembered background, selects the tapped one,
 * records the position and passes the group on. selectPosition moves the selection from outside.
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

import java.util.List;

import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;

public class StickerGroupAdapter extends RecyclerView.Adapter {

    public interface OnGroupSelectedListener {
        void onGroupSelected(StickerGroup group);
    }

    private List<StickerGroup> groups;
    private OnGroupSelectedListener listener;
    private ImageView selectedPreview;
    private ImageView selectedBackground;
    /**
     * Defaults to 0, so the first cell shows as selected before any tap or selectPosition call.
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
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_group,parent,false);

        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivPreview)
        ImageView ivPreview;
        @BindView(R.id.ivBackground)
        ImageView ivBackground;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            StickerGroup group = groups.get(position);
            if (group == null){
                return;
            }

            StickerHelper.instance.loadGroupPreview(group, ivPreview);
            // Each bind of the selected position overwrites the remembered views with this
            // holder's views.
            if (position == selectedPosition){
                selectedPreview = ivPreview;
                selectedBackground = ivBackground;
                selectedBackground.setSelected(true);
            }else {
                ivBackground.setSelected(false);
            }
            ivPreview.setBackgroundColor(Color.TRANSPARENT);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPreview != null){
                        selectedBackground.setSelected(false);
                    }
                    ivBackground.setSelected(true);
                    getOuter().selectedPreview = ivPreview;
                    getOuter().selectedBackground = ivBackground;
                    // Captured at bind time; no cell is redrawn, and the change shows only through
                    // the two selected-state calls above.
                    selectedPosition = position;
                    if (listener != null){
                        listener.onGroupSelected(group);
                    }
                }
            });
        }

        final StickerGroupAdapter getOuter() {
            return StickerGroupAdapter.this;
        }
    }

    /**
     * Unselects the remembered background directly and redraws only the new position, whose bind
     * then marks it selected. For example, moving from 1 to 3 unselects cell 1's background view
     * and redraws cell 3.
     */
    public void selectPosition(int position) {
        if (selectedPreview != null){
            selectedBackground.setSelected(false);
        }
        selectedPosition = position;
        notifyItemChanged(position);
    }

}
