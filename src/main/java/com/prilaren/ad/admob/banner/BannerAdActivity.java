/*
 * Base activity that ties a banner ad handler to the activity lifecycle. The handler is created
 * lazily on the first resume while the banner is meant to be visible, and is then paused, resumed
 * and destroyed along with the activity.
 */
package com.prilaren.ad.admob.banner;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class BannerAdActivity extends Activity {


    private BannerAdHandler adHandler;
    private boolean bannerVisible = true;

    public void setBannerVisible(boolean isVisible) {
        bannerVisible = isVisible;

        // Before the first resume there is no handler yet, so this call only records the flag that
        // onResume checks.
        applyVisibility(bannerVisible ? View.VISIBLE : View.GONE);
    }

    protected void applyVisibility(int visibility) {
        if (adHandler != null) {
            adHandler.setVisibility(visibility);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (adHandler != null) {
            adHandler.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adHandler != null) {
            adHandler.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerVisible) {
            if (adHandler == null) {
                adHandler = new BannerAdHandler(this);
            }
        }

        if (adHandler != null) {
            adHandler.resume();
        }
    }
}
