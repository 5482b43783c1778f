package app.billing.model

import androidx.lifecycle.LiveData

/**
 * The premium_status table: the one entitlement row and its LiveData.
 */
interface BillingListener {
    fun insertPurchase(entity: EntitlementBase)

    val premiumStatus: LiveData<PremiumStatus?>
}
