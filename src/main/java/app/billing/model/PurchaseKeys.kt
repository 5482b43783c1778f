package app.billing.model

import com.android.billingclient.api.Purchase

class PurchaseKeys {

  /**
   * Joins originalJson and signature with a pipe, giving "originalJson|signature".
   */
  fun buildKey(purchase: Purchase): String {
    return "${purchase.originalJson}|${purchase.signature}"
  }
}
