/*
 * Builds MainActivity with Robolectric, lets pending work run through ShellSteps, and checks the
 * banner slot's visibility before and after the user's paid state changes. One test gives VIP
 * through a free trial, the other buys the remove-ads product in the test store; the store is
 * emptied after each test.
 */
package com.prilaren.ad.admob.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestStore;
import com.cerdillac.phototoom.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.event.BaseEvent;

/** Banner ads (J94): the home screen (a banner-ad base) shows its banner slot to a user who has not paid, and hides it once VIP holds or removeads is owned. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void bannerShowsUntilVip() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShellSteps.until(() -> true);
        View slot = main.findViewById(R.id.layout_admob_banner_ad);
        assertEquals(View.VISIBLE, slot.getVisibility());

        BillingManager.startFreeTrial(7);
        // After the trial starts, BaseEvent(1000) is posted on the default EventBus before the
        // slot is checked again.
        EventBus.getDefault().post(new BaseEvent(1000));
        ShellSteps.until(() -> true);
        assertEquals(View.GONE, slot.getVisibility());
    }

    @After
    public void tearDown() {
        // Purchases live in a static map, so clearing stops an owned product leaking into the next
        // test.
        TestStore.clear();
    }

    @Test
    public void ownedRemoveAdsHidesTheBanner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShellSteps.until(() -> true);
        View slot = main.findViewById(R.id.layout_admob_banner_ad);
        assertEquals(View.VISIBLE, slot.getVisibility());

        TestStore.buy(BillingClient.ProductType.INAPP, "com.cerdillac.phototool.removeads", true);
        // A different BillingManager class from the imported one; its query reads the purchase
        // just added to the store.
        com.prilaren.billing.BillingManager.getInstance().queryPurchases();  // as when the store connects
        // Polled rather than checked once, since the slot changes only after the purchase query is
        // handled.
        assertTrue(ShellSteps.until(() -> slot.getVisibility() == View.GONE));
        // Owning remove-ads hides the banner without making the user VIP.
        assertFalse(BillingManager.isVip());
    }
}
