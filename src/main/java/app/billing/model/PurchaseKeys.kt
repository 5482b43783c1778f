package app.billing.model

import com.android.billingclient.api.Purchase

class PurchaseKeys {

  /**
   * Joins a and b with a pipe, giving "a|b".
   */
  fun buildKey(purchase: Purchase): String {
    return "${purchase.a}|${purchase.b}"
  }
}
