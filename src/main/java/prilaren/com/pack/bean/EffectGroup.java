/*
 * Holds a named category of effects together with its translation table, for building a grouped
 * effect list.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

public class EffectGroup {

    public String category;
    public List<Effect> effects;

    // 分类名字的多语言
    public LocalizedCategory localizedCategory;

    public EffectGroup() {
    }

    public EffectGroup(String category, List<Effect> effects) {
        this.category = category;
        this.effects = effects;
    }

    @JsonIgnore
    public String getLocalizedName() {
        // Hands both the translation table and the raw category to FeatureFlags, which picks the
        // displayed name.
        return FeatureFlags.getLocalizedName(localizedCategory, category);
    }

}
