// Stands in for Google Mobile Ads (play-services-ads, not served on Maven Central): a loaded native ad (never produced by the stand-in loader).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract MediaContent getMediaContent();

    public abstract void destroy();
}
