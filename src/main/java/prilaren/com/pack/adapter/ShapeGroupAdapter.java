/*
 * Shows a row of shape group names and keeps one of them highlighted. setGroups supplies the list,
 * and onCreateViewHolder inflates rows that are widened to share the screen when all groups fit.
 * bind highlights the row at selectedPosition. selectedPosition and selectedTextView are shared by
 * bind, the click handler and selectGroupOfItem, so each new selection first clears the old view.
 * A tap reports its group through OnGroupSelectListener, while selectGroupOfItem moves the
 * highlight to match a position in a flat list of every group's items.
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

import prilaren.com.pack.feature.shape.ShapeGroup;
import prilaren.com.pack.util.ScreenUtil;

public class ShapeGroupAdapter extends RecyclerView.Adapter {
    private List<ShapeGroup> groups;
    /**
     * Index of the highlighted group; it is 0 until something selects another.
     */
    private int selectedPosition;
    /**
     * The view last drawn as selected, kept so the next selection can clear it without rebinding
     * its row.
     */
    private TextView selectedTextView;
    private OnGroupSelectListener listener;

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setGroups(List<ShapeGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setOnGroupSelectListener(OnGroupSelectListener listener) {
        this.listener = listener;
    }

    // 用于通过指定的 item position 选中对应 group
    public void selectGroupOfItem(int position) {
        // The running total starts at 1. For groups of 3 and 2 items the totals are 4 and then 6,
        // so positions 0 to 3 pick group 0 and 4 to 5 pick group 1. A position at or past the last
        // total changes nothing.
        int itemCount = 1;
        for (int i = 0; i < groups.size(); i++) {
            ShapeGroup group = groups.get(i);
            itemCount += group.items.size();
            if (itemCount > position) {
                if (selectedPosition == i) {
                    return;
                }
                if (selectedTextView != null) {
                    selectedTextView.setSelected(false);
                }
                selectedPosition = i;
                // Only the new group's row is rebound; the old row was already cleared through
                // selectedTextView.
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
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

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // 修改宽度适配屏幕
            if (ScreenUtil.dp2px(75.0F) * groups.size() < ScreenUtil.getCachedScreenWidth()) {
                ViewGroup.LayoutParams layoutParams = tvName.getLayoutParams();
                layoutParams.width = ScreenUtil.getCachedScreenWidth() / groups.size();
                tvName.setLayoutParams(layoutParams);
            }
        }

        void bind(int position) {
            final ShapeGroup group = groups.get(position);
            if (group == null) {
                return;
            }
            tvName.setText(group.category);
            if (position == selectedPosition) {
                selectedTextView = tvName;
                tvName.setSelected(true);
            } else {
                tvName.setSelected(false);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTextView != null) {
                        selectedTextView.setSelected(false);
                    }
                    tvName.setSelected(true);
                    getOuter().selectedTextView = tvName;
                    // The index changes without a notify, because both views were already toggled
                    // directly.
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onGroupSelected(group);
                    }
                }
            });
        }

        final ShapeGroupAdapter getOuter() {
            return ShapeGroupAdapter.this;
        }
    }

    public interface OnGroupSelectListener {
        void onGroupSelected(ShapeGroup group);
    }
}
