package com.prilaren.ad.admob.banner;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.cerdillac.phototoom.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prilaren.com.pack.ShellSteps;
import prilaren.com.pack.activity.MainActivity;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.event.BaseEvent;

/** Banner ads (J94): the home screen (a banner-ad base) shows its banner slot to a user who has not paid, and hides it once VIP holds. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void bannerShowsUntilVip() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShellSteps.until(() -> true);
        View slot = main.findViewById(R.id.layout_admob_banner_ad);
        assertEquals(View.VISIBLE, slot.getVisibility());

        BillingManager.startFreeTrial(7);
        EventBus.getDefault().post(new BaseEvent(1000));
        ShellSteps.until(() -> true);
        assertEquals(View.GONE, slot.getVisibility());
    }
}
