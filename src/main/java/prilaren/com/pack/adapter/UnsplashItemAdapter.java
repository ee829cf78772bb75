/*
 * Shows a growing grid of image results: setItems replaces the list, addItems appends a page, and
 * each row paints the item's color as a backdrop before loading its small image. Taps report the
 * item to a listener. onBindViewHolder swallows any exception thrown while binding, so one bad
 * item does not stop the list.
 */
package prilaren.com.pack.adapter;

import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.feature.unsplash.UnsplashItem;

public class UnsplashItemAdapter extends RecyclerView.Adapter {
    private OnUnsplashItemClickListener listener;

    private List<UnsplashItem> items;


    /**
     * Creates the backing list on first use even when the page is empty, but only a non-empty page
     * triggers a redraw.
     */
    public void addItems(List<UnsplashItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        if (items == null || items.size() == 0) return;
        // Appends into whatever list setItems stored, which may be the caller's own list.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<UnsplashItem> items) {
        // Keeps the given list by reference; null becomes an empty list, so the adapter holds a
        // list after this call.
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnUnsplashItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            ((ViewHolder)holder).bind(position);
        } catch (Exception e) {
            // a broken item is left unbound
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_item, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.tvSelected)
        TextView tvSelected;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Set once per holder, because every row crops the same way; the selection label is
            // hidden here, and bind never shows it.
            ivShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tvSelected.setVisibility(View.GONE);
        }

        void bind(int position) {
            UnsplashItem item = items.get(position);
            if (item == null) {
                // A null entry gets a click listener that does nothing, so a recycled row does not
                // report the item it showed before.
                itemView.setOnClickListener(v -> {
                });

                return;
            }

            // The item color fills the background while the image loads. A bad value leaves the
            // background clear, and the row is still bound.
            try {
                ivShow.setBackgroundColor(Color.parseColor(item.color));
            } catch (Exception e) {
                ivShow.setBackgroundColor(Color.TRANSPARENT);
            }
            // A null urls throws here; onBindViewHolder catches it, and the row keeps its new
            // backdrop but not a new image or click listener.
            Glide.with(ivShow)
                    .load(item.urls.small)
                    .into(ivShow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is read at tap time, so a listener set after binding still gets
                    // clicks.
                    if (listener != null) {
                        listener.onUnsplashItemClick(item);
                    }
                }
            });
        }

    }

    public interface OnUnsplashItemClickListener {
        void onUnsplashItemClick(UnsplashItem unsplashItem);
    }
}
