/*
 * Feeds a RecyclerView grid of gallery cells, with fixed entries ahead of the caller's files.
 * setItems builds the list: a camera entry first, then a collage entry, a canvas entry or demo
 * pictures depending on the current config, then an interactive picture if its file exists, then
 * the files. setConfig has to run before setItems, because those leading entries are chosen from
 * the fields as they stand at that moment. Each ViewHolder draws its cell by item type and, in
 * multi-select, shows a 1-based order badge. Taps toggle the item in the shared selectedItems list
 * and hand that list to the listener.
 */
package prilaren.com.pack.adapter;

import android.graphics.Color;
import android.text.TextUtils;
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
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.FileItem;
import prilaren.com.pack.bean.PictureDemoItem;
import prilaren.com.pack.media.FileItemType;
import prilaren.com.pack.helper.PictureDemoHelper;
import prilaren.com.pack.helper.click.FastClickHelper;
import prilaren.com.pack.interactive.Interactive;
import prilaren.com.pack.util.AssetUtil2;
import prilaren.com.pack.util.PrefsManager;

public class GalleryItemAdapter extends RecyclerView.Adapter{
    /**
     * Holds the leading entries followed by the caller's files, so the positions reported to the
     * listener index into this list and not into the caller's list.
     */
    private List<FileItem> items;
    /**
     * Kept in tap order, and bind shows index + 1 as the badge, so the first item picked shows
     * "1".
     */
    private List<FileItem> selectedItems = new ArrayList<>();
    /**
     * A value of 1 comes from the no-arg constructor; only values above 1 turn on badges and the
     * full refresh after each tap.
     */
    private int maxSelect;
    private int mode;
    private int subType;
    @Nullable
    private Interactive interactive;
    boolean hideCanvas;
    boolean showCollage;
    private OnItemClickListener clickListener;

    /**
     * Read once per adapter and passed on to loadThumbnail for file cells.
     */
    private final boolean firstLoad;

    public GalleryItemAdapter() {
        this(1);
    }

    public GalleryItemAdapter(int maxSelect) {
        this.maxSelect = maxSelect;

        // The assignment both stores the preference and tests it, so only the adapter built while
        // the flag is still unset or true sees true, and it writes false for later adapters.
        if (firstLoad = PrefsManager.getInstance().getPrefs().getBoolean("isFirstLoadGallery", true)){
            PrefsManager.getInstance().getPrefs().putBoolean("isFirstLoadGallery", false);
        }
    }

    /**
     * Appends a fixed file name to the interactive's asset directory, with demo.png used instead
     * when id is 3; the result is never empty, so only the exists() check in setItems can drop it.
     */
    public static String getInteractiveImagePath(Interactive interactive) {
        String interactivePath = interactive.getFileAssetsDir() + "原图.jpg";
        if (interactive.id == 3) {
            interactivePath = interactive.getFileAssetsDir() + "demo.png";
        }

        return interactivePath;
    }

    @Override
    public int getItemCount() {
        // Stays 0 until setItems has run.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<FileItem> items) {
        // The caller's list must not be null; the capacity covers its files plus up to four single
        // leading entries, and demo items may make the list grow past that.
        this.items = new ArrayList<>(items.size() + 4);

        // Position 0 is always the camera entry, whatever the config.
        this.items.add(new FileItem("", "", "", FileItemType.ICON_CAMERA));
        // With mode 0, showCollage true and hideCanvas false the order is camera, collage, canvas,
        // then any interactive picture, then the files.
        if (mode == 0 && showCollage){
            this.items.add(new FileItem("", "", "", FileItemType.ICON_PHOTO_COLLAGE));
        }
        if (mode == 0 && !hideCanvas){
            this.items.add(new FileItem("", "", "", FileItemType.ICON_CANVAS));
        }
        // This is the exact negation of the canvas test above, so a list holds either the canvas
        // entry or the demo pictures, never both; for example mode 2 gives camera, demos, files.
        if (mode != 0 || hideCanvas) {
            List<PictureDemoItem> pictureDemoItems = PictureDemoHelper.instance.getDemoItems(mode, subType);
            for (PictureDemoItem pictureDemoItem : pictureDemoItems) {
                // Re-types the helper's items in place so that bind takes the PICTURE_DEMO branch
                // for them.
                pictureDemoItem.setType(FileItemType.PICTURE_DEMO);
            }
            this.items.addAll(pictureDemoItems);
        }
        if (interactive != null) {
            String interactivePath = getInteractiveImagePath(interactive);
            if (!TextUtils.isEmpty(interactivePath) && new File(interactivePath).exists()) {
                this.items.add(new FileItem(interactivePath, "", "", FileItemType.PICTURE_INTERACTIVE));
            }
        }
        // The caller's FileItem objects are added as they are, so a later change to one shows up
        // on the next rebind.
        this.items.addAll(items);


        // A full refresh is used because leading entries may appear or vanish, which shifts every
        // position.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.clickListener = l;
    }

    /**
     * Only stores the values; the list changes on the next setItems, while interactive is read
     * again on every bind of a PICTURE_INTERACTIVE cell.
     */
    public void setConfig(int mode, int subType, boolean hideCanvas, boolean showCollage, Interactive interactive) {
        this.mode = mode;
        this.subType = subType;
        this.hideCanvas = hideCanvas;
        this.showCollage = showCollage;
        this.interactive = interactive;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates this ViewHolder type, so the cast holds.
        ViewHolder hd = (ViewHolder) holder;
        hd.bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_item, parent, false);
        return new ViewHolder(root);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.ivFrontShow)
        ImageView ivFrontShow;
        @BindView(R.id.tvSelected)
        TextView tvSelected;
        @BindView(R.id.tvHint)
        TextView tvHint;
        @BindView(R.id.ivDemo)
        ImageView ivDemo;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Nothing happens when the tap is too fast or when no listener is set. Otherwise the item
         * is removed if present and added if not, so with maxSelect 3, tapping A then B gives [A,
         * B], and tapping A again leaves [B], whose badge becomes "1".
         */
        private void onItemClick(FileItem item, int position, View v) {
            if (FastClickHelper.isFastClick(v)){
                return;
            }
            if (clickListener != null) {
                if (!selectedItems.remove(item)) {
                    selectedItems.add(item);
                }
                // With single select no badges are drawn, so no redraw is needed.
                if (maxSelect > 1) {
                    notifyDataSetChanged();
                }
                // The listener gets the live selection list, not a copy, together with the limit,
                // and this method itself never checks the list's size against maxSelect.
                clickListener.onItemClick(item, position, selectedItems, maxSelect);
            }
        }

        void bind(int position) {
            // A null entry returns at once, leaving this recycled view with the images and click
            // listener of its earlier bind.
            FileItem item = items.get(position);
            if (item == null) {
                return;
            }
            // Holders are recycled, so these defaults are reset first and each branch below
            // changes only what it needs.
            tvHint.setTextColor(Color.WHITE);
            ivDemo.setVisibility(View.INVISIBLE);
            ivFrontShow.setVisibility(View.GONE);
            ivFrontShow.setColorFilter(Color.WHITE);
            switch (item.getType()) {
                case ICON_FREE_PHOTOS:
                    tvHint.setVisibility(View.VISIBLE);
                    tvHint.setText(R.string.Free_Photos);
                    ivFrontShow.setVisibility(View.VISIBLE);
                    Glide.with(itemView.getContext())
                            .load(R.drawable.img_list_icon_freephotos)
                            .into(ivFrontShow);
                    // Icon tiles draw their icon in ivFrontShow on a dark background; loading the
                    // transparent drawable into ivShow makes Glide replace any photo an earlier
                    // bind put there.
                    ivShow.setBackgroundColor(0xff252434);
                    Glide.with(itemView.getContext())
                            .load(R.drawable.transparent)
                            .disallowHardwareConfig()
                            .into(ivShow);
                    break;
                case ICON_CAMERA:
                    tvHint.setVisibility(View.VISIBLE);
                    tvHint.setText(R.string.Camera);
                    ivFrontShow.setVisibility(View.VISIBLE);
                    Glide.with(itemView.getContext())
                            .load(R.drawable.img_list_icon_camera)
                            .into(ivFrontShow);
                    ivShow.setBackgroundColor(0xff252434);
                    Glide.with(itemView.getContext())
                            .load(R.drawable.transparent)
                            .disallowHardwareConfig()
                            .into(ivShow);
                    break;
                case ICON_PHOTO_COLLAGE:
                    tvHint.setText(R.string.Photo_Collage_title);
                    tvHint.setVisibility(View.VISIBLE);
                    ivFrontShow.setVisibility(View.VISIBLE);
                    Glide.with(itemView.getContext())
                            .load(R.drawable.img_list_icon_collage)
                            .into(ivFrontShow);
                    ivShow.setBackgroundColor(0xff252434);
                    Glide.with(itemView.getContext())
                            .load(R.drawable.transparent)
                            .disallowHardwareConfig()
                            .into(ivShow);
                    break;
                case ICON_CANVAS:
                    tvHint.setText(R.string.Canvas);
                    tvHint.setVisibility(View.VISIBLE);
                    ivFrontShow.setVisibility(View.VISIBLE);
                    Glide.with(itemView.getContext())
                            .load(R.drawable.img_list_icon_canvas)
                            .into(ivFrontShow);
                    ivShow.setBackgroundColor(0xff252434);
                    Glide.with(itemView.getContext())
                            .load(R.drawable.transparent)
                            .disallowHardwareConfig()
                            .into(ivShow);
                    break;
                case PICTURE_DEMO:
                    tvHint.setVisibility(View.GONE);
                    ivShow.setBackgroundColor(Color.TRANSPARENT);
                    // A PICTURE_DEMO item that is not a PictureDemoItem is loaded from its own
                    // file path, while real demo items are loaded from the bundled pictureDemo
                    // assets.
                    if (!(items.get(position) instanceof PictureDemoItem)) {
                        Glide.with(itemView.getContext())
                                .asBitmap()
                                .load(item.getFilePath())
                                .centerCrop()
                                .into(ivShow);
                    }else {
                        ivDemo.setVisibility(View.VISIBLE);
                        PictureDemoItem demoItem = ((PictureDemoItem) item);
                        // prefer the .webp variant of the preview when it is bundled in the assets
                        String usePreview = demoItem.preview.replace(".png", ".webp").replace(".jpg", ".webp");
                        boolean isWebp = AssetUtil2.assetExists(usePreview, "pictureDemo");
                        if (isWebp){
                            Glide.with(itemView.getContext())
                                    .asBitmap()
                                    .load("file:///android_asset/pictureDemo/" + usePreview)
                                    .centerCrop()
                                    .into(ivShow);
                        }else {
                            Glide.with(itemView.getContext())
                                    .asBitmap()
                                    .load("file:///android_asset/pictureDemo/" + ((PictureDemoItem) item).preview)
                                    .centerCrop()
                                    .into(ivShow);
                        }
                    }
                    break;
                case PICTURE_INTERACTIVE:{
                    tvHint.setVisibility(View.GONE);
                    ivDemo.setVisibility(View.VISIBLE);
                    // For id 3 the whole image is fitted on a white background with centerInside;
                    // for any other interactive it is cropped to fill a transparent cell.
                    if (interactive != null && interactive.id == 3){
                        ivShow.setBackgroundColor(Color.WHITE);
                        Glide.with(itemView.getContext())
                                .asBitmap()
                                .load(item.getFilePath())
                                .centerInside()
                                .into(ivShow);
                    }else {
                        ivShow.setBackgroundColor(Color.TRANSPARENT);
                        Glide.with(itemView.getContext())
                                .asBitmap()
                                .load(item.getFilePath())
                                .centerCrop()
                                .into(ivShow);
                    }
                }
                    break;
                default:
                    tvHint.setVisibility(View.GONE);
                    ivShow.setBackgroundColor(Color.TRANSPARENT);
                    // Every other type is treated as a file from the device, and drawing its
                    // thumbnail is left to FileItem.
                    item.loadThumbnail(ivShow, firstLoad, true);

                    break;
            }

            // The badge shows only in multi-select when the item is in the list; indexOf matches
            // by equals, so index 0 shows "1".
            tvSelected.setVisibility(View.INVISIBLE);
            if (maxSelect > 1) {
                int index = selectedItems.indexOf(item);
                if (index >= 0) {
                    tvSelected.setVisibility(View.VISIBLE);
                    tvSelected.setText(index + 1 + "");
                }
            }

            // Each bind replaces the listener, and the lambda captures the item and position from
            // this bind.
            itemView.setOnClickListener(v -> onItemClick(item, position, v));
        }
    }

    /**
     * Receives the tapped item, its position including the leading entries, the live selection
     * list and the selection limit.
     */
    public interface OnItemClickListener {
        void onItemClick(FileItem fileItem, int position, @NonNull List<FileItem> selectItems, int maxSelectSize);
    }
}
