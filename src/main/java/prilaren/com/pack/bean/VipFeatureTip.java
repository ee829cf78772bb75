/*
 * Holds the localized strings shown by one VIP tip item of a given view type.
 */
package prilaren.com.pack.bean;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

public class VipFeatureTip {
    public int viewType;
    public String showCount;
    public LocalizedCategory localizedShowCount;
    public LocalizedCategory localizedCategory;

    public VipFeatureTip() {
    }

    /**
     * 本地化的展示文字
     */
    public String getLcCategory() {
        // Passes an empty string where the other getters pass a plain field, as this class has no
        // plain category text.
        return FeatureFlags.getLocalized(localizedCategory, "");
    }

    /**
     * 本地化的展示文字
     */
    public String getLcShowCount() {
        return FeatureFlags.getLocalized(localizedShowCount, showCount);
    }
}
