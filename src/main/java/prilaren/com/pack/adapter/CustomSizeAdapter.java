/*
 * Shows a list of canvas sizes in a RecyclerView, marks the selected one, and reports taps to a
 * listener. The selection is held as a CanvasSize reference but matched to rows by id, so a
 * different object with the same id still shows as selected. A tap first saves the previous
 * selection, then updates it through setSelectedSize, which redraws the affected rows, and then
 * passes both the old and the new size to the listener. Once a size is selected, setCanvasSizes
 * must already have run, because getSelectedPosition and updateSelection walk the list.
 */
package prilaren.com.pack.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.CanvasSize;

public class CustomSizeAdapter extends RecyclerView.Adapter {

    private List<CanvasSize> canvasSizes;
    private CanvasSize selectedSize;
    private SizeSelectListener listener;

    @Override
    public int getItemCount() {
        return canvasSizes == null ? 0 : canvasSizes.size();
    }

    /**
     * Returns the index of the first row whose id matches the selection, or 0 if nothing is
     * selected or no id matches; e.g. ids [5, 7, 9] with selected id 9 give 2, and selected id 4
     * gives 0.
     */
    public int getSelectedPosition() {
        if (selectedSize != null) {
            for (int i = 0; i < canvasSizes.size(); i++) {
                if (canvasSizes.get(i).id == selectedSize.id) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void setCanvasSizes(List<CanvasSize> canvasSizes) {
        this.canvasSizes = canvasSizes;
        notifyDataSetChanged();
    }

    public void setOnSizeSelectedListener(SizeSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedSize(CanvasSize canvasSize) {
        // Compares references, so passing the held object does nothing, while another object with
        // the same id still goes through updateSelection and redraws rows.
        if (canvasSize == selectedSize) {
            return;
        }
        updateSelection(selectedSize, canvasSize);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canvassize_list, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            // A null entry returns early, leaving the recycled row with whatever it showed for its
            // previous item.
            CanvasSize canvasSize = canvasSizes.get(position);
            if (canvasSize == null) {
                return;
            }

            Glide.with(itemView.getContext()).load(canvasSize.getThumbnailPath()).into(ivShow);

            if (selectedSize != null && canvasSize.id == selectedSize.id) {
                ivSelect.setVisibility(View.VISIBLE);
                tvName.setSelected(true);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }
            tvName.setText(canvasSize.name);

            // The listener closes over this row's canvasSize, and each bind replaces it, so a
            // click reports the item this view was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before setSelectedSize overwrites the field, so the listener receives
                    // the old value, which is null on the first pick.
                    CanvasSize lastSelectedSize = selectedSize;
                    setSelectedSize(canvasSize);

                    if (listener != null) {
                        listener.onSizeSelected(lastSelectedSize, canvasSize);
                    }
                }
            });
        }
    }

    /**
     * Row 0 is redrawn on every change. The loop starts at 1 and redraws each later row whose id
     * matches the old or the new selection, so a row matching both is notified twice.
     */
    private void updateSelection(CanvasSize oldSelectedSize, CanvasSize selectedSize) {
        this.selectedSize = selectedSize;
        notifyItemChanged(0);
        for (int i = 1; i < canvasSizes.size(); i++) {
            if (oldSelectedSize != null && canvasSizes.get(i).id == oldSelectedSize.id) {
                notifyItemChanged(i);
            }
            if (selectedSize != null && canvasSizes.get(i).id == selectedSize.id) {
                notifyItemChanged(i);
            }
        }
    }

    public interface SizeSelectListener {
        void onSizeSelected(@Nullable CanvasSize oldSize, CanvasSize newSize);
    }

}
