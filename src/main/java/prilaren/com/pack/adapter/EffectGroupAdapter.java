/*
 * Shows effect group names as tabs and keeps one selected, tracked both as an index and as the
 * TextView last drawn as selected. A tap switches the selected state on the views directly,
 * without a rebind, and tells the listener. selectGroupForPosition moves the selection based on a
 * position in a flat list of effects. selectedIndex starts at 0, so the first group is selected
 * until something changes it.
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

import prilaren.com.pack.bean.EffectGroup;

public class EffectGroupAdapter extends RecyclerView.Adapter {

    private List<EffectGroup> groups;
    /**
     * Row views are recycled, so this view can later be rebound to another group while still held
     * here.
     */
    private TextView selectedView;
    private int selectedIndex;
    private GroupSelectListener listener;

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setGroups(List<EffectGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setOnGroupSelectedListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Walks the groups, adding each group's effect count to a running total that starts at 1, and
     * picks the first group whose total exceeds position. Example: groups of 3 and 4 effects give
     * totals 4 and 8, so position 5 maps to group 1 and position 3 to group 0. A position past the
     * last total leaves the selection unchanged.
     */
    public void selectGroupForPosition(int position) {
        int list_position = 1;
        for (int i = 0; i < groups.size(); i++) {
            list_position += groups.get(i).effects.size();
            if (list_position > position) {
                if (selectedIndex == i) {
                    break;
                }
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedIndex = i;
                // Only the new row is redrawn; the old one was already cleared through
                // selectedView above.
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            EffectGroup group = groups.get(position);
            if (group == null) {
                return;
            }
            tvName.setText(group.getLocalizedName());
            // Binding the selected row records its TextView, so a later tap or
            // selectGroupForPosition can clear it.
            if (position == selectedIndex) {
                selectedView = tvName;
                selectedView.setSelected(true);
            } else {
                tvName.setSelected(false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    tvName.setSelected(true);
                    selectedView = tvName;
                    // The position is captured at bind time. No notifyItemChanged is called here,
                    // so only these two views change state.
                    selectedIndex = position;
                    if (listener != null) {
                        listener.onGroupSelected(group);
                    }
                }
            });
        }
    }

    public interface GroupSelectListener {
        void onGroupSelected(EffectGroup group);
    }

}
