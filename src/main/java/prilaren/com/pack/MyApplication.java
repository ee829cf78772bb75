package prilaren.com.pack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.prilaren.ads.AdManager;
import com.prilaren.ads.interstitial.InterstitialAdManager;
import com.prilaren.ads.listener.AdDisplayManager;
import com.prilaren.hdl.humanseg.HumanSeg;
import com.prilaren.referraltraffic.core.ReferralTrafficManager;
import com.prilaren.segment.NcnnNet;
import com.prilaren.segment.SegHelper;
import com.prilaren.utils.AdSizeConstants;
import com.prilaren.utils.EncryptShaderUtil;

import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.util.CrashHandler;
import prilaren.com.pack.util.FeatureFlags;
import prilaren.com.pack.util.ScreenUtil;

/**
 * The application: holds the app context and the screen sizes every screen reads, and performs
 * the start-up nothing else does (shader assets, activity tracking, crash handling, billing, segmenter, ads).
 */
public class MyApplication extends Application {

    public static Context appContext;
    /** The same application context as appContext. */
    public static Context context;
    public static int screenWidth, screenHeight;
    /** Real display height, including the status and navigation bars. */
    public static int totalHeight;
    /** Height the screens lay out in; TextAdvanceActivity subtracts both bars from it. */
    public static int contentHeight;
    public static int statusBarHeight, navigationBarHeight;
    /** EncryptShaderUtil could not load its native library: SplashActivity refuses to start. */
    public static boolean shaderInitFailed;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = context = getApplicationContext();

        EncryptShaderUtil.instance.init(this, true);
        shaderInitFailed = EncryptShaderUtil.instance.initFailure;

        screenWidth = ScreenUtil.getCachedScreenWidth();
        screenHeight = ScreenUtil.getDisplayHeight(this);
        totalHeight = ScreenUtil.getRealScreenHeight(this);
        contentHeight = totalHeight;
        statusBarHeight = ScreenUtil.getStatusBarHeight();
        int navId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = navId > 0 ? getResources().getDimensionPixelSize(navId) : 0;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { ActivityTracker.getInstance().track(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { ActivityTracker.getInstance().setCurrentActivity(a); }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { ActivityTracker.getInstance().removeActivity(a); }
        });

        // CrashHandler re-enters the main looper forever, which would never return under a
        // Robolectric (test) looper.
        if (!"robolectric".equals(Build.FINGERPRINT)) {
            CrashHandler.init();
        }

        BillingManager.init(this);

        // The person segmenter: one net, made ready for both of its users.
        NcnnNet segNet = new NcnnNet();
        HumanSeg.getInstance().sync(segNet, true);
        SegHelper.getInstance().setModel(segNet, true);

        AdSizeConstants.context = AdSizeConstants.sizeContext = this;
        AdManager.getInstance().init(this);
        InterstitialAdManager.getInstance().init(this);
        AdDisplayManager.getInstance().init();
        ReferralTrafficManager.getInstance().init(this, new String[]{"gp", "cn", "hw"}[FeatureFlags.getChannel()], FeatureFlags.getVersionName());
    }
}
