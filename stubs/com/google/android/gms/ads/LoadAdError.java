// Stands in for Google Mobile Ads (play-services-ads, not served on Maven Central): a load failure; this stand-in only ever reports no fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill (ads stand-in)");
    }
}
