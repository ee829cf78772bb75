/*
 * Lists file thumbnails in a RecyclerView and tracks which of them the user has tapped. setItems
 * replaces the list and redraws; each click toggles the item in selectedItems and passes that list
 * to the listener. In multi mode rows show their 1-based place in the list, and every click
 * redraws all rows so the numbers stay in order.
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

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.FileItem;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.util.PrefsManager;

public class FileItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FileItem> items;
    private ItemSelectListener listener;
    private final boolean firstLoad;
    // 1为单选模式，大于1为多选模式
    private int mode = 1;

    private List<FileItem> selectedItems = new ArrayList<>();

    public FileItemAdapter() {
        this(1);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public FileItemAdapter(int mode) {
        this.mode = mode;
        // Reads the preference shared with FeaturesFileItemAdapter, defaulting to true, then
        // stores false, so a later construction that reads the stored value gets false.
        firstLoad = PrefsManager.getInstance().getPrefs().getBoolean("isFirstLoadGallery",true);
        if (firstLoad)
        {
            PrefsManager.getInstance().getPrefs().putBoolean("isFirstLoadGallery",false);
        }
    }

    public void setItems(List<FileItem> items){
        // The caller's list is kept by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_item,parent,false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.tvSelected)
        TextView tvSelected;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        private void onItemClick(FileItem fileItem,View view){
            if (FastClickHelper.isFastClick(view)){
                return;
            }
            if (listener != null){
                // Toggles in both modes; unlike single mode in FeaturesFileItemAdapter, nothing is
                // cleared first, so mode 1 can also collect several items.
                if (selectedItems.remove(fileItem)){
                }else {
                    selectedItems.add(fileItem);
                }
                if (mode > 1) {
                    // A full redraw renumbers badges: with [A, B, C] selected, deselecting B makes
                    // C show 2 instead of 3.
                    notifyDataSetChanged();
                }
                // The listener gets the live selectedItems object, not a snapshot.
                listener.onItemSelected(fileItem,selectedItems,mode);
            }
        }

        void bind(int position){

            FileItem fileItem = items.get(position);

            if (fileItem == null){
                return;
            }

            fileItem.loadThumbnail(ivShow,firstLoad,true);

            // Reset first because holders are reused for other items.
            tvSelected.setVisibility(View.INVISIBLE);
            if (mode > 1){
                int indexOf = selectedItems.indexOf(fileItem);
                if (indexOf >= 0){
                    tvSelected.setVisibility(View.VISIBLE);
                    tvSelected.setText(""+(indexOf+1));
                }
            }

            // The click handler keeps the item bound here, not the position.
            itemView.setOnClickListener(view -> onItemClick(fileItem,view));
        }
    }

    public interface ItemSelectListener{
        void onItemSelected(FileItem fileItem, @NonNull List<FileItem> selectedItems ,int mode);
    }
}
