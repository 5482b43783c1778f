/*
 * Checks where LauncherActivity sends the user: to IntroActivity while provisioned is unset, and
 * to MainActivity once it is stored. Each launch builds the launcher, polls until it has started
 * an activity and checks that it finished itself. setUp reads TestServer.url only to start the
 * server, and binds the playback service first, as AppStart does.
 */
package start

import android.os.Looper
import app.prefs.UserPrefs
import easy.radio.scanner.tuner.fmradio.ui.LauncherActivity
import easy.radio.scanner.tuner.fmradio.ui.intro.IntroActivity
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestServer

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Before
    fun setUp() {
        TestServer.url
        bindPlaybackService()
    }

    @Test
    fun firstStartGoesToIntroAndLaterStartToMainScreen() {
        assertEquals(IntroActivity::class.java.name, launch())
        // The intro's Done stores the flag; the next start goes to the main screen.
        UserPrefs.putLong("provisioned", 1L)
        assertEquals(MainActivity::class.java.name, launch())
    }

    /** Starts the launcher and returns the class of the activity it starts, checking it finished. */
    private fun launch(): String? {
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The provisioned check runs on a background dispatcher and answers on the main thread.
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 10 ms for up to 5 s, idling the main looper each time so the answer posted
        // from the background dispatcher can run.
        var next = shadowOf(activity).nextStartedActivity
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).nextStartedActivity
        }
        assertTrue(activity.isFinishing)
        // Gives null when nothing was started in time, and the caller's comparison then fails.
        return next?.component?.className
    }
}
