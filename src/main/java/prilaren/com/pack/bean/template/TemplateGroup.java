/*
 * Describes a group of template projects and, at class load, reads the collage group from its
 * config file and resolves that group's item names into CollageLayout objects. getTemplateGroup
 * parses a config file and falls back to a 60x60 group titled from resources when reading fails.
 * getCollageLayout looks names up in ConfigManager, and getLcName picks a display name via
 * FeatureFlags.localize.
 */
package prilaren.com.pack.bean.template;

import android.content.Context;

import com.cerdillac.phototoom.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.FileUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.bean.collage.CollageLayout;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.AssetUtil;

public class TemplateGroup implements Serializable {
    public int width;
    public int height;
    public String category;
    public List<TemplateProject> items;
    public List<String> itemNames;
    public LocalizedCategory localizedCategory;
    public LocalizedPriority localizedPriority;

    public TemplateGroup() {
    }

    public TemplateGroup(String category, List<TemplateProject> items, List<String> itemNames) {
        this.category = category;
        this.items = items;
        this.itemNames = itemNames;
    }

    public TemplateGroup(String category, int width, int height) {
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static final String COLLAGE_TEMPLATES_FILE = "config/cfg_collage_template.json";
    /**
     * Static fields initialize in textual order, so collageTemplateGroup must stay above
     * featuredCollageLayouts, which reads its itemNames; both need ConfigManager and
     * MyApplication.appContext ready when the class loads.
     */
    public static final TemplateGroup collageTemplateGroup = getTemplateGroup(COLLAGE_TEMPLATES_FILE);
    public static final List<CollageLayout> featuredCollageLayouts = getCollageLayout(collageTemplateGroup.itemNames);

    /**
     * Keeps the order of layoutNames, skips names ConfigManager cannot find, and returns an empty
     * list for null input.
     */
    public static List<CollageLayout> getCollageLayout(List<String> layoutNames) {
        List<CollageLayout> results = new ArrayList<>();
        if (layoutNames != null) {
            for (String layoutName : layoutNames) {
                CollageLayout layout = ConfigManager.getInstance().getCollageLayoutByName(layoutName);
                if (layout != null) {
                    results.add(layout);
                }
            }
        }
        return results;
    }

    public static TemplateGroup getTemplateGroup(String templateFile) {
        try {
            return JsonUtil.readValue(FileUtils.readText(AssetUtil.ConfigFiles.resolve(templateFile)), TemplateGroup.class);
        } catch (IOException e) {
            e.printStackTrace();
            Context context = MyApplication.appContext;
            return new TemplateGroup(context.getString(R.string.Photo_Collage_title), 60, 60);
        }
    }

    @JsonIgnore
    public String getLcName() {
        return FeatureFlags.localize(localizedCategory, category);
    }
}
