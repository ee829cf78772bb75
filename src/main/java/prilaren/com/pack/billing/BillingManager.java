/*
 * Tracks what the user owns and passes changes on to the UI. init stores the prefs and makes this
 * object the listener of the underlying billing library, which then calls back on connection and
 * on purchase events. On connection it asks for current purchases and for the details of every VIP
 * subscription and one-time SKU, caching their prices for the price getters. Purchase callbacks
 * rewrite the saved SKU set and post EventBus events so screens refresh. Every VIP check reads
 * prefs at call time, so its answer can change between calls with no event posted.
 */
package prilaren.com.pack.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.prilaren.billing.ProductDetailsWrapper;
import com.prilaren.billing.PurchaseWrapper;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.event.PackPurchaseEvent;

/**
 * The app's purchase state, over com.prilaren.billing.BillingManager. Owned SKUs and the end of a
 * free trial are kept in prefs, so they hold before the store answers. VIP means a VIP SKU is owned
 * or a trial is still running. Before init nothing is owned.
 */
public class BillingManager implements com.prilaren.billing.BillingManager.BillingListener {
    private static final String TAG = "BillingManager";
    /** The app's store key (base64 X.509 RSA): purchases whose signature it does not verify are dropped. */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnU47Rn+ymZ8hIBbQx0z2xxIgM0sauKfK418MakICtD9v0T/8gSNeUZrF3GCVmL11znrTdw/fUVQX/PyCuW6zcNhdM1CxWnx4KJtYaGGgGVgHM3BbU/uZdHmpyLE7H9z6ff4UUsYKmlNF4XhWVahWlevlq4thRhhNW6X6HgXs392mssVCU20DJgu+Xxbq8xNLs+aXrhPxE6oMf7TkCCEbYrfK7DtolXsGB1XETRcsEuCM5CxuccssJ1iJ9TCdX2B1sV2TevVVx/dPQTiHcEf5sr6LZd3Cq/WJG7pbQFgg6FL5MXB2aR4j2VniLGRhYHOX2T3oj5l4+r99DAopVmrPEQIDAQAB";
    private static final String SKU = "com.cerdillac.phototool.";
    /**
     * Full product ids. isVipSku and the product queries both use these two lists, so a new VIP
     * product must be added here to count as VIP and to get a store price.
     */
    private static final List<String> VIP_SUBS = Arrays.asList(SKU + "monthly", SKU + "newmonthly",
            SKU + "monthly20200811", SKU + "newyearly", SKU + "yearly20200811", SKU + "monthlysale",
            SKU + "discountyearlysubscription", SKU + "privilegeyearlysubscription");
    private static final List<String> VIP_INAPP = Arrays.asList(SKU + "onetime", SKU + "newonetime",
            SKU + "newonetimepurchase", SKU + "christmasonetimepurchase", SKU + "xmasonetimepurchase");
    /**
     * 86,400,000 ms, held as a long so that days * DAY_MILLIS is computed in long arithmetic.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Created eagerly; it is the single listener object that init registers with the library.
     */
    private static final BillingManager instance = new BillingManager();
    /**
     * Null until init; every reader checks for null, so calls before init report nothing owned and
     * write nothing.
     */
    private static SharedPreferences prefs;
    /** Store prices by SKU, filled when the product query answers. */
    private static final Map<String, String> prices = new HashMap<>();

    public static BillingManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Prefs are set before the library starts, so callbacks that save owned SKUs have
        // somewhere to write.
        prefs = context.getSharedPreferences("billing", Context.MODE_PRIVATE);
        com.prilaren.billing.BillingManager manager = com.prilaren.billing.BillingManager.getInstance();
        manager.setListener(instance);
        // The library gets the application context rather than the caller's.
        manager.init(context.getApplicationContext(), PUBLIC_KEY);
    }

    private static Set<String> ownedSkus() {
        // Returns the stored set itself; callers that add to it copy it first, since a set
        // returned by SharedPreferences must not be modified.
        return prefs == null ? Collections.<String>emptySet() : prefs.getStringSet("ownedSkus", Collections.<String>emptySet());
    }

    private static boolean isVipSku(String sku) {
        return VIP_SUBS.contains(sku) || VIP_INAPP.contains(sku);
    }

    public static boolean isBillingReady() {
        // An owned VIP SKU is enough; owned non-VIP SKUs do not count. Failing that, a trial
        // counts while now is before trialEnd, which reads 0 when no trial was ever started, so
        // the result is false.
        for (String sku : ownedSkus()) {
            if (isVipSku(sku)) {
                return true;
            }
        }
        return prefs != null && System.currentTimeMillis() < prefs.getLong("trialEnd", 0);
    }

    /**
     * isVip, isVipValid and isAllUnlocked all return the same answer as isBillingReady.
     */
    public static boolean isVip() {
        return isBillingReady();
    }

    public static boolean isVipValid() {
        return isBillingReady();
    }

    public static boolean isAllUnlocked() {
        return isBillingReady();
    }

    /** Owned, not counting VIP. */
    public static boolean isPurchased(String sku) {
        return ownedSkus().contains(sku);
    }

    /** Owned, or unlocked by VIP. */
    public static boolean isUnlockedSku(String sku) {
        // Example: for a pack SKU that was never bought, a VIP user still gets true.
        return isPurchased(sku) || isBillingReady();
    }

    /** A trial never shortens one already running. */
    public static void startFreeTrial(int days) {
        if (prefs == null) {
            return;
        }
        // Example: days = 7 gives now + 604,800,000 ms. Zero or negative days give an end at or
        // before now, which is still written if it is later than the saved end, but unlocks
        // nothing.
        long end = System.currentTimeMillis() + days * DAY_MILLIS;
        if (end > prefs.getLong("trialEnd", 0)) {
            prefs.edit().putLong("trialEnd", end).apply();
        }
    }

    public static void purchaseSubscription(Activity activity, String sku) {
        com.prilaren.billing.BillingManager.getInstance().purchase(activity, sku, BillingClient.ProductType.SUBS);
    }

    /**
     * purchaseOneTime and purchaseInApp make the same in-app purchase call.
     */
    public static void purchaseOneTime(Activity activity, String sku) {
        com.prilaren.billing.BillingManager.getInstance().purchase(activity, sku, BillingClient.ProductType.INAPP);
    }

    public static void purchaseInApp(Activity activity, String sku) {
        com.prilaren.billing.BillingManager.getInstance().purchase(activity, sku, BillingClient.ProductType.INAPP);
    }

    /** The store's price, or the app's list price until the store has answered with one. */
    private static String price(String sku, String fallback) {
        // Cached keys are full product ids, so the suffix gets the common prefix first; a missing
        // or empty price falls back.
        String price = prices.get(SKU + sku);
        return TextUtils.isEmpty(price) ? fallback : price;
    }

    public static String getMonthlyPrice(boolean developed) {
        // Example: getMonthlyPrice(true) returns "$3.99" until the query answers, then the store's
        // string for the monthly20200811 product.
        return developed ? price("monthly20200811", "$3.99") : price("newmonthly", "$3.99");
    }

    public static String getNewYearlyPrice(boolean developed) {
        // The two branches fall back to different list prices: "$11.99" when developed is true,
        // "$9.99" otherwise.
        return developed ? price("yearly20200811", "$11.99") : price("newyearly", "$9.99");
    }

    public static String getYearlyPrice(boolean developed) {
        return developed ? price("privilegeyearlysubscription", "$9.99") : price("discountyearlysubscription", "$7.99");
    }

    public static String getOneTimePrice(boolean developed) {
        return developed ? price("newonetimepurchase", "$13.99") : price("onetime", "$9.99");
    }

    public static String getXmasOneTimePrice(boolean developed) {
        return developed ? price("christmasonetimepurchase", "$13.99") : price("xmasonetimepurchase", "$9.99");
    }

    /** The lifetime sale in Settings is the holiday one-time offer. */
    public static String getSalePrice(boolean developed) {
        return getXmasOneTimePrice(developed);
    }

    /**
     * apply writes the in-memory prefs at once and the file in the background, so ownedSkus() sees
     * the new set right away.
     */
    private static void saveOwned(Set<String> owned) {
        if (prefs != null) {
            prefs.edit().putStringSet("ownedSkus", owned).apply();
        }
    }

    private void onProductsQueried(com.android.billingclient.api.BillingResult result, List<ProductDetailsWrapper> list) {
        // Each returned product overwrites the cached price under its full id, which is the key
        // that price() builds.
        for (ProductDetailsWrapper details : list) {
            prices.put(details.getSku(), details.getPrice());
        }
    }

    @Override
    public void onConnected() {
        com.prilaren.billing.BillingManager manager = com.prilaren.billing.BillingManager.getInstance();
        // Purchases and prices are queried on every connection, so a reconnect refreshes both; the
        // subscription list goes as SUBS and the one-time list as INAPP.
        manager.queryPurchases();
        manager.queryProducts(BillingClient.ProductType.SUBS, VIP_SUBS, this::onProductsQueried);
        manager.queryProducts(BillingClient.ProductType.INAPP, VIP_INAPP, this::onProductsQueried);
    }

    @Override
    public void onDisconnected() {
        // Nothing is reset here: saved SKUs and cached prices stay in use while disconnected.
        Log.w(TAG, "billing service disconnected");
    }

    /** The store's list replaces the saved one; VIP pages and buttons refresh only when it changed. */
    @Override
    public void onPurchasesLoaded(Map<String, PurchaseWrapper> purchases) {
        // Built from scratch, so any SKU the store no longer reports is dropped, VIP or not; the
        // trial end is stored separately and is kept. A purchase can carry several product ids,
        // and all are added.
        Set<String> owned = new HashSet<>();
        for (PurchaseWrapper purchase : purchases.values()) {
            owned.addAll(purchase.getProductIds());
        }
        // Set equality ignores order, so a repeat load with the same SKUs saves and posts nothing.
        if (!owned.equals(ownedSkus())) {
            saveOwned(owned);
            EventBus.getDefault().post(new BaseEvent(BaseEvent.BillingVipUpdate));
        }
    }

    @Override
    public void onPurchaseAcknowledged(PurchaseWrapper purchase, String productType) {
        // Copied before adding, since the prefs set must not change in place; the acknowledged ids
        // are merged into the saved ones, not put in their place.
        Set<String> owned = new HashSet<>(ownedSkus());
        owned.addAll(purchase.getProductIds());
        saveOwned(owned);
        // Posted on every acknowledgement, even when the ids were already saved.
        EventBus.getDefault().post(new BaseEvent(BaseEvent.BillingVipUpdate));
        // If any id is outside the VIP lists, the pack and sticker events are posted once; break
        // stops repeats when a purchase holds several such ids.
        for (String sku : purchase.getProductIds()) {
            if (!isVipSku(sku)) {
                EventBus.getDefault().post(new PackPurchaseEvent());
                EventBus.getDefault().post(new BaseEvent(BaseEvent.BillingStickerUpdate));
                break;
            }
        }
    }

    /** An item the store says is already owned is restored by querying purchases again. */
    @Override
    public void onPurchaseError(String sku, String productType, boolean isAlreadyOwn) {
        Log.w(TAG, "purchase failed: " + sku + ", already owned: " + isAlreadyOwn);
        if (isAlreadyOwn) {
            com.prilaren.billing.BillingManager.getInstance().queryPurchases();
        }
    }

    @Override
    public void onPurchaseCancelled() {
        // Nothing to undo: no state changes before a purchase succeeds.
        Log.i(TAG, "purchase cancelled");
    }
}
