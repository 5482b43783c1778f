/*
 * Holds the Room database and writes favorites through its DAO. The database is kept in
 * RadioAppDb.instance, so every holder reuses the first one built. A favorite is stored with the
 * current time and the station's JSON, and it is removed by feed id.
 */
package app.repository

import android.content.Context
import androidx.room.Room
import app.repository.favorite.Favorite
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.data.db.RadioAppDb

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DatabaseHolder(
    private val context: Context,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    // Shared database instance, created once under the companion's lock
    val database: RadioAppDb by lazy {
        // This is a double-checked lock: the second null check inside the lock stops two threads
        // from each building a database.
        RadioAppDb.instance ?: synchronized(RadioAppDb) {
            RadioAppDb.instance ?: Room.databaseBuilder(context.applicationContext, RadioAppDb::class.java, "radioapp_db")
                .fallbackToDestructiveMigration()
                .build().also { RadioAppDb.instance = it }
        }
    }

    /** Stores the station (as its JSON too) as the newest favorite. */
    fun addFavorite(station: Station) {
        database.favoriteDao().insert(
            Favorite(station.feedId, station.title, station.detailsText(), station.tags, station.votes,
                System.currentTimeMillis(), station.toJson())
        )
    }

    fun removeFavorite(feedId: String) {
        database.favoriteDao().delete(feedId)
    }
}
