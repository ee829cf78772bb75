/*
 * Wraps a Purchase, failing with NullPointerException on null, and returns its product ids from
 * the library's getSkus list.
 */
package com.prilaren.billing;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Objects;

public class PurchaseWrapper {
    private final Purchase purchase;

    public PurchaseWrapper(Purchase purchase) {
        this.purchase = Objects.requireNonNull(purchase, "purchase不可为null");
    }

    public ArrayList<String> getProductIds() {
        return purchase.getSkus();
    }


}
