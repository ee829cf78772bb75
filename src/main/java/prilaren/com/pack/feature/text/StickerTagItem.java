/*
 * A sticker tag whose display name comes from FeatureFlags.localize, given the localized category
 * and the plain name as the fallback.
 */
package prilaren.com.pack.feature.text;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

public class StickerTagItem {
    public String name;
    public boolean wildcard;
    public LocalizedCategory localizedName;

    @JsonIgnore
    public String getLocalizedName() {
        return FeatureFlags.localize(localizedName, name);
    }
}
