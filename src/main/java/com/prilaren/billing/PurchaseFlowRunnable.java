/*
 * Task that runWhenConnected runs once billing is connected: it checks the product type, then
 * queries the single sku and lets ProductQueryCallback launch the purchase.
 */
package com.prilaren.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

class PurchaseFlowRunnable implements Runnable {
    final Activity activity;
    final String sku;
    final String productType;
    final BillingManager billingManager;

    PurchaseFlowRunnable(BillingManager billingManager, String productType, String sku, Activity activity) {
        this.billingManager = billingManager;
        this.productType = productType;
        this.sku = sku;
        this.activity = activity;
    }

    @Override
    public void run() {
        // An unknown type, or subscriptions without support, stop here with no listener callback,
        // and the pending fields set by purchaseWithConsume stay set.
        if (!BillingClient.ProductType.SUBS.equals(productType) && !BillingClient.ProductType.INAPP.equals(productType)) {
            Log.w("BillingManager", "<<<<<< Invalid ProductType!! >>>>>>");
            return;
        }
        if (BillingClient.ProductType.SUBS.equals(productType) && !billingManager.isSubscriptionSupported()) {
            return;
        }

        List<String> skuList = new ArrayList<>(1);
        skuList.add(sku);

        billingManager.queryProducts(productType, skuList, new ProductQueryCallback(this));
    }
}
