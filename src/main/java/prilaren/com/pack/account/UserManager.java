/*
 * Stores user-level settings in the "UserData" preference store: watermark and HD-save switches
 * backed by in-memory fields, a search history list kept as a JSON string, and the stored token,
 * which StatusManager uses to name its per-user store.
 */
package prilaren.com.pack.account;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.util.PreferenceEditor;
import prilaren.com.pack.util.PrefsManager;

public class UserManager {
    private static volatile UserManager instance;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private PreferenceEditor store = PrefsManager.getInstance().getEditor("UserData");
    private boolean showWatermarkCache;
    private boolean saveHDImageCache;
    private String token;

    private UserManager() {
    }

    public boolean isShowWatermark() {
        // Only true is effectively cached. A false field counts as not loaded, so a stored false
        // is re-read on every call while true is served from memory. The setter updates the field
        // as well as the store, so the two stay in step.
        if (!showWatermarkCache) {
            showWatermarkCache = store.getBoolean("isShowWatermark", true);
        }
        return showWatermarkCache;
    }

    public void setShowWatermark(boolean showWatermark) {
        showWatermarkCache = showWatermark;
        store.putBoolean("isShowWatermark", showWatermark);
    }

    public boolean isSaveHDImage() {
        // Follows the same rule as the watermark cache, but the default here is false, so an unset
        // value reaches the store on every call.
        if (!saveHDImageCache) {
            saveHDImageCache = store.getBoolean("isSaveHDImage", false);
        }
        return saveHDImageCache;
    }

    public void setSaveHDImage(boolean isSaveHDImage) {
        saveHDImageCache = isSaveHDImage;
        store.putBoolean("isSaveHDImage", isSaveHDImage);
    }

    public List<String> getSearchTemplateHistories() {
        try {
            // A missing entry and a parse failure both yield a new empty list, never null.
            String json = store.getString("searchTemplateHistories", null);
            if (json != null) {
                return JsonUtil.readValue(json, new TypeReference<List<String>>() {});
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void setSearchTemplateHistories(List<String> histories) {
        try {
            String json = JsonUtil.writeValueAsString(histories);
            // The write is skipped if serialization yields null. On an exception the previously
            // stored list is kept.
            if (json != null) {
                store.putString("searchTemplateHistories", json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //region token
    public String getToken() {
        // A loaded token stays cached for the life of the process. While no token is stored, each
        // call reads the store again.
        if (token == null) {
            this.token = store.getString("token", null);
        }
        return token;
    }
    //endregion
}
