/*
 * Converts dp to px and back, and reads the screen width, from the display metrics of
 * AdSizeConstants.context.
 */
package com.prilaren.ads.interstitial;

import com.prilaren.utils.AdSizeConstants;

public class DimenUtils {

    public static int dpToPx(float dp) {
        // The cast truncates, so 10.3 dp at density 2.0 gives 20 px.
        return (int) (dp * AdSizeConstants.context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return (int) (px / AdSizeConstants.context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(){
        return AdSizeConstants.context.getResources().getDisplayMetrics().widthPixels;
    }

}
