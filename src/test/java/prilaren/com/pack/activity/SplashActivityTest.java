/*
 * Drives the launcher activity through its routing cases: the guide, the home screen, or a toast
 * and close. Each test sets the permission state (StartJobs.grantAll, or nothing) and the guide
 * preference in StatusManager, builds SplashActivity from a launcher intent, and reads the screen
 * it started through StartJobs.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cerdillac.phototoom.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

import java.time.Duration;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;

/** J1 Launch: the launcher screen routes to the guide or to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Started once for the whole class, before the first activity is built.
     */
    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    /**
     * Only the unsupported-architecture test sets this static flag; clearing it after every test
     * keeps the others on the normal routing path in any run order.
     */
    @After
    public void tearDown() {
        MyApplication.shaderInitFailed = false;
    }

    @Test
    public void firstRunOpensTheGuide() throws Exception {
        // Even with every permission granted, the guide preference set to true still sends the
        // launch to the guide.
        StartJobs.grantAll();
        StatusManager.getInstance().setShowSplashGuidePreference(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();

        assertEquals(SplashGuideActivity.class.getName(), StartJobs.screen(StartJobs.nextStarted(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutPermissionTheGuideOpensEvenWhenItWasSeen() throws Exception {
        // With no grantAll call the permissions stay ungranted, so the launch goes to the guide
        // although the guide was already seen.
        StatusManager.getInstance().setShowSplashGuidePreference(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();

        assertEquals(SplashGuideActivity.class.getName(), StartJobs.screen(StartJobs.nextStarted(splash)));
    }

    @Test
    public void guideSeenAndPermissionGrantedOpensMainWithTheLaunchParams() throws Exception {
        StartJobs.grantAll();
        StatusManager.getInstance().setShowSplashGuidePreference(false);
        // The "params" extra must reach MainActivity unchanged.
        Intent launch = launcherIntent().putExtra("params", "Stickers");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Intent next = StartJobs.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), StartJobs.screen(next));
        assertEquals("Stickers", next.getStringExtra("params"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unsupportedArchitectureToastsAndCloses() throws Exception {
        MyApplication.shaderInitFailed = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // Runs main-looper tasks posted up to 100 ms ahead, so the toast exists before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Not_Supported_Architecture),
                ShadowToast.getTextOfLatestToast());
        // The finish can come later than the toast, so this polls up to 100 times, 50 ms apart
        // (about five seconds), and stops as soon as the activity is finishing.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(splash.isFinishing());
        // No next screen at all: the app closes without routing anywhere.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * ACTION_MAIN with CATEGORY_LAUNCHER, the pair a launcher tap sends.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }
}
