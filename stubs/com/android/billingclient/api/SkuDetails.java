// Stand-in for Google Play Billing's SkuDetails (the older details type). Like ProductDetails here,
// it carries the sku and its type only: the stand-in store has no prices.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "";
    }

    public String getPrice() {
        return "";
    }

    public long getPriceAmountMicros() {
        return 0;
    }

    public String getPriceCurrencyCode() {
        return "";
    }

    public String getFreeTrialPeriod() {
        return "";
    }

    public String getIntroductoryPrice() {
        return "";
    }

    public String getSubscriptionPeriod() {
        return "";
    }

    public String getOriginalPrice() {
        return "";
    }

    public int getIntroductoryPriceCycles() {
        return 0;
    }

    public long getIntroductoryPriceAmountMicros() {
        return 0;
    }
}
