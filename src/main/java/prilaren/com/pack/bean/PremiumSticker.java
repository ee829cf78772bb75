/*
 * Holds a sticker entry's category name and bundled shop thumbnail; its shown name comes from the
 * matching StickerGroup.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;

public class PremiumSticker {
    public String name;
    public String thumbnail;

    public String getName() {
        StickerGroup stickerGroup = StickerHelper.instance.findGroupByCategory(name);
        // An unknown category yields an empty string rather than the raw name.
        if(stickerGroup == null) return "";
        return stickerGroup.getName();
    }

    @JsonIgnore
    public String getThumbnailPath() {
        return "file:///android_asset/shop/thumbnail/" + thumbnail;
    }
}
