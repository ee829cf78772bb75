/*
 * Shows unlock dialogs over a Settings screen and taps their watch button with no ad to show. With
 * the network up, AdUnlockDialog calls onUnlocked, opens a limited-pro window for the
 * template/demo pair and shows the lucky tip. ShopUnlockDialog in the same case runs its callback,
 * drops the pack's show state to 0 and hides Watch. With the active network cleared,
 * ShopUnlockDialog shows the network error text instead. After each tap the main looper is idled,
 * so posted work finishes before the assertions.
 */
package prilaren.com.pack.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.account.LimitProManager;
import prilaren.com.pack.activity.SettingActivity;
import prilaren.com.pack.feature.text.StickerGroup;
import prilaren.com.pack.helper.StickerHelper;

/**
 * Ad unlock (J26): "Watch" with no ad to show (the ad stand-in has none) and the network up unlocks
 * the feature (AdUnlockDialog) or the shop item (ShopUnlockDialog) anyway, for 24 hours, and the caller is told.
 */
@RunWith(RobolectricTestRunner.class)
public class AdUnlockDialogTest {

    @Test
    public void noAdButNetworkUpUnlocksForADay() throws Exception {
        ShellSteps.freshClicks();
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        boolean[] unlocked = {false};
        // "template" and "demo" together key the limited-pro window that LimitProManager is asked
        // about before and after the tap.
        AdUnlockDialog dialog = new AdUnlockDialog(host, "template", "demo", new AdUnlockDialog.AdUnlockListener() {
            @Override
            public void onUnlocked() {
                unlocked[0] = true;
            }

            @Override
            public void loadAdImage(ImageView imageView) {
            }
        });
        dialog.show();
        // Precondition: the pair must not be unlocked yet, or the later true assertion would prove
        // nothing.
        assertFalse(LimitProManager.getInstance().isWithinLimitProTime("template", "demo"));
        dialog.findViewById(R.id.btnWatch).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(unlocked[0]);
        assertTrue(LimitProManager.getInstance().isWithinLimitProTime("template", "demo"));
        assertEquals(host.getString(R.string.Watch_ad_unlock_24_hours_lucky),
                ((TextView) dialog.findViewById(R.id.tvTip)).getText().toString());
    }

    @Test
    public void shopItemWithNoAdButNetworkUpIsUnlockedForADay() throws Exception {
        ShellSteps.freshClicks();
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StickerGroup pack = StickerHelper.instance.getStoreGroups().get(1);  // "shapes", free in the bundled data
        // Setting state to 2 makes getShowState report 2, the ad-unlock case, which the next line
        // confirms.
        pack.state = 2;  // a pack the store data marks as unlocked by an ad
        assertEquals(2, pack.getShowState());
        boolean[] unlocked = {false};
        ShopUnlockDialog dialog = new ShopUnlockDialog(host, pack, pack.getShowState(), 3, () -> unlocked[0] = true);
        dialog.show();
        dialog.findViewById(R.id.btnCancel).performClick();  // "Watch"
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(unlocked[0]);
        // After the unlock, the show state falls from 2 to 0.
        assertEquals(0, pack.getShowState());
        assertFalse(dialog.findViewById(R.id.btnCancel).isShown());  // no second "Watch" once unlocked
    }

    @Test
    public void shopItemOfflineShowsTheNetworkError() throws Exception {
        ShellSteps.freshClicks();
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Clearing the active network info makes the connectivity service report that there is no
        // network.
        shadowOf((ConnectivityManager) MyApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StickerGroup pack = StickerHelper.instance.getStoreGroups().get(1);
        // No callback is passed here; the test reads the error text instead.
        ShopUnlockDialog dialog = new ShopUnlockDialog(host, pack, 2, 3, null);
        dialog.show();
        dialog.findViewById(R.id.btnCancel).performClick();  // "Watch"
        shadowOf(Looper.getMainLooper()).idle();
        TextView error = dialog.findViewById(R.id.tvNewError);
        // isShown is true only if the view and all of its parents are visible.
        assertTrue(error.isShown());
        assertEquals(host.getString(R.string.Network_error_Please_try_again), error.getText().toString());
    }
}
