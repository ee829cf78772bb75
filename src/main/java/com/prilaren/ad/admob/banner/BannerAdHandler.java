/*
 * Creates and drives one AdMob banner inside the layoutAdmobBannerAd container, which is found in
 * an activity or a view. Construction sizes that container from the screen width. Each resume
 * checks that AdManager is initialized and that the container exists, resumes any existing AdView
 * and, if banners are enabled in the config, requests an ad. The AdView is built on the first such
 * load, sized from the container width with its height capped, and reused after that. pause,
 * destroy and setVisibility forward to whichever views exist.
 */
package com.prilaren.ad.admob.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.prilaren.ads.AdManager;
import com.prilaren.ads.interstitial.DimenUtils;
import com.prilaren.ads.interstitial.InterstitialAdManager;
import com.prilaren.resource.ViewIds;
import com.prilaren.utils.AdSizeConstants;
import com.prilaren.utils.LogUtil;

public class BannerAdHandler {

    private AdView adView = null;
    private final RelativeLayout container;
    private AdSize adSize;

    /**
     * A single listener shared by the AdView; it only logs the loaded ad unit id or the failure
     * code.
     */
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            LogUtil.log("ADTAG", "onAdLoaded: " + AdManager.getInstance().getBannerConfig().getBannerAdId());
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            LogUtil.log("ADTAG", "onAdFailedToLoad: " + loadAdError.getCode());
        }
    };

    public BannerAdHandler(Activity activity) {
        container = activity.findViewById(ViewIds.layoutAdmobBannerAd);
        updateContainerSize(activity);
    }

    public BannerAdHandler(View view) {
        container = view.findViewById(ViewIds.layoutAdmobBannerAd);
        updateContainerSize(view.getContext());
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (!AdManager.getInstance().isInitialized()) {
            Log.e("BannerAdHandler", "AdManager没有完成初始化");
            return;
        }

        if (container == null) {
            Log.e("BannerAdHandler", "R.id.layout_admob_banner_ad为空!");
            return;
        }

        // An existing AdView is resumed first, and then a new ad is requested on every resume, not
        // only the first.
        if (adView != null) {
            adView.resume();
        }

        loadAdIfEnabled();
    }

    private void loadAdIfEnabled() {

        if (AdManager.getInstance().getBannerConfig().isBannerEnabled()) {
            loadAd();
        }
    }

    private void loadAd() {
        // The AdView is created, sized and attached only once. Later calls reuse it and simply
        // issue another load.
        if (adView == null) {

            adView = new AdView(container.getContext());
            adView.setAdUnitId(AdManager.getInstance().getBannerConfig().getBannerAdId());

            configureAdView(adView);

            adView.setAdListener(adListener);
            container.addView(adView);
        }
        // Any error from loadAd, including throwables that are not Exceptions, is printed and
        // ignored, so a failed request does not propagate to the host screen.
        try {
            adView.loadAd(InterstitialAdManager.getInstance().getAdRequest());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private AdSize computeAdSize() {

        // A width of zero or less, as happens before layout, falls back to the screen width. The
        // pixel width is then converted to dp for the adaptive size.
        float adWidthPx = container.getWidth();

        if (adWidthPx <= 0) {
            adWidthPx = DimenUtils.getScreenWidth();
        }
        int adWidth = DimenUtils.pxToDp((int) adWidthPx);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AdSizeConstants.context, adWidth);
    }

    private AdSize getScreenAdSize(Context context) {

        //获取屏幕宽度

        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();

        float densityy = outMetrics.density;

        // For example, 1080 px at density 3.0 gives a 360 dp wide adaptive banner.
        int adWidthPixels = outMetrics.widthPixels;

        //屏幕宽度转换成dp
        int adWidth = (int) (adWidthPixels / densityy);

        //按屏幕宽度获取广告大小
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    private RelativeLayout.LayoutParams createLayoutParams(AdSize adSize) {

        // AdSize dimensions are in dp, so they are converted to pixels here, and the banner is
        // centered inside the RelativeLayout container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(adSize.getWidth()), DimenUtils.dpToPx(adSize.getHeight()));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }

    private void updateContainerSize(Context context) {

        // This screen-based size is later replaced by the size computed in configureAdView.
        adSize = getScreenAdSize(context);
        if (container != null) {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = adSize.getWidthInPixels(context);
            layoutParams.height = adSize.getHeightInPixels(context);
            container.setLayoutParams(layoutParams);
        }
    }

    // Caps the banner height at 65 while keeping its aspect ratio
    private void configureAdView(AdView adView) {
        adSize = computeAdSize();

        if (adSize != null) {
            float width = adSize.getWidth();
            float maxHeight = 65f;
            float height = adSize.getHeight();
            if (height > maxHeight) {
                // For example, a 360 by 90 size becomes 360 / 90 * 65 = 260 wide and 65 high,
                // which keeps the 4:1 ratio.
                adSize = new AdSize(((int) (width / height * maxHeight)), ((int) maxHeight));
            }
        } else {
            adSize = AdSize.BANNER;
        }

        adView.setAdSize(adSize);
        adView.setLayoutParams(createLayoutParams(adSize));
    }

    public void setVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }

        if (adView != null) {
            adView.setVisibility(visibility);
        }
    }
}
