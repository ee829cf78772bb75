/*
 * Wraps one SharedPreferences. Getters return the stored value or the given default, and each put
 * opens its own editor and applies it: the change is visible in memory at once and written to disk
 * in the background.
 */
package prilaren.com.pack.util;

import android.content.SharedPreferences;

/** Typed reads and writes on one SharedPreferences file; writes are applied at once. */
public class PreferenceEditor {

    private final SharedPreferences sp;

    /**
     * Package-private, so editors are created only within this package, as PrefsManager does.
     */
    PreferenceEditor(SharedPreferences sp) {
        this.sp = sp;
    }

    public boolean getBoolean(String key, boolean def) { return sp.getBoolean(key, def); }

    public int getInt(String key, int def) { return sp.getInt(key, def); }

    public long getLong(String key, long def) { return sp.getLong(key, def); }

    public String getString(String key, String def) { return sp.getString(key, def); }

    /**
     * Each put applies on its own, so several puts mean several separate applies; saveBoolean
     * behaves exactly like putBoolean.
     */
    public void putBoolean(String key, boolean value) { sp.edit().putBoolean(key, value).apply(); }

    public void saveBoolean(String key, boolean value) { putBoolean(key, value); }

    public void putInt(String key, int value) { sp.edit().putInt(key, value).apply(); }

    public void putLong(String key, long value) { sp.edit().putLong(key, value).apply(); }

    public void putString(String key, String value) { sp.edit().putString(key, value).apply(); }
}
