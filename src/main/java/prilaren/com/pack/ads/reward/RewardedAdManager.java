package prilaren.com.pack.ads.reward;

import android.app.Activity;

/**
 * Rewarded ads. The ad SDK here serves no rewarded ad, so showAd shows nothing, never calls
 * onRewarded and returns false; callers then fall back to their other paths.
 */
public enum RewardedAdManager {
    INSTANCE;

    public boolean showAd(Activity activity, Runnable onRewarded) {
        return false;
    }
}
