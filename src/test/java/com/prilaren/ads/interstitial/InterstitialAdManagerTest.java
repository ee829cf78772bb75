package com.prilaren.ads.interstitial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Interstitial ads: the application's start requests one from the ads stand-in, which answers no fill. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void theAppStartRequestsAnInterstitial() {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReflectionHelpers.<Boolean>getField(InterstitialAdManager.getInstance(), "adLoadFailed"));
    }
}
