/*
 * Stand-in for the Play Billing client's SkuDetailsResponseListener (com.android.billingclient.api, 2.x/3.x API).
 * See BillingClient.java.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
