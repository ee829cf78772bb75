/*
 * Each test sends a shortcut action as an implicit intent limited to the app's package, checks
 * that the manifest resolves it to MainActivity, and launches MainActivity with it. The checks
 * then read what the home screen did: the selected page of its view pager, the next activity it
 * started and that intent's extras, or the tip dialog after the photo permission is refused.
 * launch grants all permissions first, while open leaves them as they are so the permission
 * request path can be exercised.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cerdillac.phototoom.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import localserver.LocalServer;

/** J6 App-icon shortcuts: each shortcut action opens its tab or screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityShortcutsTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @Test
    public void getFeaturedShowsTheFeaturesTab() throws Exception {
        MainActivity main = launch("shortcut_GetFeatured");
        // Idling the main looper runs anything setup posted before the pager's current item is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pageFragment)).getCurrentItem());
    }

    @Test
    public void startEditingOpensANewProject() throws Exception {
        MainActivity main = launch("shortcut_StartEditing");
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(StartJobs.nextStarted(main)));
    }

    @Test
    public void startEditingWithoutPermissionOpensANewProjectOnceGranted() throws Exception {
        MainActivity main = launchAndAnswerThePermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(StartJobs.nextStarted(main)));
    }

    @Test
    public void startEditingWithoutPermissionShowsTheTipWhenDenied() throws Exception {
        MainActivity main = launchAndAnswerThePermission(PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.no_photos_permission_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip)).getText().toString());
    }

    @Test
    public void newStickersOpensTheStickerStore() throws Exception {
        MainActivity main = launch("shortcut_NewStickers");
        assertEquals(StickerStoreActivity.class.getName(), StartJobs.screen(StartJobs.nextStarted(main)));
    }

    @Test
    public void useEraserOpensANewProjectForTheEraserTool() throws Exception {
        MainActivity main = launch("shortcut_UseEraser");
        Intent next = StartJobs.nextStarted(main);
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(next));
        // The new-project screen must receive toolbox index 2 for the eraser shortcut; the default
        // of -1 would expose a missing extra.
        assertEquals(2, next.getIntExtra("toolboxIndex", -1));
    }

    /** A new user without the photo permission takes the shortcut and answers the system's request. */
    private static MainActivity launchAndAnswerThePermission(int answer) throws Exception {
        MainActivity main = open("shortcut_StartEditing");
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the permissions the activity last asked for; the answer array has
        // one entry per requested permission, all set to the same result.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // On a grant the shadow application also marks the permissions as held, so any later
            // permission check in the activity agrees with the results array.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // The callback is invoked directly with the recorded request code, standing in for the
        // system's reply after the user answers.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, results);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static MainActivity launch(String action) throws Exception {
        StartJobs.grantAll();
        return open(action);
    }

    private static MainActivity open(String action) {
        // The launcher sends the shortcut's action to the app; the manifest routes it.
        Intent intent = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager exercises the manifest's intent filter, so the
        // assertion fails if the action is routed to any activity other than MainActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
