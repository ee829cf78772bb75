// Stands in for Google Mobile Ads (play-services-ads, not served on Maven Central): a native ad's media description.
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
}
