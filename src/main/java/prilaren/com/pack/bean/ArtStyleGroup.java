/*
 * Groups art styles under one category name for Jackson to fill, with an optional localized
 * category that getLocalizedName resolves through FeatureFlags.localize, which also receives the
 * plain category.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

public class ArtStyleGroup {
    public String category;
    public List<ArtStyle> artStyles;

    //本地化
    public LocalizedCategory localizedCategory;

    public ArtStyleGroup() {

    }

    @JsonIgnore
    public String getLocalizedName(){
        return FeatureFlags.localize(localizedCategory, category);
    }

    public ArtStyleGroup(String category, List<ArtStyle> artStyles) {
        this.category = category;
        this.artStyles = artStyles;
    }
}
