package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.cerdillac.phototoom.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pageFragment)).getCurrentItem());
    }

    @Test
    public void startEditingOpensANewProject() throws Exception {
        MainActivity main = launch("shortcut_StartEditing");
        assertEquals(NewProjectActivity.class.getName(), StartJobs.screen(StartJobs.nextStarted(main)));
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
        assertEquals(2, next.getIntExtra("toolboxIndex", -1));
    }

    private static MainActivity launch(String action) throws Exception {
        StartJobs.grantAll();
        // The launcher sends the shortcut's action to the app; the manifest routes it.
        Intent intent = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
