/*
 * Supports a language and region diagnostic. hideView hides a view and ignores its activity and
 * callback. logLocaleInfo reads the default Locale's tag, language and country and logs them; when
 * asked, it also shows them in a TipsDialog together with the language and region codes from
 * FeatureFlags.
 */
package prilaren.com.pack.util;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.util.Locale;

import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.dialog.TipsDialog;

public class LocaleUtil {

    /**
     * Only the visibility changes; the callback is never invoked.
     */
    public static void hideView(Activity activity, View viewToHide, ResultCallback<Integer> hideCallback) {
        viewToHide.setVisibility(View.GONE);
    }

    public static void showView(Activity activity, View viewToShow, ResultCallback<Integer> showCallback) {
    }

    public static void logLocaleInfo(Activity activity, boolean show) {
        try {
            String abiName = FeatureFlags.execCommand("getprop ro.product.cpu.abi");
            boolean hasAbiName = abiName != null && abiName.length() != 0;

            //Xiaomi_Xiaomi_M1807E8S
            String info = Build.MANUFACTURER + "_" + Build.BRAND + "_" + Build.MODEL;

            String toLanguageTag = Locale.getDefault().toLanguageTag();
            String getDisplayLanguage = Locale.getDefault().getDisplayLanguage();
            String getLanguage = Locale.getDefault().getLanguage();
            String getCountry = Locale.getDefault().getCountry();
            String getDisplayCountry = Locale.getDefault().getDisplayCountry();

            // After the dialog is shown, its text is left-aligned 100 ms later through
            // ThreadUtil's main-thread handler.
            if (show) {
                String str = "toLanguageTag: " + toLanguageTag + "\n" +
                        "getDisplayLanguage: " + getDisplayLanguage + "\n" +
                        "getLanguage: " + getLanguage + "\n" +
                        "getCountry: " + getCountry + "\n" +
                        "getDisplayCountry: " + getDisplayCountry + "\n" +
                        "AppUtil.lngCode= " + FeatureFlags.getLngCode() + " " + FeatureFlags.getRegionCode();
                TipsDialog tipsDialog = new TipsDialog(activity, "语言和地区信息查看中心", str, "OK");
                tipsDialog.show();
                ThreadUtil.postToMainDelayed(() -> tipsDialog.setTipsGravity(Gravity.LEFT), 100);
            }
            // This log line is written whether or not the dialog is shown.
            Log.e("Language", "testLocale: " + toLanguageTag + " / " + getDisplayLanguage + " / " +
                    getLanguage + " / " + getCountry + " / " + getDisplayCountry);
        } catch (Exception ex) {
            // Any exception, including one from FeatureFlags or the dialog, is printed and
            // swallowed so the caller is unaffected.
            ex.printStackTrace();
        }
    }
}
