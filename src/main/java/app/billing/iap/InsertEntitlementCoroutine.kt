/*
 * Writes an entitlement row through the premium-status DAO on the IO dispatcher; the repository's
 * db must already be set.
 */
package app.billing.iap

import app.billing.model.EntitlementBase
import app.billing.model.insertPurchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BillingRepository.insertEntitlement(entity: EntitlementBase) {
    withContext(Dispatchers.IO) {
        db!!.premiumStatusDao().insertPurchase(entity)
    }
}
