/*
 * Callback run when a shown interstitial ad is dismissed.
 */
package com.prilaren.ads.listener;

public interface AdCloseListener {

    void onAdClosed();

}
