/*
 * Runs the start-up path and checks what it leaves behind: the storage folders, the loaded configs
 * and the remote config. The path and config singletons are nulled first so start-up builds them
 * fresh, and they are restored in finally. The test waits for the SplashDataInited event before
 * checking the folders, then polls for the remote config.
 */
package prilaren.com.pack.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.manager.PathManager;

/** Storage and start-up data (J3): as SplashActivity then MainActivity start them. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Collects every BaseEvent type posted during start-up. The list is copy-on-write because a
     * posting thread can add to it while the test thread reads it.
     */
    public static class Events {
        final List<Integer> types = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(BaseEvent event) {
            types.add(event.getEventType());
        }
    }

    @Test
    public void startUpMakesTheFoldersLoadsTheConfigsAndTakesTheRemoteConfig() throws Exception {
        // With storage reported as mounted, the base dir is expected under the app's external
        // files dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Object paths = Async.swap(PathManager.class, "instance", null);
        Object configs = Async.swap(ConfigManager.class, "instance", null);
        LocalServer.start();
        // Clears requests left from earlier tests, so the config request checked later must come
        // from this start-up.
        LocalServer.requests.clear();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            AppHelper.instance.initMode();
            // initMode runs before the start-up tasks, in the same order the splash screen uses.
            AppHelper.runStartupTasks();

            assertTrue(Async.until(() -> events.types.contains(BaseEvent.SplashDataInited)));
            check();
        } finally {
            EventBus.getDefault().unregister(events);
            Async.swap(PathManager.class, "instance", paths);
            Async.swap(ConfigManager.class, "instance", configs);
        }
    }

    private static void check() throws Exception {
        File base = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), AppHelper.ROOT_DIR_NAME);
        // The base dir is returned with a trailing slash.
        assertEquals(base.getPath() + "/", PathManager.getInstance().getBaseDir());
        assertTrue(new File(base, ".temp").isDirectory());
        assertTrue(new File(base, ".works/config").isDirectory());
        assertTrue(new File(base, ".works/project").isDirectory());

        ConfigManager configs = ConfigManager.getInstance();
        assertNotNull(configs.getFilterGroups());
        assertNotNull(configs.getCanvasSizes());
        // The served config differs from the bundled one in the (past) Christmas sale's first day.
        assertTrue(LocalServer.requests.contains("GET /config/config.json"));
        // This is polled because the served config can land after the splash event has already
        // fired.
        assertTrue(Async.until(() -> configs.getConfig().christmasSale.formatStartTimeNoYear().equals("12.19")));
    }
}
