/*
 * Hook that PurchaseConsumeListener launches after a successful consume.
 */
package app.billing.iap

internal suspend fun BillingRepository.disburseConsumableEntitlements() {
}
