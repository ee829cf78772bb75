// Stands in for Google Mobile Ads (play-services-ads, not served on Maven Central): banner load callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
