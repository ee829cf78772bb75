/*
 * Holds one sticker from a group's JSON and builds its cached image path, cached thumbnail path
 * and remote address from its name.
 */
package prilaren.com.pack.feature.text;

import com.alibaba.fastjson.annotation.JSONField;

import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.download.DownloadStatus;

public class StickerItem {
    @JSONField(name = "n")
    public String name;
    @JSONField(name = "w")
    public boolean isWhite;
    @JSONField(name = "p")
    public int pro;
    @JSONField(name = "b")
    public String blendMode;

    public String category;
    public boolean isCustom;
    /**
     * Starts as FAIL, so a parsed item counts as not downloaded until it is marked otherwise.
     */
    public DownloadStatus downloadState = DownloadStatus.FAIL;

    public StickerGroup group;

    public StickerItem() {

    }

    /**
     * Builds a user-added sticker: category "custom", not pro, and already available locally.
     */
    public StickerItem(String name) {
        this.name = name;
        pro = 0;
        isWhite = false;
        this.category = "custom";
        this.downloadState = DownloadStatus.SUCCESS;
        isCustom = true;
    }

    public String getImagePath() {
        return FileUtils.getCacheDirPath(".sticker") + name;
    }

    public String getThumbPath() {
        return FileUtils.getCacheDirPath(".sticker/thumb") + name;
    }

    public String getImageUrl() {
        return ParamCodec.decode("stickers/" + name);
    }

    public boolean isPro() {
        // Only the value 1 counts as pro.
        return pro == 1;
    }
}
