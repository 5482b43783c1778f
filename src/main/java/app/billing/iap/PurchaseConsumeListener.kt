/*
 * Handles the consume callback for one purchase: a successful consume triggers consumable
 * disbursement on a background scope, and any other result is logged.
 */
package app.billing.iap

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import app.billing.iap.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

class PurchaseConsumeListener(
         val purchase: Purchase, 
         val repository: BillingRepository
) : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Each response gets its own IO scope with a SupervisorJob, not bound to any
                // lifecycle.
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { repository.disburseConsumableEntitlements() }
            }
            else -> {
               // Only the billing result's debug message is logged, at warning level.
               Timber.w( billingResult.debugMessage)
            }
        }
    }
}
