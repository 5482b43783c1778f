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
            db!!.historyDao().setEntitled(sku, !offlineEntitlement.entitled)
            proSkus.forEach { proSku ->
                if (proSku != sku) db!!.historyDao().setEntitled(proSku, offlineEntitlement.entitled)
            }
            db!!.entitlementDao().insertPurchase(purchase)
        }
        else -> db!!.entitlementDao().insertPurchase(purchase)
    }
}
