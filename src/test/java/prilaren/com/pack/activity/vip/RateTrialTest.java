package prilaren.com.pack.activity.vip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.cerdillac.phototoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.activity.SettingActivity;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.manager.ConfigManager;

/**
 * Rate or follow (J23): a paywall's gated launch offers "Rate now"; the store opens, and 6 s later
 * (not before) a 7-day trial unlocks VIP until 7 days from then. An item gated by following offers
 * "Follow": 6 s after the yes, the follow flag is set and the caller unlocks the item.
 */
@RunWith(RobolectricTestRunner.class)
public class RateTrialTest {

    @Test
    public void ratingGrantsASevenDayTrialAfterSixSeconds() throws Exception {
        ShellSteps.freshClicks();
        ShellSteps.settledConfig();  // the config sets the rate-us rate when it loads
        StatusManager.getInstance().setRateUsFlag(1);
        StatusManager.getInstance().setRateUsRate(100);
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        VipActivity.launchGated(host, true, 1, 1, 1, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        prompt.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getAction(), Intent.ACTION_VIEW.equals(store.getAction()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(BillingManager.isVip());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(BillingManager.isVip());

        // the trial ends 7 days from now (wall clock)
        long end = RuntimeEnvironment.getApplication().getSharedPreferences("billing", 0).getLong("trialEnd", 0);
        long days7 = Duration.ofDays(7).toMillis();
        assertTrue(Math.abs(end - (System.currentTimeMillis() + days7)) < 60_000);
    }

    @Test
    public void followingUnlocksTheItemSixSecondsLater() throws Exception {
        ShellSteps.freshClicks();
        Activity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        boolean[] unlocked = {false};
        VipActivity.launchGated(host, true, 1, 3, 3, "Watercolor", null, () -> unlocked[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        long yes = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();  // "Sure, love to"

        assertTrue(ShellSteps.until(() -> unlocked[0]));
        assertTrue(System.currentTimeMillis() - yes >= 6000);
        assertTrue(StatusManager.getInstance().getFollowUsFlag() >= 2);
    }
}
