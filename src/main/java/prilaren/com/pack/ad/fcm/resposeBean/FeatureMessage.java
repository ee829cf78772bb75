/*
 * One feature announced by push. getLcTitle and getLcBody pick the text through
 * FeatureFlags.getLocalized, and pass the plain title or body along with the localized set.
 */
package prilaren.com.pack.ad.fcm.resposeBean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.util.FeatureFlags;

/** A feature announced by push message (config/cfg_user_notification.json, Jackson). */
public class FeatureMessage {
    public String featureName;
    /** Hours after the first notification time. */
    public int periodFromInitTime;
    public String title;
    public String body;
    public LocalizedCategory localizedTitle;
    public LocalizedCategory localizedBody;

    @JsonIgnore
    public String getLcTitle() {
        return FeatureFlags.getLocalized(localizedTitle, title);
    }

    @JsonIgnore
    public String getLcBody() {
        return FeatureFlags.getLocalized(localizedBody, body);
    }
}
