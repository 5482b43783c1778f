/*
 * Station search modes, each paired with its API string; getKey returns apiValue.
 */
package app.station.model

enum class SearchBy(val apiValue: String) {
    BY_NAME("byname"),
    BY_COUNTRY_CODE_EXACT("bycountrycodeexact");

    fun getKey(): String = apiValue
}
