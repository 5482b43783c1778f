/*
 * Handles Play Billing's acknowledgement callback for one purchase, granting the non-consumable
 * entitlement only after the acknowledgement succeeds.
 */
package app.billing.iap

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PurchaseAcknowledgeListener(
         val purchase: Purchase, 
         val repository: BillingRepository
) : AcknowledgePurchaseResponseListener {
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Each response gets a fresh IO scope, so the disbursement is not tied to any screen's
            // lifecycle; other response codes do nothing.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch { repository.disburseNonConsumableEntitlement(purchase) }
        }
    }

}
