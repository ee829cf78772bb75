/*
 * Lists the aging looks in a RecyclerView and tracks one selected row by its position. setItems
 * replaces the list and redraws every row. A tap updates the selected position, redraws only the
 * old and the new row, and then passes the item and its position to the listener. The selection is
 * held as a position, so setItems does not move it when the list changes.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.face.AgingItem;
import prilaren.com.pack.helper.AgingHelper;

/**
 * The aging looks with their previews, names and a mark on the selected one. A tap selects the
 * item and reports it.
 */
public class AgingListAdapter extends RecyclerView.Adapter<AgingListAdapter.ViewHolder> {

    private List<AgingItem> items;
    private ItemClickListener listener;
    /**
     * Starts at 0, so the first row shows as selected before anything is chosen.
     */
    private int selectedPosition;

    public void setItems(List<AgingItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // Only the two affected rows are redrawn. When old equals position, both calls refresh the
        // same row.
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    /** Selects the item's row; an item not in the list leaves the selection as it is. */
    public void setSelectedItem(AgingItem item) {
        // indexOf compares items with equals. A null list or no match gives -1, and the selection
        // then stays as it is.
        int position = items == null ? -1 : items.indexOf(item);
        if (position >= 0) setSelectedPosition(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aging_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AgingItem item = items.get(position);
        AgingHelper.getInstance().loadPreview(item, holder.ivShow);
        holder.tvName.setText(item.name);
        holder.ivPro.setVisibility(item.pro ? View.VISIBLE : View.GONE);
        holder.ivSelect.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's current position rather than the one it was bound at, because
            // rows can move after binding. -1 (NO_POSITION) means the row is on its way out, so
            // the tap is ignored.
            int p = holder.getAdapterPosition();
            if (p < 0) return;
            setSelectedPosition(p);
            if (listener != null) listener.onItemClick(items.get(p), p);
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as before setItems is called, shows no rows.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivShow;
        final ImageView ivSelect;
        final ImageView ivPro;
        final TextView tvName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivShow = itemView.findViewById(R.id.ivShow);
            ivSelect = itemView.findViewById(R.id.ivSelect);
            ivPro = itemView.findViewById(R.id.ivPro);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    public interface ItemClickListener {
        void onItemClick(AgingItem item, int position);
    }
}
