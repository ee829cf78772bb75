/*
 * Shows the pictures chosen for a collage, each with a delete control. Deleting removes the item
 * from the adapter's list, refreshes all rows and hands the listener the removed item, its
 * bind-time position and the remaining list.
 */
package prilaren.com.pack.adapter.collage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.FileItem;

public class CollagePictureItemAdapter extends RecyclerView.Adapter {

    public interface DeleteListener {
        void onItemDeleted(FileItem item, int position, @NonNull List<FileItem> items);
    }

    /**
     * The list starts out empty rather than null. setItems may still store null, which
     * getItemCount treats as zero rows.
     */
    private List<FileItem> items = new ArrayList<>();
    private DeleteListener listener;

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<FileItem> getItems() {
        return items;
    }

    /**
     * The list passed in is stored as is, so deletions made here also change the caller's list.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_item_picture, parent, false);
        return new ViewHolder(root);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivDelete)
        View ivDelete;

        ViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }

        void bindData(int position) {
            FileItem item = items.get(position);
            if (item == null) return;

            // The file path is loaded as a bitmap into the thumbnail view.
            Glide.with(itemView.getContext())
                    .asBitmap().load(item.getFilePath())
                    .into(ivShow);

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // List.remove(Object) drops the first element equal to item. The following
                    // full refresh rebinds every row so the positions captured in the click
                    // listeners line up again.
                    items.remove(item);
                    notifyDataSetChanged();
                    if (listener != null) listener.onItemDeleted(item, position, items);
                }
            });
        }
    }

}
