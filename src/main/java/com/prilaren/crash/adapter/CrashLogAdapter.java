/*
 * Shows each CrashLog in one TextView row built in code, with no layout file. setData swaps the
 * whole list and redraws every row. Click handlers look up the row's position when they fire, not
 * when the row was bound, so a tap reports the log currently at that position. The listener is
 * optional: with none set, taps do nothing.
 */
package com.prilaren.crash.adapter;

import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.bean.CrashLog;

import java.util.ArrayList;
import java.util.List;

/** Rows of crash logs: time and the first lines of the trace. Tap and long-press go to the listener. */
public class CrashLogAdapter extends RecyclerView.Adapter<CrashLogAdapter.Holder> {

    private List<CrashLog> data = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * The list is kept by reference, not copied; call setData again after changing it so the rows
     * refresh.
     */
    public void setData(List<CrashLog> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 8 dp is converted to pixels; at density 2.0 the padding is 16 px. The cast truncates the
        // fraction.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(Color.BLACK);
        // Four lines hold the date line plus the first three lines of the stored text.
        view.setMaxLines(4);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CrashLog log = data.get(position);
        // log.time is in milliseconds, which the framework's DateFormat.format takes directly.
        holder.text.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", log.time) + "\n" + log.getStackTraceContent());
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens because the bound position may be stale.
            // NO_POSITION, for example while the row is being removed, skips the callback.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemClick(pos, data.get(pos));
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemLongClick(pos, data.get(pos));
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView view) {
            super(view);
            text = view;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, CrashLog log);

        void onItemLongClick(int position, CrashLog log);
    }
}
