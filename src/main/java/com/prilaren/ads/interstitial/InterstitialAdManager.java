/*
 * Holds a loaded interstitial ad in one shared instance and shows it when asked. init must run
 * first: it reads the interstitial config, stores the context and, when ads are enabled, starts
 * the first load. After a dismissal or a failed show, the held ad is cleared and the next one is
 * requested. A failed load only sets a flag, which the next showAd call acts on. The close
 * listener given to showAd waits in a field until the shown ad is dismissed.
 */
package com.prilaren.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prilaren.ads.AdManager;
import com.prilaren.ads.listener.AdCloseListener;

public class InterstitialAdManager {

    private static final InterstitialAdManager instance = new InterstitialAdManager();
    private Context context;

    private InterstitialAd interstitialAd = null;

    /**
     * Set by a failed load and cleared by showAd when it retries, so a failure is retried only
     * when a show is asked for.
     */
    private boolean adLoadFailed ;
    private boolean adsEnabled = true;
    /**
     * Replaced on each showAd call, so only the listener from the latest call hears a dismissal.
     */
    private AdCloseListener closeListener;


    private boolean showOnStart = false;
    private boolean showOnResume = false;

    public static InterstitialAdManager getInstance(){
        return instance;
    }

    private AdRequest.Builder createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        for (String testDeviceId : TestDeviceIds.testDeviceIds) {
        }
        return builder;
    }

    private void loadAdIfEnabled(){
        loadAd();
    }

    /**
     * Asynchronous: the ad arrives in the callback, not as a return value, and context must have
     * been set by init.
     */
    private void loadAd(){
        // a new ad is only requested while none is held
        if (interstitialAd != null) {
            return;
        }

        InterstitialAd.load(context,
                AdManager.getInstance().getInterstitialConfig().getInterstitialAdUnitId(),
                createAdRequest().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                        super.onAdLoaded(loadedAd);
                        interstitialAd = loadedAd;

                        // Attached to each newly loaded ad. Both dismissal and a failed show drop
                        // the used ad and start another load, so every use is followed by a fresh
                        // request.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();

                                if (closeListener != null) {
                                    closeListener.onAdClosed();
                                }
                                // Clearing must come before loadAd, because loadAd returns at once
                                // while an ad is held, and no new ad would be requested.
                                interstitialAd = null;
                                loadAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                                super.onAdFailedToShowFullScreenContent(error);
                                interstitialAd = null;
                                loadAd();
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // No retry is scheduled here; the ad stays null until showAd sees this
                        // flag.
                        adLoadFailed = true;
                        return;
                    }
                });

    }

    /**
     * Builds a new request on each call from the same builder that loading uses.
     */
    public AdRequest getAdRequest() {
        return createAdRequest().build();
    }


    /**
     * Shows the interstitial ad if one is loaded; otherwise returns false.
     */
    public boolean showAd(AdCloseListener closeListener, Activity act) {
        // Stored before the check, so it replaces any earlier listener whether or not this call
        // shows an ad.
        this.closeListener = closeListener;

        if (interstitialAd != null) {
            // show returns at once; the listener runs later, from onAdDismissedFullScreenContent.
            interstitialAd.show(act);
            return true;
        } else {
            // The flag is cleared before reloading so that repeated calls during the new load
            // start no further loads; this call still returns without an ad, since loading is
            // asynchronous.
            if (adLoadFailed && adsEnabled) {
                adLoadFailed = false;
                loadAd();
            }
            return tryShowAdFallback(act);
        }
    }

    public void init(Context context) {
        // The config is read once per init; later changes apply only after another init.
        adsEnabled = AdManager.getInstance().getInterstitialConfig().isAdsEnabled();
        showOnStart = AdManager.getInstance().getInterstitialConfig().isShowOnStart();
        showOnResume = AdManager.getInstance().getInterstitialConfig().isShowOnResume();
        this.context = context;

        if(adsEnabled){
            loadAdIfEnabled();
        }
    }

    private boolean tryShowAdFallback(Activity activity) {
        return false;
    }

}
