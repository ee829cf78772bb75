/*
 * Display entry for a premium filter: its name, a localized name resolved through
 * FeatureFlags.localizeCategory, and a thumbnail read from the bundled shop/thumbnail assets.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

public class PremiumFilter {
    public String name;
    public String thumbnail;
    public LocalizedCategory localizedName;

    @JsonIgnore
    public String getLocalizedCategory() {
        return FeatureFlags.localizeCategory(localizedName, name);
    }

    @JsonIgnore
    public String getThumbnailPath() {
        return "file:///android_asset/shop/thumbnail/" + thumbnail;
    }

}
