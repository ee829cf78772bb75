package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestStore;
import com.cerdillac.phototoom.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;

import localserver.LocalServer;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;

/**
 * Sticker store from the toolbox's sticker entry (J29): a pro group can't be bought while the store answers unpaid; once bought it
 * is downloaded and unpacked, and "use" picks a photo whose path comes back with the group for a new project.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StickerStoreTest {

    @After
    public void tearDown() {
        TestStore.clear();
    }

    /** The sticker groups as a fresh process loads them (nothing downloaded in this test's app dirs yet). */
    static void freshStickers() throws Exception {
        Constructor<StickerHelper> make = StickerHelper.class.getDeclaredConstructor();
        make.setAccessible(true);
        StickerHelper.instance = make.newInstance();
    }

    /** Taps the store grid's cell of the group (the tag header comes first). */
    private static void tapGroup(RecyclerView grid, StickerGroup group) throws Exception {
        int position = 1 + StickerHelper.instance.getStoreGroups().indexOf(group);
        assertTrue(ToolScreens.until(() -> grid.findViewHolderForAdapterPosition(position) != null));
        ToolScreens.click(grid.findViewHolderForAdapterPosition(position).itemView);
        ToolScreens.settle(1100);  // the grid takes one tap a second
    }

    private static void buyInDialog() throws Exception {
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        ToolScreens.click(unlock.findViewById(R.id.btnCancel));  // the price button
        ToolScreens.settle(500);
    }

    @Test
    public void boughtGroupIsDownloadedAndUsedForANewProject() throws Exception {
        LocalServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // start-up screens are not part of this job
        }
        freshStickers();
        ShellSteps.freshClicks();
        main.findViewById(R.id.tabMaterials).performClick();  // the toolbox's "all" sticker entry
        Intent open = shadowOf(main).getNextStartedActivity();
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class, open).setup().get();
        RecyclerView grid = store.findViewById(R.id.rvShops);
        assertEquals(store.getString(R.string.Asset_Store), ((android.widget.TextView) store.findViewById(R.id.tvTitle)).getText().toString());  // the toolbox's name for the store
        StickerGroup stars = StickerHelper.instance.findGroupByCategory("stars");
        assertEquals(1, stars.getShowState());  // pro, locked

        tapGroup(grid, stars);
        buyInDialog();
        assertFalse(BillingManager.isPurchased(stars.sku));  // the store answered unpaid
        assertEquals(1, stars.getShowState());

        TestStore.buy(BillingClient.ProductType.INAPP, stars.sku, true);
        tapGroup(grid, stars);
        buyInDialog();
        assertTrue(ToolScreens.until(() -> stars.getShowState() == 0));

        tapGroup(grid, stars);  // downloads the group
        assertTrue(ToolScreens.until(() -> StickerHelper.instance.getGroupDownloadStatus(stars) == 1));
        assertTrue(new File(stars.items.get(0).getImagePath()).exists());
        assertTrue(LocalServer.requests.contains("GET /stickers/zip/stars.zip"));

        tapGroup(grid, stars);  // use: pick the photo
        Intent pick = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(NewProjectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("finishHandlerCode", 0));
        String photo = ToolScreens.picture("store-photo", 100, 100);
        shadowOf(store).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", photo));

        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals(photo, shadowOf(store).getResultIntent().getStringExtra("imagePath"));
        assertEquals("stars", shadowOf(store).getResultIntent().getStringExtra("stickerGroup"));
    }
}
