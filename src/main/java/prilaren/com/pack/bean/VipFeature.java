/*
 * Describes a VIP feature entry: a localized name and two thumbnail variants stored in app assets.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

public class VipFeature {

    public String thumbnail;
    public String thumbnail1;
    public String name;
    public LocalizedCategory localizedCategory;

    public VipFeature() {
    }

    @JsonIgnore
    public String getLcName() {
        return FeatureFlags.getLocalized(localizedCategory, name);
    }

    @JsonIgnore
    public String getThumbnailPath(int version) {
        // Version 0 picks thumbnail and any other value picks thumbnail1; for example, version 2
        // gives the features asset folder plus thumbnail1.
        return "file:///android_asset/vip/features/" + (version == 0 ? thumbnail : thumbnail1);
    }
}
