/*
 * Continues a purchase once its product query returns. On an OK result with at least one product,
 * it builds flow params from the first product and launches the billing flow on the stored
 * activity. Otherwise it reports onPurchaseError with isAlreadyOwn false, if a listener is set.
 */
package com.prilaren.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;

import java.util.List;

class ProductQueryCallback implements ProductQueryListener {
    final PurchaseFlowRunnable flowRunnable;

    ProductQueryCallback(PurchaseFlowRunnable flowRunnable) {
        this.flowRunnable = flowRunnable;
    }

    @Override
    public void onProductsQueried(@NonNull BillingResult billingResult, @NonNull List<ProductDetailsWrapper> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
            ProductDetailsWrapper productDetailsWrapper = productDetailsList.get(0);
            BillingFlowParams.Builder flowParamsBuilder = flowRunnable.billingManager.buildFlowParams(productDetailsWrapper);
            // The purchase outcome arrives later through BillingManager.onPurchasesUpdated, not
            // here.
            flowRunnable.billingManager.billingClient.launchBillingFlow(flowRunnable.activity, flowParamsBuilder.build());//启动购买流程
        } else if (flowRunnable.billingManager.listener != null) {
            flowRunnable.billingManager.listener.onPurchaseError(flowRunnable.sku, flowRunnable.productType, false);
        }
    }
}
