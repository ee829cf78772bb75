package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;
import prilaren.com.pack.feature.unsplash.UnsplashItem;
import prilaren.com.pack.helper.UnsplashHelper;

/** Unsplash results (J11): the query's photos are listed; one is opened and downloaded, and goes to the waiting screen. */
@RunWith(RobolectricTestRunner.class)
public class UnsplashActivityTest {

    @Test
    public void pickedPhotoIsDownloadedAndHandedOn() throws Exception {
        LocalServer.start();
        AtomicReference<Object[]> picked = new AtomicReference<>();
        UnsplashHelper.instance.itemCallback = (item, path) -> picked.set(new Object[]{item, path});

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnsplashActivity.class).putExtra("searchText", "nature");
        UnsplashActivity activity = Robolectric.buildActivity(UnsplashActivity.class, intent).setup().get();
        assertEquals("nature", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        assertTrue(ToolScreens.until(() -> list.getChildCount() == 5));

        ToolScreens.click(list.getChildAt(0));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertNotNull(detail);
        assertTrue(detail.isShowing());
        ToolScreens.click(detail.findViewById(R.id.ivDown));
        assertTrue(ToolScreens.until(() -> picked.get() != null));

        assertTrue(activity.isFinishing());
        UnsplashItem item = (UnsplashItem) picked.get()[0];
        assertNotNull(item.urls.regular);
        // the downloaded original is a picture on disk
        assertNotNull(BitmapFactory.decodeFile((String) picked.get()[1]));
    }
}
