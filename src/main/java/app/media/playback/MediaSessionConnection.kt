package app.media.playback

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import t.o.t_2

/**
 * Class that handles connecting to the media playback service through a [MediaBrowserCompat].
 *
 * The service is connected on creation of this class.
 */
class MediaSessionConnection private constructor(
        context: Context,
        serviceComponent: ComponentName
) {

    /**
     * This must stay declared above browser, whose initializer passes it in.
     */
    private val callback = object : MediaBrowserCompat.ConnectionCallback() {

        override fun onConnected() {
            // mediaController is assigned only here, so transportControls throws until the first
            // connection succeeds.
            mediaController = MediaControllerCompat(context, browser.sessionToken).apply {
                registerCallback(MediaControllerCallback())
            }
            // This is set after the controller exists, so observers that see true can use
            // transportControls.
            connected.j(true)
        }

        override fun onConnectionSuspended() {
            connected.j(false)
        }

        override fun onConnectionFailed() {
            connected.j(false)
        }
    }

    /**
     * Connecting starts as soon as the object is built, and the results arrive through callback.
     */
    private val browser = MediaBrowserCompat(
            context,
            serviceComponent,
            callback,
            null
    ).apply { connect() }

    lateinit var mediaController: MediaControllerCompat

    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    val connected = t_2<Boolean>().apply { j(false) }

    val networkFailure = t_2<Boolean>().apply { j(false) }

    val playbackState = t_2<PlaybackStateCompat>()
            .apply { j(PlaybackDefaults.EMPTY_PLAYBACK_STATE) }

    val metadata = t_2<MediaMetadataCompat>()
            .apply { j(PlaybackDefaults.EMPTY_METADATA) }

    companion object {

        @Volatile
        private var instance: MediaSessionConnection? = null
    }

    inner class MediaControllerCallback : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // A null state is replaced with the empty default, so observers never receive null.
            playbackState.j(state ?: PlaybackDefaults.EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            this@MediaSessionConnection.metadata.j(metadata ?: PlaybackDefaults.EMPTY_METADATA)
        }

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {}

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            super.onSessionEvent(event, extras)
            // Once set, networkFailure stays true; nothing in this class resets it.
            when (event) {
                "radio.app.media.session.NETWORK_FAILURE" -> networkFailure.j(true)
            }
        }

        override fun onSessionDestroyed() {
            // A destroyed session is reported like a suspension, which sets connected to false.
            callback.onConnectionSuspended()
        }
    }
}
