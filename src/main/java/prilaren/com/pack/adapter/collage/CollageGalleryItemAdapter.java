/*
 * Lets the user pick gallery files for a collage, up to maxCount picks. Each tap on an item adds
 * it to selectedItems, even if it is already there. The row shows how many times that item was
 * picked and offers a delete control that removes one pick. After every change the whole list is
 * refreshed and the SelectionListener receives the item, its position, the live selection list,
 * the limit and whether the pick was an add or a removal.
 */
package prilaren.com.pack.adapter.collage;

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

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.bean.FileItem;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.util.ToastUtil;

public class CollageGalleryItemAdapter extends RecyclerView.Adapter {

    public interface SelectionListener {
        void onSelectionChanged(FileItem item, int position, @NonNull List<FileItem> selectedItems, int maxCount, boolean add);
    }

    /**
     * The preference is read and cleared in the constructor, so only an adapter built while the
     * flag is still true sees firstLoad as true. The value is passed on to every thumbnail load.
     */
    private final boolean firstLoad;
    private int maxCount = 1;
    private List<FileItem> items;
    /**
     * Items are kept in pick order and may repeat. Matching elsewhere is by reference, not equals.
     */
    private List<FileItem> selectedItems = new ArrayList<>();
    private SelectionListener listener;

    public CollageGalleryItemAdapter() {
        // With no argument the limit is a single pick.
        this(1);
    }

    public CollageGalleryItemAdapter(int maxCount) {
        this.maxCount = maxCount;
        firstLoad = PrefsManager.getInstance().getAppPrefs().getBoolean("isFirstLoadGallery", true);
        if (firstLoad) {
            PrefsManager.getInstance().getAppPrefs().putBoolean("isFirstLoadGallery", false);
        }
    }

    /**
     * The limit counts picks, not distinct items. For example, with maxCount 3 and the same photo
     * picked three times, the next tap shows the toast and is refused.
     */
    public boolean checkLimitReached() {
        if (selectedItems.size() >= maxCount) {
            ToastUtil.show(MyApplication.appContext.getString(R.string.choose_pictures_num_limit, maxCount));
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void clearSelected() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<FileItem> getSelectedItems() {
        // This returns the live list. Changes made by the caller affect the row counts on the next
        // rebind.
        return selectedItems;
    }

    public void setSelectedItems(List<FileItem> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_item_collage, parent, false);
        return new ViewHolder(root);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.tvSelected)
        TextView tvSelected;

        @BindView(R.id.ivDelete)
        View ivDelete;

        ViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }

        void bindData(int position) {
            FileItem item = items.get(position);
            if (item == null) return;
            item.loadThumbnail(ivShow, firstLoad, false);
            tvSelected.setVisibility(View.INVISIBLE);
            // Counts how many times this exact object appears in the selection. A photo tapped
            // twice shows 2.
            int selected = 0;
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                if (selectedItems.get(i) == item) {
                    selected++;
                }
            }
            if (selected > 0) {
                tvSelected.setVisibility(View.VISIBLE);
                // Concatenating with an empty string turns the count into text. Passing the int
                // straight to setText would select the overload that expects a resource id.
                tvSelected.setText(selected + "");

                ivDelete.setVisibility(View.VISIBLE);
            } else {
                ivDelete.setVisibility(View.GONE);
            }

            // The listeners capture the position at bind time. notifyDataSetChanged after each
            // change rebinds the rows and refreshes that position.
            ivDelete.setOnClickListener(view -> onDeleteClicked(item, position, view));
            itemView.setOnClickListener(view -> onItemClicked(item, position, view));
        }

        private void onDeleteClicked(FileItem item, int position, View view) {
            // Scanning from the end removes only the latest pick of this item. A count of 2 drops
            // to 1.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                if (selectedItems.get(i) == item) {
                    selectedItems.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
            if (listener != null) listener.onSelectionChanged(item, position, selectedItems, maxCount, false);
        }

        private void onItemClicked(FileItem item, int position, View view) {
            if (checkLimitReached()) return;
            selectedItems.add(item);
            // A full refresh is used because the count of each row, and its delete control, can
            // change with any pick.
            notifyDataSetChanged();
            if (listener != null) listener.onSelectionChanged(item, position, selectedItems, maxCount, true);
        }

    }

}
