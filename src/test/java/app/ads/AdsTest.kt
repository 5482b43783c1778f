/*
 * Robolectric tests of the ads, run through MainActivity. Each test sets remote config JSON, opens
 * a destination in the first tab and drives the paused main looper by hand. The player tests check
 * three things: the native ad view and its timed reload, that premium users get no loader, and
 * that leaving the player shows an interstitial before navigating. The last test waits for the ad
 * id to reach the debug screen and checks that clicking it copies the id to the clipboard.
 */
package app.ads

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import app.prefs.UserPrefs
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment
import easy.radio.scanner.tuner.fmradio.ui.settings.DebugFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.bindPlaybackService
import support.common.base.extensions.general.analytics.AnalyticsHelper
import testsupport.TestServer
import java.time.Duration

/** Issue 11: the native ad in the player, the interstitial on leaving it, the ad id. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Read only for what its getter does; the value is discarded.
        TestServer.url
        bindPlaybackService()
    }

    @After
    fun tearDown() {
        // Clears both config keys and the premium flag, so one test's settings do not reach the
        // next.
        remote("ad_config", null)
        remote("iad_config", null)
        UserPrefs.putBoolean("premium_user", false)
    }

    private fun remote(key: String, json: String?) {
        // Activating makes the fetched value the one the app reads.
        FirebaseRemoteConfig.getInstance().setFetchedValue(key, json)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /**
     * Advances the paused main looper by ms and runs every task that falls due. With 0, only tasks
     * already due run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(destination: Int): NavHostFragment {
        // setup() takes the activity through create, start and resume, so the tabs and
        // navControllerLiveData already exist.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.navControllerLiveData!!.value!!.navigate(destination)
        idle()
        // Returns the first tab's host, the tab selected at start, where the navigation above took
        // place.
        return activity.supportFragmentManager.findFragmentByTag("bottomNavigation#0") as NavHostFragment
    }

    /**
     * The primary navigation fragment of the host's child manager is the destination being shown.
     */
    private fun openPlayer() = open(R.id.player_fragment).childFragmentManager.primaryNavigationFragment as PlayerFragment

    /**
     * Returns the same instance MainActivity holds, since view models are kept by class in the
     * activity's store.
     */
    private fun nativeAds() = ViewModelProvider(activity, AnalyticsHelper.activityViewModelFactory(activity))[NativeAdViewModel::class.java]

    @Test
    fun freeUserPastFreeMinutesSeesAdInPlayerAndItReloads() {
        // idle(20_000) below advances past the 20 s native_refresh_s. free_m of 0 leaves no
        // ad-free time.
        remote("ad_config", """{"mopub_id":"native-unit","native_refresh_s":20,"free_m":0}""")
        val player = openPlayer()
        idle()
        val container = player.requireView().findViewById<ViewGroup>(R.id.ad_container)
        assertEquals(1, container.childCount)
        assertFalse(container.findViewById<TextView>(R.id.native_title).text.isNullOrEmpty())
        assertFalse(container.findViewById<TextView>(R.id.native_cta).text.isNullOrEmpty())
        // The impression schedules a reload after native_refresh_s.
        val firstAd = nativeAds().ads.value
        // 20 s is 20,000 ms. The reloaded ad takes the old one's place, so the container still
        // holds one child.
        idle(20_000)
        assertNotSame(firstAd, nativeAds().ads.value)
        assertEquals(1, container.childCount)
    }

    @Test
    fun premiumUserGetsNoAdRequest() {
        UserPrefs.putBoolean("premium_user", true)
        remote("ad_config", """{"mopub_id":"native-unit","free_m":0}""")
        val player = openPlayer()
        idle(1_000)
        // No loader at all means no ad request was made.
        assertNull(nativeAds().nativeAdLoader)
        assertEquals(0, player.requireView().findViewById<ViewGroup>(R.id.ad_container).childCount)
    }

    @Test
    fun closingPlayerShowsInterstitialBeforeLeaving() {
        remote("iad_config", """{"enable":true,"enable_player_exit":true,"mopub_id":"iad-unit","free_m":0}""")
        val host = open(R.id.player_fragment)
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        // The back press shows the dialog while the player is still the current destination.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(R.id.player_fragment, host.navController.currentDestination!!.id)
        // After 500 ms of looper time, the delayed navigation has run.
        idle(500)
        assertFalse(host.navController.currentDestination!!.id == R.id.player_fragment)
    }

    @Test
    fun adIdReachesDebugScreen() {
        val debug = open(R.id.debug_fragment).childFragmentManager.primaryNavigationFragment as DebugFragment
        val pref = debug.findPreference<Preference>("key_adid")!!
        // The id is read off the main thread.
        for (i in 0 until 100) {
            if (pref.summary != null) break
            Thread.sleep(20)
            idle()
        }
        val adId = pref.summary.toString()
        assertTrue(adId.isNotEmpty())
        // The click must copy the shown id to the clipboard.
        pref.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(adId, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
