/*
 * Shows a row of selectable brush group names in a RecyclerView and reports taps to an
 * OnGroupSelectedListener. selectedPosition is the selected index, and selectedTextView remembers
 * the name view currently drawn as selected, so that view can be deselected directly without a
 * rebind. Selection changes either from a tap, which flips the views at once and notifies the
 * listener, or from selectGroupByBrushIndex, which maps a flat brush index to its group and
 * rebinds that row. setBrushGroups must run before holders are created, because the holder
 * constructor sizes the name view from the group count.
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

import prilaren.com.pack.bean.BrushGroup;
import prilaren.com.pack.util.ScreenUtil;

public class BrushGroupAdapter extends RecyclerView.Adapter {
    private List<BrushGroup> brushGroups;
    private OnGroupSelectedListener listener;
    /**
     * Index of the selected group. It starts at 0, so the first group is drawn selected until
     * something else is chosen.
     */
    private int selectedPosition;
    /**
     * The name view last drawn as selected. It is set by whichever holder bound the selected row,
     * so it is null until that first bind.
     */
    private TextView selectedTextView;


    @Override
    public int getItemCount() {
        return brushGroups == null ? 0 : brushGroups.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setBrushGroups(List<BrushGroup> brushGroups) {
        this.brushGroups = brushGroups;
        notifyDataSetChanged();
    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Brush indices are counted from 1 here: group i covers the range from its start up to its
     * start plus its brush count, and the first group starts at 1. Example with groups of 3 and 2
     * brushes: index 2 gives an end of 4, which is greater than 2, so group 0 is chosen. Index 4
     * passes group 0 (4 <= 4, so start becomes 4) and lands in group 1 (end 6). Any index below
     * the first end selects group 0, and an index past the last group changes nothing.
     */
    public void selectGroupByBrushIndex(int selectBrushIndex) {
        int lastBrushCount = 1;
        for (int i = 0; i < brushGroups.size(); i++) {
            int brushCount = brushGroups.get(i).brushes.size();
            int brushCountIndexEnd = lastBrushCount + brushCount;
            if(brushCountIndexEnd <= selectBrushIndex)
            {
                lastBrushCount = brushCountIndexEnd;
            }
            else if(brushCountIndexEnd > selectBrushIndex)
            {
                // The group is already selected, so the method returns without touching any views.
                if(selectedPosition == i){
                    return;
                }
                // The old row's view is deselected directly, because only the new row is rebound.
                if(selectedTextView != null){
                    selectedTextView.setSelected(false);
                }
                selectedPosition = i;
                // Rebinding row i makes bind mark that row selected and record its view as
                // selectedTextView.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // When all groups at 75 dp each would not fill the screen, each name is stretched to
            // an equal share of the width instead. Example: 4 groups, 75 dp = 225 px, screen 1080
            // px; 900 < 1080, so each width becomes 270 px.
            if(ScreenUtil.dp2px(75.0f) * brushGroups.size() < ScreenUtil.getCachedScreenWidth()){
                ViewGroup.LayoutParams layoutParams = tvName.getLayoutParams();
                layoutParams.width = ScreenUtil.getCachedScreenWidth() / brushGroups.size();
                tvName.setLayoutParams(layoutParams);
            }
        }

        void bind(int position) {
            BrushGroup brushGroup = brushGroups.get(position);
            // A null entry returns before any text, selection state or click listener is set.
            if (brushGroup == null) return;
            tvName.setText(brushGroup.getLocalizedName());
            if (position == selectedPosition) {
                // Recording the view here keeps selectedTextView pointing at the view currently on
                // screen after a rebind or a recycle.
                BrushGroupAdapter.this.selectedTextView = tvName;
                tvName.setSelected(true);
            } else {
                tvName.setSelected(false);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the views in place with no adapter notification, updates
                    // selectedPosition, and then tells the listener.
                    if(BrushGroupAdapter.this.selectedTextView != null)
                    {
                        BrushGroupAdapter.this.selectedTextView.setSelected(false);
                    }
                    tvName.setSelected(true);
                    getOuterAdapter().selectedTextView = tvName;
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onGroupSelected(brushGroup);
                    }
                }
            });
        }

        final BrushGroupAdapter getOuterAdapter() {
            return BrushGroupAdapter.this;
        }
    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(BrushGroup brushGroup);
    }

}
