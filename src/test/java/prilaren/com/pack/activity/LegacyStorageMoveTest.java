/*
 * Each test seeds the old shared-storage folder with a project id list, one project's info file
 * and an image, then forces legacy mode. It then checks how the move into the app's data dir
 * behaves, through the EventBus events collected into a list, the progress dialog shown and the
 * files found afterwards. The cases are the normal move with the newer dialog, a cancel timed into
 * the leftover-files phase, the older dialog on Android 10 and below, and a blocked destination
 * that makes both dialogs report failure.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;

import com.cerdillac.phototoom.R;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /**
     * Holds the type of every BaseEvent received; a copy-on-write list lets entries be added from
     * another thread while the test polls it.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private File legacy;

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @Before
    public void seedLegacyFolder() throws Exception {
        StartJobs.grantAll();
        // Registering before any activity is built means no MoveSandboxDone can be missed;
        // stopListening unregisters so this instance does not stay on the shared default bus after
        // the test.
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
    public void cancelWhileTheLeftoverFilesMoveReportsOnce() throws Exception {
        // The move is held as it starts on the leftover files (its log line), so the cancel lands in that phase.
        CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
        // A one-element array lets the anonymous println override store the thread that logged the
        // line, for the test to idle later.
        Thread[] worker = new Thread[1];
        PrintStream log = ShadowLog.stream;
        // Log output goes through ShadowLog.stream, so replacing it lets the test spot the line
        // the move logs when it reaches the leftover files. It blocks that thread on go until the
        // cancel has been clicked and swallows every other line. The finally block restores the
        // original stream so later tests keep logging.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("剩余文件数量")) {
                    worker[0] = Thread.currentThread();
                    held.countDown();
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(Async.until(() -> ShadowDialog.getLatestDialog() instanceof MoveProgressDialog2));
            Dialog move = ShadowDialog.getLatestDialog();
            assertTrue(held.await(20, TimeUnit.SECONDS));
            // Three minutes of main-looper time pass while the worker is held, so the delayed step
            // that shows the cancel button runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));   // the cancel button shows
            ToolScreens.click(move.findViewById(R.id.btnCancel));
            // The first click asks for confirmation in a new dialog; this second click confirms on
            // that newest dialog.
            ToolScreens.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));   // yes, cancel
            go.countDown();
            // Idling the move thread's looper runs what was queued there after it was released, so
            // both the resumed move and the cancel can finish before the count is taken.
            shadowOf(((HandlerThread) worker[0]).getLooper()).idle();   // the move's thread is done
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShadowLog.stream = log;
        }
        // Exactly one MoveSandboxDone must be posted even though the cancel and the resumed move
        // both end the same operation.
        assertEquals(1, events.stream().filter(e -> e == BaseEvent.MoveSandboxDone).count());
    }

    @Test
    public void olderDevicesMoveThroughTheFirstDialog() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is set to 29 to take the older MoveProgressDialog path
        // and restored in finally so other tests see the real value.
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

    @Test
    public void aFileLeftInTheOldFolderIsReportedAsAFailure() throws Exception {
        // a file stands where the images folder goes, so the sticker can't be moved there
        write(new File(AppHelper.instance.getDataDir(), ".works/images"), "file");
        List<Boolean> results = new CopyOnWriteArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MoveProgressDialog2 dialog = new MoveProgressDialog2(host);
        dialog.show();
        // Both dialogs are driven directly on a bare host activity, one after the other; each
        // reports through its callback, and results keeps the two outcomes in order.
        dialog.startMove((d, result) -> results.add(result));
        assertTrue(Async.until(() -> results.size() == 1));
        MoveProgressDialog older = new MoveProgressDialog(host);
        older.show();
        older.moveAsync((d, result) -> results.add(result));
        assertTrue(Async.until(() -> results.size() == 2));
        assertTrue(new File(legacy, ".works/images/sticker.png").exists());
        assertEquals(List.of(false, false), results);
    }

    private void assertMoved() throws Exception {
        File data = new File(AppHelper.instance.getDataDir());
        assertEquals("[123]", read(new File(data, ".works/config/projectIds.json")));
        assertEquals("{\"id\":123,\"editTime\":5}", read(new File(data, ".works/project/123/info.json")));
        assertEquals("png", read(new File(data, ".works/images/sticker.png")));
        // The project info file must be gone from the legacy folder, which shows the files were
        // moved rather than copied.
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
