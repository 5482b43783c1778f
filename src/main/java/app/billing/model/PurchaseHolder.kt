/*
 * Wraps a billing Purchase and copies its token and SKU at construction; equality and hashing
 * follow only the wrapped Purchase.
 */
package app.billing.model

import com.android.billingclient.api.Purchase

class PurchaseHolder (
  val data: Purchase
) {
  val purchaseToken: String = data.purchaseToken
  val sku: String = data.sku
  var index: Int = 0

  /**
   * Also matches a bare Purchase equal to data; index plays no part.
   */
  override fun equals(other: Any?): Boolean {
    return other is PurchaseHolder && data == other.data ||
        (other is Purchase && data == other)
  }

  override fun hashCode(): Int {
    return data.hashCode()
  }
}
