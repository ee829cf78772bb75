/*
 * Receives the results of a BillingManager product query as wrappers, in a list that may be empty.
 */
package com.prilaren.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface ProductQueryListener {
    void onProductsQueried(@NonNull BillingResult billingResult, @NonNull List<ProductDetailsWrapper> productDetailsList);
}
