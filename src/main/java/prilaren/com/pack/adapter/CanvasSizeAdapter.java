/*
 * Lists canvas sizes with thumbnails and names, marks the selected one, and reports taps to an
 * OnCanvasSizeSelectedListener. Selection is kept as a CanvasSize object rather than an index, and
 * rows match it by id. A null selection means the first row is shown as selected. Both taps and
 * setSelectedSize go through updateSelection, which rebinds only the rows whose look can change.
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

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.List;

import prilaren.com.pack.bean.CanvasSize;

public class CanvasSizeAdapter extends RecyclerView.Adapter {
    private List<CanvasSize> sizes;
    /**
     * Null means nothing has been chosen yet; in that case row 0 is drawn as the selection.
     */
    private CanvasSize selectedSize;
    private OnCanvasSizeSelectedListener listener;

    /**
     * Row 0 is always rebound, because it may be the implied selection when either size is null.
     * The loop starts at 1 and rebinds rows whose id matches the old or the new size. Example:
     * moving from id 5 at row 3 to id 7 at row 6 rebinds rows 0, 3 and 6.
     */
    private void updateSelection(CanvasSize prevSize, CanvasSize currSize) {
        selectedSize = currSize;

        notifyItemChanged(0);
        for (int i = 1; i < sizes.size(); i++) {
            if (prevSize != null && sizes.get(i).id == prevSize.id) {
                notifyItemChanged(i);
            }
            if (currSize != null && sizes.get(i).id == currSize.id) {
                notifyItemChanged(i);
            }
        }
    }


    @Override
    public int getItemCount() {
        return sizes == null ? 0 : sizes.size();
    }

    public CanvasSize getSelectedSize() {
        return selectedSize;
    }

    /**
     * Finds the row whose id equals the selection's id. With no selection or no match it returns
     * 0, the same row that bind shows as selected by default.
     */
    public int getSelectedPosition() {
        if (selectedSize != null) {
            for (int i = 0; i < sizes.size(); i++) {
                if (sizes.get(i).id == selectedSize.id) {
                    return i;
                }
            }
        }
        return 0;
    }

    public void setSizes(List<CanvasSize> sizes) {
        this.sizes = sizes;
        notifyDataSetChanged();
    }

    public void setOnCanvasSizeSelectedListener(OnCanvasSizeSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedSize(CanvasSize size) {
        // This is a reference comparison: a different object with the same id still runs
        // updateSelection, which only rebinds rows.
        if (size == selectedSize)
            return;
        updateSelection(selectedSize, size);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canvassize_list, parent, false);
        return new ViewHolder(view);
    }

    public interface OnCanvasSizeSelectedListener {
        void onCanvasSizeSelected(CanvasSize size);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivSelect)
        ImageView ivSelect;
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position) {
            CanvasSize size = sizes.get(position);
            if (size == null)
                return;
            Glide.with(itemView.getContext())
                    .load(size.getThumbnailPath())
                    .into(ivShow);

            // A row is selected when there is no selection and it is row 0, or when its id matches
            // the selection's id.
            if ((selectedSize == null && position == 0) ||
                    (selectedSize != null && size.id == selectedSize.id)) {
                ivSelect.setVisibility(View.VISIBLE);
                tvName.setSelected(true);
            } else {
                ivSelect.setVisibility(View.INVISIBLE);
                tvName.setSelected(false);
            }
            tvName.setText(size.name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row whose exact object is already selected does nothing, and the
                    // listener is not called.
                    if (size == selectedSize)
                        return;

                    setSelectedSize(size);
                    if(listener != null){
                        listener.onCanvasSizeSelected(size);
                    }
                }
            });
        }
    }
}
