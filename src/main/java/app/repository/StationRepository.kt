package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.result.Result
import app.station.model.SearchBy
import app.station.model.StationSort
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.data.Station

interface StationRepository {
    /**
     * Does not return the matches; search delivers them by posting to the given LiveData.
     */
    suspend fun search(
        query: String,
        searchBy: SearchBy,
        sort: StationSort,
        navigateToStation: Boolean,
        isNearby: Boolean,
        isFavoriteTab: Boolean,
        result: MutableLiveData<Result<List<Station>>>,
    )

    fun getCountries(): LiveData<Result<List<Country>>>

    fun getStations(): LiveData<Result<List<Station>>>

    fun getFavorites(): LiveData<Result<List<Station>>>

    /**
     * The returned LiveData must be obtained from a coroutine, unlike the other getters.
     */
    suspend fun getStation(feedId: String): LiveData<Result<Station>>

    suspend fun isFavorite(feedId: String): Boolean

    fun getRecentStations(): LiveData<Result<List<Station>>>

    suspend fun addFavorite(station: Station)

    suspend fun removeFavorite(station: Station)

    suspend fun updateVotes(feedId: Int, votes: Int, force: Boolean)

    suspend fun setAutoPlay(enabled: Boolean)

    suspend fun setNightMode(enabled: Boolean)

    suspend fun clearCache()

    suspend fun setSyncEnabled(enabled: Boolean)
}
