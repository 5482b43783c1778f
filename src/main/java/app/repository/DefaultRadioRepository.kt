/*
 * Fetches station lists, country codes and single stations from the station API on the IO
 * dispatcher and publishes each outcome as a Result through LiveData that callers observe.
 * Favorites live in the local database. loadFavorites turns each stored row into a Station, and
 * addFavorite and removeFavorite update the published list, the database and an in-memory cache of
 * feed ids together. An API result with a nonzero code becomes Result.Error. Search can mark
 * favorites by checking each returned feed id against that cache.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.result.Result
import app.network.EventTracker
import app.station.model.SearchBy
import app.station.model.StationApi
import app.station.model.StationSort
import app.util.MoshiHolder
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.data.Station
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Locale

/**
 * Implementation of [StationRepository] backed by the station API and the local favorites database.
 */
class DefaultRadioRepository(
    private val stationApi: StationApi,
    private val favoriteDatabase: DatabaseHolder,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : StationRepository {

    /**
     * These holders start with no value and are only filled by postValue from the matching load or
     * refresh method, so observers see nothing until one of those has run.
     */
    private val localStations: MutableLiveData<Result<List<Station>>> = MutableLiveData()
    private val popularStations: MutableLiveData<Result<List<Station>>> = MutableLiveData()
    private val favoriteStations: MutableLiveData<Result<List<Station>>> = MutableLiveData()
    private val countries: MutableLiveData<Result<List<Country>>> = MutableLiveData()

    /**
     * Null means the cache has not been loaded yet. getFavoriteFeedIds fills it lazily,
     * loadFavorites replaces it, and addFavorite puts new ids at index 0.
     */
    private var favoriteFeedIds: MutableList<String>? = null

    override fun getLocalStations(): LiveData<Result<List<Station>>> = localStations

    override fun getPopularStations(): LiveData<Result<List<Station>>> = popularStations

    override fun getFavorites(): LiveData<Result<List<Station>>> = favoriteStations

    override fun getCountries(): LiveData<Result<List<Country>>> = countries

    override suspend fun searchStations(
        query: String,
        searchBy: SearchBy,
        sort: StationSort,
        reverse: Boolean,
        hideBroken: Boolean,
        markFavorites: Boolean,
        output: MutableLiveData<Result<List<Station>>>
    ) {
        // postValue lets this run off the main thread, but observers receive the result only after
        // a later main-thread dispatch.
        output.postValue(search(query, searchBy, sort, reverse, hideBroken, markFavorites))
    }

    override suspend fun search(
        query: String,
        searchBy: SearchBy,
        sort: StationSort,
        reverse: Boolean,
        hideBroken: Boolean,
        markFavorites: Boolean
    ): Result<List<Station>> {
        return withContext(ioDispatcher) {
            val params = mutableMapOf(
                "order" to sort.getKey(),
                "hidebroken" to hideBroken.toString(),
                "reverse" to reverse.toString()
            )

            // Offset 0 and limit 100 are fixed, so one search returns at most one page of 100
            // stations. Code 0 is the only success case.
            val result = stationApi.searchStations(searchBy.getKey(), query, params, 0, 100)
            if (result.code == 0) {
                if (markFavorites) {
                    // The first call may query the database, which is why it runs inside
                    // withContext(ioDispatcher).
                    val favorites = getFavoriteFeedIds()
                    result.data.forEach {
                        // Matches only set isFavorite to true and never clear it, so non-matching
                        // stations keep the flag they arrived with.
                        if (favorites.contains(it.feedId)) {
                            it.isFavorite = true
                        }
                    }
                }
                Result.Success(result.data)
            } else {
                Timber.d("[feeds:search] Server api returned error. result: $result")
                Result.Error(Exception("Server API error."))
            }
        }
    }

    override suspend fun loadPopularStations(enabled: Boolean) {
        withContext(ioDispatcher) {
            val localResult = stationApi.getTopStations("topvote")
            if (localResult.code == 0) {
                popularStations.postValue(Result.Success(localResult.data))
            } else {
                Timber.d("[feeds:popular] Server api returned error. result: $localResult")
                popularStations.postValue(Result.Error(Exception("Server API error.")))
            }
        }
    }

    override suspend fun loadFavorites() {
        withContext(ioDispatcher) {
            // Each row is decoded from its stored originalJson. When fromJson yields null, a
            // minimal Station is built from feedId, title and tags, so every row produces exactly
            // one favorite.
            val offlineFavorites = favoriteDatabase.database.favoriteDao().getAll().map { entity ->
                MoshiHolder.moshi.adapter(Station::class.java).fromJson(entity.originalJson)?.apply {
                    isFavorite = true
                } ?: Station(feedId = entity.feedId, title = entity.title, tags = entity.tags, isFavorite = true)
            }
            // The cache is replaced wholesale so it mirrors the database rows just read.
            favoriteFeedIds = offlineFavorites.map { it.feedId }.toMutableList()
            // Both branches post Success, so an empty database shows as an empty list rather than
            // as an error.
            if (offlineFavorites.isEmpty()) {
                favoriteStations.postValue(Result.Success(emptyList()))
            } else {
                favoriteStations.postValue(Result.Success(offlineFavorites))
            }
        }
    }

    override suspend fun loadLocalStations(
        offset: Int,
        limit: Int,
        refresh: Boolean
    ) {
        withContext(ioDispatcher) {
            val params = mutableMapOf("order" to "votes", "hidebroken" to "true", "reverse" to "true")
            // The default locale's country code is lowercased, so "US" becomes "us".
            // Percent-encoding leaves plain letters unchanged.
            val myLocation = Locale.getDefault().country.lowercase(Locale.getDefault())
            val encodedCountry = if (Charset.isSupported("UTF-8")) {
                URLEncoder.encode(myLocation, "UTF-8")
            } else {
                URLEncoder.encode(myLocation)
            }

            // The country code must match exactly. Offset and limit come from the caller, which
            // allows paging.
            val localResult = stationApi.searchStations("bycountrycodeexact", encodedCountry, params, offset, limit)
            if (localResult.code == 0) {
                localStations.postValue(Result.Success(localResult.data))
            } else {
                Timber.d("[feeds:local] Server api returned error. result: $localResult")
                localStations.postValue(Result.Error(Exception("Server API error.")))
            }
        }
    }

    override suspend fun refreshCountries(force: Boolean): Boolean {
        return withContext(ioDispatcher) {
            val countryResult = stationApi.getCountryCodes()
            if (countryResult.code == 0) {
                countries.postValue(Result.Success(countryResult.data))
                true
            } else {
                Timber.d("[json/countrycodes] Server api returned error. result: $countryResult")
                countries.postValue(Result.Error(Exception("Failed to query countries.")))
                false
            }
        }
    }

    /**
     * A fresh LiveData is created per call and is not cached. Because LiveData keeps its latest
     * value, an observer that attaches after this returns still receives the posted result.
     */
    override suspend fun getStation(stationIdentifier: String): LiveData<Result<Station>> {
        val stationLiveData: MutableLiveData<Result<Station>> = MutableLiveData()
        withContext(ioDispatcher) {
            val localResult = stationApi.getStationsByUuid(stationIdentifier, 0, 1)
            // A successful code with an empty list is treated as an error, so data[0] is only read
            // when it exists.
            if (localResult.code == 0 && localResult.data.isNotEmpty()) {
                stationLiveData.postValue(Result.Success(localResult.data[0]))
            } else {
                Timber.d("[feeds:details] Server api returned error. result: $localResult")
                stationLiveData.postValue(Result.Error(Exception("Failed to query feed details.")))
            }
        }
        return stationLiveData
    }

    override suspend fun reportFavoriteCount() {
        withContext(ioDispatcher) {
            // The count comes from the cache, so three favorites are reported as "3".
            val favoriteCount = getFavoriteFeedIds().size.toString()
            EventTracker.setUserProperty("s_count", favoriteCount)
        }
    }

    /**
     * The step order matters. The cache is loaded first so the final favoriteFeedIds block is not
     * skipped. The published list changes only if it currently holds Success; otherwise only the
     * database and the cache change.
     */
    override suspend fun addFavorite(station: Station) {
        withContext(ioDispatcher) {
            // Mark it as favorite
            station.isFavorite = true

            // Get the current list
            getFavoriteFeedIds()

            // Update livedata, make a copy
            (favoriteStations.value as? Result.Success)?.let { favoritesResult ->
                val favorites = favoritesResult.data.toMutableList()
                favorites.add(0, station)
                favoriteStations.postValue(Result.Success(favorites))
            }

            // Also save in db.
            favoriteDatabase.addFavorite(station)

            // Finally, if there is a list in memory, update that too
            favoriteFeedIds?.apply {
                // Removing before inserting keeps each id once and moves it to the front. For
                // example, adding b to [a, b] gives [b, a].
                if (this.contains(station.feedId)) {
                    this.remove(station.feedId)
                }
                add(0, station.feedId)
            }
        }
    }

    /**
     * The published list drops every station with this feedId. The cache drops the first
     * occurrence only, which is the single one addFavorite leaves.
     */
    override suspend fun removeFavorite(station: Station) {
        withContext(ioDispatcher) {
            // Get the current list
            getFavoriteFeedIds()

            // Update livedata, make a copy
            (favoriteStations.value as? Result.Success)?.let { favoritesResult ->
                val favorites = favoritesResult.data.filter { it.feedId != station.feedId }
                favoriteStations.postValue(Result.Success(favorites))
            }

            // Also remove from db.
            favoriteDatabase.removeFavorite(station.feedId)

            // Finally, if there is a list in memory, update that too
            favoriteFeedIds?.apply {
                remove(station.feedId)
            }
        }
    }

    override suspend fun toggleFavorite(station: Station) {
        // The database, not the cache, decides which branch runs. removeFavorite does not clear
        // isFavorite, so it is reset here; addFavorite sets the flag itself.
        if (isFavorite(station.feedId)) {
            removeFavorite(station)
            station.isFavorite = false
        } else {
            addFavorite(station)
        }
    }

    override suspend fun isFavorite(feedId: String): Boolean {
        return withContext(ioDispatcher) {
            // The result is true whenever a row with this feed id exists.
            favoriteDatabase.database.favoriteDao().findByFeedId(feedId) != null
        }
    }

    /**
     * Loads favorite feed ids from the database only on the first call and serves the in-memory
     * list after that. addFavorite, removeFavorite and loadFavorites keep this list in step with
     * the database. Every caller here runs it inside withContext(ioDispatcher) because that first
     * call queries the database.
     */
    fun getFavoriteFeedIds(): List<String> {
        if (favoriteFeedIds == null) {
            favoriteFeedIds =
                    favoriteDatabase.database.favoriteDao().getAll().map { it.feedId }.toMutableList()
        }
        // orEmpty returns the cached list itself once it is set, so later changes from addFavorite
        // and removeFavorite show up in a list a caller already holds.
        return favoriteFeedIds.orEmpty()
    }
}
