/*
 * Follows one sticker group from the editor's picker into the manager and back. The route opens
 * the store shortcut, unlocks the group through a TestStore purchase, downloads it from
 * LocalServer, and ends with Use, which returns the group name that the picker then lists. Each
 * step needs the one before it: the group must be unlocked before it downloads, and downloaded
 * before the price button reads Use. A second manager built from the same intent then shows that a
 * row's own Use button returns the group without opening its detail. Purchases queued in TestStore
 * are cleared after every test.
 */
package prilaren.com.pack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import localserver.LocalServer;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;

/** Sticker manager (J30), from the editor's sticker picker: a home-tab group is opened, bought, downloaded, and "use" returns its name to the picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StickerManagerTest {

    /**
     * Without clearing, the stars purchase would make the billing answer paid in later tests too.
     */
    @After
    public void tearDown() {
        TestStore.clear();
    }

    /** A finger tap on the middle of v as drawn in a's window. */
    private static void tapOnScreen(Activity a, android.view.View v) throws InterruptedException {
        // Waiting first lets layout and animation settle, so the window position read next is
        // final. The tap goes through the decor view in window coordinates, so it is dispatched
        // and hit-tested like a finger. For example, a view at (100,300) sized 80x40 is tapped at
        // (140,320).
        ToolScreens.settle(500);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        FaceScreens.tap(a.getWindow().getDecorView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    @Test
    public void downloadedGroupIsReturnedByName() throws Exception {
        // The server must be running before the manager or picker asks for sticker data.
        LocalServer.start();
        // A fresh StickerHelper means no group counts as downloaded from earlier tests, so the
        // stars group starts locked and not on disk.
        StickerStoreTest.freshStickers();
        StickerImageActivity picker = Robolectric.buildActivity(StickerImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerImageActivity.class).putExtra("projectId", 7L)).setup().get();
        ToolScreens.click(picker.findViewById(R.id.ivStoreSetting));
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        StickerManagerActivity manager = Robolectric.buildActivity(StickerManagerActivity.class, open.intent).setup().get();
        tapOnScreen(manager, manager.findViewById(R.id.ivStore));
        // The store screen is only checked as started, not built.
        assertEquals(StickerStoreActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        // The purchase is registered before the dialog's buy button is pressed, so the billing
        // answer to that press is paid.
        TestStore.buy(BillingClient.ProductType.INAPP, "stickers_stars", true);  // what the store will answer
        RecyclerView rows = manager.findViewById(R.id.rvGroups);
        // Row positions equal indexes in getHomeTabGroups, which means the manager's list has no
        // header row before the groups.
        int row = StickerHelper.instance.getHomeTabGroups().indexOf(StickerHelper.instance.findGroupByCategory("stars"));
        assertTrue(ToolScreens.until(() -> rows.findViewHolderForAdapterPosition(row) != null));
        // Tapping the row opens the group's detail inside the manager, where tvPrice and
        // llDownload are found.
        ToolScreens.click(rows.findViewHolderForAdapterPosition(row).itemView);
        StickerGroup stars = StickerHelper.instance.findGroupByCategory("stars");

        TextView button = manager.findViewById(R.id.tvPrice);  // the price is the download button
        tapOnScreen(manager, button);  // locked: the unlock dialog; buy
        Dialog unlock = ShadowDialog.getLatestDialog();
        // btnCancel is the unlock dialog's price (buy) button, despite its id.
        ToolScreens.click(unlock.findViewById(R.id.btnCancel));
        // Show state 0 is the unlocked state that the paid billing reply leads to; before that the
        // group is locked.
        assertTrue(ToolScreens.until(() -> stars.getShowState() == 0));

        // After unlocking, the first press on llDownload fetches and unpacks the group.
        ToolScreens.click(manager.findViewById(R.id.llDownload));  // download
        // The button text turns into the Use string once the download is done. contentEquals
        // compares the CharSequence, so styled text still matches.
        assertTrue(ToolScreens.until(() -> manager.getString(R.string.Use).contentEquals(button.getText())));
        // The first item's image on disk shows that the archive was unpacked, not just fetched.
        assertTrue(new File(stars.items.get(0).getImagePath()).exists());

        // With the group downloaded, the same press now means use: the manager finishes and
        // returns the group by name.
        ToolScreens.click(manager.findViewById(R.id.llDownload));  // use
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        assertEquals("stars", shadowOf(manager).getResultIntent().getStringExtra("stickerGroupName"));

        // The manager's result is fed to the picker under the original request intent, as the
        // framework would do.
        shadowOf(picker).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        RecyclerView list = picker.findViewById(R.id.rvList);
        // The adapter's item count is compared, not its child count, because not every sticker
        // need be laid out.
        assertEquals(stars.items.size(), list.getAdapter().getItemCount());  // the picker shows the returned group

        // a row's Use returns its group straight away
        StickerManagerActivity again = Robolectric.buildActivity(StickerManagerActivity.class, open.intent).setup().get();
        // A second manager, built from the same intent, shows that the downloaded and unlocked
        // state is kept in StickerHelper.
        RecyclerView rows2 = again.findViewById(R.id.rvGroups);
        assertTrue(ToolScreens.until(() -> rows2.findViewHolderForAdapterPosition(row) != null));
        // The row's own tvUse returns the group straight from the list, without the detail step.
        tapOnScreen(again, rows2.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvUse));
        assertEquals("stars", shadowOf(again).getResultIntent().getStringExtra("stickerGroupName"));
    }
}
