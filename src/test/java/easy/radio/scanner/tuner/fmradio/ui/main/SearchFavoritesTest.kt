/*
 * Robolectric tests of search and favourites on MainActivity. openSearch reaches SearchFragment
 * through the toolbar menu, and search submits a query into its SearchView. Results are compared
 * with the server's byname answer, fetched with serverNames. The highlight test fills the adapter
 * directly to check the bold span. The favourites test marks a result, recreates the activity,
 * checks the favourites tab and then unmarks the station.
 */
package easy.radio.scanner.tuner.fmradio.ui.main

import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.kennyc.view.MultiStateView
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.favorites.FavoritesFragment
import easy.radio.scanner.tuner.fmradio.ui.search.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.bindPlaybackService
import testsupport.TestServer

@RunWith(RobolectricTestRunner::class)
class SearchFavoritesTest {

    @Before
    fun setUp() {
        TestServer.url
        bindPlaybackService()
    }

    private fun search(activity: MainActivity, query: String): SearchFragment {
        val fragment = activity.screen as SearchFragment
        // The second argument submits the query, as pressing search would.
        fragment.requireView().findViewById<SearchView>(R.id.search_view).setQuery(query, true)
        return fragment
    }

    private fun openSearch(activity: MainActivity): SearchFragment {
        val toolbar = activity.screen.requireView().findViewById<Toolbar>(R.id.toolbar)
        // The two toolbars use different ids for the search item, so either id is accepted. If
        // neither exists, item is null and the next line throws.
        val item = toolbar.menu.findItem(R.id.action_search) ?: toolbar.menu.findItem(R.id.item_search)
        // performIdentifierAction runs the item's action as a tap on it would.
        toolbar.menu.performIdentifierAction(item.itemId, 0)
        waitUntil { activity.screen is SearchFragment }
        return activity.screen as SearchFragment
    }

    @Test
    fun searchListsTheServersMatchesAndOneLetterListsNothing() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openSearch(activity)
        val matches = serverNames("json/stations/byname/jazz?offset=0&limit=100", searchBody("votes"))
        // Guards against an empty expected list, which would let an empty result pass.
        assertTrue(matches.isNotEmpty())
        val fragment = search(activity, "jazz")
        waitUntil { fragment.stationTitles() == matches }

        // A single letter must leave the list empty.
        search(activity, "j")
        waitUntil { fragment.stationTitles().isEmpty() }
    }

    @Test
    fun aQueryWithABracketIsHighlightedAsTypedText() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = openSearch(activity)
        val adapter = fragment.stationAdapter()
        // In "Jazz (Live)" the typed text "(live" matches from index 5 up to index 10, exclusive.
        // The bold span must therefore cover 5 to 10, bracket included.
        adapter.searchQuery = "(live"
        adapter.setNewData(listOf(Station(feedId = "live", title = "Jazz (Live)")))
        // laidOutList binds the first row so that its title text can be read.
        val title = fragment.laidOutList().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title_view).text as Spanned
        val bold = title.getSpans(0, title.length, StyleSpan::class.java).single()
        assertEquals(5 to 10, title.getSpanStart(bold) to title.getSpanEnd(bold))
    }

    @Test
    fun favouriteFromSearchShowsInFavouritesTabAndRemovingItEmptiesIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var activity = controller.get()
        openSearch(activity)
        val fragment = search(activity, "rock")
        waitUntil { fragment.stationAdapter().itemCount > 0 }
        val title = fragment.stationTitles()[0]
        // Taps the favourite_view inside the first row, not the row itself.
        fragment.tapRow(0, R.id.favorite_view)
        waitUntil { fragment.stationAdapter().data[0].isFavorite }

        // recreate builds a new activity, so the favourite has to survive outside the old screen.
        // activity is read again because the old instance is gone.
        controller.recreate()
        activity = controller.get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_favorites
        waitUntil { activity.screen is FavoritesFragment }
        val favorites = activity.screen as FavoritesFragment
        waitUntil { favorites.stationTitles() == listOf(title) }

        favorites.tapRow(0, R.id.favorite_view)
        val state = favorites.requireView().findViewById<MultiStateView>(R.id.multiStateView)
        // After the unmark, both the empty adapter and the EMPTY state must be reached.
        waitUntil { favorites.stationAdapter().itemCount == 0 && state.viewState == MultiStateView.ViewState.EMPTY }
    }
}
