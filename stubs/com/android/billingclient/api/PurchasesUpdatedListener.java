/*
 * Stand-in for the Play Billing client's PurchasesUpdatedListener (com.android.billingclient.api, 2.x/3.x API).
 * See BillingClient.java.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
