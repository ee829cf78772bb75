package prilaren.com.pack.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

import prilaren.com.pack.MyApplication;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.template.LocalizedCategory;
import prilaren.com.pack.net.NetworkUtil;

/**
 * App and device facts: build channel and version, the UI language, localised config texts,
 * store/social/share intents and the switches for the Android 10 storage hints.
 */
public class FeatureFlags {

    /** Build channel: 0 Google Play, 1 China, 2 Huawei. */
    public static int getChannel() {
        return 0;
    }

    public static int getAppVersionCode() {
        return packageInfo() == null ? 0 : packageInfo().versionCode;
    }

    public static int getVersionCode() { return getAppVersionCode(); }

    public static String getVersionName() {
        return packageInfo() == null ? "" : packageInfo().versionName;
    }

    public static String getBundleId() {
        return MyApplication.appContext.getPackageName();
    }

    private static PackageInfo packageInfo() {
        try {
            return MyApplication.appContext.getPackageManager().getPackageInfo(MyApplication.appContext.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    //region language
    /** The UI language as the config files key it: zh-Hans, zh-Hant, ja, ms, es, ru, in, fa or en. */
    public static String getLngCode() {
        Locale locale = Locale.getDefault();
        String lng = locale.getLanguage();
        if ("zh".equals(lng)) {
            String country = locale.getCountry();
            boolean hant = "Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return hant ? "zh-Hant" : "zh-Hans";
        }
        if ("id".equals(lng)) return "in";
        switch (lng) {
            case "ja": case "ms": case "es": case "ru": case "in": case "fa":
                return lng;
            default:
                return "en";
        }
    }

    public static String getRegionCode() {
        return Locale.getDefault().getCountry();
    }

    /** Language index: 1 simplified Chinese, 2 traditional Chinese, 3 Japanese, 4 Malay, 9 Persian, 0 any other. */
    public static int getLanguage() {
        switch (getLngCode()) {
            case "zh-Hans": return 1;
            case "zh-Hant": return 2;
            case "ja": return 3;
            case "ms": return 4;
            case "fa": return 9;
            default: return 0;
        }
    }

    public static int getLanguageType() { return getLanguage(); }

    public static int getRegion() { return getLanguage(); }

    public static int getRegionType() { return getLanguage(); }

    public static int getFlag() { return getLanguage(); }

    /** The text for the UI language; the English text, then fallback, when it has none. */
    public static String getLocalized(LocalizedCategory lc, String fallback) {
        if (lc == null) return fallback;
        String text;
        switch (getLngCode()) {
            case "zh-Hans": text = TextUtils.isEmpty(lc.zhHans) ? lc.zh : lc.zhHans; break;
            case "zh-Hant": text = lc.zhHant; break;
            case "ja": text = lc.ja; break;
            case "ms": text = lc.ms; break;
            case "es": text = lc.es; break;
            case "ru": text = lc.ru; break;
            case "in": text = lc.in; break;
            default: text = null;
        }
        if (TextUtils.isEmpty(text)) text = lc.en;
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    public static String getLocalizedText(LocalizedCategory lc, String fallback) { return getLocalized(lc, fallback); }

    public static String getLocalizedName(LocalizedCategory lc, String fallback) { return getLocalized(lc, fallback); }

    public static String localize(LocalizedCategory lc, String fallback) { return getLocalized(lc, fallback); }

    public static String localizeCategory(LocalizedCategory lc, String fallback) { return getLocalized(lc, fallback); }

    /** The same for a map keyed by language code. */
    public static String localizeMap(Map<String, String> map, String fallback) {
        if (map == null) return fallback;
        String text = map.get(getLngCode());
        if (TextUtils.isEmpty(text) && getLanguage() == 1) text = map.get("zh");
        if (TextUtils.isEmpty(text)) text = map.get("en");
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    /** The simplified Chinese text (analytics names), else fallback. */
    public static String getLocalizedZh(LocalizedCategory lc, String fallback) {
        if (lc == null) return fallback;
        String text = TextUtils.isEmpty(lc.zhHans) ? lc.zh : lc.zhHans;
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    public static String getZhName(LocalizedCategory lc, String fallback) { return getLocalizedZh(lc, fallback); }

    public static String getZhText(LocalizedCategory lc, String fallback) { return getLocalizedZh(lc, fallback); }
    //endregion

    //region switches
    /**
     * From Android 10 on, files of the old shared-storage folder can no longer be read by path,
     * so the screens show their "can't find your project/picture/font" hints.
     */
    public static boolean isAndroidQCompatNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isGalleryEnabled() { return isAndroidQCompatNeeded(); }

    public static boolean isFeatureEnabled() { return isAndroidQCompatNeeded(); }

    public static boolean isProjectFindHintEnabled() { return isAndroidQCompatNeeded(); }

    public static boolean isPortraitHintEnabled() { return isAndroidQCompatNeeded(); }

    public static boolean isProjectFindEnabled() { return isAndroidQCompatNeeded(); }

    public static boolean isBannerSupported() { return isAndroidQCompatNeeded(); }

    public static boolean isImportEntryVisible() { return isAndroidQCompatNeeded(); }

    /** Picked files can be copied by their path only before Android 10. */
    public static boolean canReadFilePath() {
        return !isAndroidQCompatNeeded();
    }

    /** Layout variant of the holiday sale pages and dialogs; 0 is the default one. */
    public static int getVariant() {
        return 0;
    }

    public static int getNewYearFlag() { return getVariant(); }

    /** 0: the template list can be pulled to refresh. */
    public static int getRefreshMode() {
        return 0;
    }

    /** The user's lucky number, compared with the config's percentage (deduced). */
    public static int getFreeLimitCount() {
        return StatusManager.getInstance().getLuckyNum();
    }

    /** The consent form shows whenever the consent service has one loaded. */
    public static boolean isConsentEnabled(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable();
    }
    //endregion

    //region intents
    public static void openAppStore(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        if (!startView(context, uri, "com.android.vending")) {
            startView(context, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName), null);
        }
    }

    public static void openMarket(Context context, String packageName) { openAppStore(context, packageName); }

    public static void rateInStore(Context context, String packageName) { openAppStore(context, packageName); }

    public static void followInstagram(Context context) { openApp(context, "com.instagram.android", "https://www.instagram.com/"); }

    public static void openInstagram(Context context) { followInstagram(context); }

    public static void followPinterest(Context context) { openApp(context, "com.pinterest", "https://www.pinterest.com/"); }

    public static void openPinterest(Context context) { followPinterest(context); }

    public static void followYoutube(Context context) { openApp(context, "com.google.android.youtube", "https://www.youtube.com/"); }

    private static void openApp(Context context, String packageName, String site) {
        if (!startView(context, Uri.parse(site), packageName)) startView(context, Uri.parse(site), null);
    }

    private static boolean startView(Context context, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (packageName != null) intent.setPackage(packageName);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Sends the file to one app; false when there is nothing to send or the app is missing. */
    public static boolean shareToPackage(Activity activity, String packageName, Uri uri, String type) {
        if (uri == null) return false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean shareImageToPackage(Activity activity, String packageName, Uri uri, String type) {
        return shareToPackage(activity, packageName, uri, type);
    }
    //endregion

    /** Runs a shell command and returns its first output line, or null when it cannot run. */
    public static String execCommand(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                return reader.readLine();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String runShellCommand(String command) { return execCommand(command); }
}
