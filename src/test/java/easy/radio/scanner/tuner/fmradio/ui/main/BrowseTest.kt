/*
 * Robolectric tests of the browse screen. Each test starts MainActivity and compares what the
 * Popular, Local and All pages list with what serverNames fetches from the test server for the
 * same request, so the expected data always comes from the server and never from fixed values. A
 * tap on a row is checked by the destination it opens and that destination's arguments. The
 * country screen is checked by its hot filter and by an empty result. A failed load is produced by
 * pointing the API at a closed port.
 */
package easy.radio.scanner.tuner.fmradio.ui.main

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.browse.ui.CountryItemAdapter
import app.network.ApiProvider
import com.kennyc.view.MultiStateView
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.browse.AllFragment
import easy.radio.scanner.tuner.fmradio.ui.browse.BrowseFragment
import easy.radio.scanner.tuner.fmradio.ui.browse.LocalFragment
import easy.radio.scanner.tuner.fmradio.ui.browse.PopularFragment
import easy.radio.scanner.tuner.fmradio.ui.country.CountryFragment
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.bindPlaybackService
import testsupport.TestServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    @Before
    fun setUp() {
        // Reading url first makes TestServer initialise before the playback service is bound and
        // any activity is built.
        TestServer.url
        bindPlaybackService()
    }

    @After
    fun tearDown() {
        // The system property and the cleared singletons outlive a single test. Every test
        // therefore ends by pointing the API back at the test server, which undoes the closed-port
        // address that failedLoadShowsTheEmptyStateWithoutACrash sets.
        pointApiAt(TestServer.url)
    }

    /** The app builds its station API once: drop it so the next one uses url. */
    private fun pointApiAt(url: String) {
        System.setProperty("station.api.url", url)
        ApiProvider.repository = null
        // The api field is private, so it is cleared by reflection. Both cached objects are
        // cleared so the next one is built after the property above is set.
        ApiProvider::class.java.getDeclaredField("api").apply { isAccessible = true }.set(null, null)
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Returns the pager page of type T among the fragments the pager has added. first() throws if
     * that page has not been created yet.
     */
    private inline fun <reified T> BrowseFragment.page(): T =
        childFragmentManager.fragments.filterIsInstance<T>().first()

    @Test
    fun pagesListTheServersStationsAndATapOpensThePlayer() {
        val activity = start()
        val browse = activity.screen as BrowseFragment
        // The pager opens on its second page, at index 1.
        assertEquals(1, browse.requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)

        val popular = browse.page<PopularFragment>()
        val top = serverNames("json/stations/topvote/100")
        // The state lambda makes a timeout message show the shown and expected lists side by side.
        waitUntil(state = { popular.stationTitles() to top }) { popular.stationTitles() == top }

        val local = browse.page<LocalFragment>()
        // Local lists US stations, compared with the POST search ordered by votes.
        val us = serverNames("json/stations/bycountrycodeexact/us?offset=0&limit=100", searchBody("votes"))
        waitUntil { local.stationTitles() == us }

        val all = browse.page<AllFragment>()
        val countries = all.requireView().findViewById<RecyclerView>(R.id.list).adapter as CountryItemAdapter
        // The adapter must hold every country code the server returns, ordered by display name.
        // The expected list is sorted the same way.
        val names = serverNames("json/countrycodes").map { Country(it, 0).getCountryName() }.sorted()
        waitUntil { countries.data.map { (it as Country).getCountryName() } == names }

        // Tapping the first Popular row must open the player with that station and the source tag
        // pop in the back stack entry's arguments.
        popular.tapRow(0)
        waitUntil { activity.screen is PlayerFragment }
        val args = activity.nav.currentBackStackEntry!!.arguments!!
        assertEquals(top[0], args.getParcelable<Station>("key_station")!!.title)
        assertEquals("pop", args.getString("key_from"))
    }

    @Test
    fun countryScreenListsItsStationsFiltersHotAndShowsEmpty() {
        val activity = start()
        val all = (activity.screen as BrowseFragment).page<AllFragment>()
        val countries = all.requireView().findViewById<RecyclerView>(R.id.list).adapter as CountryItemAdapter
        waitUntil { countries.itemCount > 0 }
        // indexOfFirst gives -1 if DE is missing. tapRow would then find no view holder and throw.
        val germany = countries.data.indexOfFirst { (it as Country).code.equals("DE", true) }
        all.tapRow(germany)
        waitUntil { activity.screen is CountryFragment }
        val country = activity.screen as CountryFragment
        val query = "json/stations/bycountrycodeexact/DE?offset=0&limit=100"
        val byVotes = serverNames(query, searchBody("votes"))
        waitUntil { country.stationTitles() == byVotes }

        // The hot filter switches the list to click-count order, so the same query is fetched
        // again with clickcount.
        country.requireView().findViewById<android.view.View>(R.id.filter_hot).performClick()
        val byClicks = serverNames(query, searchBody("clickcount"))
        waitUntil { country.stationTitles() == byClicks }

        // Navigates straight to a country code that has no stations. Waiting for isLoading to
        // become false keeps the state from being read in the middle of the load.
        activity.nav.navigate(R.id.country_fragment, bundleOf("key_country" to Country("ZZ", 0)))
        waitUntil { (activity.screen as? CountryFragment)?.viewModel?.isLoading?.value == false }
        val state = activity.screen.requireView().findViewById<MultiStateView>(R.id.multiStateView)
        assertEquals(MultiStateView.ViewState.EMPTY, state.viewState)
    }

    @Test
    fun failedLoadShowsTheEmptyStateWithoutACrash() {
        // Port 0 makes the OS choose a free port, and use closes the socket at once, so
        // connections to that address are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        pointApiAt("http://127.0.0.1:$closedPort/")
        val activity = start()
        val popular = (activity.screen as BrowseFragment).page<PopularFragment>()
        val state = popular.requireView().findViewById<MultiStateView>(R.id.multiStateView)
        // The wait needs both the view model to finish loading and the view to switch to EMPTY.
        // The list then stays empty instead of the app crashing.
        waitUntil { popular.viewModel.loading.value == false && state.viewState == MultiStateView.ViewState.EMPTY }
        assertEquals(0, popular.stationAdapter().itemCount)
    }
}
