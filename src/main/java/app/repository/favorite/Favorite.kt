/*
 * A favorite's station summary, its save time in milliseconds and the station's full JSON.
 */
package app.repository.favorite

data class Favorite(
    val feedId: String,
    val title: String,
    val details: String,
    val tags: String,
    val votes: Long,
    val updateAt: Long,
    val originalJson: String
)
