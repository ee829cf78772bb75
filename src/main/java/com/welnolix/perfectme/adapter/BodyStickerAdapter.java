/*
 * Lists body stickers as thumbnails taken from the asset folder that matches their category
 * typeId, and highlights the sticker whose id and type both match the current selection. Tapping a
 * sticker tries to decode its cached image. If there is none, the adapter shows a spinning loading
 * view, downloads the image and applies it on success; otherwise it applies the sticker at once.
 * Applying puts the bitmap into the SingleTagTouchView's sticker view according to typeId, records
 * the selection and rebinds. The loading view's tag holds the sticker being downloaded, so a
 * recycled row shows the spinner only for that sticker.
 */
package com.welnolix.perfectme.adapter;

import prilaren.com.pack.util.BitmapUtil;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import prilaren.com.pack.util.AssetUtil2;

import com.welnolix.perfectme.activity.edit.AbsActivity;
import com.welnolix.perfectme.activity.edit.TattooActivity;
import com.welnolix.perfectme.data.BodyCategory;
import com.welnolix.perfectme.data.BodySticker;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.view.touch.SingleTagTouchView;
import com.bumptech.glide.Glide;
import com.cerdillac.phototoom.R;

import java.io.File;
import java.util.ArrayList;

import prilaren.com.pack.download.DownloadManager;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.util.ThreadUtil;
import prilaren.com.pack.util.ToastUtil;

// 身体贴纸列表的适配器
public class BodyStickerAdapter extends RecyclerView.Adapter<BodyStickerViewHolder> {

    public static final int[] tabIconIds = {
            R.drawable.tab_icon_classification_a,
            R.drawable.tab_icon_classification_b,
            R.drawable.tab_icon_classification_c,
            R.drawable.tab_icon_classification_h,
            R.drawable.tab_icon_classification_i,
            R.drawable.tab_icon_classification_s,
    };


    private Context context;
    /**
     * Receives the bitmap of each applied sticker, and is invalidated afterwards so it redraws.
     */
    private SingleTagTouchView touchView;

    private ArrayList<BodySticker> stickerList;

    // 被选择的贴纸id
    private int selectedId = -1;

    /**
     * A sticker counts as selected only when both its id and its type equal these fields. The
     * value -1 means nothing has been selected yet.
     */
    private int selectedType = -1;

    private BodySticker selectedSticker;

    public BodyStickerAdapter(Context context, SingleTagTouchView view) {
        this.context = context;
        this.touchView = view;
        stickerList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    @Override
    public void onBindViewHolder(BodyStickerViewHolder h, int position) {
        final BodySticker sticker = stickerList.get(position);
        // Null entries in the list are left with whatever state the recycled holder already had.
        if (sticker == null) return;

        // 清除被复用的上一次监听
        h.thumbnailView.setOnClickListener(null);
        // 没效果的 先隐藏
        h.shadowView.setVisibility(View.GONE);
        // Holders are recycled, so the spinner shows only if this holder's download tag is this
        // exact sticker object.
        h.loadingView.setVisibility(h.loadingView.getTag() == sticker ? View.VISIBLE : View.GONE);

        // Looks up the category by the sticker's type index. Only typeId 2 and 5 load a thumbnail
        // here.
        BodyCategory bodyCategory = DataManager.getInstance().categoryList.get(sticker.type);
        switch (bodyCategory.typeId) {
            case 2: // 腹肌
                Glide.with(context).load("file:///android_asset/perfectme/abs/thumb/" + sticker.thumbnail).into(h.thumbnailView);
                break;
            case 5: // 纹身
                Glide.with(context).load("file:///android_asset/perfectme/tattoo/thumb/" + sticker.thumbnail).into(h.thumbnailView);
                break;
        }

        // 点击贴纸的事件
        h.thumbnailView.setOnClickListener(v -> onStickerClicked(sticker, h, v));

        // 选中效果 仅显示一种
        if (sticker.id == selectedId && sticker.type == selectedType) {
            // 记录当前选中的贴纸
            selectedSticker = sticker;
            // 选中效果
            h.selectShadowAbsView.setVisibility(View.VISIBLE);
        } else {
            h.selectShadowAbsView.setVisibility(View.GONE);
        }

        // Because the pro label is always hidden, the download icon below depends only on whether
        // the image file exists.
        h.proView.setVisibility(View.GONE);

        // 未下载
        if (h.proView.getVisibility() == View.GONE && !new File(sticker.getImagePath()).exists()) {
            // A sticker whose image file is missing from getImagePath shows the download icon
            // until the download succeeds.
            h.downloadView.setVisibility(View.VISIBLE);
        } else {
            h.downloadView.setVisibility(View.GONE);
        }

        h.tagView.setText(sticker.categoryTag);
    }

    @Override
    public BodyStickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bodysticker, parent, false);
        return new BodyStickerViewHolder(view);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * affect what is shown.
     */
    public void setStickers(ArrayList<BodySticker> stickerList) {
        this.stickerList.clear();
        this.stickerList.addAll(stickerList);

        notifyDataSetChanged();
    }

    /**
     * Changes only the id. selectedType keeps its last value, so matching still requires the same
     * type as well.
     */
    public void setSelectedId(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }

    // 点击贴纸的事件
    private void onStickerClicked(BodySticker sticker, BodyStickerViewHolder h, View v) {
        // 当前没有下载 -> 开始下载
        Bitmap bitmap = BitmapUtil.decodeFile(sticker.getImagePath());
        // A null decode means the image is not cached yet, so it has to be downloaded. Otherwise
        // the image is applied straight away.
        if (bitmap == null) {
            startImageDownload(h, sticker);
        } else {
            applySticker(sticker);
        }

        // 再次点击已选中的贴纸
        if (h.selectShadowAbsView.getVisibility() == View.VISIBLE) {
            // The selection shadow is read after applySticker has run. notifyDataSetChanged
            // rebinds on a later layout pass, so the shadow still shows whether this sticker was
            // selected before this tap.
            BodyCategory category = DataManager.getInstance().categoryList.get(sticker.type);

            switch (category.typeId) {
                // A second tap opens the editor that belongs to the category. This needs context
                // to be a TattooActivity for typeId 5 and an AbsActivity for typeId 2.
                case 5: // 纹身
                    ((TattooActivity) context).enterEditMode();
                    break;
                case 2: // 腹肌
                    ((AbsActivity) context).hideMainBar();
                    break;
            }
        }
    }

    /**
     * Removes the click listener so the download cannot start twice. A later rebind sets the
     * listener again.
     */
    private void startImageDownload(BodyStickerViewHolder holder, BodySticker sticker) {
        // 每次只能点击一次下载
        holder.thumbnailView.setOnClickListener(null);
        // 显示加载中
        holder.loadingView.setTag(sticker);
        // The tag is set before anything else so that rebinds during the download keep the spinner
        // on this sticker.
        holder.loadingView.setVisibility(View.VISIBLE);
        holder.downloadView.setVisibility(View.GONE);
        // 开始旋转
        ObjectAnimator loadingAnimation = ObjectAnimator.ofFloat(holder.loadingView, "rotation", 0f, -360f * 5f);
        // The animation rotates 0 to -1800 degrees in 5000 ms, which is one counter-clockwise turn
        // per second, and repeats.
        loadingAnimation.setDuration(5000);
        loadingAnimation.setRepeatCount(Integer.MAX_VALUE);
        loadingAnimation.start();

        Log.e("BodyStickerAdapter", "getImageFromServer: " + sticker.imageName);

        // 下载图片
        DownloadManager.getInstance().download(sticker.imageName, sticker.getImageUrl(), sticker.getImagePath(),
                new DownloadManager.DownloadListener() {
                    // Statuses other than FAIL and SUCCESS are ignored. UI work is posted to the
                    // main thread.
                    @Override
                    public void onProgress(String tag, long count, long total, DownloadStatus status) {
                        // 下载失败
                        if (status == DownloadStatus.FAIL) {
                            ThreadUtil.postToMain(() -> {
                                loadingAnimation.cancel();
                                // The tag is cleared only if it still holds this sticker, because
                                // the holder may have been rebound to another download in the
                                // meantime.
                                if (holder.loadingView.getTag() == sticker) holder.loadingView.setTag(null);
                                showDownloadError(holder);
                            });
                        }
                        // 下载成功
                        else if (status == DownloadStatus.SUCCESS) {
                            ThreadUtil.postToMain(() -> {
                                loadingAnimation.cancel();
                                if (holder.loadingView.getTag() == sticker) holder.loadingView.setTag(null);
                                onDownloadComplete(holder, sticker);
                            });
                        }
                    }
                });
    }

    /**
     * Hides the spinner only if no other download has claimed the holder. The rebind then restores
     * the click listener and the download icon.
     */
    private void showDownloadError(BodyStickerViewHolder holder) {
        ToastUtil.show(context.getString(R.string.network_error));
        // 停止loading动画
        if (holder.loadingView.getTag() == null) holder.loadingView.setVisibility(View.GONE);
        // 下载失败要吧可点击提示回复
        notifyDataSetChanged();
    }

    /**
     * Hides the spinner only if no other download has claimed the holder. It then applies the
     * sticker that has just been saved.
     */
    private void onDownloadComplete(BodyStickerViewHolder holder, BodySticker sticker) {
        holder.loadingView.clearAnimation();
        if (holder.loadingView.getTag() == null) holder.loadingView.setVisibility(View.GONE);

        applySticker(sticker);

        notifyDataSetChanged();
    }

    // 应用贴纸
    private void applySticker(BodySticker sticker) {
        BodyCategory stickerMode = DataManager.getInstance().categoryList.get(sticker.type);
        Bitmap bitmap = BitmapUtil.decodeFile(sticker.getImagePath()); // 读取已下载的贴纸图片
        // typeId 5 replaces the bitmap and sets the sticker and pro flag. typeId 2 sets the source
        // bitmap and calls the activity's checkFirstEdit. typeId 21 only replaces the bitmap.
        switch (DataManager.getInstance().categoryList.get(sticker.type).typeId) {
            case 5:
                touchView.stickerView.replaceBitmap(bitmap);
                touchView.stickerView.sticker = sticker;
                try { // 使用付费纹身
                    // Pro is true only for a pro sticker whose pack has no trial recorded. If
                    // trialStatus has no entry for the pack, unboxing the null throws, and the
                    // catch falls back to sticker.pro.
                    boolean pro = sticker.pro && !DataManager.getInstance().trialStatus.get(DataManager.getStickerPack(sticker).name);
                    touchView.stickerView.setPro(pro);
                } catch (Exception e) {
                    touchView.stickerView.setPro(sticker.pro);
                }

                break;
            case 2: // 腹肌
                touchView.stickerView.setSourceBitmap(bitmap);
                ((AbsActivity) context).checkFirstEdit();
                break;
            case 21: // ai
                touchView.stickerView.replaceBitmap(bitmap);
                break;
        }
        // The selection is recorded for every typeId, even those that have no branch above.
        touchView.invalidate();
        selectedId = sticker.id;
        selectedType = sticker.type;
        notifyDataSetChanged();
    }
}
