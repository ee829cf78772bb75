// Stand-in for Google Play Billing's BillingFlowParams: which product a purchase flow is for.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    private List<ProductDetailsParams> productDetailsParamsList;
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    String productId() {
        return skuDetails != null ? skuDetails.getSku() : productDetailsParamsList.get(0).productDetails.getProductId();
    }

    String productType() {
        return skuDetails != null ? skuDetails.getType() : productDetailsParamsList.get(0).productDetails.getProductType();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * This build checks nothing, so productId() fails only later if neither a details list nor
         * sku details was set. Play Billing's build throws IllegalArgumentException at once.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
