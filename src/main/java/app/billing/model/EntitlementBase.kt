/*
 * Base for entitlement models, giving each one a mutable level that starts at one.
 */
package app.billing.model

abstract class EntitlementBase {
  var  level: Int = 1
}
