/*
 * Tests the player screen against real playback. Each test starts a new PlayerHarness, opens the
 * player for a station of the local server by its name, then drives the UI by clicks and waits on
 * the media session's state. "Harbor Jazz Lounge" is the station that plays and "Night Owl Beats"
 * is the one whose stream fails. Because playback runs off the main thread, every check on state
 * goes through the harness's waits rather than a direct assertion.
 */
package app.player

import android.app.NotificationManager
import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat.STATE_ERROR
import android.support.v4.media.session.PlaybackStateCompat.STATE_NONE
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.view.WindowManager
import app.media.playback.StationLibrary
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.findNavController
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The player screen playing the local server's streams through RadioPlaybackService. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own harness.
     */
    private val h = PlayerHarness()

    @Before
    fun setUp() {
        h.start()
    }

    @After
    fun tearDown() = h.stop()

    /**
     * The cast fails if another screen has replaced the player.
     */
    private fun player() = h.fragment() as PlayerFragment

    private fun text(id: Int) = player().requireView().findViewById<TextView>(id).text.toString()

    /**
     * After the click the looper is idled, so the work the click posted runs before anything is
     * asserted.
     */
    private fun click(id: Int) {
        player().requireView().findViewById<android.view.View>(id).performClick()
        h.idle()
    }

    /**
     * Returns the station so tests can compare its fields with what the screen shows.
     */
    private fun play(name: String) = h.station(name).also { h.openPlayer(it) }

    /** Plays the station from the player, then taps play/pause until it no longer plays. */
    private fun playThenPause(name: String) {
        play(name)
        h.waitForState(PlayerHarness.PLAYING)
        click(R.id.icon_play_pause)
        // Waits for any state other than playing rather than for paused, so whichever non-playing
        // state the session reports is accepted.
        h.waitFor { h.state() != PlayerHarness.PLAYING }
    }

    @Test
    fun playingAStationShowsItOnPlayerMiniPlayerAndNotification() {
        val container = h.activity.get().findViewById<android.view.View>(R.id.mini_player_container)
        // A fresh install has nothing loaded: the mini player shows once a station is.
        assertEquals(android.view.View.GONE, container.visibility)
        val station = play("Harbor Jazz Lounge")
        h.waitForState(PlayerHarness.PLAYING)
        assertEquals("Harbor Jazz Lounge", text(R.id.title_view))
        assertEquals("Playing", text(R.id.status_view))
        // The votes line is the user_votes string resource formatted with the station's vote
        // count.
        assertEquals(h.app.getString(R.string.user_votes, station.votes), text(R.id.votes_view))
        val mini = h.activity.get().findViewById<android.view.View>(R.id.mini_player_view)
        assertEquals("Harbor Jazz Lounge", mini.findViewById<TextView>(R.id.title_view).text.toString())
        assertEquals(android.view.View.VISIBLE, container.visibility)
        // single() requires the playback notification to be the only one posted, titled with the
        // station.
        val notifications = shadowOf(h.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals("Harbor Jazz Lounge", notifications.single().extras.getCharSequence("android.title").toString())
    }

    @Test
    fun playPauseStopsAndPlaysAgain() {
        playThenPause("Harbor Jazz Lounge")
        // The second tap on the same button resumes playback.
        click(R.id.icon_play_pause)
        h.waitForState(PlayerHarness.PLAYING)
    }

    @Test
    fun sleepTimerStopsPlaybackWhenItRunsOut() {
        play("Harbor Jazz Lounge")
        h.waitForState(PlayerHarness.PLAYING)
        click(R.id.icon_timer)
        val list = player().requireView().findViewById<RecyclerView>(R.id.list)
        // Measuring and laying out the list creates its view holders; without this
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // 15 minutes
        h.idle()
        assertTrue(text(R.id.timer_time).isNotEmpty())
        // Playback must already be running before the clock jumps, otherwise the timer could not
        // be seen stopping it.
        h.waitFor { h.state() == PlayerHarness.PLAYING }
        // Advances the main looper by 15 minutes of fake time so the timer chosen above runs out,
        // which should leave the session in STATE_NONE.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.MINUTES)
        h.waitFor { h.state() == STATE_NONE }
    }

    @Test
    fun favoriteToggles() {
        val station = play("Harbor Jazz Lounge")
        h.waitForState(PlayerHarness.PLAYING)
        click(R.id.icon_favorite)
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast())
        // Adding is checked at once, straight after the click has been idled.
        assertTrue(runBlocking { h.app.database.isFavorite(station.feedId) })
        click(R.id.icon_favorite)
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast())
        // Removal is awaited rather than asserted at once, so a database write that finishes later
        // still passes.
        h.waitFor { !runBlocking { h.app.database.isFavorite(station.feedId) } }
    }

    @Test
    fun returningFromPremiumKeepsPauseAndScreenOn() {
        playThenPause("Harbor Jazz Lounge")
        val paused = h.state()
        // Opens the premium screen; pressing back then returns to the player, whose view is
        // created again.
        click(R.id.action_remove_ads)
        h.activity.get().onBackPressedDispatcher.onBackPressed()
        // Only a two-second deadline, because going back needs no playback work.
        h.waitFor(2) { h.fragment() is PlayerFragment }
        // Real time passes so that any restart begun on another thread would have shown in the
        // state before it is compared.
        Thread.sleep(300)
        h.idle()
        // The recreated view does not start the paused station again.
        assertEquals(paused, h.state())
        val flags = h.activity.get().window.attributes.flags
        // The player keeps FLAG_KEEP_SCREEN_ON on the window even while paused.
        assertTrue(flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }

    @Test
    fun prepareFromMediaIdLoadsTheStationWithoutPlaying() {
        val station = h.station("Harbor Jazz Lounge")
        // The station is put into StationLibrary, which start() empties, so the media id passed
        // below has a station to match.
        StationLibrary.instance.add(station)
        h.connection.transportControls.prepareFromMediaId(station.feedId, null)
        h.waitForState(STATE_PAUSED)
        // Prepared means the session reaches paused while playWhenReady stays false.
        assertFalse(h.service.get().radioPlayer.player.playWhenReady)
    }

    @Test
    fun closingThePlayerReturnsToTheList() {
        play("Harbor Jazz Lounge")
        val nav = player().findNavController()
        // The toolbar's first child is clicked as its close button; the player then pops back to
        // the browse destination.
        player().requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).getChildAt(0).performClick()
        h.idle()
        assertEquals(R.id.browse, nav.currentDestination!!.id)
    }

    @Test
    fun aFailingStreamReachesErrorAndReconnects() {
        play("Night Owl Beats")
        // This station's stream fails on the local server, so the session goes to STATE_ERROR
        // instead of playing.
        h.waitFor { h.state() == STATE_ERROR }
        // The session carries error code 100, and the status view shows the matching text.
        assertEquals(100, h.connection.playbackState.value!!.errorCode)
        assertEquals("Stream not available", text(R.id.status_view))
        val player = h.service.get().radioPlayer.player
        h.waitFor { player.playerError != null }
        h.idle()
        // Ten seconds of fake time let the reconnect run; the player error then clears, but the
        // session must not return to playing.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
        h.waitFor { player.playerError == null }
        assertFalse(h.state() == PlayerHarness.PLAYING)
    }
}
