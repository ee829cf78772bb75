/*
 * Loads the favorite filters once, from a saved JSON file in the cache config folder or otherwise
 * from the default groups in ConfigManager. It then marks the matching filters in every filter
 * group as favorites. The first group is the favorite group. filters refers to that group's own
 * list, so edits made through filters also change groups, which saveLocalConfig writes back whole.
 */
package prilaren.com.pack.helper;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.bean.FilterGroup;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.util.FileUtils;

public class FavoriteFilterHelper {
    public static FavoriteFilterHelper INSTANCE = new FavoriteFilterHelper();

    private FavoriteFilterHelper() {

    }

    public static int MAX_FAVORITES = 100;
    public String fileName = "filter_favorite.json";

    public volatile boolean loaded = false;
    public List<Integer> favoriteIds;
    public List<Filter> filters;
    public FilterGroup favoriteGroup = new FilterGroup();
    public List<FilterGroup> groups;
    public List<FilterGroup> allFilterGroups;

    public synchronized void loadLocalConfig() {
        // Reloading is skipped only after a load that found at least one favorite, so an empty
        // favorite list is read again on each call.
        if(loaded && filters != null && filters.size() > 0){
            return;
        }
        try {

            if (filters == null) {
                filters = new ArrayList<>();
                favoriteIds = new ArrayList<>();
            }
            filters.clear();
            favoriteIds.clear();

            // A saved file takes priority over the defaults; the path is a plain concatenation, so
            // the directory path is expected to end with a separator.
            String configDirPath = FileUtils.getCacheDirPath(".config");
            String localFilePath = configDirPath + fileName;
            if (new File(localFilePath).exists()) {
                String jsonStr = com.prilaren.utils.FileUtils.readFile(localFilePath);
                groups = JsonUtil.readValue(jsonStr, new TypeReference<List<FilterGroup>>() {});
            } else {
                groups = ConfigManager.getInstance().getFavoriteFilterGroups();
            }

            if (groups != null && groups.size() > 0) {
                favoriteGroup = groups.get(0);
                filters = favoriteGroup.filters;
            }
            // record filter ids
            if (filters != null && filters.size() > 0) {
                for (Filter filter : filters) {
                    favoriteIds.add(filter.id);
                }
            }

            // Ids are matched against every group's filters: a favorite id of 12 sets isFavorite
            // on each filter with id 12, in any group.
            allFilterGroups = ConfigManager.getInstance().getFilterGroups();
            if (allFilterGroups != null && allFilterGroups.size() > 0) {
                for (FilterGroup group : allFilterGroups) {
                    for (Filter filter : group.filters) {
                        if (favoriteIds.contains(filter.id)) {
                            filter.isFavorite = true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("FavoriteFilterHelper", "loadLocalConfig: " + e.getMessage());
        }
     // Set even after an exception, so the attempt counts as done.
     loaded = true;
    }

    /**
     * Serializes all groups, not only the favorites, and replaces the file using the platform
     * default charset. Any failure, serialization included, returns false.
     */
    public boolean saveLocalConfig() {
        String configDirPath = FileUtils.getCacheDirPath(".config");
        String localFilePath = configDirPath + fileName;

        try {
            String jsonStr = JsonUtil.writeValueAsString(groups);
            try (FileOutputStream fileOutputStream = new FileOutputStream(new File(localFilePath))) {
                fileOutputStream.write(jsonStr.getBytes());
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

}
