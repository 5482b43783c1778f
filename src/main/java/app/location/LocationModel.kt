/*
 * Immutable longitude and latitude pair; data class equality compares both values.
 */
package app.location

data class LocationModel (
  val longitude: Double,
  val latitude: Double
)
