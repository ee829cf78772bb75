/*
 * Walks the free-photos flow across two activities, with LocalServer answering the network calls.
 * NewProjectActivity's third pager page takes a search word and starts UnsplashActivity with it as
 * the searchText extra. That result screen is then built from the captured intent, its first photo
 * is tapped and downloaded from the detail dialog, and the editor start is awaited on the original
 * activity. The new project must end up in the DataManager2 cache.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;
import prilaren.com.pack.manager.DataManager2;

/** Free photos (J11): the new-project screen's free-photos tab searches, a picked photo is downloaded and opened in the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class NewProjectFreePhotosTest {

    @Test
    public void searchedPhotoOpensInTheEditor() throws Exception {
        LocalServer.start();
        NewProjectActivity activity = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
        ToolScreens.click(activity.findViewById(R.id.tvFreePhotos));
        // Clicking the free-photos label moves the pager to page index 2, the third page.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pageFragment)).getCurrentItem());

        ((EditText) activity.findViewById(R.id.tvSearch)).setText("nature");
        ToolScreens.click(activity.findViewById(R.id.ivSearch));
        assertFalse(activity.findViewById(R.id.recentLayout).isShown());   // the search history shows only while the keyboard is up
        // The search intent is removed from the queue here, so the later peek only sees the
        // editor's start.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnsplashActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("nature", search.getStringExtra("searchText"));

        // The result screen is built from the captured intent, so it receives the same searchText
        // extra the test typed.
        UnsplashActivity results = Robolectric.buildActivity(UnsplashActivity.class, search).setup().get();
        RecyclerView list = results.findViewById(R.id.swipe_target);
        assertTrue(ToolScreens.until(() -> list.getChildCount() > 0));
        // The local server records requests as method-and-path lines, so the prefix proves a photo
        // search was sent.
        assertTrue(LocalServer.requests.stream().anyMatch(r -> r.startsWith("GET /search/photos")));
        ToolScreens.click(list.getChildAt(0));
        Dialog detail = ShadowDialog.getLatestDialog();
        ToolScreens.click(detail.findViewById(R.id.ivDown));

        // The editor start is expected on the new-project activity, not on the results screen,
        // which is finishing by then.
        assertTrue(ToolScreens.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertTrue(results.isFinishing());
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertNotNull(DataManager2.getInstance().findCachedProject(edit.getLongExtra("projectId", 0)));
    }
}
