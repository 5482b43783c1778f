/*
 * Tests the app's StationRepository, as RadioApp builds it, against the local station server.
 * loaded() turns the LiveData results into plain lists by idling the main looper, and
 * assertByVotes checks the common ordering rule. The tests cover popular, search, country, local,
 * by-id and favourite queries. A last test builds its own client and repository to show how HTTP
 * errors and refused connections become error results.
 */
package app.repository

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.result.Result
import app.network.ApiProvider
import app.network.ErrorInterceptor
import app.network.OfflineCacheInterceptor
import app.station.model.SearchBy
import app.station.model.StationApi
import app.util.MoshiHolder
import easy.radio.scanner.tuner.fmradio.RadioApp
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.data.Station
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import stationserver.StationServer
import testsupport.TestServer

/** The app's repository (as RadioApp builds it) against the local station server. */
@RunWith(RobolectricTestRunner::class)
class StationRepositoryTest {
    private lateinit var repo: StationRepository

    @Before
    fun setUp() {
        // Read only so the local server is initialised before the repository sends requests.
        TestServer.url
        repo = (RuntimeEnvironment.getApplication() as RadioApp).database
    }

    /**
     * The idle lets values posted to the main thread land; the cast fails if the result is not
     * Success.
     */
    private fun <T> LiveData<Result<T>>.loaded(): T {
        shadowOf(Looper.getMainLooper()).idle()
        return (value as Result.Success<T>).data
    }

    /**
     * Compares the list with its own stable descending sort, so it fails only if some station has
     * more votes than one before it.
     */
    private fun List<Station>.assertByVotes() = assertEquals(sortedByDescending { it.votes }, this)

    @Test
    fun popularStationsAreSortedByVotes() {
        runBlocking { repo.loadPopularStations(true) }
        val popular = repo.getPopularStations().loaded()
        assertTrue(popular.size > 20)
        popular.assertByVotes()
        // Stream URLs point at the local server's stream/ path.
        assertTrue(popular.first().mediaUrl()!!.startsWith(TestServer.url + "stream/"))
    }

    @Test
    fun searchByNameMatchesPartOfTheNameWithoutCase() {
        val found = (runBlocking { repo.search("RADIO") } as Result.Success).data
        assertTrue(found.size >= 3)
        // Search results hold only online stations (lastCheckOk 1) whose title contains the query,
        // whatever its case.
        assertTrue(found.all { it.title.contains("radio", ignoreCase = true) && it.lastCheckOk == 1L })
        found.assertByVotes()
    }

    @Test
    fun countriesComeWithStationCounts() {
        assertTrue(runBlocking { repo.refreshCountries(true) })
        val countries = repo.getCountries().loaded()
        // Country is compared by value, so both the code and the count must match: 8 for US and 5
        // for DE.
        assertTrue(countries.contains(Country("US", 8)) && countries.contains(Country("DE", 5)))
    }

    @Test
    fun countryAndLocalStations() {
        val output = MutableLiveData<Result<List<Station>>>()
        // Results are written into the given output LiveData rather than returned.
        runBlocking { repo.searchStations(query = "de", searchBy = SearchBy.BY_COUNTRY_CODE_EXACT, output = output) }
        val german = output.loaded()
        assertTrue(german.isNotEmpty() && german.all { it.countryCode == "DE" })
        german.assertByVotes()
        // local = the device's country (en-US under Robolectric), offline stations hidden
        runBlocking { repo.loadLocalStations(0, 100, true) }
        val local = repo.getLocalStations().loaded()
        // Seven stations, while the countries list counts 8 for US: with offline stations hidden,
        // one drops out.
        assertEquals(7, local.size)
        assertTrue(local.all { it.countryCode == "US" && it.lastCheckOk == 1L })
    }

    @Test
    fun stationById() {
        runBlocking { repo.loadPopularStations(true) }
        val station = repo.getPopularStations().loaded()[3]
        // getStation returns LiveData, so it is compared only after loaded() has idled.
        assertEquals(station, runBlocking { repo.getStation(station.feedId) }.loaded())
        val missing = runBlocking { repo.getStation("no-such-station") }
        shadowOf(Looper.getMainLooper()).idle()
        // An unknown id gives Result.Error rather than an empty Success.
        assertTrue(missing.value is Result.Error)
    }

    @Test
    fun favoritesAreAddedRemovedAndReadBack() {
        runBlocking { repo.loadPopularStations(true) }
        val station = repo.getPopularStations().loaded()[1].copy()
        runBlocking { repo.addFavorite(station) }
        // a new repository over the same database reads it back from Room
        val fresh = ApiProvider.provideRepository(RuntimeEnvironment.getApplication())
        runBlocking { fresh.loadFavorites() }
        val stored = fresh.getFavorites().loaded().single { it.feedId == station.feedId }
        assertEquals(station.title, stored.title)
        assertTrue(stored.isFavorite && runBlocking { fresh.isFavorite(station.feedId) })
        // Toggling a station that is a favourite removes it; the first repository sees this only
        // after reloading, since both read the same Room database.
        runBlocking { fresh.toggleFavorite(stored) }
        runBlocking { repo.loadFavorites() }
        assertTrue(repo.getFavorites().loaded().none { it.feedId == station.feedId })
        assertFalse(runBlocking { repo.isFavorite(station.feedId) })
    }

    @Test
    fun httpErrorsAndConnectionFailuresBecomeErrorEnvelopes() {
        val client = OkHttpClient.Builder()
            .addInterceptor(OfflineCacheInterceptor(RuntimeEnvironment.getApplication()))
            .addInterceptor(ErrorInterceptor()).build()
        val notFound = client.newCall(Request.Builder().url(TestServer.url + "json/nothing").build()).execute()
        // ErrorInterceptor answers a 404 with HTTP 200 and puts the real status in the JSON
        // envelope, as the next line shows.
        assertEquals(200, notFound.code)
        assertEquals("""{"code": 404, "msg": "Not Found", "data": []}""", notFound.body!!.string())

        // A server started and stopped at once leaves a URL on which the connection is refused.
        val dead = StationServer.start().apply { stop() }.url
        val api = Retrofit.Builder().client(client).baseUrl(dead)
            .addConverterFactory(MoshiConverterFactory.create(MoshiHolder.moshi)).build()
            .create(StationApi::class.java)
        val response = runBlocking { api.getCountryCodes() }
        // A failed connection becomes an envelope with code -1 and empty data instead of an
        // exception.
        assertTrue(response.code == -1 && response.data.isEmpty())
        // the repository reports the failure instead of crashing
        val offline = DefaultRadioRepository(api, DatabaseHolder(RuntimeEnvironment.getApplication()))
        assertFalse(runBlocking { offline.refreshCountries(true) })
        shadowOf(Looper.getMainLooper()).idle()
        // The failure shows as Result.Error both in the countries LiveData and in the search
        // return value.
        assertTrue(offline.getCountries().value is Result.Error)
        assertTrue(runBlocking { offline.search("jazz") } is Result.Error)
    }
}
