/*
 * Shows a list of string labels, inflated from item_filter_group, keeps one of them selected and
 * reports taps to an optional listener. setItems swaps the list and redraws every row. The
 * selection is kept twice. A position lets bind restore the selected look when rows are rebound.
 * The last selected TextView lets a click unselect it directly before selecting its own label.
 * setSelectedPosition moves the selection from outside without calling the listener.
 */
package prilaren.com.pack.adapter.collage;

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

import prilaren.com.pack.util.ScreenUtil;

public class StringGroupAdapter extends RecyclerView.Adapter {
    private List<String> items;
    private TextView selectedView;
    /**
     * Defaults to 0, so row 0 shows as selected until the selection is set or a row is clicked.
     */
    private int selectedPosition;

    private OnItemSelectedListener listener;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds both the old and the new row so each bind sets its selected flag again. For example,
     * moving from 2 to 5 refreshes rows 2 and 5. The stored TextView is reset only when row 5
     * binds.
     */
    public void setSelectedPosition(int position) {
        int posB = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(posB);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((ViewHolder) viewHolder).bind(i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_filter_group, viewGroup, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Stretch items to fill the screen width when they would not fill it at 75dp each
            if (ScreenUtil.dp2px(75.0f) * items.size() < ScreenUtil.getCachedScreenWidth()) {
                // Holders are created only when getItemCount is above zero, so the division below
                // has a nonzero size. For example, if 75dp is 225px on a 1080px screen, 4 items
                // need 900px, so each label is widened to 270px.
                ViewGroup.LayoutParams lp = tvName.getLayoutParams();
                lp.width = ScreenUtil.getCachedScreenWidth() / items.size();
                tvName.setLayoutParams(lp);
            }
        }

        void bind(int position) {
            String item = items.get(position);
            // A null entry gets no text, selection state or click listener in this bind.
            if (item == null) {
                return;
            }
            tvName.setText(item);
            if (position == selectedPosition) {
                selectedView = tvName;
                selectedView.setSelected(true);
            } else {
                tvName.setSelected(false);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the previously clicked or bound view is unselected. No notify call is
                    // made, so the other rows are not rebound.
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    tvName.setSelected(true);
                    selectedView = tvName;
                    // This is the position captured when the row was bound, not a fresh adapter
                    // position.
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onItemSelected(position, item);
                    }
                }
            });
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String text);
    }
}
