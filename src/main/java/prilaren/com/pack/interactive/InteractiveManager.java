/*
 * Loads interactive tutorial groups and experience levels from JSON config assets on first use and
 * keeps them in memory. It combines them with per-item finish flags kept in the "InteractiveData"
 * preference store. Lookups by id, level or experience, the total experience and the next-item
 * choice all go through the lazily loaded lists. Finished state is copied onto the items only
 * once, when the groups load.
 */
package prilaren.com.pack.interactive;

import android.util.Log;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.util.AssetUtil;
import prilaren.com.pack.util.PreferenceEditor;
import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.download.DownloadStatus;

public class InteractiveManager {

    private PreferenceEditor store = PrefsManager.getInstance().getEditor("InteractiveData");

    private static volatile InteractiveManager instance;
    public static InteractiveManager getInstance() {
        if (instance == null) {
            synchronized (InteractiveManager.class) {
                if (instance == null) {
                    instance = new InteractiveManager();
                }
            }
        }
        return instance;
    }

    private InteractiveManager() {
    }

    private List<InteractiveGroup> interactiveGroups;
    private List<InteractiveLevel> levels;

    @Nullable
    public Interactive findInteractiveById(int id) {
        // Scans every group in load order; the first item with a matching id wins.
        for (InteractiveGroup g : getInteractiveGroups()) {
            for (Interactive iv : g.items) {
                if (iv.id == id) {
                    return iv;
                }
            }
        }
        return null;
    }

    public synchronized List<InteractiveGroup> getInteractiveGroups() {
        if (interactiveGroups == null) {
            // On an IOException the field stays null, so the next call tries to load again. The
            // method is synchronized, so concurrent first calls do not parse the file twice.
            try {
                String configPath = "config/cfg_interactivetutorial_categories.json";
                interactiveGroups = JsonUtil.readValue(FileUtils.readText(AssetUtil.instance.resolveConfigPath(configPath)), new TypeReference<List<InteractiveGroup>>() {
                });
                // 初始状态和是否下载
                for (InteractiveGroup g : interactiveGroups) {
                    for (Interactive iv : g.items) {
                        // Finish state is copied here at load time. setFinishInteractive later
                        // writes only to the store, so these cached items keep their value unless
                        // they are updated directly.
                        iv.isFinished = getInstance().isFinishInteractive(iv.id);
                        // 判断已经是否已经下载了
                        File dir = new File(iv.getFileDir());
                        // An existing directory is taken as a finished download. Otherwise
                        // downloadState keeps the value from the parsed item.
                        if (dir.exists()) {
                            iv.downloadState = DownloadStatus.SUCCESS;
                        }
                    }
                }

            } catch (IOException e) {
                Log.e("InteractiveData", "getInteractiveGroups: ", e);
            }
        }
        return interactiveGroups;
    }

    @Nullable
    public InteractiveLevel getLevel(int lvl) {
        for (InteractiveLevel l : getLevels()) {
            if (l.lvl == lvl) {
                return l;
            }
        }
        return null;
    }

    @Nullable
    public InteractiveLevel getLevelByExp(int exp) {
        List<InteractiveLevel> levels = getLevels();
        // Expects levels ordered by rising exp. With thresholds 0, 100 and 300, exp 150 returns
        // the level at 100, and exp 500 falls through to the last level. An empty list gives null.
        for (int i = 0; i < levels.size(); i++){
            InteractiveLevel cl = levels.get(i);
            if (i == levels.size()-1){
                return cl;
            }
            int nextExp = levels.get(i+1).exp;
            if (exp >= cl.exp && exp < nextExp){
                return cl;
            }
        }
        return null;
    }

    public synchronized List<InteractiveLevel> getLevels() {
        if (levels == null) {
            try {
                String configPath = "config/cfg_interactivetutorial_level.json";
                levels = JsonUtil.readValue(FileUtils.readText(AssetUtil.instance.resolveConfigPath(configPath)), new TypeReference<List<InteractiveLevel>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return levels;
    }

    public int getTotalExperience() {
        int exp = 0;
        for (InteractiveGroup g : getInteractiveGroups()) {
            for (Interactive iv : g.items) {
                if (iv.isFinished) {
                    // Counts only the cached isFinished flags, so completions written straight to
                    // the store without updating the item are left out.
                    exp += iv.experience;
                }
            }
        }
        return exp;
    }

    @Nullable
    public Interactive getNextInteractive(int id) {
        List<Interactive> allIterList = new ArrayList<>();
        for (InteractiveGroup g : getInteractiveGroups()) {
            allIterList.addAll(g.items);
        }
        boolean findSure = false;
        int sureIndex = -1;
        // Items are flattened across groups in order. The search picks the first unfinished item
        // after the given id and skips the item itself.
        for (int i = 0; i < allIterList.size(); i++) {
            Interactive iterItem = allIterList.get(i);
            if (iterItem.id == id) {
                findSure = true;
                sureIndex = i;
            } else if (findSure) {  // 后面的首位
                if (!iterItem.isFinished) {
                    return iterItem;
                }
            }
        }
        // 首位
        if (findSure) {
            // Wraps around to the start, stopping at the given item. Example: with A done, B
            // given, C done and D open, the result is D; if D is also done, A is checked, and
            // since A is done the result is null. An unknown id also gives null.
            for (int i = 0; i < sureIndex; i++) {
                Interactive cl = allIterList.get(i);
                if (!cl.isFinished) {
                    return cl;
                }
            }
        }

        return null;
    }

    public boolean isFinishInteractive(int id) {
        return store.getBoolean("isFinishInteractive_" + id, false);
    }

    public void setFinishInteractive(int id, boolean isFinishInteractive) {
        store.putBoolean("isFinishInteractive_" + id, isFinishInteractive);
    }

    public int getRecentInteractiveId() {
        return store.getInt("recentInteractiveId", 0);
    }

    public void setRecentInteractiveId(int recentInteractiveId) {
        store.putInt("recentInteractiveId", recentInteractiveId);
    }


}
