/*
 * Keeps one selected position, -1 meaning none; every change to it rebinds all rows, so the check
 * mark moves through a full refresh. Each bind loads the row's typeface from importFontLocalPath
 * and attaches a tap handler. The tap handler marks the row through selectPosition and then calls
 * the listener. selectItem and selectPosition, called by outside code, change the mark without
 * calling the listener.
 */
package prilaren.com.pack.activity.font.textedit;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.feature.text.TextFontItem;

/**
 * The text editor's list of fonts the user imported: each row shows the font's name in that font.
 * A tap selects the row and reports the item.
 */
public class LocalFontShowInEditAdapter extends RecyclerView.Adapter<LocalFontShowInEditAdapter.ViewHolder> {

    public interface OnFontSelectListener {
        void onSelect(TextFontItem item);
    }

    private final Context context;
    private List<TextFontItem> items;
    /**
     * Reset to -1 whenever setItems replaces the list, because an old index may not fit the new
     * one.
     */
    private int selectedPosition = -1;
    private OnFontSelectListener listener;

    public LocalFontShowInEditAdapter(Context context, List<TextFontItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<TextFontItem> items) {
        this.items = items;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedListener(OnFontSelectListener listener) {
        this.listener = listener;
    }

    /** Marks item (null clears the mark) without reporting it. */
    public void selectItem(TextFontItem item) {
        // indexOf relies on TextFontItem equality, so an item that is not in the list also gives
        // -1.
        selectedPosition = item == null || items == null ? -1 : items.indexOf(item);
        notifyDataSetChanged();
    }

    /** Marks the row at position without reporting it. */
    public void selectPosition(int position) {
        // A position past the end clears the mark; a negative value is stored as is and matches no
        // row at bind time.
        selectedPosition = items == null || position >= items.size() ? -1 : position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        // -1 is reported as 0, so having no selection and having the first row selected give the
        // same result.
        return Math.max(selectedPosition, 0);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_local_font, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TextFontItem item = items.get(position);
        holder.tvName.setText(item.name);
        Typeface typeface = Typeface.DEFAULT;
        try {
            // The font file is read on every bind, on the UI thread.
            typeface = Typeface.createFromFile(item.importFontLocalPath);
        } catch (Exception ignored) {
            // a deleted or broken file is shown in the default face; onSelect reports it
        }
        holder.tvName.setTypeface(typeface);
        // INVISIBLE rather than GONE keeps the row's layout the same whether it is marked or not.
        holder.ivSelected.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because rows may have shifted since bind;
            // NO_POSITION means the row is being removed.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // The row is marked before the listener is called, so the listener already sees the
            // new selection.
            selectPosition(pos);
            if (listener != null) {
                listener.onSelect(items.get(pos));
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final View ivSelected;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivSelected = itemView.findViewById(R.id.ivSelected);
        }
    }
}
