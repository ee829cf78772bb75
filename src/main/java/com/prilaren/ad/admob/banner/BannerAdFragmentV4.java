/*
 * Fragment counterpart of the banner base activities. It forwards destroy, pause and resume to its
 * banner handler, and skips each call while no handler is present.
 */
package com.prilaren.ad.admob.banner;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BannerAdFragmentV4 extends Fragment {

    private BannerAdHandler adHandler;
    private boolean bannerVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (adHandler != null) {
            adHandler.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adHandler != null) {
            adHandler.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Unlike the activity bases, resume here creates no handler.
        super.onResume();
        if (adHandler != null) {
            adHandler.resume();
        }
    }
}
