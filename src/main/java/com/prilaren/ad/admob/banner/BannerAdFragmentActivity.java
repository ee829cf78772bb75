/*
 * Wires the banner lifecycle into a FragmentActivity in the same way as the plain activity base.
 * The handler is built on the first resume while the banner is visible, and pause, resume and
 * destroy are forwarded to it once it exists.
 */
package com.prilaren.ad.admob.banner;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.prilaren.utils.LogUtil;

public class BannerAdFragmentActivity extends FragmentActivity {

    private BannerAdHandler adHandler;
    private boolean bannerVisible = true;

    public void setBannerVisible(boolean isVisible) {
        bannerVisible = isVisible;
        applyVisibility(bannerVisible ? View.VISIBLE : View.GONE);
    }

    protected void applyVisibility(int visibility) {
         if (adHandler != null) {
            adHandler.setVisibility(visibility);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A BadParcelableException thrown while restoring saved state is logged instead of
        // crashing the activity, and onCreate then returns normally.
        try {
            super.onCreate(savedInstanceState);
        } catch (BadParcelableException e) {
            LogUtil.log("BannerAdFragmentActivit", "onCreate: " + e);
        }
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
        // Hiding the banner later does not drop the handler. Once created, it keeps being resumed
        // and only its visibility changes.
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
