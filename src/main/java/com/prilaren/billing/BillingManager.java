/*
 * Wraps a Play Billing client in a lazily created singleton and reports results through one
 * BillingListener. init builds the client once, registers this object for purchase updates and
 * connects. Later work goes through runWhenConnected, which runs a task at once when the client is
 * ready, or after a fresh connection succeeds. A purchase stores the pending sku, product type and
 * consume choice; PurchaseFlowRunnable and ProductQueryCallback then query the product and launch
 * the billing flow. Live purchase updates and merged purchase queries both end in
 * onPurchasesUpdated, which drops purchases that fail the signature check before consuming,
 * acknowledging or delivering the rest.
 */
package com.prilaren.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onPurchaseAcknowledged(PurchaseWrapper purchase, String productType);
        void onPurchasesLoaded(Map<String, PurchaseWrapper> purchases);
        void onPurchaseError(String sku, @BillingClient.ProductType String productType, boolean isAlreadyOwn);
        void onPurchaseCancelled();
        void onConnected();
        void onDisconnected();
    }

    /**
     * Package-visible for ProductQueryCallback, which launches the flow on it. It is null until
     * init, and runWhenConnected and startConnection do nothing while it is null.
     */
    BillingClient billingClient;

    private Context context;
    /**
     * Package-visible so ProductQueryCallback can report query failures; each place that calls it
     * checks it for null first.
     */
    BillingListener listener;
    /**
     * pendingSku, pendingPayload and consumeOnResult describe the one purchase in flight, and a
     * new purchase overwrites them. pendingPayload holds the product type passed to
     * purchaseWithConsume and is handed back to the listener.
     */
    private String pendingSku;
    private String pendingPayload;
    private boolean consumeOnResult;
    /**
     * Set by queryAllPurchases so the next OK onPurchasesUpdated also calls onPurchasesLoaded;
     * cleared once that call is made.
     */
    private boolean queryPending;

    /**
     * Static, so the key from the latest init is used by every signature check.
     */
    private static String publicKey;

    /**
     * The JVM initialises the holder class once, on the first getInstance call, and that creates
     * the instance.
     */
    private static class BillingManagerHolder {
        private static final BillingManager instance = new BillingManager();
    }

    public static BillingManager getInstance() {
        return BillingManagerHolder.instance;
    }

    private BillingManager() {

    }

    /**
     * True only after init has built the client and its connection is up.
     */
    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * A repeat call keeps the existing client, but still stores the new context and key and starts
     * another connection.
     */
    public void init(Context context, String publicKey) {
        this.context = context;
        BillingManager.publicKey = publicKey;

        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            Log.w("BillingManager", "<<<<<<< Billing Client has build. >>>>>>>>");
        }
        // Whichever listener is set when the setup result arrives receives onConnected or
        // onDisconnected.
        startConnection(this::onBillingServiceConnected, this::onBillingServiceFailed);
    }

    private void onBillingServiceConnected() {
        if (listener != null) {
            listener.onConnected();
        }
        Log.w("BillingManager", "<<<<<<< Google Play Service has connected. >>>>>>>");
    }

    private void onBillingServiceFailed() {
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    /**
     * 进行所有已购商品查询：包括订阅型、非订阅型商品参数。
     */
    private void queryAllPurchases() {
        // Index 0 tracks in-app purchases and index 1 subscription purchases; the merged result is
        // delivered only when both are true.
        boolean[] isQueried = {false, false};//true-完成，false-未完成/失败
        queryPending = true;
        // Both callbacks add to this list, and notifyQueryIfReady reads it once both are done.
        List<Purchase> purchaseList = new ArrayList<>();
        Runnable queryCallback = () -> notifyQueryIfReady(isQueried, purchaseList);//查询结束方法

        //非订阅型商品
        queryPurchasesAsync("inapp", (result, purchases) -> {
            // A non-OK response leaves index 0 false, so this query never reports a merged result.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchaseList.addAll(purchases);
                isQueried[0] = true;
                queryCallback.run();
            }
        });

        try {//订阅型商品
            if (isSubscriptionSupported()) {
                queryPurchasesAsync("subs", (result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchaseList.addAll(purchases);
                        isQueried[1] = true;
                        queryCallback.run();
                    }
                });
            } else {
                // Without subscription support, that half counts as done with nothing added, so
                // only in-app purchases are merged.
                isQueried[1] = true;
                queryCallback.run();
            }
        } catch (Exception e) {
            // If the subscription check throws, index 1 stays false and the merged result is not
            // delivered.
            Log.e("BillingManager", "query subscription purchase error!");
        }
    }

    private void notifyQueryIfReady(boolean[] isQueried, List<Purchase> purchaseList){
        if (!isQueried[0] || !isQueried[1]) {//有一项未完成则返回
            return;
        }

        // A synthetic OK result lets the merged list follow the same path as a live purchase
        // update.
        BillingResult billingResult = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK)
                .setDebugMessage("查询所有订阅型、所有非订阅型内购项完成")
                .build();
        handleQueryResult(new PurchasesResult(billingResult, purchaseList));
    }

    /**
     * Reached from the billing client for live updates and from handleQueryResult for merged
     * queries, so both share the pending-purchase and queryPending handling.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                        @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Keyed by each purchase's first product id; a later purchase with the same id
                // replaces an earlier one.
                Map<String, Purchase> purchaseMap = new HashMap<>();

                if (purchases != null && !purchases.isEmpty()) {//购买/恢复订阅购买成功回调
                    //过滤伪造
                    for (Purchase p : purchases) {
                        collectVerifiedPurchase(p, purchaseMap);
                    }
                }
                if (listener != null) {
                    //购买成功回调
                    Purchase pendingPurchase = purchaseMap.get(pendingSku);
                    if (pendingPurchase != null) {
                        // isUpdatePurchase is true here, so consumePurchase skips its acknowledged
                        // check and needs only the PURCHASED state.
                        if (consumeOnResult) {//消耗
                            consumePurchase(pendingPurchase, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                                    Log.w("BillingManager", "consume result: "
                                            + billingResult.getResponseCode() + ", msg: " + billingResult.getDebugMessage());
                                    // The listener call and the reset of the pending fields happen
                                    // only in this response, so a purchase that consumePurchase
                                    // skips leaves them set.
                                    listener.onPurchaseAcknowledged(wrapPurchase(pendingPurchase), pendingPayload);
                                    pendingSku = "";
                                    pendingPayload = "";
                                    consumeOnResult = false;
                                }
                            }, true);
                        } else {//确认购买
                            // The ack response code is only logged; the listener hears of the
                            // purchase whatever the code is.
                            acknowledgePurchase(pendingPurchase, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                    Log.w("BillingManager", "ack code: "
                                            + billingResult.getResponseCode() + ", msg: " + billingResult.getDebugMessage());
                                    listener.onPurchaseAcknowledged(wrapPurchase(pendingPurchase), pendingPayload);
                                    // consumeOnResult is already false on this branch, so only the
                                    // sku and the type are reset.
                                    pendingSku = "";
                                    pendingPayload = "";
                                }
                            });
                        }
                    }

                    if (queryPending) {//查询结果回调
                        queryPending = false;
                        // wrapPurchases gives an empty map when nothing was verified, so the
                        // listener never gets null.
                        listener.onPurchasesLoaded(wrapPurchases(purchaseMap));
                    }
                }
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                if (listener != null) {//用户取消
                    listener.onPurchaseCancelled();
                }
                break;

            // Every other code, ITEM_ALREADY_OWNED included, reports the pending sku and product
            // type, and both stay set afterwards.
            default:
                if (listener != null) {//其他失败原因
                    listener.onPurchaseError(pendingSku, pendingPayload, responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);//购买失败回调。isAlreadyOwn:是否已拥有？
                }
                Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
                break;
        }
    }

    private void handleQueryResult(PurchasesResult result) {
        // Results are replayed only when they are OK and a client exists.
        if (billingClient != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            onPurchasesUpdated(result.getBillingResult(), result.getPurchases());
        }
    }

    private void queryPurchasesAsync(@NonNull String productType, @NonNull PurchasesResponseListener listener) {
        // Uses the QueryPurchasesParams form when product details are reported as supported, and
        // otherwise the overload that takes the type string.
        if (isProductDetailsSupported()) {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(productType)
                    .build();
            billingClient.queryPurchasesAsync(params, listener);
        } else {
            billingClient.queryPurchasesAsync(productType, listener);
        }
    }

    /**
     * Any exception from the check counts as a failure, so that purchase is dropped.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(publicKey, signedData, signature);
        } catch (Exception e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Needs a built client; a non-OK feature response is logged and treated as unsupported.
     */
    public boolean isProductDetailsSupported() {
        final BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w("BillingManager", "areProductDetailsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    public boolean isSubscriptionSupported() {
        // Same pattern for subscriptions; PurchaseFlowRunnable and queryAllPurchases call it
        // before they use subscription features.
        final BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * With isUpdatePurchase true, the check on purchase.isAcknowledged() is bypassed. Only PURCHASED purchases
     * are consumed; otherwise the listener never runs.
     */
    public void consumePurchase(@NonNull Purchase purchase, ConsumeResponseListener listener, boolean isUpdatePurchase) {
        // Worked case: isUpdatePurchase false with an unacknowledged purchase gives
        // FEATURE_NOT_SUPPORTED, so nothing is consumed; with an acknowledged purchase it gives
        // OK.
        int support = isUpdatePurchase ? BillingClient.BillingResponseCode.OK :
                purchase.isAcknowledged() ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && support == BillingClient.BillingResponseCode.OK) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    private void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        // Pending and already acknowledged purchases are skipped, and the listener is then not
        // called.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(params, listener);
        }
    }

    private PurchaseWrapper wrapPurchase(@NonNull Purchase purchase) {
        return new PurchaseWrapper(purchase);
    }

    private Map<String, PurchaseWrapper> wrapPurchases(Map<String, Purchase> purchaseMap) {
        // Null or empty input gives an immutable empty map; otherwise every key is kept and each
        // value is wrapped.
        if (purchaseMap == null || purchaseMap.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, PurchaseWrapper> ret = new HashMap<>(purchaseMap.size());
        for (Map.Entry<String, Purchase> entry : purchaseMap.entrySet()) {
            PurchaseWrapper wrapper = wrapPurchase(entry.getValue());
            ret.put(entry.getKey(), wrapper);
        }
        return ret;
    }

    private void collectVerifiedPurchase(Purchase purchase, Map<String, Purchase> output) {
        // The original JSON and the signature are checked against the key set by init, and
        // unverified purchases are left out of the map.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            return;
        }

        //购买成功内容回调
        output.put(purchase.getProducts().get(0), purchase);
    }

    /**
     * Results arrive later through onPurchasesLoaded, after a connection is made first if needed.
     */
    public void queryPurchases() {
        runWhenConnected(() -> queryAllPurchases());
    }

    public void queryProducts(@BillingClient.ProductType String productType, List<String> skuList, ProductQueryListener queryResultListener) {
        // The branch follows product-details support, not productType: when it is supported,
        // querySubscriptionDetails serves in-app and subscription products alike.
        runWhenConnected(() -> {
            if (isProductDetailsSupported()) {
                querySubscriptionDetails(productType, skuList, queryResultListener);
            } else {
                queryInAppDetails(productType, skuList, queryResultListener);
            }
        });
    }

    /**
     * consume is false, so a successful purchase is acknowledged rather than consumed.
     */
    public void purchase(Activity activity, String sku, @BillingClient.ProductType String productType) {
        purchaseWithConsume(activity, sku, productType, false);
    }

    public void purchaseWithConsume(Activity activity, String sku, @BillingClient.ProductType String productType, boolean consume) {
        // A null or empty sku logs and returns without touching the pending fields or calling the
        // listener.
        if (TextUtils.isEmpty(sku)) {
            Log.e("BillingManager", "purchase failed! sku is null");
            return;
        }
        // Set before connecting so onPurchasesUpdated can match the purchase whenever it arrives;
        // a second purchase started before the first completes overwrites them.
        pendingSku = sku;
        pendingPayload = productType;
        consumeOnResult = consume;
        runWhenConnected(new PurchaseFlowRunnable(this, productType, sku, activity));//启动一个避免重复连接的任务
    }

    private void runWhenConnected(Runnable executeOnSuccess) {
        // With no client, the task is dropped without notice. If a new connection fails, the task
        // is dropped as well, since no failure runnable is passed.
        if (billingClient == null) {
            return;
        }

        if (billingClient.isReady()) {//服务已连接
            executeOnSuccess.run();
        } else {
            startConnection(executeOnSuccess, null);//先启动连接
        }
    }

    /**
     * Either runnable may be null. Only an OK setup runs onSetupSuccess; a later disconnect is
     * only logged, and no reconnect is attempted here.
     */
    public void startConnection(Runnable onSetupSuccess, Runnable onSetupFailed) {
        if (billingClient == null) {
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {//只有服务连接成功才能执行任务
                    if (onSetupSuccess != null) {
                        onSetupSuccess.run();
                    }
                } else {//服务连接失败
                    if (onSetupFailed != null) {
                        onSetupFailed.run();
                    }
                    Log.w("BillingManager", "<<<<<<< Google Play Service connected failed >>>>>>>, billingResponseCode: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("BillingManager", "<<<<<<< Google Play Service connected failed >>>>>>>");
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setListener(@Nullable BillingListener listener) {
        if (this.listener != null) {
            this.listener = null;
        }
        this.listener = listener;
    }

    public void querySubscriptionDetails(String productType, List<String> skuList, ProductQueryListener listener) {

        // Builds one entry per sku, all with the same productType; each returned ProductDetails is
        // wrapped, and a null listener drops the result.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : skuList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(productType)
                    .build();
            productList.add(product);
        }

        QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                ;

        billingClient.queryProductDetailsAsync(params.build(), (billingResult, productDetailsList) -> {
            if (listener != null) {
                List<ProductDetailsWrapper> productDetailsWrapperList = new ArrayList<>();
                for (ProductDetails productDetails : productDetailsList) {
                    productDetailsWrapperList.add(new ProductDetailsWrapper(productDetails));
                }
                listener.onProductsQueried(billingResult, productDetailsWrapperList);
            }
        });
    }

    public void queryInAppDetails(String productType, List<String> skuList, ProductQueryListener listener) {

        // Older SKU-details path; a null result list becomes an empty list for the listener.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(productType);

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            if (listener != null) {
                List<ProductDetailsWrapper> productDetailsWrapperList = new ArrayList<>();
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        productDetailsWrapperList.add(new ProductDetailsWrapper(skuDetails));
                    }
                }
                listener.onProductsQueried(billingResult, productDetailsWrapperList);
            }
        });
    }

    /**
     * Returns the builder, and ProductQueryCallback calls build() on it before launching the flow.
     */
    final BillingFlowParams.Builder buildFlowParams(ProductDetailsWrapper productDetailsWrapper) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        // ProductDetails wrappers get a one-entry product-details list; SkuDetails wrappers use
        // setSkuDetails.
        if (productDetailsWrapper.isProductDetailsType()) {
            ProductDetails productDetails = productDetailsWrapper.getProductDetails();
            BillingFlowParams.ProductDetailsParams.Builder flowParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails);

            // When productDetails.getProductType() equals SUBS, only the first subscription offer's token is
            // attached. With no offers, none is set.
            if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
                List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                if (offerDetails != null && !offerDetails.isEmpty()) {
                    flowParamsBuilder.setOfferToken(offerDetails.get(0).getOfferToken());
                }
            }

            builder
                    .setProductDetailsParamsList(Collections.singletonList(flowParamsBuilder.build()))
                    .build();
        } else {
            builder
                    .setSkuDetails(productDetailsWrapper.getSkuDetails())
                    .build();
        }
        return builder;
    }
}
