/*
 * Keeps one process-wide connection to RadioPlaybackService and republishes its session as
 * LiveData. Creating the instance starts an asynchronous browser connection; when it succeeds,
 * onConnected builds mediaController and registers a callback that posts state, metadata and
 * session events to the LiveData fields. Every update uses postValue, so callbacks may arrive on
 * any thread while observers receive values on the main thread. mediaController and
 * transportControls can only be used after connected becomes true.
 */
package app.media.playback

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData
import easy.radio.scanner.tuner.fmradio.media.RadioPlaybackService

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
     * Declared before browser because properties initialise in order and the browser needs this
     * callback when it is built; onConnected reads browser only later, after the asynchronous
     * connect finishes.
     */
    private val callback = object : MediaBrowserCompat.ConnectionCallback() {

        override fun onConnected() {
            // A new controller is built for each successful connection from the browser's current
            // session token.
            mediaController = MediaControllerCompat(context, browser.sessionToken).apply {
                registerCallback(MediaControllerCallback())
            }
            connected.postValue(true)
        }

        override fun onConnectionSuspended() {
            connected.postValue(false)
        }

        override fun onConnectionFailed() {
            connected.postValue(false)
        }
    }

    private val browser: MediaBrowserCompat = MediaBrowserCompat(
            context,
            serviceComponent,
            callback,
            null
    ).apply { connect() }

    /**
     * Accessing this before onConnected has run throws UninitializedPropertyAccessException.
     */
    lateinit var mediaController: MediaControllerCompat

    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    /**
     * Initial values are posted, not set, so for a moment after creation an observer may read
     * null.
     */
    val connected = MutableLiveData<Boolean>().apply { postValue(false) }

    val networkFailure = MutableLiveData<Boolean>().apply { postValue(false) }

    val playbackState = MutableLiveData<PlaybackStateCompat>()
            .apply { postValue(PlaybackDefaults.EMPTY_PLAYBACK_STATE) }

    val metadata = MutableLiveData<MediaMetadataCompat>()
            .apply { postValue(PlaybackDefaults.EMPTY_METADATA) }

    companion object {

        @Volatile
        private var instance: MediaSessionConnection? = null

        fun getInstance(context: Context) = instance ?: synchronized(this) {
            instance ?: MediaSessionConnection(context.applicationContext,
                    ComponentName(context, RadioPlaybackService::class.java)).also { instance = it }
        }
    }

    inner class MediaControllerCallback : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackState.postValue(state ?: PlaybackDefaults.EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            this@MediaSessionConnection.metadata.postValue(metadata ?: PlaybackDefaults.EMPTY_METADATA)
        }

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {}

        /**
         * Only the network-failure event is handled. Nothing in this class resets networkFailure
         * to false.
         */
        override fun onSessionEvent(event: String?, extras: Bundle?) {
            super.onSessionEvent(event, extras)
            when (event) {
                "radio.app.media.session.NETWORK_FAILURE" -> networkFailure.postValue(true)
            }
        }

        /**
         * A destroyed session is reported like a suspended connection, so observers see connected
         * change to false.
         */
        override fun onSessionDestroyed() {
            callback.onConnectionSuspended()
        }
    }
}
