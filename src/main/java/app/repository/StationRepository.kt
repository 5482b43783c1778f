/*
 * Contract for loading radio stations, countries and favorites. Most read methods return LiveData
 * holding Result values. Of the two search methods, search returns its Result directly, while
 * searchStations delivers its result to a LiveData that the caller passes in. Many other methods
 * are suspend functions and return nothing.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.result.Result
import app.station.model.SearchBy
import app.station.model.StationSort
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.data.Station

/**
 * By default, both search methods sort by votes in reverse order, hide broken stations and mark
 * favorites.
 */
interface StationRepository {
    /**
     * Does not return the matches; searchStations delivers them by posting to the given LiveData.
     */
    suspend fun searchStations(
        query: String,
        searchBy: SearchBy,
        sort: StationSort = StationSort.VOTES,
        reverse: Boolean = true,
        hideBroken: Boolean = true,
        markFavorites: Boolean = true,
        output: MutableLiveData<Result<List<Station>>>,
    )

    /**
     * The same search, returning the result: by name unless told otherwise.
     */
    suspend fun search(
        query: String,
        searchBy: SearchBy = SearchBy.BY_NAME,
        sort: StationSort = StationSort.VOTES,
        reverse: Boolean = true,
        hideBroken: Boolean = true,
        markFavorites: Boolean = true
    ): Result<List<Station>>

    fun getCountries(): LiveData<Result<List<Country>>>

    fun getLocalStations(): LiveData<Result<List<Station>>>

    fun getFavorites(): LiveData<Result<List<Station>>>

    /**
     * Unlike the other LiveData getters this one is suspend, so it can only be called from a
     * coroutine.
     */
    suspend fun getStation(feedId: String): LiveData<Result<Station>>

    suspend fun isFavorite(feedId: String): Boolean

    fun getPopularStations(): LiveData<Result<List<Station>>>

    suspend fun addFavorite(station: Station)

    suspend fun removeFavorite(station: Station)

    suspend fun loadLocalStations(offset: Int, limit: Int, refresh: Boolean)

    suspend fun loadPopularStations(enabled: Boolean)

    suspend fun loadFavorites()

    suspend fun toggleFavorite(station: Station)

    suspend fun reportFavoriteCount()

    suspend fun refreshCountries(force: Boolean): Boolean
}
