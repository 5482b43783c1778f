/*
 * Delivers a push to FcmService by starting it with the messaging-event intent and reads what the
 * notification manager received. With push_type "all", the notification's content intent opens
 * MainActivity at the deep link built from the message's uri. Choosing Off on the alert settings
 * screen, reached through its own deep link, makes the same push post nothing.
 */
package easy.radio.scanner.tuner.fmradio.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import app.prefs.UserPrefs
import com.google.firebase.messaging.FirebaseMessagingService
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsAlertFragment
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens.current
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens.idleUntil
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens.startMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push with a uri posts a notification that opens the main screen at the deep link, unless push is off. */
@RunWith(RobolectricTestRunner::class)
class FcmServiceTest {

    /**
     * FirebaseMessagingService handles this action; the extras become the message's data, and
     * startCommand delivers it.
     */
    private fun deliver() {
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .putExtra("from", "server").putExtra("uri", "feed/x")
            .putExtra("title", "New station").putExtra("alert", "Listen now")
        Robolectric.buildService(FcmService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * A getter, so each read sees the notifications posted so far.
     */
    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun pushWithUriOpensDeepLink() {
        // UserPrefs outlives a test, so the push type is set explicitly before delivering.
        UserPrefs.putString("push_type", "all")
        deliver()
        val intent = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // The message's uri "feed/x" is appended to the app's deep-link base.
        assertEquals("https://deeplink.example/feed/x", intent.dataString)
    }

    @Test
    fun pushTypeOffChosenOnAlertScreenPostsNothing() {
        // Opens MainActivity through the alerts deep link, which should show
        // SettingsAlertFragment.
        val activity = startMain(Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/alerts")))
        assertTrue(idleUntil { current(activity) is SettingsAlertFragment })
        // The fourth type is Off.
        (current(activity) as SettingsAlertFragment).requireView().findViewById<RecyclerView>(R.id.list)
            .findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // A condition that is already true idles the main looper once, so the tapped choice is
        // stored before the push arrives.
        idleUntil { true }
        deliver()
        assertTrue(notifications.isEmpty())
        // Restores push_type so later tests are not left with pushes turned off.
        UserPrefs.putString("push_type", "all")
    }
}
