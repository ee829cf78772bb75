package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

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

import localserver.LocalServer;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;

/** Sticker manager (J30): a home-tab group is opened, bought, downloaded, and "use" returns its name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StickerManagerTest {

    @After
    public void tearDown() {
        TestStore.clear();
    }

    @Test
    public void downloadedGroupIsReturnedByName() throws Exception {
        LocalServer.start();
        StickerStoreTest.freshStickers();
        StickerManagerActivity manager = Robolectric.setupActivity(StickerManagerActivity.class);
        TestStore.buy(BillingClient.ProductType.INAPP, "stickers_stars", true);  // what the store will answer
        RecyclerView rows = manager.findViewById(R.id.rvGroups);
        int row = StickerHelper.instance.getHomeTabGroups().indexOf(StickerHelper.instance.findGroupByCategory("stars"));
        assertTrue(ToolScreens.until(() -> rows.findViewHolderForAdapterPosition(row) != null));
        ToolScreens.click(rows.findViewHolderForAdapterPosition(row).itemView);
        StickerGroup stars = StickerHelper.instance.findGroupByCategory("stars");

        ToolScreens.click(manager.findViewById(R.id.llDownload));  // locked: the unlock dialog; buy
        Dialog unlock = ShadowDialog.getLatestDialog();
        ToolScreens.click(unlock.findViewById(R.id.btnCancel));
        assertTrue(ToolScreens.until(() -> stars.getShowState() == 0));

        ToolScreens.click(manager.findViewById(R.id.llDownload));  // download
        TextView button = manager.findViewById(R.id.tvPrice);
        assertTrue(ToolScreens.until(() -> manager.getString(R.string.Use).contentEquals(button.getText())));
        assertTrue(new File(stars.items.get(0).getImagePath()).exists());

        ToolScreens.click(manager.findViewById(R.id.llDownload));  // use
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        assertEquals("stars", shadowOf(manager).getResultIntent().getStringExtra("stickerGroupName"));
    }
}
