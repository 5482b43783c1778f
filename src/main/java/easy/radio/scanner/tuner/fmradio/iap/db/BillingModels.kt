/*
 * Lets the local billing database's code use the billing model classes under this package's names.
 */
package easy.radio.scanner.tuner.fmradio.iap.db

/** The tables' rows of LocalBillingDb are the billing model's classes. */
typealias AugmentedSkuDetails = app.billing.model.AugmentedSkuDetails

typealias PremiumStatus = app.billing.model.PremiumStatus
