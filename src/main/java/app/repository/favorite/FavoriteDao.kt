/*
 * Reads and writes the favorites table by hand through the Room database's SQLite helper. Both
 * reads go through read, which builds one Favorite per cursor row by column name and closes the
 * cursor when done. Writes go straight to the writable database. Every call runs on the caller's
 * thread.
 */
package app.repository.favorite

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery

/**
 * [FavoriteCallback] over the `favorites` table that RadioAppDb_Impl creates; newest first.
 */
class FavoriteDao(private val db: RoomDatabase) : FavoriteCallback {

    override fun getAll(): List<Favorite> =
        read(SimpleSQLiteQuery("SELECT * FROM favorites ORDER BY updateAt DESC"))

    /**
     * The feed id is bound as an argument, not pasted into the SQL. With no match the list is
     * empty and the result is null.
     */
    override fun findByFeedId(feedId: String): Favorite? =
        read(SimpleSQLiteQuery("SELECT * FROM favorites WHERE feedId = ? LIMIT 1", arrayOf(feedId))).firstOrNull()

    override fun insert(favorite: Favorite) {
        val values = ContentValues().apply {
            put("feedId", favorite.feedId)
            put("title", favorite.title)
            put("details", favorite.details)
            put("tags", favorite.tags)
            put("votes", favorite.votes)
            put("updateAt", favorite.updateAt)
            put("originalJson", favorite.originalJson)
        }
        // CONFLICT_REPLACE replaces a row that clashes on a unique or primary key, as the table
        // defines it, instead of failing. The returned row id is ignored.
        db.openHelper.writableDatabase.insert("favorites", SQLiteDatabase.CONFLICT_REPLACE, values)
    }

    override fun delete(feedId: String) {
        // Deleting a feed id that is not stored removes nothing and raises no error.
        db.openHelper.writableDatabase.delete("favorites", "feedId = ?", arrayOf(feedId))
    }

    /**
     * generateSequence yields the same cursor once per row until moveToNext fails. The sequence is
     * lazy, so toList must run inside use, before the cursor closes. getColumnIndexOrThrow throws
     * when a column is missing.
     */
    private fun read(query: SimpleSQLiteQuery): List<Favorite> = db.query(query).use { c: Cursor ->
        generateSequence { if (c.moveToNext()) c else null }.map {
            Favorite(
                it.getString(it.getColumnIndexOrThrow("feedId")),
                it.getString(it.getColumnIndexOrThrow("title")),
                it.getString(it.getColumnIndexOrThrow("details")),
                it.getString(it.getColumnIndexOrThrow("tags")),
                it.getLong(it.getColumnIndexOrThrow("votes")),
                it.getLong(it.getColumnIndexOrThrow("updateAt")),
                it.getString(it.getColumnIndexOrThrow("originalJson"))
            )
        }.toList()
    }
}
