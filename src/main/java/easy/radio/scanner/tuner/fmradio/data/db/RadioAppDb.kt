/*
 * Room database base that exposes favoriteDao and a public volatile instance field, which stays
 * null until assigned.
 */
package easy.radio.scanner.tuner.fmradio.data.db

import androidx.room.RoomDatabase
import app.repository.favorite.FavoriteCallback

abstract class RadioAppDb : RoomDatabase(){
    companion object{
        @Volatile
        var instance: RadioAppDb? = null
    }
    abstract fun favoriteDao(): FavoriteCallback
}
