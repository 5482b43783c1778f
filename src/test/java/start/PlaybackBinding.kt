/*
 * Used by AppStart and LauncherTest before any activity is built, so that the activities'
 * bindService calls for the playback service receive a live binder.
 */
package start

import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import app.media.playback.MediaSessionConnection
import easy.radio.scanner.tuner.fmradio.media.RadioPlaybackService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does what Android does when the app binds its playback service (Robolectric binds nothing by
 * itself): creates RadioPlaybackService and hands its binder to the app's bindService calls.
 */
fun bindPlaybackService() {
    val app = RuntimeEnvironment.getApplication()
    // Reflection sets the private static field instance to null (a static field takes a null
    // receiver), so a MediaSessionConnection kept from an earlier test is not reused with the new
    // service.
    MediaSessionConnection::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    val service = Robolectric.buildService(RadioPlaybackService::class.java).create().get()
    // MediaBrowserServiceCompat hands out its binder only for an intent whose action is
    // SERVICE_INTERFACE, which is why onBind gets that action.
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, RadioPlaybackService::class.java),
        service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
    )
}
