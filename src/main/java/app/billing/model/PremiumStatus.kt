/*
 * Entitlement flag for premium access, with an isEntitled extension that reads it.
 */
package app.billing.model

data class PremiumStatus constructor (
  val entitled: Boolean
): EntitlementBase()

val PremiumStatus.isEntitled: Boolean get() = entitled
