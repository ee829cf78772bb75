/*
 * Holds the data for one sticker, plus helpers that look up its category in DataManager by the
 * type index. For typeId 2 or 5 the helpers build a cache file path and a download URL from the
 * image name with its extension changed to .webp. Any other typeId returns an empty string.
 */
package com.welnolix.perfectme.data;

import android.util.Log;

import com.prilaren.network.NetworkHelper;

import prilaren.com.pack.util.FileUtils;

// 贴纸 身体相关
public class BodySticker {

    private static final String TAG = "BodySticker";

    public int type; // 贴纸tab(肚肌)第几栏 - category的索引
    public int id;  // 贴纸id = type * 1000 + 序号
    public String category; // 所属分类的解锁id
    public String categoryTag; // 贴纸提示 - 展示内容
    public String imageName; // 贴纸资源名、特效名
    public String thumbnail; // 贴纸缩略图
    public boolean pro; // 收费标识

    public BodySticker() {

    }

    public BodySticker(int type, int id, String category, String categoryTag, String imageName, String thumbnail, boolean pro) {
        this.type = type;
        this.id = id;
        this.category = category;
        this.categoryTag = categoryTag;
        this.imageName = imageName;
        // 防空
        if (thumbnail.length() == 0) {
            // An empty thumbnail falls back to the image name. The argument must be non-null,
            // because its length is read.
            thumbnail = imageName;
        }
        this.thumbnail = thumbnail;
        this.pro = pro;
    }

    /**
     * This constructor leaves type at 0, so the path helpers resolve the category at index 0.
     */
    public BodySticker(String category, String imageName) {
        this.category = category;
        this.imageName = imageName;
    }

    // 图片储存路径
    public String getImagePath() {
        // Throws if type is not a valid index in categoryList, so the catalog must be loaded
        // before this is called.
        int typeId = DataManager.getInstance().categoryList.get(type).typeId;
        String fileName = "";
        switch (typeId) {
            case 2: // 腹肌
                fileName = FileUtils.getCacheDirPath(".perfectme/abs/") + getWebpName();
                break;
            case 5: // 纹身
                fileName = FileUtils.getCacheDirPath(".perfectme/tattoo") + getWebpName();
                break;
        }
        return fileName;
    }

    public String getImageUrl() {
        int typeId = DataManager.getInstance().categoryList.get(type).typeId;
        String url = "";
        switch (typeId) {
            case 2: // 腹肌
                // Passes the relative asset path to NetworkHelper to get the URL, using the same
                // webp name as the cache path.
                url = NetworkHelper.getInstance().decode(true, "perfectme/abs/" + getWebpName());
                break;
            case 5: // 纹身
                url = NetworkHelper.getInstance().decode(true, "perfectme/tattoo/" + getWebpName());
                break;
        }
        Log.e(TAG, "getImageUrl: " + url);
        return url;
    }

    public String getWebpName() {
        if (imageName == null) {
            return "";
        }
        // Replaces each occurrence and not only the suffix. For example, "a.png" becomes "a.webp",
        // and a null name gives "".
        return imageName.replace(".png", ".webp")
                .replace(".jpg", ".webp");
    }
}
