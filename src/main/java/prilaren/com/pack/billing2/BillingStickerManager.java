/*
 * Singleton that decides whether pro sticker items may be used and remembers which sticker
 * categories were unlocked, storing them as a JSON array of strings in a private app file. When
 * BillingManager.isBillingReady() returns true every item is allowed. Otherwise a pro item needs
 * its group to pass showIns(), the unlocked flag to be set and the group's category to be in the
 * stored list. loadLocalConfig must run first, because it supplies the Context that unlockCategory
 * and saveData use. unlockCategory adds a category and rewrites the whole file.
 */
package prilaren.com.pack.billing2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.feature.text.StickerItem;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.util.FileUtils;

public class BillingStickerManager {
    private static BillingStickerManager instance = new BillingStickerManager();

    /**
     * Null until loadLocalConfig runs; while it is null, unlockCategory returns at once and
     * saveData throws inside its try and only logs.
     */
    private Context context;

    /**
     * Read directly by isCategoryAllowed, so a follow-us flag that reaches 2 after loading counts
     * only once isUnlocked or loadLocalConfig has refreshed this field.
     */
    private boolean unlocked;
    /**
     * Category strings in insertion order; unlockCategory adds no duplicates, but entries loaded
     * from the file are taken as they are.
     */
    private List<String> unlockedCategories = new ArrayList<>(10);

    private String configFileName = "billing_sticker_manager.json";

    private BillingStickerManager() {
        super();
    }

    public static BillingStickerManager getInstance() {
        return instance;
    }

    /**
     * A null group or billing readiness allows it; otherwise all three conditions must hold, e.g.
     * showIns() true, unlocked true and the list ["a"] allow category "a" but refuse "b".
     */
    private boolean isCategoryAllowed(StickerGroup sticker) {
        if (sticker == null || BillingManager.isBillingReady()) {
            return true;
        }
        return sticker.showIns() && unlocked && unlockedCategories.contains(sticker.category);
    }

    public boolean isUnlocked() {
        // Re-checks the status only while false, so once the flag reaches 2 the answer stays true
        // for the life of the singleton.
        if (!unlocked) {
            unlocked = StatusManager.getInstance().getFollowUsFlag() >= 2;
        }
        return unlocked;
    }

    public boolean isItemAllowed(StickerItem sticker) {
        // Null items, items without a group and non-pro items are always allowed; only pro items
        // fall through to the category check.
        if (sticker == null || sticker.group == null || BillingManager.isBillingReady() || !sticker.isPro()) {
            return true;
        }
        return isCategoryAllowed(sticker.group);
    }

    public synchronized void loadLocalConfig(Context context) {
        this.context = context;

        // Recomputed on every load, which drops a true set earlier by unlockCategory when the
        // follow-us flag is below 2.
        unlocked = StatusManager.getInstance().getFollowUsFlag() >= 2;

        if (unlockedCategories == null) {
            unlockedCategories = new ArrayList<>();
        }
        // Cleared before reading, so calling loadLocalConfig more than once does not duplicate
        // entries.
        unlockedCategories.clear();

        try {
            // On first run the file does not exist, so openFileInput throws and the catch leaves
            // the list empty.
            FileInputStream is = context.openFileInput(configFileName);
            String json = FileUtils.readStreamToString(is);
            if (!TextUtils.isEmpty(json)) {
                JSONArray arr = JSON.parseArray(json);
                if (arr != null) {
                    for (int i = 0; i < arr.size(); i++) {
                        unlockedCategories.add(arr.getString(i));
                    }
                }
            }

        } catch (Exception e) {
            Log.e("BillingStickerManager", "loadLocalConfig: " + e.getMessage());
        }
    }

    public synchronized void saveData() {
        try {
            JSONArray arr = new JSONArray();
            // Serialises the full list each time, and MODE_PRIVATE replaces any earlier contents
            // of the file.
            arr.addAll(unlockedCategories);
            String json = arr.toJSONString();
            FileOutputStream outputStream = context.openFileOutput(configFileName, Context.MODE_PRIVATE);
            // Encoded with the platform default charset, which loadLocalConfig must read back in
            // the same way.
            outputStream.write(json.getBytes());
            outputStream.close();
        } catch (Exception e) {
            Log.e("BillingStickerManager", "saveData: " + e.getMessage());
        }
    }

    public synchronized void unlockCategory(StickerGroup sticker) {
        if (context == null) {
            return;
        }

        // Set even when the category is already present, which returns before saving anything.
        unlocked = true;

        if (unlockedCategories.contains(sticker.category)) {
            return;
        }
        unlockedCategories.add(sticker.category);

        saveData();
    }

}
