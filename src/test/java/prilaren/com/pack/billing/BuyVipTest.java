/*
 * Exercises the billing facade both through the paywall and directly. tapMonthly opens the paywall
 * from a plain activity, registers an EventBus subscriber, puts already-bought subscriptions into
 * TestStore and taps Monthly; the first test then checks VIP, the result code and the events. The
 * other tests check that an unsigned subscription is not restored while a signed in-app item is,
 * and that a shorter trial never cuts a longer one. tearDown empties TestStore and unregisters the
 * subscriber, so purchases and registrations do not carry over between tests.
 */
package prilaren.com.pack.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestStore;
import com.cerdillac.phototoom.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prilaren.com.pack.Async;
import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.event.BaseEvent;

/** Buy VIP (J20) and the purchase and trial rules of the billing facade (J20, J23); the store stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyVipTest {
    /**
     * Common prefix of the subscription product ids; each test appends the plan name.
     */
    private static final String SKU = "com.cerdillac.phototool.";

    public static class Events {
        /**
         * A CopyOnWriteArrayList lets the test thread read the types while events are added from
         * another thread.
         */
        final List<Integer> types = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(BaseEvent event) {
            // Only the event type is kept, because that is all the assertions compare.
            types.add(event.getEventType());
        }
    }

    private final Events events = new Events();

    @After
    public void tearDown() {
        TestStore.clear();
        EventBus.getDefault().unregister(events);
    }

    /** The paywall as VipActivity.launch opens it from a screen; the store then holds what the user buys; Monthly is tapped. */
    private Activity tapMonthly(String... bought) throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The paywall class is read from the intent rather than assumed, since the intent may name
        // a VipActivity subclass.
        Intent intent = VipActivity.createIntent(caller, false, 0, 0, null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity paywall = Robolectric.buildActivity(page, intent).setup().get();
        // The paywall must still be open before the tap; otherwise the later isFinishing wait
        // would pass without proving anything.
        assertFalse(paywall.isFinishing());
        EventBus.getDefault().register(events);
        ShellSteps.freshClicks();
        // Passing true marks each subscription as signed by the store; they are all in place
        // before Monthly is tapped.
        for (String sku : bought) TestStore.buy(BillingClient.ProductType.SUBS, sku, true);
        paywall.findViewById(R.id.tabMonthly).performClick();
        return paywall;
    }

    @Test
    public void aMonthlyPurchaseMakesTheUserVipAndClosesThePaywall() throws Exception {
        Activity paywall = tapMonthly(SKU + "newmonthly", SKU + "monthly20200811");

        // Waits for the paywall to close, which happens only after the purchase result comes back
        // from the store.
        assertTrue(Async.until(paywall::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        assertTrue(events.types.contains(BaseEvent.BillingVipUpdate));
        assertTrue(BillingManager.isVip());
        // Once the user is VIP, any SKU under the prefix counts as unlocked, even one that no plan
        // uses.
        assertTrue(BillingManager.isUnlockedSku(SKU + "anything"));
    }

    @Test
    public void aPurchaseNotSignedByTheStoreIsNotRestored() throws Exception {
        // Passing false leaves this subscription unsigned, while the in-app pack on the next line
        // is signed.
        TestStore.buy(BillingClient.ProductType.SUBS, SKU + "newyearly", false);
        TestStore.buy(BillingClient.ProductType.INAPP, "sticker.pack", true);

        // Names the library's BillingManager in full to tell it apart from the app's class of the
        // same simple name.
        com.prilaren.billing.BillingManager.getInstance().queryPurchases();

        assertTrue(Async.until(() -> BillingManager.isPurchased("sticker.pack")));
        // The unsigned yearly subscription must not make the user VIP, even though the signed pack
        // was restored.
        assertFalse(BillingManager.isVip());
    }

    @Test
    public void aTrialUnlocksUntilItEndsAndIsNeverShortened() {
        BillingManager.startFreeTrial(14);
        BillingManager.startFreeTrial(7);
        long end = RuntimeEnvironment.getApplication().getSharedPreferences("billing", Context.MODE_PRIVATE).getLong("trialEnd", 0);
        // Starting 14 days and then 7 still leaves the end more than 13 days away, so the shorter
        // trial did not replace the longer one; the trailing L makes the last multiply use long.
        assertTrue(end > System.currentTimeMillis() + 13 * 24 * 3600 * 1000L);
        assertTrue(BillingManager.isVip());

        // the clock passes the end of the trial
        RuntimeEnvironment.getApplication().getSharedPreferences("billing", Context.MODE_PRIVATE).edit()
                .putLong("trialEnd", System.currentTimeMillis() - 1).commit();
        // trialEnd was written one millisecond in the past, which expires the trial without moving
        // the clock; commit writes it synchronously, so isVip already sees it.
        assertFalse(BillingManager.isVip());
    }
}
