/*
 * Gives one view of a product from either the newer ProductDetails result or the older SkuDetails
 * result, copying the values it needs at construction. The constructor used fixes which source
 * object is held, and buildFlowParams reads isProductDetailsType to choose how to start a
 * purchase. Values the source does not supply keep their field initialisers, and numbers stay
 * zero.
 */
package com.prilaren.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class ProductDetailsWrapper {
    /**
     * Only the source matching this flag is stored; the other reference stays null.
     */
    private final boolean isProductDetails;
    private ProductDetails productDetails;//新版ProductDetails
    private SkuDetails skuDetails;//老版skuDetails

    private String sku = "";
    private String productType = "";
    private String title = "";
    private String description = "";
    private String price = "";
    private String priceCurrency = "";
    private String freeTrialPeriod = "";
    private String introPrice = "";
    private String subscriptionPeriod = "";
    private String priceLabel = "";
    private long priceAmountMicros;
    private int introPriceCycles;
    private long introPriceAmountMicros;

    /**
     * Every value comes straight from the SkuDetails getters, and the original price is stored as
     * priceLabel.
     */
    public ProductDetailsWrapper(@NonNull SkuDetails skuDetails) {
        this.isProductDetails = false;
        this.skuDetails = skuDetails;
        sku = skuDetails.getSku();
        productType = skuDetails.getType();
        title = skuDetails.getTitle();
        description = skuDetails.getDescription();
        price = skuDetails.getPrice();
        priceAmountMicros = skuDetails.getPriceAmountMicros();
        priceCurrency = skuDetails.getPriceCurrencyCode();
        freeTrialPeriod = skuDetails.getFreeTrialPeriod();
        introPrice = skuDetails.getIntroductoryPrice();
        subscriptionPeriod = skuDetails.getSubscriptionPeriod();
        priceLabel = skuDetails.getOriginalPrice();
        introPriceCycles = skuDetails.getIntroductoryPriceCycles();
        introPriceAmountMicros = skuDetails.getIntroductoryPriceAmountMicros();
    }

    /**
     * In-app products read the one-time offer; any other type reads only the pricing phases of the
     * first subscription offer.
     */
    public ProductDetailsWrapper(@NonNull ProductDetails productDetails) {
        this.isProductDetails = true;
        this.productDetails = productDetails;
        sku = productDetails.getProductId();
        productType = productDetails.getProductType();
        title = productDetails.getTitle();
        description = productDetails.getDescription();
        if (BillingClient.ProductType.INAPP.equals(productType)) {//非订阅型商品
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            // Without a one-time offer, the price values keep their initial values.
            if (offerDetails != null) {
                price = offerDetails.getFormattedPrice();
                priceAmountMicros = offerDetails.getPriceAmountMicros();
                priceCurrency = offerDetails.getPriceCurrencyCode();
            }

        } else {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();//报价细节
            if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
                // Phases are read in order, so when two phases take the same branch, the later one
                // wins.
                for (ProductDetails.PricingPhase phase : offerDetailsList.get(0).getPricingPhases().getPricingPhaseList()) {
                    final int type = phase.getRecurrenceMode();
                    // Recurrence mode 1 sets the price, its micros and the currency; modes other
                    // than 1 and 2 are skipped.
                    if (type == 1) {
                        price = phase.getFormattedPrice();
                        priceAmountMicros = phase.getPriceAmountMicros();
                        priceCurrency = phase.getPriceCurrencyCode();
                        introPrice = phase.getBillingPeriod();
                    } else if (type == 2) {
                        // A mode 2 phase with zero micros records only its billing period; a
                        // priced one also fills the intro cycle count and micros.
                        if (phase.getPriceAmountMicros() == 0L) {//免费试用
                            freeTrialPeriod = phase.getBillingPeriod();
                        } else {//付费试用
                            subscriptionPeriod = phase.getFormattedPrice();
                            priceLabel = phase.getBillingPeriod();
                            introPriceCycles = phase.getBillingCycleCount();
                            introPriceAmountMicros = phase.getPriceAmountMicros();
                        }
                    }
                }


            }

        }
    }

    /**
     * Product id from either source.
     */
    @NonNull
    public String getSku() {
        return sku;
    }

    /**
     * Formatted price, left at its initial value when no offer supplied one.
     */
    @NonNull
    public String getPrice() {
        return price;
    }

    /**
     * Null for wrappers built from SkuDetails.
     */
    public ProductDetails getProductDetails() {
        return productDetails;
    }

    /**
     * Null for wrappers built from ProductDetails.
     */
    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public boolean isProductDetailsType() {
        return isProductDetails;
    }
}
