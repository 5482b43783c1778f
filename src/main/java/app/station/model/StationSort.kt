/*
 * Station sort fields; getKey returns the API string held in apiValue.
 */
package app.station.model

enum class StationSort(val apiValue: String) {
    CLICK_COUNT("clickcount"),
    VOTES("votes");

    fun getKey(): String = apiValue
}
