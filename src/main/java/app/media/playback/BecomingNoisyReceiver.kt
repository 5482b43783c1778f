/*
 * Pauses playback through a controller on the given session when the system reports that audio is
 * becoming noisy. register and unregister check a flag first, so repeated calls do nothing, and
 * calling unregister before register does not reach the platform.
 */
package app.media.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

/**
 * Helper class for listening for when headphones are unplugged (or the audio
 * will otherwise cause playback to become "noisy").
 */
class BecomingNoisyReceiver(private val context: Context,
                            sessionToken: MediaSessionCompat.Token
) : BroadcastReceiver() {

    private val intentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)

    private val controller = MediaControllerCompat(context, sessionToken)

    /**
     * Guards against unregistering twice, which Android rejects with an IllegalArgumentException.
     */
    private var registered = false

    val isRegistered get() = registered

    fun register() {
        if (!registered) {
            context.registerReceiver(this, intentFilter)
            registered = true
        }
    }

    fun unregister() {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }


    /**
     * The action check ignores any other intent that might reach this receiver.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
            controller.transportControls.pause()
        }
    }
}
