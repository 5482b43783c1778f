/*
 * Empty marker interface for SKU detail data access; it declares no members.
 */
package app.billing.model

interface AugmentedSkuDao
