/*
 * Robolectric tests of how MainActivity is entered and routed: the launcher handing over to it,
 * bottom tabs swapping the shown graph, deep links delivered through newIntent, and a link present
 * at launch. Every check waits on activity.screen, the fragment the selected tab shows, because
 * tab switches and navigation finish on the main looper. The first test keeps the favourites graph
 * so it can check that each id in NAVIGATE_IDS resolves in both tabs' graphs.
 */
package easy.radio.scanner.tuner.fmradio.ui.main

import android.content.Intent
import android.net.Uri
import app.prefs.UserPrefs
import com.google.android.material.bottomnavigation.BottomNavigationView
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.LauncherActivity
import easy.radio.scanner.tuner.fmradio.ui.base.H5Activity
import easy.radio.scanner.tuner.fmradio.ui.browse.BrowseFragment
import easy.radio.scanner.tuner.fmradio.ui.favorites.FavoritesFragment
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment
import easy.radio.scanner.tuner.fmradio.ui.premium.PremiumFragment
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsAlertFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.bindPlaybackService
import testsupport.TestServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        TestServer.url
        bindPlaybackService()
    }

    @Test
    fun launcherOpensMainScreenWhoseTabsSwitchAndFeedLinkOpensPlayer() {
        // Sets the provisioned pref before the launcher runs. The launcher must then start
        // MainActivity.
        UserPrefs.putLong("provisioned", 1L)
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var started: Intent? = null
        // nextStartedActivity pops the queue, so the intent is kept in started once it is found.
        waitUntil { started = app.nextStartedActivity; started != null }
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)

        // MainActivity is started with the very intent the launcher sent, so its data and extras
        // reach it.
        val controller = Robolectric.buildActivity(MainActivity::class.java, started).setup()
        val activity = controller.get()
        assertEquals(R.id.browse, activity.nav.currentDestination!!.id)
        assertTrue(activity.screen is BrowseFragment)

        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_favorites
        waitUntil { activity.screen is FavoritesFragment }
        assertEquals(R.id.favorites, activity.nav.currentDestination!!.id)
        // activity.nav follows the selected tab, so the favourites graph must be read before
        // switching back.
        val favoritesGraph = activity.nav.graph

        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_browse
        waitUntil { activity.screen is BrowseFragment }
        // Every id the code navigates by resolves in both tabs.
        for (graph in listOf(activity.nav.graph, favoritesGraph)) {
            // An id counts if it resolves either as an action or as a destination node. It fails
            // only when both lookups return null.
            for (id in NAVIGATE_IDS) assertTrue(graph.getAction(id) != null || graph.findNode(id) != null)
        }

        // The feed id is the top-voted station's uuid, read with the key stationuuid instead of
        // name.
        val feedId = serverNames("json/stations/topvote/1", key = "stationuuid").first()
        // newIntent hands the link to the running activity instead of building a new one.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/feed/$feedId")))
        waitUntil { activity.screen is PlayerFragment }
        assertEquals(R.id.player_fragment, activity.nav.currentDestination!!.id)
        // The id from the link's path must reach the player as key_feed_id.
        assertEquals(feedId, activity.nav.currentBackStackEntry!!.arguments!!.getString("key_feed_id"))

        // Links the router leaves to the graphs switch to the tab that declares them, from any tab:
        // the alerts settings have no other way in.
        for ((link, screen) in listOf("premium" to PremiumFragment::class.java, "alerts" to SettingsAlertFragment::class.java)) {
            // Each link is sent while favourites is selected, so what is tested is the switch to
            // the tab that declares the screen.
            activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_favorites
            waitUntil { activity.screen is FavoritesFragment }
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/$link")))
            waitUntil { screen.isInstance(activity.screen) }
        }
    }

    @Test
    fun startedWithActivityLinkOpensItOnceOverTheBrowseList() {
        // The link is set as the data of the starting intent, not sent later.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .setData(Uri.parse("https://deeplink.example/h5"))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // generateSequence stops at the first null, so opened holds every activity started during
        // setup.
        val opened = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        // Exactly one H5Activity start shows that the link was handled once, not again at a later
        // lifecycle step.
        assertEquals(1, opened.count { it.component?.className == H5Activity::class.java.name })
        waitUntil { activity.screen is BrowseFragment }
    }

    /**
     * Ids passed to navigate, mixing destination ids and action ids. Each must exist in both tabs'
     * graphs.
     */
    private companion object {
        val NAVIGATE_IDS = intArrayOf(
            R.id.search, R.id.settings_fragment, R.id.recordings_fragment, R.id.debug_fragment,
            R.id.premium_fragment, R.id.settings_premium, R.id.proFragment, R.id.player_fragment,
            R.id.playerFragment, R.id.player_dialog, R.id.to_player, R.id.action_global_playStation,
            R.id.action_favoritesFragment_to_autoPlayFragment
        )
    }
}
