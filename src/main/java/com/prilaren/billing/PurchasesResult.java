/*
 * Pairs a BillingResult with a purchase list that may be null, so handleQueryResult can check the
 * response code before replaying the purchases into onPurchasesUpdated.
 */
package com.prilaren.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchasesResult {
    @Nullable private final List<Purchase> purchases;
    private final BillingResult billingResult ;

    public PurchasesResult(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        this.purchases = purchases;
        this.billingResult = billingResult;
    }

    @NonNull
    public BillingResult getBillingResult() {
        return billingResult;
    }

    @Nullable
    public List<Purchase> getPurchases() {
        return purchases;
    }

    /**
     * Shortcut for the response code of the wrapped result.
     */
    public int getResponseCode() {
        return getBillingResult().getResponseCode();
    }
}
