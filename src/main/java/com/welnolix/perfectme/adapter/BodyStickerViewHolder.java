/*
 * Holds the views of one item_bodysticker row, looked up once in the constructor. The adapter's
 * bind and download code can then set their visibility, text and tag without searching again.
 */
package com.welnolix.perfectme.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.view.AssetImageView;

import com.cerdillac.phototoom.R;

public class BodyStickerViewHolder extends RecyclerView.ViewHolder {

    // 贴纸缩略图
    public AssetImageView thumbnailView;
    // pro标签
    public TextView proView;
    // 下载标签
    public ImageView downloadView;
    // 标签
    public TextView tagView;
    /**
     * The adapter hides this view on every bind.
     */
    public TextView shadowView;
    // 加载中
    public TextView loadingView;
    public View noneShadowView;
    // 选中阴影
    public View selectShadowView;
    // 当前使用的选中阴影
    public View selectShadowAbsView;
    // 组件
    public RelativeLayout mainLayout;
    public LinearLayout addLayout;

    public BodyStickerViewHolder(View itemView) {
        super(itemView);

        // Glide loads the sticker thumbnail into this view, and a click on it applies or downloads
        // the sticker.
        thumbnailView = itemView.findViewById(R.id.image);
        tagView = itemView.findViewById(com.cerdillac.phototoom.R.id.tag);
        proView = itemView.findViewById(com.cerdillac.phototoom.R.id.pro);
        shadowView = itemView.findViewById(com.cerdillac.phototoom.R.id.shadow);
        // The adapter uses this view's tag to record which sticker this row is downloading, and
        // null means none.
        loadingView = itemView.findViewById(com.cerdillac.phototoom.R.id.loading);
        noneShadowView = itemView.findViewById(com.cerdillac.phototoom.R.id.none_shadow);
        downloadView = itemView.findViewById(com.cerdillac.phototoom.R.id.download);
        selectShadowView = itemView.findViewById(com.cerdillac.phototoom.R.id.select_shadow);
        // The adapter shows this view for the selected sticker and reads its visibility to detect
        // a second tap.
        selectShadowAbsView = itemView.findViewById(com.cerdillac.phototoom.R.id.select_shadow_abs);

        mainLayout = itemView.findViewById(com.cerdillac.phototoom.R.id.rl_main);
        addLayout = itemView.findViewById(com.cerdillac.phototoom.R.id.ll_add);
    }
}
