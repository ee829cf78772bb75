/*
 * Clicks each home tab from the last to the first and checks that the view pager moved to that
 * index and the tab is marked selected. It also checks that the fragment at that position has the
 * expected type, is resumed, and has its view attached to the pager.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cerdillac.phototoom.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

import prilaren.com.pack.fragment.FeaturesFragment;
import prilaren.com.pack.fragment.ProjectsFragment;
import prilaren.com.pack.fragment.TemplatesFragment;
import prilaren.com.pack.fragment.ToolboxFragment;

/** J5 Home tabs: each tab of the home screen shows its page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        StartJobs.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pageFragment);
        int[] tabs = {R.id.tvToolbox, R.id.tvFeatures, R.id.tvTemplates, R.id.tvProjects};
        Class<?>[] pages = {ToolboxFragment.class, FeaturesFragment.class, TemplatesFragment.class, ProjectsFragment.class};

        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            // Idling lets the click's page change and the fragment's resume finish before they are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(i, pager.getCurrentItem());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            Fragment shown = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pageFragment + ":" + i);
            assertTrue(pages[i].isInstance(shown));
            assertTrue(shown.isResumed() && shown.getView().getParent() == pager);
        }
    }
}
