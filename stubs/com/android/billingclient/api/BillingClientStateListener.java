/*
 * Stand-in for the Play Billing client's BillingClientStateListener (com.android.billingclient.api, 2.x/3.x API).
 * See BillingClient.java.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * The client in this stub never calls this; the real one does when its connection to the
     * billing service is lost.
     */
    void onBillingServiceDisconnected();
}
