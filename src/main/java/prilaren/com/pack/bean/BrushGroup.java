/*
 * Groups brushes under one category name for Jackson to fill, with an optional localized category
 * that getLocalizedName resolves through FeatureFlags.localize, which also receives the plain
 * category.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

public class BrushGroup {
    public String category;
    public List<Brush> brushes;
    //本地化
    public LocalizedCategory localizedCategory;

    public BrushGroup() {

    }

    @JsonIgnore
    public String getLocalizedName(){
        return FeatureFlags.localize(localizedCategory, category);
    }

    public BrushGroup(String category, List<Brush> brushes) {
        this.category = category;
        this.brushes = brushes;
    }
}
