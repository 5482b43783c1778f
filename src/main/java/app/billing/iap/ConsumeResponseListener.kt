package app.billing.iap

/** The billing client's listener, under the name PurchaseConsumeListener imports. */
typealias ConsumeResponseListener = com.android.billingclient.api.ConsumeResponseListener
