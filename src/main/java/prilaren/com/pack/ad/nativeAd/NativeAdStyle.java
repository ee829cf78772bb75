package prilaren.com.pack.ad.nativeAd;

import android.graphics.drawable.ColorDrawable;

/** Look of a native ad cell; built with NativeAdStyleBuilder (no option set means the layout's own look). */
public class NativeAdStyle {
    ColorDrawable mainBackgroundColor;

    public static class NativeAdStyleBuilder {
        private final NativeAdStyle style = new NativeAdStyle();

        public NativeAdStyle build() {
            return style;
        }
    }
}
