package app.billing.model

import com.android.billingclient.api.Purchase

/**
 * The purchase_table: purchases kept locally.
 */
interface BillingObserver {
    fun insertPurchase(purchase: Purchase)
}
