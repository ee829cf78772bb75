// Stands in for Google Mobile Ads (play-services-ads, not served on Maven Central): an ad request (carries nothing here).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
