/*
 * Hands out one PreferenceEditor per preference file name from a single process-wide instance,
 * creating it from the application context on first request and caching it. The no-argument
 * getters use the default name, and every alias forwards to getPrefs(String).
 */
package prilaren.com.pack.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.MyApplication;

/** The app's preferences store: one default file and named files, each behind a PreferenceEditor. */
public class PrefsManager {

    private static final String DEFAULT_NAME = "AppPrefs";
    private static final PrefsManager instance = new PrefsManager();
    /**
     * Accessed only inside the synchronized getPrefs, which keeps two threads from creating two
     * editors for the same name.
     */
    private final Map<String, PreferenceEditor> editors = new HashMap<>();

    public static PrefsManager getInstance() {
        return instance;
    }

    public synchronized PreferenceEditor getPrefs(String name) {
        PreferenceEditor editor = editors.get(name);
        if (editor == null) {
            // MODE_PRIVATE limits the file to this app.
            editor = new PreferenceEditor(MyApplication.appContext.getSharedPreferences(name, Context.MODE_PRIVATE));
            editors.put(name, editor);
        }
        return editor;
    }

    public PreferenceEditor getEditor(String name) { return getPrefs(name); }

    public PreferenceEditor getPreferences(String name) { return getPrefs(name); }

    public PreferenceEditor forName(String name) { return getPrefs(name); }

    public PreferenceEditor getPrefs() { return getPrefs(DEFAULT_NAME); }

    public PreferenceEditor getEditor() { return getPrefs(); }

    public PreferenceEditor getSettings() { return getPrefs(); }

    public PreferenceEditor getStore() { return getPrefs(); }

    public PreferenceEditor getDefaultPrefs() { return getPrefs(); }

    public PreferenceEditor getDefault() { return getPrefs(); }

    public PreferenceEditor getAppPrefs() { return getPrefs(); }
}
