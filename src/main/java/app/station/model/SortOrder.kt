/*
 * Orderings for station lists, each carrying the string the API expects.
 */
package app.station.model

enum class SortOrder(val apiValue: String) {
    TOP_VOTE("topvote"),
    TOP_CLICK("topclick"),
    LAST_CHANGE("lastchange"), // 最近修改
    LAST_CLICK("lastclick") // 最近播放
}
