package prilaren.com.pack.feature.text;

import c.b.a.i.b_2;

import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.FileUtils;
import prilaren.com.pack.download.DownloadStatus;

/**
 * Annotated fields come from the pack data. category, isCustom and group are set in code.
 */
public class StickerItem {
    @b_2(name = "n")
    public String name;
    @b_2(name = "w")
    public boolean isWhite;
    @b_2(name = "p")
    public int pro;
    @b_2(name = "b")
    public String blendMode;

    public String category;
    public boolean isCustom;
    public DownloadStatus downloadState = DownloadStatus.FAIL;

    public StickerGroup group;

    public StickerItem() {

    }

    /**
     * User-added sticker: free, not white, category "custom" and marked SUCCESS so it counts as
     * available.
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

    /**
     * Only pro == 1 is pro; every other value is free.
     */
    public boolean isPro() {
        return pro == 1;
    }
}
