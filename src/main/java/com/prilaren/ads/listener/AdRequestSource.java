/*
 * Declares no methods; it only types a parameter of AdDisplayManager.showAd.
 */
package com.prilaren.ads.listener;

public interface AdRequestSource {

}
