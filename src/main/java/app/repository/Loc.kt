package app.repository

/**
 * Data class, so two locations with the same coordinates are equal.
 */
data class Loc(val latitude: Double, val longitude: Double)
