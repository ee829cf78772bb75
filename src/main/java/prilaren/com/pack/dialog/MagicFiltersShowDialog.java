/*
 * Shows a three-column grid of demo filters from getFilters under the title from getTitleRes;
 * subclasses override these two hooks to show another set. Every exit through select dismisses the
 * dialog and then calls filterSelectListener: a tapped cell passes its item and adapter position
 * with hasSubList false, and the done button passes null, -1 and true. The back icon dismisses
 * without calling the listener.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.PictureDemoFilterItem;
import prilaren.com.pack.helper.PictureDemoHelper;

/**
 * Shows the toolbox's demo filters. Tapping one reports it with its position; the bottom button
 * reports no single filter (hasSubList true, position -1) so that the whole group is offered.
 */
public class MagicFiltersShowDialog extends BaseDialog {

    public FilterSelectListener filterSelectListener;

    public MagicFiltersShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Called once from onCreate; the adapter keeps the returned list itself and is never notified,
     * so later changes to it show only when cells rebind.
     */
    protected List<PictureDemoFilterItem> getFilters() {
        return PictureDemoHelper.instance.getMagicFilters();
    }

    protected int getTitleRes() {
        return R.string.Magic_Filters;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show_filters);
        ((TextView) findViewById(R.id.tvTitle)).setText(getTitleRes());
        findViewById(R.id.ivBack).setOnClickListener(v -> dismiss());
        // null with position -1 marks the whole-group choice; a listener must check hasSubList
        // before using item.
        findViewById(R.id.tvDone).setOnClickListener(v -> select(null, -1, true));
        RecyclerView rvFilters = findViewById(R.id.rvFilters);
        rvFilters.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvFilters.setAdapter(new FilterAdapter(getFilters()));
    }

    /**
     * Dismisses before calling the listener, so the listener runs with the dialog already closing.
     */
    private void select(PictureDemoFilterItem item, int position, boolean hasSubList) {
        dismiss();
        if (filterSelectListener != null) {
            filterSelectListener.onFilterSelected(item, position, hasSubList);
        }
    }

    public interface FilterSelectListener {
        void onFilterSelected(PictureDemoFilterItem item, int position, boolean hasSubList);
    }

    private class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<PictureDemoFilterItem> items;

        FilterAdapter(List<PictureDemoFilterItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_demo_filter, parent, false);
            // An anonymous subclass because ViewHolder is abstract; the cell's views are looked up
            // on each bind instead of being kept in the holder.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PictureDemoFilterItem item = items.get(position);
            item.loadThumbnail((ImageView) holder.itemView.findViewById(R.id.ivPreview));
            ((TextView) holder.itemView.findViewById(R.id.tvName)).setText(item.getShowName());
            // The position is read at click time, so a row that moved reports where it is now; a
            // row already removed reports RecyclerView.NO_POSITION, which is -1.
            holder.itemView.setOnClickListener(v -> select(item, holder.getAdapterPosition(), false));
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty grid instead of failing.
            return items == null ? 0 : items.size();
        }
    }
}
