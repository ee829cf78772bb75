/*
 * Decides which seasonal sale, if any, is live and wires a sale icon to the matching purchase
 * screen. Sale windows come from ConfigManager's Config. Per-device counters and flags live in a
 * preference store named "SaleManager", shared by all the static accessors. getCurrentEventType
 * returns a code (0 none, 1 Christmas, 2 New Year, 3 countdown). bindSaleIcon uses that code both
 * to toggle the icons and to pick the activity launched on click.
 */
package prilaren.com.pack.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.airbnb.lottie.LottieAnimationView;
import com.prilaren.utils.LogUtil;

import prilaren.com.pack.activity.vip.VipChristmasActivity;
import prilaren.com.pack.activity.vip.VipCountdownActivity;
import prilaren.com.pack.activity.vip.VipNewYearActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.account.StatusManager;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.util.DateUtil;
import prilaren.com.pack.util.PreferenceEditor;
import prilaren.com.pack.util.PrefsManager;

public class SaleManager {

    private static final PreferenceEditor spStore = PrefsManager.getInstance().getPreferences("SaleManager");


    public static int getChristmasOpenTimes(){
        return spStore.getInt("sp.christmasOpenTimes", 0);
    }

    /**
     * Android 7.0 and 7.1 (API 24 and 25) always get 0, so no sale is offered on them. A missing
     * Config also gives 0.
     */
    public static int getCurrentEventType() {
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.N|| Build.VERSION.SDK_INT==Build.VERSION_CODES.N_MR1){
            LogUtil.log("SaleManager", "initNewYearDialog: "+Build.VERSION.SDK_INT);
            return 0;
        }

        Config config = ConfigManager.getInstance().getConfig();
        if(config==null){
            return 0;
        }

        long currentTime = System.currentTimeMillis();
        int eventType = 0;

        // The windows are tested in this order, so if the Christmas and New Year windows overlap,
        // Christmas wins and 1 is returned.
        if (config.christmasSale != null && config.christmasSale.isOnSale(currentTime)) {
            // 圣诞活动
            eventType = 1;
        } else if (config.newYearSale != null && config.newYearSale.isOnSale(currentTime)) {
            // 新年活动
            eventType = 2;
        } else if (config.countdownSale != null && config.countdownSale.isOnSale(currentTime)) {
            eventType = 3;
        }

        LogUtil.log("SaleManager", "getCurrentEventType: " + eventType);

        return eventType;
    }


    /**
     * Despite the name, this holds the wall-clock time in milliseconds of the last
     * recordCountdownOpen call, or 0 if none has been recorded.
     */
    public static long getCountdownOpenTimes() {
        return spStore.getLong("sp.countdownOpenTimes",0L);
    }

    public static int getNewYearOpenTimes() {
        return spStore.getInt("sp.newYearOpenTimes", 0);
    }


    public static boolean hasAddSaleEvent() {
        return spStore.getBoolean("sp.hasAddSaleEvent",false);
    }

    /**
     * True when recordCountdownOpen last ran on the same day as now, as judged by
     * DateUtil.isSameDay.
     */
    public static boolean isCountdownOpenedToday() {
        long openTime = getCountdownOpenTimes();
        return DateUtil.isSameDay(openTime,System.currentTimeMillis());
    }

    public static boolean hasShowSaleAnim() {
        return spStore.getBoolean("sp.hasShowSaleAnim", false);
    }

    public static void setChristmasOpenTimes(int times) {
        spStore.putInt("sp.christmasOpenTimes", times);
    }

    public static void recordCountdownOpen() {
        spStore.putLong("sp.countdownOpenTimes", System.currentTimeMillis());
    }

    public static void setNewYearOpenTimes(int times) {
        spStore.putInt("sp.newYearOpenTimes", times);
    }

    public static void setShowSaleAnim(boolean show) {
        spStore.putBoolean("sp.hasShowSaleAnim",show);
    }


    public static boolean saleEnabled = false;

    @UiThread
    public static int bindSaleIcon(@Nullable View icon, @NonNull View saleIcon, String fromType) {
        if (BillingManager.isVipValid() || StatusManager.getInstance().isFreeLimitAvailable()) {
            saleIcon.setVisibility(View.GONE);
            return 0;
        }
        int eventType = SaleManager.getCurrentEventType();
        if (eventType == 0) {
            if (icon!=null) {
                icon.setVisibility(View.VISIBLE);
            }
            saleIcon.setVisibility(View.GONE);
        } else {
            if (icon!=null) {
                icon.setVisibility(View.GONE);
            }
            saleIcon.setVisibility(View.VISIBLE);
            // The flag defaults to true and is read once per bind. The Lottie icon plays until its
            // first click, and from then on it rests on its last frame (progress 1) in this bind
            // and in later binds.
            boolean needAnimSaleIcon = spStore.getBoolean("needAnimSaleIcon", true);
            LottieAnimationView lottieView = saleIcon instanceof LottieAnimationView ? (LottieAnimationView) saleIcon : null;
            if (lottieView!=null) {
                if (needAnimSaleIcon) {
                    lottieView.playAnimation();
                } else {
                    lottieView.cancelAnimation();
                    lottieView.setProgress(1);
                }
            }

            // The context is read from the icon at click time, and the chosen activity starts from
            // a plain Intent.
            ResultCallback<Class> activityResultCallback = activityClass -> {
                Context context = saleIcon.getContext();
                if(context==null){
                    return;
                }
                Intent intent = new Intent(context,activityClass);
                context.startActivity(intent);
            };
            // eventType is captured when the icon is bound. If a sale window ends while the icon
            // stays on screen, a click still opens the old activity until bindSaleIcon runs again.
            // The analytics name joins a developed-region or other-region label, fromType, and an
            // event-entry suffix.
            saleIcon.setOnClickListener(v -> {
                EventTracker.logEvent((StatusManager.getInstance().isDevelopedCountry() ? "发达地区" : "其他地区") + "_" + fromType + "_活动入口");
                switch (eventType) {
                    case 1:
                        activityResultCallback.onResult(VipChristmasActivity.class);
                        break;
                    case 2:
                        activityResultCallback.onResult(VipNewYearActivity.class);
                        break;
                    case 3:
                        activityResultCallback.onResult(VipCountdownActivity.class);
                        break;
                    default:
                        break;
                }
                if (needAnimSaleIcon&&lottieView!=null) {
                    spStore.putBoolean("needAnimSaleIcon", false);
                    lottieView.cancelAnimation();
                    lottieView.setProgress(1);
                }
            });
        }
        return eventType;
    }
}
