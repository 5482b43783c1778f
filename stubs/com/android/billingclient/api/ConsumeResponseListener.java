/*
 * Stand-in for the Play Billing client's ConsumeResponseListener (com.android.billingclient.api, 2.x/3.x API).
 * See BillingClient.java.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    /**
     * The stub's BillingClient has no consumeAsync, so nothing calls this, unlike in the real
     * library.
     */
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
