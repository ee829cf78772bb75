/*
 * One category of sky filters as read from config, with a localized category label.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

/**
 * category下有多少filter
 */
public class SkyFilterGroup {

    public List<SkyFilter> skyFilters;

    public String category;

    public LocalizedCategory localizedCategory;

    @JsonIgnore
    public String getLocalizedName() {
        // Passes the localized object and the plain category string to FeatureFlags.getLocalized.
        return FeatureFlags.getLocalized(localizedCategory, category);
    }
}
