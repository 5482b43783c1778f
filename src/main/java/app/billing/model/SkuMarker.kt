package app.billing.model

import com.android.billingclient.api.SkuDetails

/**
 * The AugmentedSkuDetails table: product details and whether each may still be bought.
 */
interface SkuMarker {
    fun setEntitled(sku: String, canPurchase: Boolean)

    fun insertOrUpdate(skuDetails: SkuDetails)
}
