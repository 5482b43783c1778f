/*
 * Kinds of station list, each with a short API string in apiValue.
 */
package app.station.model

enum class StationListType(val apiValue: String) {
    FAVORITES("fav"), // 收藏夹
    ALL("all"),
    NEARBY("nearby"), // 本地
    OFF("off")
}
