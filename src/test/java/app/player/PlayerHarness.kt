/*
 * Builds the running app around the player for Robolectric tests. start() first sets up codecs,
 * the API level and shared singletons, then creates and binds the playback service and launches
 * MainActivity, and it returns only once the session connection reports connected. Tests call
 * start() before and stop() after each test; in between they use station, openPlayer, fragment and
 * the wait helpers. Playback and network run on other threads, so every wait advances the main
 * looper while real time passes.
 */
package app.player

import android.content.ComponentName
import android.content.Intent
import android.media.MediaFormat
import android.os.Build
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.media.MediaBrowserServiceCompat
import app.data.result.Result
import app.media.playback.MediaSessionConnection
import app.media.playback.StationLibrary
import app.prefs.UserPrefs
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.RadioApp
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.media.RadioPlaybackService
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.util.ReflectionHelpers
import testsupport.TestServer
import java.time.Duration

/**
 * The app as a user reaches the player: the playback service bound for MediaSessionConnection,
 * MainActivity, and the player opened for a station of the local station server. The emulator has
 * no codecs, so a pass-through audio/raw decoder (what a device has for PCM) is registered.
 */
class PlayerHarness {
    val app: RadioApp = RuntimeEnvironment.getApplication() as RadioApp
    lateinit var service: ServiceController<RadioPlaybackService>
    lateinit var activity: ActivityController<MainActivity>
    lateinit var connection: MediaSessionConnection

    fun start(): PlayerHarness {
        // Read only so that TestServer is initialised before the app makes any request.
        TestServer.url
        // Lists a codec for audio/raw so the player's decoder lookup for PCM finds one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.raw.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/raw") }).build())
            .build())
        // Input and output buffers of 65536 bytes each; copying every input buffer unchanged to
        // the output makes the decoder a pass-through.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(65536, 65536) { input, output -> output.put(input) })
        // The emulator has no media session system service: media-compat runs its in-process
        // implementation (as before API 21) for the session, browser and controllers.
        Class.forName("androidx.appcompat.app.AppCompatDelegateImpl") // initialised at the real level
        // Like the class above, these services are obtained while SDK_INT still has its real
        // value, before the next line lowers it.
        app.getSystemService("media_communication")
        app.getSystemService(android.media.AudioManager::class.java)
        // From here on the app sees API 19; only withRealSdk and stop() put the real value back.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 19)
        (StationLibrary.instance.stations as MutableList<*>).clear() // the queue outlives a test
        // Clearing the singleton makes getInstance below build a new connection bound to this
        // test's service instead of an earlier one.
        MediaSessionConnection::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        service = Robolectric.buildService(RadioPlaybackService::class.java).create()
        // Binding to RadioPlaybackService now hands back the binder the created service returns
        // for the browser interface, so the connection works in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RadioPlaybackService::class.java),
            service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        // Created before the activity so that MainActivity sees this connection when it starts.
        connection = MediaSessionConnection.getInstance(app)
        UserPrefs.putString("last_feed", "") // a fresh install: UserPrefs outlives a test
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Connecting finishes asynchronously after setup(), so start() does not return until the
        // connection's LiveData reports true.
        waitFor { connection.connected.value == true }
        return this
    }

    /** A station of the local server by name, online or not. */
    fun station(name: String): Station =
        (runBlocking { app.database.search(name, hideBroken = false) } as Result.Success).data.first { it.title == name }

    fun openPlayer(station: Station) {
        // Passes the bundle keys the player destination reads; the !! fails if MainActivity has
        // not yet published its nav controller.
        activity.get().navControllerLiveData!!.value!!.navigate(R.id.to_player,
            bundleOf("key_feed_id" to station.feedId, "key_station" to station, "key_from" to "test"))
        idle()
    }

    /**
     * The player sits in the nav host, which is itself the primary navigation fragment of the
     * activity; either !! fails if no destination is shown.
     */
    fun fragment(): Fragment = activity.get().supportFragmentManager.primaryNavigationFragment!!
        .childFragmentManager.primaryNavigationFragment!!

    /**
     * Null until the session has published a playback state.
     */
    fun state() = connection.playbackState.value?.state

    fun waitForState(state: Int) = waitFor { state() == state }

    /**
     * Polls the condition against a real-time deadline of seconds × 1,000,000,000 ns, so the
     * default of 20 gives 20 s. Each round advances the main looper by 20 ms of fake time and
     * sleeps 5 ms so other threads can run.
     */
    fun waitFor(seconds: Long = 20, condition: () -> Boolean) {
        val end = System.nanoTime() + seconds * 1_000_000_000
        while (!condition()) {
            // On timeout the failure message carries the session state and the cause of the
            // player's error, to show where playback stopped.
            assertTrue("timed out, session state ${state()} ${service.get().radioPlayer.player.playerError?.cause}", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        // A final idle runs whatever the change in the condition posted before the caller asserts.
        idle()
    }

    /** Runs [block] with the emulator's real API level (Robolectric's own shadows need it). */
    fun withRealSdk(block: () -> Unit) {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        try { block() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 19) }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun stop() {
        // The activity goes through pause, stop and destroy before the service, so it never runs
        // against a destroyed service.
        activity.pause().stop().destroy()
        service.destroy()
        // Puts the real API level back, because the static field outlives the test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }

    companion object {
        /**
         * Tests compare against this instead of importing the media-compat constant.
         */
        const val PLAYING = PlaybackStateCompat.STATE_PLAYING
    }
}
