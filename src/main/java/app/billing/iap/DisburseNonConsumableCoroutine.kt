/*
 * Records a completed non-consumable purchase locally; for pro SKUs it also stores a premium
 * entitlement and updates the per-SKU entitled flags.
 */
package app.billing.iap

import app.billing.model.PremiumStatus
import app.billing.model.insertPurchase
import app.billing.model.setEntitled
import com.android.billingclient.api.Purchase

internal suspend fun BillingRepository.disburseNonConsumableEntitlement(purchase: Purchase) {
    val sku = purchase.sku
    when {
        sku.contains("radio.app.pro") -> {
            val offlineEntitlement = PremiumStatus(true)
            insertEntitlement(offlineEntitlement)
            // The bought SKU gets false and every other pro SKU gets true; for example, buying
            // radio.app.pro.p1y clears its own row and sets the rest.
            db!!.skuDetailsDao().setEntitled(sku, !offlineEntitlement.entitled)
            proSkus.forEach { proSku ->
                if (proSku != sku) db!!.skuDetailsDao().setEntitled(proSku, offlineEntitlement.entitled)
            }
            db!!.purchaseDao().insertPurchase(purchase)
        }
        else -> db!!.purchaseDao().insertPurchase(purchase)
    }
}
