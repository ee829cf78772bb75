/*
 * Lists filter groups as selectable name tabs and keeps the highlighted tab in step with a
 * separate flat filter list. selectedIndex records the highlighted group, and selectedTextView
 * records the TextView currently drawn as selected, so a change can clear the old highlight
 * directly and notify only the new row. The selection moves on taps, through
 * selectGroupForPosition, and through findGroupIndex; taps are reported through GroupListener.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.FilterGroup;
import prilaren.com.pack.helper.FavoriteFilterHelper;

public class FilterGroupAdapter extends RecyclerView.Adapter {

    private GroupListener listener;
    private List<FilterGroup> groups;
    private int selectedIndex;
    /**
     * Set by bindView and by taps, and used only to switch the old highlight off.
     */
    private TextView selectedTextView;

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * With extract false this just returns the current selection. Otherwise it searches the groups
     * from last to first and selects the first one holding the filter's id, so a filter that
     * appears in several groups resolves to the highest index.
     */
    public int findGroupIndex(boolean extract, Filter filter) {
        if (!extract) {
            return getSelectedIndex();
        } else {
            try {
                for (int i = groups.size() - 1; i >= 0; i--) {
                    FilterGroup group = groups.get(i);
                    List<Filter> group_filters = group.filters;
                    for (int j = 0; j < group_filters.size(); j++) {
                        Filter f = group_filters.get(j);
                        if (f.id == filter.id) {
                            selectedIndex = i;
                            notifyItemChanged(i);
                            return i;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, for example when groups is still null, is printed, and the
                // unchanged selectedIndex is returned, as it also is when no group holds the
                // filter.
                e.printStackTrace();
            }
            return selectedIndex;
        }
    }

    public void setGroups(List<FilterGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setListener(GroupListener listener) {
        this.listener = listener;
    }

    /**
     * position indexes the concatenation of all groups' filters. With group sizes 3, 5 and 2,
     * position 4 gives running totals of 3 and then 8, and 8 > 4 picks group 1. A position at or
     * past the total leaves the selection unchanged.
     */
    public void selectGroupForPosition(int position) {
        int subtotal = 0;
        // 左右联动，计算对应位置属于哪个group
        for (int i = 0; i < groups.size(); i++) {
            FilterGroup group = groups.get(i);
            subtotal += group.filters.size();
            if (subtotal > position) {
                if (selectedIndex == i) {
                    // 不处理其他的
                    return;
                }
                if (selectedTextView != null) {
                    // The old tab is cleared through its TextView, while notifyItemChanged redraws
                    // only the new one.
                    selectedTextView.setSelected(false);
                }
                selectedIndex = i;
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindView(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindView(int position) {
            final FilterGroup group = groups.get(position);
            if (group == null) {
                return;
            }
            tvName.setText(group.getLocalizedName());

            if (position == selectedIndex) {
                // Remembered so that the next selection change can clear this highlight directly.
                selectedTextView = tvName;
                tvName.setSelected(true);
            } else {
                tvName.setSelected(false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on row 0 moves the highlight only when the favorite group has filters,
                    // but the listener is told of the tap in every case.
                    if (FavoriteFilterHelper.INSTANCE.favoriteGroup.filters.size() > 0 || position != 0) {
                        if (selectedTextView != null) {
                            selectedTextView.setSelected(false);
                        }
                        tvName.setSelected(true);
                        selectedTextView = tvName;
                        selectedIndex = position;
                    }
                    if (listener != null) {
                        listener.onGroupSelected(group);
                    }

                }
            });
        }
    }

    public interface GroupListener {
        void onGroupSelected(FilterGroup group);
    }
}
