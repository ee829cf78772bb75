/*
 * Lists doodles in a RecyclerView with a thumbnail, a badge chosen by show state, and a mark on
 * the selected one. If nothing is selected, row 0 is drawn as selected; otherwise the row whose id
 * equals the selected doodle's id is marked. A tap on a doodle other than the held one stores it
 * through setSelectedDoodle, which redraws the affected rows, and then hands it to the listener.
 * setDoodles must run before the selection changes, because updateSelection walks the list.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.Doodle;

public class DoodleListAdapter extends RecyclerView.Adapter {

    private List<Doodle> doodles;
    private Doodle selectedDoodle;
    private DoodleSelectListener listener;

    @Override
    public int getItemCount() {
        return doodles == null ? 0 : doodles.size();
    }

    public void setDoodles(List<Doodle> doodles) {
        this.doodles = doodles;
        notifyDataSetChanged();
    }

    public void setDoodleSelectListener(DoodleSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedDoodle(Doodle doodle) {
        if (doodle == selectedDoodle) {
            return;
        }
        updateSelection(selectedDoodle, doodle);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brush_list, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivIcon)
        ImageView ivIcon;
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            Doodle doodle = doodles.get(position);
            if (doodle == null) {
                return;
            }

            // Thumbnail loading is left to the Doodle itself, which writes into ivShow.
            doodle.loadThumbnail(ivShow);

            // The icon is made visible first because a recycled row may still be GONE from an
            // earlier bind. States 1, 3 and 4 each pick a badge, and any other state hides it.
            ivIcon.setVisibility(View.VISIBLE);
            switch (doodle.getShowState()) {
                case 1:
                    ivIcon.setImageResource(R.drawable.tag_pro);
                    break;
                case 3:
                    ivIcon.setImageResource(R.drawable.pop_ins_logo);
                    break;
                case 4:
                    ivIcon.setImageResource(R.drawable.icon_free_limited);
                    break;
                default:
                    ivIcon.setVisibility(View.GONE);
                    break;
            }
            // && binds tighter than ||, so this reads as (no selection and first row) or (same
            // id); e.g. with nothing selected, only position 0 is marked.
            if (selectedDoodle == null && position == 0 || selectedDoodle!= null && doodle.id == selectedDoodle.id) {
                ivSelect.setVisibility(View.VISIBLE);
                tvName.setSelected(true);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }
            tvName.setText(doodle.getLocalizedName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is a reference check only: tapping the held doodle does nothing and
                    // calls no listener.
                    if (doodle == selectedDoodle) {
                        return;
                    }
                    setSelectedDoodle(doodle);

                    if (listener != null) {
                        listener.onDoodleSelected(doodle);
                    }
                }
            });
        }
    }

    /**
     * Row 0 is always redrawn because it shows as selected whenever nothing is picked. The loop
     * then redraws rows from 1 on whose id matches the old or the new doodle.
     */
    private void updateSelection(Doodle oldSelectedDoodle, Doodle selectedDoodle) {
        this.selectedDoodle = selectedDoodle;
        notifyItemChanged(0);
        for (int i = 1; i < doodles.size(); i++) {
            if (oldSelectedDoodle != null && doodles.get(i).id == oldSelectedDoodle.id) {
                notifyItemChanged(i);
            }
            if (selectedDoodle != null && doodles.get(i).id == selectedDoodle.id) {
                notifyItemChanged(i);
            }
        }
    }

    public interface DoodleSelectListener {
        /**
         * Called after the adapter has already stored the new selection and requested redraws.
         */
        void onDoodleSelected(Doodle doodle);
    }

}
