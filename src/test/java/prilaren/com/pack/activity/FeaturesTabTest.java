/*
 * Starts MainActivity against the local server with every permission granted, then switches to the
 * Features tab. It finds that page's fragment by its pager tag and reads the card list from it. It
 * checks the pixels of the third card's badge, then taps the first card and checks the started
 * intent.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import localserver.LocalServer;
import prilaren.com.pack.bean.feature.Feature;
import prilaren.com.pack.manager.ConfigManager;

/** Feature landing (J14): a card on the Features tab opens FeaturesActivity with its feature. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FeaturesTabTest {

    /** The page of the main tab at index (its fragment's views). */
    static View tab(MainActivity main, int index) {
        // "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives each page's
        // fragment. If that page has not been created yet, findFragmentByTag returns null and
        // getView throws.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pageFragment + ":" + index).getView();
    }

    @Test
    public void cardOpensItsFeature() throws Exception {
        LocalServer.start();
        StartJobs.grantAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ToolScreens.click(main.findViewById(R.id.tvFeatures));

        RecyclerView cards = tab(main, 1).findViewById(R.id.rvProjects);
        assertTrue(ToolScreens.until(() -> cards.findViewHolderForAdapterPosition(0) != null));
        // the pro card (the third) wears the gold badge with its word dark across the middle
        Bitmap badge = FaceScreens.draw(cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivTag));
        // Row 1 at the centre column is the badge's opaque gold fill, above the word.
        assertEquals(0xFFF5B700, badge.getPixel(badge.getWidth() / 2, 1));
        boolean word = false;
        // The middle row is scanned for any pixel whose red is below 0x60; the gold fill's red is
        // 0xF5, so only the dark lettering passes.
        for (int x = 0; x < badge.getWidth(); x++) word |= Color.red(badge.getPixel(x, badge.getHeight() / 2)) < 0x60;
        assertTrue(word);
        // Clearing the record means the next read returns the card's launch, not an activity that
        // MainActivity started earlier.
        shadowOf(main).clearNextStartedActivities();
        ToolScreens.click(cards.findViewHolderForAdapterPosition(0).itemView);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FeaturesActivity.class.getName(), next.getComponent().getClassName());
        // Card position 0 carries the first entry of ConfigManager's feature list.
        assertEquals(ConfigManager.getInstance().getFeatures().get(0).name, ((Feature) next.getSerializableExtra("feature")).name);
    }
}
