/*
 * Describes one tutorial category as read by Jackson: a category key, its tutorials, a thumbnail
 * file name and localized names. The @JsonIgnore getters derive display values (a finished count,
 * names resolved through FeatureFlags, thumbnail locations) and are kept out of JSON properties.
 */
package prilaren.com.pack.interactive;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.helper.glide.GlideLoader;
import prilaren.com.pack.net.ParamCodec;
import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.FeatureFlags;

public class InteractiveGroup {
    public String category;

    public List<Interactive> items;

    public String preview;

    public LocalizedCategory localizedCategory;

    @JsonIgnore
    public String getFinishTips() {
        if (items != null) {
            int count = 0;
            for (Interactive interactive : items) {
                if (interactive.isFinished) {
                    count++;
                }
            }
            return count + "/" + items.size();
        }
        return "";
    }

    @JsonIgnore
    public String getLcName() {
        return FeatureFlags.getLocalizedName(localizedCategory, category);
    }

    @JsonIgnore
    public String getLcZhName() {
        return FeatureFlags.getZhName(localizedCategory, category);
    }

    @JsonIgnore
    public String getThumbnailPath() {
        return "file:///android_asset/interactive/thumbnail/" + preview;
    }

    @JsonIgnore
    public void loadThumbnail(ImageView ivIcon) {
        String path = "interactive/thumbnail/" + preview;
        if (AssetUtil.assetExists(ivIcon.getContext(), path)) {
            Glide.with(ivIcon).load("file:///android_asset/" + path).into(ivIcon);
        }
        else {
            GlideLoader.loadImageView(ivIcon, ParamCodec.encode(path)).into(ivIcon);
        }
    }

    public InteractiveGroup() {}

    public InteractiveGroup(String category, List<Interactive> items) {
        this.category = category;
        this.items = items;
    }
}
