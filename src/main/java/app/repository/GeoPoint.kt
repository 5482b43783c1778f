/*
 * A latitude and longitude pair, compared by value as a data class.
 */
package app.repository

data class GeoPoint(val latitude: Double, val longitude: Double)
