/*
 * Groups filters under a category and resolves the category's shown name by passing
 * localizedCategory and category to FeatureFlags.localizeCategory.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

public class FilterGroup {
    public String category;
    public List<Filter> filters = new ArrayList<>();
    public LocalizedCategory localizedCategory;

    @JsonIgnore
    public String getLocalizedName() {
        return FeatureFlags.localizeCategory(localizedCategory, category);
    }

    public FilterGroup() {
    }

    public FilterGroup(String category, List<Filter> filters) {
        this.category = category;
        // Stores the given list itself in place of the default empty list, so a null argument
        // leaves filters null.
        this.filters = filters;
    }
}
