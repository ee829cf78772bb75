package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Build;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;
import prilaren.com.pack.Async;
import prilaren.com.pack.dialog.androidqcompat.MoveProgressDialog;
import prilaren.com.pack.dialog.androidqcompat.MoveProgressDialog2;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.helper.AppHelper;
import prilaren.com.pack.util.PrefsManager;

/**
 * J4 Legacy storage move: an install that kept its work in the old shared-storage folder gets it
 * moved into the app's own files dir when the home screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyStorageMoveTest {

    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private File legacy;

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @Before
    public void seedLegacyFolder() throws Exception {
        StartJobs.grantAll();
        EventBus.getDefault().register(this);
        // A build that targets Android 10 still used the shared folder, so the app looks for it.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 29;
        legacy = new File(AppHelper.instance.getPicsRootDir());
        write(new File(legacy, ".works/config/projectIds.json"), "[123]");
        write(new File(legacy, ".works/project/123/info.json"), "{\"id\":123,\"editTime\":5}");
        write(new File(legacy, ".works/images/sticker.png"), "png");
        // the other case's move is remembered in the app's cached preferences
        PrefsManager.getInstance().getPrefs("AppHelper").putBoolean("sp.apphelper.user_state_has_move", false);
        AppHelper.instance.initMode();   // as the splash screen does before the home screen
        assertEquals(AppHelper.MODE_LEGACY, AppHelper.instance.getMode());
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event.getEventType());
    }

    @Test
    public void homeScreenMovesTheLegacyFolderAndWaits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Async.until(() -> ShadowDialog.getLatestDialog() instanceof MoveProgressDialog2));
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(Async.until(() -> events.contains(BaseEvent.MoveSandboxDone)));
        assertMoved();
        assertFalse(dialog.isShowing());
        assertTrue(AppHelper.instance.hasMoved());
        assertTrue(AppHelper.instance.isFreshInstall());
        assertFalse(main.isFinishing());
    }

    @Test
    public void olderDevicesMoveThroughTheFirstDialog() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);   // Android 10 and below
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(Async.until(() -> ShadowDialog.getLatestDialog() instanceof MoveProgressDialog));
            assertTrue(Async.until(() -> events.contains(BaseEvent.MoveSandboxDone)));
            assertMoved();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private void assertMoved() throws Exception {
        File data = new File(AppHelper.instance.getDataDir());
        assertEquals("[123]", read(new File(data, ".works/config/projectIds.json")));
        assertEquals("{\"id\":123,\"editTime\":5}", read(new File(data, ".works/project/123/info.json")));
        assertEquals("png", read(new File(data, ".works/images/sticker.png")));
        assertFalse(new File(legacy, ".works/project/123/info.json").exists());
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
