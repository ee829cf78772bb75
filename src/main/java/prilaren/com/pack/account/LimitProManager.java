/*
 * Keeps per-feature limits for a promotional prompt in the "LimitProData" preference store.
 * incrementLimitProNum raises a daily counter under a prefix the caller chooses. canShowLimitPro
 * checks that counter and resets it when the day changes. Separate per-style timestamps are
 * written by setLimitProTime and tested by isWithinLimitProTime against a 24-hour window, with an
 * in-memory cache in front of the store.
 */
package prilaren.com.pack.account;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.util.DateUtil;
import prilaren.com.pack.util.PreferenceEditor;
import prilaren.com.pack.util.PrefsManager;

public class LimitProManager {
    private static LimitProManager instance;

    public static LimitProManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new LimitProManager();
                }
            }
        }
        return instance;
    }

    private final PreferenceEditor store = PrefsManager.getInstance().getEditor("LimitProData");
    /**
     * Mirrors only the per-style timestamps. Once a key is read it stays cached, including 0 for a
     * key that was never set, so setLimitProTime is the only way to change it.
     */
    private final Map<String, Long> timeCache = new HashMap<>();

    private LimitProManager() {
    }

    public void incrementLimitProNum(String modular) {
        String numKey = modular + "LimitProNum";
        // A missing count starts at 0, so the first call stores 1. Once the count reaches 3,
        // canShowLimitPro returns false for the rest of that day.
        int limitProNum = store.getInt(numKey, 0);
        limitProNum++;
        store.putInt(numKey, limitProNum);
    }

    public boolean isWithinLimitProTime(String type, String styleType) {
        String timeKey = type + "LimitProTime_" + styleType;
        Long time = timeCache.get(timeKey);
        if (time == null) {
            time = store.getLong(timeKey, 0);
            timeCache.put(timeKey, time);
        }

        if (time != 0) {
            // The difference is absolute, so a stamp up to 24 hours in the future also counts. A
            // time set 2 hours ago gives true and one set 25 hours ago gives false; 0 means never
            // set and gives false.
            if (Math.abs(System.currentTimeMillis() - time) < 24 * 60 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first call on a new day returns true, stamps the day and resets the count. Later calls
     * that day allow only while the count is below 3. The count key must use the same prefix
     * as incrementLimitProNum(modular).
     */
    public boolean canShowLimitPro(String type) {
        String timeKey = type + "LimitProLastTime";
        String numKey = type + "LimitProNum";

        long lastTime = store.getLong(timeKey, 0);
        long now = System.currentTimeMillis();
        boolean isSameDay = DateUtil.isSameDay(lastTime, now);
        if (isSameDay) {
            int limitProNum = store.getInt(numKey, 0);
            return limitProNum < 3;
        } else {
            store.putLong(timeKey, now);
            store.putInt(numKey, 0);
            return true;
        }
    }

    public void setLimitProTime(String type, String styleType, long time) {
        String timeKey = type + "LimitProTime_" + styleType;
        timeCache.put(timeKey, time);
        store.putLong(timeKey, time);
    }
}
