/*
 * Shared entry point that resolves the Activity behind a view's context through ActivityUtils and
 * passes it, with the close listener, to InterstitialAdManager. A true result means a loaded
 * interstitial was shown. init only copies the context from AdManager.
 */
package com.prilaren.ads.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prilaren.ads.AdManager;
import com.prilaren.ads.interstitial.InterstitialAdManager;
import com.prilaren.utils.ActivityUtils;

public class AdDisplayManager {

    private static AdDisplayManager INSTANCE = new AdDisplayManager();

    private Context context;

    public static AdDisplayManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        this.context = AdManager.getInstance().getContext();
    }

    public boolean showAd(View view, AdRequestSource adRequestSource, AdCloseListener adCloseListener) {
        Activity act = ActivityUtils.getActivity(view.getContext());
        return InterstitialAdManager.getInstance().showAd(adCloseListener, act);
    }
}
