package app.repository.favorite

/**
 * The favorites table's DAO; FavoriteDao is the implementation the database builds.
 */
interface FavoriteCallback {
    fun getAll(): List<Favorite>

    fun findByFeedId(feedId: String): Favorite?

    fun insert(favorite: Favorite)

    fun delete(feedId: String)
}
