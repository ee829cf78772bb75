/*
 * Walks the first-run guide to its last page and checks where the permission answer leads. With
 * every permission granted, the home screen opens and StatusManager's guide flag is cleared; when
 * the request is denied or cancelled, MainActivity is never started, and a denial also shows
 * NoPermissionDialog. The denied and cancelled tests first clear "hasShowFirstPermissionHint" so
 * that ErrorTipsDialog appears, and its ok button makes the request. The system's answer is then
 * fed in by calling onRequestPermissionsResult directly with the recorded request code.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.cerdillac.phototoom.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;

import java.util.Arrays;

import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.dialog.ErrorTipsDialog;
import prilaren.com.pack.dialog.NoPermissionDialog;
import prilaren.com.pack.util.PermissionHelper;
import prilaren.com.pack.util.PrefsManager;

/** J2 First-run guide: page through, tap open, answer the permission request. */
@RunWith(RobolectricTestRunner.class)
public class SplashGuideActivityTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @Test
    public void grantedPermissionOpensMainAndClearsTheGuideFlag() throws Exception {
        StartJobs.grantAll();
        StatusManager.getInstance().setShowSplashGuidePreference(true);
        SplashGuideActivity guide = Robolectric.buildActivity(SplashGuideActivity.class).setup().get();
        // A hidden third page dot means the guide has two pages, which is why tapNextToTheEnd taps
        // twice.
        assertFalse(guide.findViewById(R.id.page3).isShown());  // one dot a page: two pages

        tapNextToTheEnd(guide);

        assertEquals(MainActivity.class.getName(), StartJobs.screen(StartJobs.nextStarted(guide)));
        // The guide preference set to true above must come back false once the home screen is
        // chosen.
        assertFalse(StatusManager.getInstance().isShowSplashGuidePreference());
    }

    @Test
    public void deniedPermissionShowsTheNoPermissionSheet() throws Exception {
        // Cleared so that the explanatory hint dialog shows before the system request.
        PrefsManager.getInstance().getPrefs().putBoolean("hasShowFirstPermissionHint", false);
        SplashGuideActivity guide = Robolectric.buildActivity(SplashGuideActivity.class).setup().get();

        tapNextToTheEnd(guide);
        // First the hint dialog explains the request; its button asks the system.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof ErrorTipsDialog);
        hint.findViewById(R.id.ok).performClick();
        String[] asked = shadowOf(guide).getLastRequestedPermission().requestedPermissions;
        // Compared as lists, so the request must name exactly PermissionHelper.PERMISSIONS, in the
        // same order.
        assertEquals(Arrays.asList(PermissionHelper.PERMISSIONS), Arrays.asList(asked));

        // One PERMISSION_DENIED per requested permission, so the results array is as long as the
        // permissions array.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The shadow only records the request and never answers it, so the test calls the callback
        // itself with the recorded request code.
        guide.onRequestPermissionsResult(shadowOf(guide).getLastRequestedPermission().requestCode, asked, denied);
        // Runs whatever the callback posted to the main looper, such as showing the sheet, before
        // the dialog checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog() instanceof NoPermissionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The only screen asked for was the system's permission request: the home screen stays shut.
        for (Intent started; (started = shadowOf(guide).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), StartJobs.screen(started));
        }
    }

    @Test
    public void interruptedPermissionRequestKeepsMainShut() throws Exception {
        PrefsManager.getInstance().getPrefs().putBoolean("hasShowFirstPermissionHint", false);
        SplashGuideActivity guide = Robolectric.buildActivity(SplashGuideActivity.class).setup().get();
        tapNextToTheEnd(guide);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // A cancelled request comes back with no results at all.
        guide.onRequestPermissionsResult(shadowOf(guide).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();

        for (Intent started; (started = shadowOf(guide).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), StartJobs.screen(started));
        }
    }

    /**
     * Idling after each tap lets the page change finish before the next tap; the second tap acts
     * on the last page, where the permission step begins.
     */
    private static void tapNextToTheEnd(SplashGuideActivity guide) {
        View next = guide.findViewById(R.id.tvNext);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
