package start

import android.os.Looper
import easy.radio.scanner.tuner.fmradio.ui.LauncherActivity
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
    fun launcherSendsUserToMainScreenAndFinishes() {
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The provisioned check runs on a background dispatcher and answers on the main thread.
        val deadline = System.currentTimeMillis() + 5000
        var next = shadowOf(activity).nextStartedActivity
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
            next = shadowOf(activity).nextStartedActivity
        }
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        assertTrue(activity.isFinishing)
    }
}
