// Stands in for Google Mobile Ads (play-services-ads, not served on Maven Central): the native ad loader; a load never produces an ad (no fill), so the native-ad listener is not called and the ad listener hears of the failure.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener listener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener, AdListener adListener) {
        this.listener = listener;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // no inventory here: nothing is handed to listener
        if (adListener != null) {
            adListener.onAdFailedToLoad(LoadAdError.noFill());
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener, adListener);
        }
    }
}
