/*
 * Describes one template preference category with its icon and localized name, and keeps the
 * chosen preference group id as an int in the default preferences, 0 if none was saved.
 */
package prilaren.com.pack.bean.template;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.PreferenceEditor;
import prilaren.com.pack.util.PrefsManager;

public class TemplatePreference implements Serializable {

    public String category;
    public LocalizedCategory localizedCategory;
    public String icon;
    public List<String> substitutions;


    @JsonIgnore
    public static int getPreferenceGroupId() {
        PreferenceEditor sharedPreferences = PrefsManager.getInstance().getDefault();
        return sharedPreferences.getInt("preferenceGroupId", 0);
    }

    @JsonIgnore
    public static void savePreferenceGroupId(int groupId) {
        PreferenceEditor sharedPreferences = PrefsManager.getInstance().getDefault();
        sharedPreferences.putInt("preferenceGroupId", groupId);
    }

    @JsonIgnore
    public String getIconPath(boolean selected) {
        String fullPath = "file:///android_asset/templates/preferences/";
        String postfix;
        if (selected) {
            postfix = "_selected.png";
        } else {
            postfix = "_def.png";
        }
        return fullPath + this.icon + postfix;
    }

    @JsonIgnore
    public String getLcCategory() {
        // Passes both the localized set and the plain category to FeatureFlags.localize, as Shop
        // and TemplateGroup do.
        return FeatureFlags.localize(localizedCategory, category);
    }
}
