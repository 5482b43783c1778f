/*
 * Stand-in for the Play Billing client's BillingResult (com.android.billingclient.api): the
 * response code of a billing call and its debug message. See BillingClient.java.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    /**
     * Built only through this package-private constructor; the stub lacks the real class's
     * BillingResult.newBuilder().
     */
    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
