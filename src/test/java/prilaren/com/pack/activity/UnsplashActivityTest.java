/*
 * Robolectric tests for the Unsplash search screen, served by LocalServer, plus one test of a
 * filter download inside NewProjectActivity. UnsplashHelper.instance.itemCallback is the hand-off
 * point in both: the first test installs its own callback to capture the picked item and file
 * path, and the last test calls whatever callback the free-photos tab left there.
 * ToolScreens.until polls for results that arrive asynchronously. ConfigManager's filter is shared
 * state, so the last test puts its lutImage back in a finally block.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import prilaren.com.pack.bean.Filter;
import prilaren.com.pack.download.DownloadStatus;
import prilaren.com.pack.manager.ConfigManager;
import prilaren.com.pack.feature.unsplash.UnsplashItem;
import prilaren.com.pack.helper.UnsplashHelper;

/** Unsplash results (J11): the query's photos are listed; one is opened and downloaded, and goes to the waiting screen. */
@RunWith(RobolectricTestRunner.class)
public class UnsplashActivityTest {

    @Test
    public void pickedPhotoIsDownloadedAndHandedOn() throws Exception {
        LocalServer.start();
        // Holds the item and path the callback receives, and is null until a photo has been handed
        // on.
        AtomicReference<Object[]> picked = new AtomicReference<>();
        // Replaces the callback on the shared helper instance, so the photo goes here instead of
        // to another screen.
        UnsplashHelper.instance.itemCallback = (item, path) -> picked.set(new Object[]{item, path});

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnsplashActivity.class).putExtra("searchText", "nature");
        UnsplashActivity activity = Robolectric.buildActivity(UnsplashActivity.class, intent).setup().get();
        assertEquals("nature", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // The first page of the "nature" results has 24 photos.
        assertTrue(ToolScreens.until(() -> list.getAdapter().getItemCount() == 24));

        // Tapping the first result opens a detail dialog rather than a new screen.
        ToolScreens.click(list.getChildAt(0));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertNotNull(detail);
        assertTrue(detail.isShowing());
        ImageView preview = detail.findViewById(R.id.ivImage);
        assertTrue(ToolScreens.until(() -> preview.getDrawable() != null));   // the photo's preview shows
        ToolScreens.click(detail.findViewById(R.id.ivDown));
        assertTrue(ToolScreens.until(() -> picked.get() != null));

        // Once the photo is handed on, the search screen finishes.
        assertTrue(activity.isFinishing());
        UnsplashItem item = (UnsplashItem) picked.get()[0];
        assertNotNull(item.urls.regular);
        // the downloaded original is a picture on disk
        assertNotNull(BitmapFactory.decodeFile((String) picked.get()[1]));
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPage() throws Exception {
        UnsplashActivity activity = search("nature");
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        assertTrue(ToolScreens.until(() -> list.getAdapter().getItemCount() == 24));

        // The user drags up through the results until the drag at the end asks for the next page.
        View pull = activity.findViewById(R.id.swipeToLoadLayout);
        // At most ten drags are made, and the loop stops as soon as the item count changes from
        // 24.
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() == 24; i++) {
            // The drag runs from 80% down to 20% of the layout's height, so the content is pulled
            // upward.
            ToolScreens.stroke(pull, pull.getWidth() / 2f, pull.getHeight() * 0.8f, pull.getWidth() / 2f, pull.getHeight() * 0.2f);
            ToolScreens.settle(500);
        }
        // page 2 of "nature" holds the other 5 of its 29 photos
        assertTrue(ToolScreens.until(() -> list.getAdapter().getItemCount() == 29));
    }

    @Test
    public void searchWithNoHitsShowsTheHint() throws Exception {
        // A query the server has no hits for.
        UnsplashActivity activity = search("qqxzv");
        ViewGroup hint = activity.findViewById(R.id.llHint);
        assertTrue(ToolScreens.until(() -> hint.getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.No_results), ((TextView) hint.getChildAt(0)).getText().toString());
    }

    @Test
    public void filterDownloadFailingAfterThePageIsLeftIsIgnored() throws Exception {
        LocalServer.start();
        // Filter 101 is held by ConfigManager, so the changes below reach the app's own copy.
        Filter cool = ConfigManager.getInstance().getFilterById(101);   // the second magic filter
        String lut = cool.lutImage;
        cool.lutImage = "lut_gone.png";   // not on the server: its download fails
        // Marked FAIL before the pick, so the state seen afterwards comes from the download this
        // test starts.
        cool.downloadState = DownloadStatus.FAIL;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewProjectActivity.class)
                    .putExtra("toolboxIndex", 9).putExtra("toolboxSubIndex", 1);
            ActivityController<NewProjectActivity> page = Robolectric.buildActivity(NewProjectActivity.class, intent).setup();
            ToolScreens.click(page.get().findViewById(R.id.tvFreePhotos));   // the free-photos tab takes the picks
            // The callback installed by the free-photos tab is called directly with a generated
            // 40×30 picture, with no item.
            UnsplashHelper.instance.itemCallback.onItemSelected(null, ToolScreens.picture("unsplash-filter", 40, 30));
            // The pick starts the filter download at once.
            assertEquals(DownloadStatus.ING, cool.downloadState);
            // The activity is taken through pause, stop and destroy while the download is still
            // running.
            page.pause().stop().destroy();   // the user leaves before the download ends
            // The failing download still sets the state back to FAIL after the page is gone, which
            // leaves it retryable.
            assertTrue(ToolScreens.until(() -> cool.downloadState == DownloadStatus.FAIL));   // a later pick retries
        } finally {
            // Restores the filter's image name whether or not the test passed, since the config
            // object outlives this test.
            cool.lutImage = lut;
        }
    }

    private static UnsplashActivity search(String text) {
        // Started in each search, so each test can run on its own.
        LocalServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnsplashActivity.class).putExtra("searchText", text);
        return Robolectric.buildActivity(UnsplashActivity.class, intent).setup().get();
    }
}
