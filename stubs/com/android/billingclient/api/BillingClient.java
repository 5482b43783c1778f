/*
 * Stand-in for the Play Billing client (com.android.billingclient.api, 2.x/3.x API: SkuDetails,
 * Purchase.getSku()). The store service is not rebuilt here: this client connects at once and
 * answers unpaid.
 * - querySkuDetailsAsync answers the product ids asked for, with the asked type, the id as title,
 *   no known price ("n/a") and, for an id ending in an ISO period such as ".p1m", that period.
 * - launchBillingFlow ends with USER_CANCELED: nothing is bought and nothing is owned.
 * - Only a test's own call to setPurchaseForTest(purchase) sets an owned purchase; a purchase flow
 *   for its product then ends OK with it, queryPurchases lists it and acknowledgePurchase marks it
 *   acknowledged.
 * Listeners are called on the main thread, as the real client does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** The purchase a test has set, or null: nothing is owned. */
    private static volatile Purchase testPurchase;

    /** Sets (or with null clears) the one owned purchase. For tests only; the app never calls it. */
    public static void setPurchaseForTest(Purchase purchase) {
        testPurchase = purchase;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas the real client uses it to bind to the Play Store
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected."), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject()
                        .put("productId", sku)
                        .put("type", params.getSkuType())
                        .put("title", sku)
                        .put("price", "n/a");
                String last = sku.substring(sku.lastIndexOf('.') + 1).toUpperCase(Locale.US);
                if (last.matches("P\\d+[DWMY]")) {
                    json.put("subscriptionPeriod", last);
                }
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /** The flow shows nothing; it ends OK only for the product of a test's purchase, else cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
        }
        final Purchase owned = testPurchase;
        final String sku = params.getSkuDetails() == null ? null : params.getSkuDetails().getSku();
        if (owned != null && owned.getSku().equals(sku)) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                    Collections.singletonList(owned)));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "No purchase: billing stand-in."), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * skuType is ignored, so the test purchase is listed for both inapp and subs queries; the real
     * client lists only purchases of the type asked for.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected."), null);
        }
        List<Purchase> owned = new ArrayList<>();
        if (testPurchase != null) {
            owned.add(testPurchase);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), owned);
    }

    /**
     * There is no ready check here, so the stub acknowledges even after endConnection; the real
     * client answers SERVICE_DISCONNECTED when it is not connected.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final Purchase owned = testPurchase;
        if (owned == null || !owned.getPurchaseToken().equals(params.getPurchaseToken())) {
            mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(
                    result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned.")));
            return;
        }
        try {
            testPurchase = new Purchase(new JSONObject(owned.getOriginalJson()).put("acknowledged", true).toString(),
                    owned.getSignature());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing. The real build() throws IllegalArgumentException when
         * enablePendingPurchases was not called, but this stub's build() checks only the listener.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
