/*
 * Shows a grid of file thumbnails for a feature, preceded by demo pictures from PictureDemoHelper
 * and, in single mode, a camera tile at position 0. updateItems builds that combined list from the
 * current feature, so setFeature must run before it. Each bind draws a tile and installs a click
 * handler that updates the shared selectedItems list and reports it to the listener. In multi
 * mode, selected rows show their 1-based place in that list.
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
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.FileItem;
import prilaren.com.pack.bean.PictureDemoItem;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.helper.PictureDemoHelper;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.util.PrefsManager;

public class FeaturesFileItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 1为单选模式，大于1为多选模式
    private int mode = 1;
    private List<FileItem> items;
    private List<FileItem> selectedItems = new ArrayList<>();
    private FeatureItemSelectListener listener;
    /**
     * Read once in the constructor and passed to every loadThumbnail call.
     */
    private final boolean firstLoad;
    private Feature feature;

    public FeaturesFileItemAdapter(){
        this(1);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public FeaturesFileItemAdapter(int mode) {
        this.mode = mode;
        // Defaults to true when the key is absent; false is then stored, so a later construction
        // that reads the stored value gets false. FileItemAdapter reads and writes the same key.
        firstLoad = PrefsManager.getInstance().getPrefs().getBoolean("isFirstLoadGallery",true);
        if (firstLoad)
        {
            PrefsManager.getInstance().getPrefs().putBoolean("isFirstLoadGallery",false);
        }
    }

    public void updateItems(List<FileItem> items){
        // Capacity is the incoming count plus four; the list still grows if more leading entries
        // are added.
        int size = 4;
        this.items = new ArrayList<>(items.size()+size);
        List<FileItem> iconItems = new ArrayList<>();
        if (mode == 1){
            // Placeholder for the camera tile; bind recognises it by position 0, not by its
            // fields.
            iconItems.add(new FileItem("","Camera",""));

            List<PictureDemoItem> demoItems = PictureDemoHelper.instance.toPictureDemoItems(this.feature);
            iconItems.addAll(demoItems);
        }else {
            // 批量例子图片
            List<PictureDemoItem> demoItems = PictureDemoHelper.instance.toPictureDemoItems(this.feature);
            iconItems.addAll(demoItems);
        }

        // Leading entries come first, so caller item i lands at i plus the number of leading
        // entries. Example: single mode with 3 demo items puts caller item 0 at position 4.
        this.items.addAll(iconItems);
        this.items.addAll(items);
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    public void setListener(FeatureItemSelectListener listener) {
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
        @BindView(R.id.ivFrontShow)
        ImageView ivFrontShow;
        @BindView(R.id.tvSelected)
        TextView tvSelected;
        @BindView(R.id.tvHint)
        TextView tvHint;
        //   用来显示是例子图
        @BindView(R.id.ivDemo)
        ImageView ivDemo;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        private void onItemClick(FileItem fileItem,int position,View view){
            // Clicks that FastClickHelper reports as fast are ignored without touching the
            // selection.
            if (FastClickHelper.isFastClick(view)){
                return;
            }
            if (listener != null){
//               单选模式是点击下一个就只选择这一个
                if (mode == 1) {
                    // After clearing, remove always fails and the item is added, so single mode
                    // holds exactly the last clicked item.
                    selectedItems.clear();
                }
                // In multi mode a click toggles: a selected item is removed, otherwise it is
                // appended at the end.
                if (selectedItems.remove(fileItem)){
                }else {
                    selectedItems.add(fileItem);
                }
                // The listener receives the adapter's own selectedItems object, which later clicks
                // keep changing.
                listener.onItemSelected(fileItem,position,selectedItems,mode);
            }
        }

        void bind(int position){
            FileItem fileItem = items.get(position);
            if (fileItem == null){
                return;
            }

            // Holders are recycled, so indicators are reset before this item decides what to show.
            ivDemo.setVisibility(View.INVISIBLE);
            tvSelected.setVisibility(View.INVISIBLE);
            ivFrontShow.setVisibility(View.GONE);
            if (mode > 1){

                if (fileItem instanceof PictureDemoItem) {
                    ivDemo.setVisibility(View.VISIBLE);
                    PictureDemoItem pictureDemoItem = (PictureDemoItem)fileItem;
                    // Demo pictures are loaded from the app's assets under pictureDemo, using the
                    // item's preview name.
                    Glide.with(itemView.getContext()).asBitmap().load("file:///android_asset/pictureDemo/" + pictureDemoItem.preview).centerCrop().into(ivShow);
                }else {
                    fileItem.loadThumbnail(ivShow,firstLoad,false);
                }


                // The badge is the item's 1-based place in selection order; with [A, B] selected,
                // B shows 2.
                int indexOf = selectedItems.indexOf(fileItem);
                if (indexOf >= 0){
                    tvSelected.setVisibility(View.VISIBLE);
                    tvSelected.setText(""+(indexOf+1));
                }

            }else {
                // In single mode position 0 is the camera tile built in updateItems.
                if (position == 0){
                    tvHint.setVisibility(View.VISIBLE);
                    tvHint.setText( R.string.Camera);

                    ivShow.setBackgroundColor(0xfff0f0f0);

                    ivFrontShow.setVisibility(View.VISIBLE);
                    Glide.with(itemView.getContext()).load(R.drawable.img_list_icon_camera).into(ivFrontShow);
                    ivShow.setScaleType(ImageView.ScaleType.CENTER);

                    // The camera icon sits on ivFrontShow while ivShow gets a transparent drawable
                    // over its background color.
                    Glide.with(itemView.getContext()).load(R.drawable.transparent).disallowHardwareConfig().into(ivShow);
                }else {
                    ivShow.setBackgroundColor(0xffffffff);

                    tvHint.setVisibility(View.GONE);
                    if (fileItem instanceof PictureDemoItem) {
                        ivDemo.setVisibility(View.VISIBLE);
                        PictureDemoItem pictureDemoItem = (PictureDemoItem) fileItem;
                        Glide.with(itemView.getContext()).asBitmap().load("file:///android_asset/pictureDemo/" + pictureDemoItem.preview).centerCrop().into(ivShow);
                    }else {
                        fileItem.loadThumbnail(ivShow,firstLoad,true);
                    }
                }
            }

            // The handler keeps the item and position captured at bind time.
            itemView.setOnClickListener(view -> onItemClick(fileItem,position,view));
        }
    }

    public interface FeatureItemSelectListener{
        void onItemSelected(FileItem fileItem, int position, @NonNull List<FileItem> selectedItems ,int mode);
    }


}
