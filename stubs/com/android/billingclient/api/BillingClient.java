// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is not
// served here. It answers as the store does for a user who has paid for nothing: no purchases, and
// every purchase flow ends with USER_CANCELED. Only tests put purchases in `purchases`.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "fff";
    }

    /**
     * What the store holds for this user, by product type. The stand-in never adds to it; a test
     * does, with purchases it signs itself. A purchase flow completes only for a product found here.
     */
    static final Map<String, List<Purchase>> purchases = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static List<Purchase> owned(String productType) {
        synchronized (purchases) {
            List<Purchase> list = purchases.get(productType);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // In this stub the client is ready at once and setup always reports OK. Play Billing
        // connects to the store service asynchronously and can report a failure or a disconnect,
        // which this stub never does.
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /**
     * Every feature reads as supported here, whatever its name. Play Billing answers
     * FEATURE_NOT_SUPPORTED where the store lacks the feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        queryPurchasesAsync(params.productType, l);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        List<Purchase> list = owned(productType);
        main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        // A detail is made for every product asked for. Play Billing returns only products the
        // store knows.
        for (QueryProductDetailsParams.Product p : params.productList) {
            list.add(new ProductDetails(p.productId, p.productType));
        }
        main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku, params.type));
        }
        main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
    }

    /** The flow ends with USER_CANCELED unless a test has put a purchase of the product in `purchases`. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String id = params.productId();
        List<Purchase> bought = new ArrayList<>();
        for (Purchase p : owned(params.productType())) {
            if (bought.isEmpty() && p.getProducts().contains(id)) {
                bought.add(p);
            }
        }
        BillingResult r = result(bought.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        main.post(() -> listener.onPurchasesUpdated(r, bought.isEmpty() ? null : bought));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        // The stored purchase is left as it is, so its acknowledged flag never changes. Play
        // Billing marks the purchase acknowledged.
        main.post(() -> l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        synchronized (purchases) {
            for (List<Purchase> list : purchases.values()) {
                list.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
            }
        }
        main.post(() -> l.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }
}
