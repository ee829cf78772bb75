/*
 * One eagerly created instance serves the whole process. getContext is null until init has run,
 * and isInitialized reports whether it has. Both config getters return the same objects on every
 * call. The two show methods make the same AdDisplayManager call with their arguments unchanged.
 */
package com.prilaren.ads;

import android.content.Context;
import android.view.View;

import com.prilaren.ads.listener.AdCloseListener;
import com.prilaren.ads.listener.AdDisplayManager;
import com.prilaren.ads.listener.AdRequestSource;

/**
 * Process-wide gate for the app's ads: holds the application context once init has run, the
 * banner and interstitial settings, and hands show requests to AdDisplayManager.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    private Context context;
    private boolean initialized;
    private final BannerConfig bannerConfig = new BannerConfig();
    private final InterstitialConfig interstitialConfig = new InterstitialConfig();

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is stored so the static instance does not keep a passed Activity
        // alive; the given context is used if there is none. Calling init again replaces the
        // stored context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public BannerConfig getBannerConfig() {
        return bannerConfig;
    }

    public InterstitialConfig getInterstitialConfig() {
        return interstitialConfig;
    }

    /** True when an interstitial was shown; the close listener then runs when it is dismissed. */
    public boolean showAd(View view, AdRequestSource source, AdCloseListener closeListener) {
        return AdDisplayManager.getInstance().showAd(view, source, closeListener);
    }

    /**
     * Makes the same AdDisplayManager call as showAd, so its return value and close handling are
     * the same.
     */
    public boolean showInterstitialAd(View view, AdRequestSource source, AdCloseListener closeListener) {
        return AdDisplayManager.getInstance().showAd(view, source, closeListener);
    }

    /**
     * Banner settings start enabled; this class has no setters.
     */
    public static class BannerConfig {
        private String bannerAdId = "";
        private boolean bannerEnabled = true;

        public String getBannerAdId() {
            return bannerAdId;
        }

        public boolean isBannerEnabled() {
            return bannerEnabled;
        }
    }

    /**
     * Interstitials start enabled, but showing them on start or on resume starts off.
     */
    public static class InterstitialConfig {
        private String interstitialAdUnitId = "";
        private boolean adsEnabled = true;
        private boolean showOnStart;
        private boolean showOnResume;

        public String getInterstitialAdUnitId() {
            return interstitialAdUnitId;
        }

        public boolean isAdsEnabled() {
            return adsEnabled;
        }

        public boolean isShowOnStart() {
            return showOnStart;
        }

        public boolean isShowOnResume() {
            return showOnResume;
        }
    }
}
