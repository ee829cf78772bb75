/*
 * Holds one experience level read through Jackson; getLocalizedName resolves the msg text through
 * FeatureFlags with a null fallback name.
 */
package prilaren.com.pack.interactive;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

public class InteractiveLevel implements Serializable {
    public int lvl;
    public int exp; // 升到这一级所需的总经验

    public LocalizedCategory msg;

    @JsonIgnore
    public String getLocalizedName() {
        return FeatureFlags.getLocalizedName(msg, null);
    }
}
