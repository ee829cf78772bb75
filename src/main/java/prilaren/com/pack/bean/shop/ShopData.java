/*
 * Static store for shop unlock state in the preference file named ShopData, read and written by
 * Shop; every getter returns 0 or false when its key was never written.
 */
package prilaren.com.pack.bean.shop;

import prilaren.com.pack.util.PrefsManager;
import prilaren.com.pack.util.PreferenceEditor;

public class ShopData {

    private static final String SP_KEY = "ShopData";
    /**
     * Created when the class loads, so PrefsManager must be usable before any ShopData method is
     * first called.
     */
    private static PreferenceEditor spWrapper = PrefsManager.getInstance().forName(SP_KEY);

    public static long getLastCanWatchVideoAdRewardTime() {
        return spWrapper.getLong("lastCanWatchVideoAdRewardTime", 0);
    }

    public static void setLastCanWatchVideoAdRewardTime(long lastCanWatchVideoAdRewardTime) {
        spWrapper.putLong("lastCanWatchVideoAdRewardTime", lastCanWatchVideoAdRewardTime);
    }

    /**
     * A single counter for all items, not kept per item.
     */
    public static int getTodayWatchVideoAdRewardTimes() {
        return spWrapper.getInt("todayWatchVideoAdRewardTimes", 0);
    }

    public static void setTodayWatchVideoAdRewardTimes(int todayWatchVideoAdRewardTimes) {
        spWrapper.putInt("todayWatchVideoAdRewardTimes", todayWatchVideoAdRewardTimes);
    }

    /**
     * Stored under watchVideoAdRewardTime_ plus the caller's key; Shop passes shop_<id>, giving
     * e.g. watchVideoAdRewardTime_shop_7.
     */
    public static long getWatchVideoAdRewardTime(String key) {
        return spWrapper.getLong("watchVideoAdRewardTime_" + key, 0);
    }

    public static void setWatchVideoAdRewardTime(String key, long watchVideoAdRewardTime) {
        spWrapper.putLong("watchVideoAdRewardTime_" + key, watchVideoAdRewardTime);
    }

    //----------------------------------Ins info Start-----------------------------------
    public static boolean isFollowInsUnlockResource(String resourceName) {
        // One flag per resource name, stored under followInsUnlock_<name>.
        return spWrapper.getBoolean("followInsUnlock_" + resourceName, false);
    }

    public static void setFollowInsUnlockResource(String resourceName, boolean followInsUnlockResource) {
        spWrapper.putBoolean("followInsUnlock_" + resourceName, followInsUnlockResource);
    }
}
