/*
 * Holds one SKU's store details and orders SKUs by subscription length. compareTo parses both
 * sides' ISO-8601 period text through parsePeriod and compares them.
 */
package app.billing.model

import org.threeten.bp.Period
import timber.log.Timber

data class AugmentedSkuDetails(
  val canPurchase : Boolean,

  val sku : String,

  val type: String?,

  val price: String?,

  val title: String?,

  val freeTrialPeriod: String?,

  val subscriptionPeriod: String?,

  val description: String?,

  val originalJson: String?

) : Comparable<AugmentedSkuDetails>{

  /**
   * Returns Period.ZERO for null, empty or unparseable text, so such SKUs sort as the shortest.
   */
  fun parsePeriod(text: String?): Period {
    var trialPeriod = Period.ZERO

    if (text == null || text.isEmpty()) return trialPeriod

    try {
      trialPeriod = Period.parse(text)
    } catch (e: Exception) {
      Timber.d("Failed to parse period, text=$text")
    }

    return trialPeriod
  }


  override fun compareTo(other: AugmentedSkuDetails): Int {

    val lhs = parsePeriod( subscriptionPeriod)
    val rhs = parsePeriod( other.subscriptionPeriod)

    return run {
      if(lhs == rhs) 0
      else {
        // Length is approximated in days, for example P1M is 30 and P1Y is 365, so comparing P1M
        // with P1Y returns -1.
        val result = lhs.years * 365 + lhs.months * 30 + lhs.days > rhs.years* 365 + rhs.months * 30 + rhs.days
        if(result) 1 else -1
      }
    }
  }
}
