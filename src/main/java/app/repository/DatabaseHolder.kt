package app.repository

import android.content.Context
import androidx.room.Room
import easy.radio.scanner.tuner.fmradio.data.db.RadioAppDb

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DatabaseHolder(
    private val context: Context,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    // Shared database instance, created once under the companion's lock
    val database: RadioAppDb by lazy {
        RadioAppDb.instance ?: synchronized(RadioAppDb) {
            RadioAppDb.instance ?: Room.databaseBuilder(context.applicationContext, RadioAppDb::class.java, "radioapp_db")
                .fallbackToDestructiveMigration()
                .build().also { RadioAppDb.instance = it }
        }
    }
}
