// Stand-in for Google Play Billing's SkuDetailsParams (the older details query): skus and their type.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    List<String> skus = new ArrayList<>();
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * This build accepts an unset type or sku list. Play Billing's build throws for either.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
