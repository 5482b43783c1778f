/*
 * Plays radio streams through a media session and moves the service into and out of the foreground
 * as playback state changes. onCreate builds the session, its controller, the player connector
 * with its preparer and queue navigator, and the notification, noisy-audio and caller-check
 * helpers. A controller callback on that same session turns each state or metadata change into a
 * main-thread coroutine that posts the notification and starts or leaves the foreground. The
 * foreground flags, the current media id and the play start time are shared between these paths.
 * Play time is logged when playback leaves the foreground or the task is removed.
 */
package easy.radio.scanner.tuner.fmradio.media

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.media.MediaBrowserServiceCompat

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.hunter.library.debug.HunterDebug

import app.network.EventTracker
import app.media.playback.BecomingNoisyReceiver
import app.media.playback.MediaExtractorFactory
import app.media.playback.MediaNotificationActions
import app.media.playback.PackageValidator
import app.media.playback.PlaybackErrorMessageProvider
import app.media.playback.PlayerAwakeManager
import app.media.playback.RadioQueueNavigator
import app.media.playback.RadioPlaybackPreparer
import app.media.playback.RadioPlayer
import app.media.playback.StationLibrary
import app.media.playback.isPlayerServiceForeground
import easy.radio.scanner.tuner.fmradio.R
import app.util.CountdownLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

class RadioPlaybackService : MediaBrowserServiceCompat() {

    /**
     * onDestroy cancels this job, which also cancels any updateState coroutine that has not yet
     * run.
     */
    private val serviceJob = Job()
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)

    /**
     * The player is created on first access, which is in onCreate because the connector and
     * preparer need it.
     */
    private val radioPlayerLazy = lazy { RadioPlayer(applicationContext, null) }
    val radioPlayer get() = radioPlayerLazy.value

    /**
     * Created on the first setStayAwake call, which may be the one in onDestroy.
     */
    private val awakeManagerLazy = lazy { PlayerAwakeManager(applicationContext) }

    /**
     * These are assigned in onCreate, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var becomingNoisyReceiver: BecomingNoisyReceiver
    lateinit var notificationManager: NotificationManagerCompat
    lateinit var notificationBuilder: MediaNotificationActions
    lateinit var packageValidator: PackageValidator
    lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaController: MediaControllerCompat

    /**
     * Tracks foreground for this instance only; the top-level isPlayerServiceForeground flag is
     * set and cleared alongside it.
     */
    var isStartedForeground = false
    @Volatile
    var currentMediaId: String? = null
    /**
     * Zero means no play period is being timed. It is set when playback first turns active and
     * reset to zero once logged.
     */
    var playStartTime = 0L

    private val countdownObserver = object : Observer<Long?> {
        override fun onChanged(time: Long?) {
            // Null is ignored and only an exact zero stops playback. The buffering flag is cleared
            // by hand after the player is emptied.
            if (time != null && time == 0L) {
                Timber.i(" ====> CountDown Timer finished. Release Timer and Stop playing")
                radioPlayer.player.run { stop(); clearMediaItems() }
                radioPlayer.buffering = false
            }
        }
    }

    @HunterDebug
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        // Unknown callers still get a root, but with the empty id, which onLoadChildren answers
        // with a null list.
        val isKnownCaller = packageValidator.isKnownCaller(clientPackageName, clientUid)
        // Browse hints for media clients; content style 1 = list
        val rootBundle = Bundle().apply {
            putBoolean("android.media.browse.SEARCH_SUPPORTED", false)
            putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true)
            putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1)
            putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1)
        }
        // For example, a caller on the allowed list gets "__EASY_RADIO_ROOT__" and can browse
        // stations; any other caller gets "__EMPTY_ROOT__".
        val rootRec =
            if (isKnownCaller) BrowserRoot(
                "__EASY_RADIO_ROOT__",
                rootBundle
            ) else BrowserRoot(
                "__EMPTY_ROOT__",
                rootBundle
            )
        return rootRec
    }

    @HunterDebug
    override fun onLoadChildren(
        parentMediaId: String,
        result: Result<List<MediaBrowserCompat.MediaItem>>
    ) {
        if (parentMediaId == "__EMPTY_ROOT__") {
            result.sendResult(null)
            return
        }
        // Every id other than the empty root is looked up in StationLibrary.
        val mediaItems = StationLibrary.getMediaItems(parentMediaId)
        result.sendResult(mediaItems)
    }

    @HunterDebug
    override fun onCreate() {
        super.onCreate()
        Timber.i("==> onCreate")
        // This is null when the package has no launch intent, and setSessionActivity then receives
        // null.
        val sessionIntent =
            packageManager?.getLaunchIntentForPackage(packageName)?.let { sessionIntent ->
                sessionIntent.data = Uri.Builder()
                    .scheme("https")
                    .authority("deeplink.example")
                    .path("player")
                    .build()
                PendingIntent.getActivity(this, 0, sessionIntent, 0)
            }
        mediaSession = MediaSessionCompat(this, "ScannerService").apply {
            setSessionActivity(sessionIntent)
            isActive = true
            setPlaybackState(
                PlaybackStateCompat.Builder()
                    .setActions(
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
                                or PlaybackStateCompat.ACTION_PLAY
                    )
                    .build()
            )
        }.also {
            // Publishing the token here is what lets browser clients connect to this session.
            sessionToken = it.sessionToken
        }.also {
            // The controller watches the service's own session, so any state change made through
            // the connector reaches MediaControllerCallback.
            mediaController = MediaControllerCompat(this, it).also { controller ->
                controller.registerCallback(MediaControllerCallback())
            }
        }
        // The connector maps session commands onto the player. The preparer turns requested media
        // ids into sources built with the HTTP factory below.
        val mediaSessionConnector = MediaSessionConnector(mediaSession)
        val userAgent = Util.getUserAgent(this, "RadioApp")
        // Connect and read each time out after 8000 ms. Cross-protocol redirects are allowed, so a
        // stream URL that redirects between http and https is still followed.
        val dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(userAgent).setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true)
        val playbackPreparer = RadioPlaybackPreparer(
            StationLibrary.instance,
            radioPlayer.player,
            dataSourceFactory,
            MediaExtractorFactory()
        )
        mediaSessionConnector.setPlayer(radioPlayer.player)
        mediaSessionConnector.setPlaybackPreparer(playbackPreparer)
        mediaSessionConnector.setQueueNavigator(RadioQueueNavigator(mediaSession))
        mediaSessionConnector.setErrorMessageProvider(PlaybackErrorMessageProvider(this))
        notificationBuilder = MediaNotificationActions(this)
        notificationManager =
            NotificationManagerCompat.from(this)
        becomingNoisyReceiver =
            BecomingNoisyReceiver(
                this,
                mediaSession.sessionToken
            )
        packageValidator =
            PackageValidator(
                this,
                R.xml.allowed_media_browser_callers
            )

        // observeForever is not tied to a lifecycle, so onDestroy must remove this observer.
        CountdownLiveData.timeLeft.observeForever(
            countdownObserver
        )
    }

    @HunterDebug
    override fun onDestroy() {
        Timber.i("==> onDestroy")
        // The session is deactivated and released before the player, so clients stop sending
        // commands first.
        mediaSession.apply {
            isActive = false
            release()
        }
        radioPlayer.release()
        awakeManagerLazy.value.setStayAwake(false)
        serviceJob.cancel()

        CountdownLiveData.timeLeft.removeObserver(
            countdownObserver
        )
        if (becomingNoisyReceiver.isRegistered) {
            becomingNoisyReceiver.unregister()
        }
    }

    @HunterDebug
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Timber.i("===> onTaskRemoved")
        // Removing the task stops and empties the player and logs any play time still pending.
        radioPlayer.player.run { stop(); clearMediaItems() }
        radioPlayer.buffering = false
        isPlayerServiceForeground = false
        logScannerPlayEvent()
    }

    @HunterDebug
    fun logScannerPlayEvent() {
        val now = System.currentTimeMillis()
        // For example, with playStartTime 1000 and now 62500, the duration is 61500 ms and 61
        // seconds are logged, because integer division truncates. A duration of zero or less is
        // only written to the log, and the start time is reset either way.
        if (playStartTime > 0L) {
            val duration = now - playStartTime
            if (duration > 0L) {
                EventTracker.logEvent(
                    "scanner_play",
                    null,
                    currentMediaId,
                    duration / 1000
                )
            } else {
                Timber.i("Invalid play duration: $duration")
            }
            // reset time after logging
            playStartTime = 0L
        }
    }


    inner class MediaControllerCallback : MediaControllerCompat.Callback() {

        private val serviceManager = ServiceManager()

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            if (state != null) {
                serviceScope.launch {
                    updateState(state)
                }
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.let {
                currentMediaId = it
            }
            // The current state is re-run, so the notification is rebuilt with the new metadata.
            onPlaybackStateChanged(mediaController.playbackState)
        }

        @HunterDebug
        private suspend fun updateState(state: PlaybackStateCompat) {
            val updatedState = state.state

            // Without metadata, or in STATE_NONE, no notification is built, and the
            // service-manager methods then take their no-notification paths.
            val notification = if (mediaController.metadata != null && updatedState != PlaybackStateCompat.STATE_NONE)
                notificationBuilder.buildNotification(mediaSession.sessionToken)
            else
                null

            // Playing, buffering and connecting all count as active. Every other state, including
            // paused, stopped and error, takes the leave path.
            if (updatedState == PlaybackStateCompat.STATE_PLAYING || updatedState == PlaybackStateCompat.STATE_BUFFERING || updatedState == PlaybackStateCompat.STATE_CONNECTING) {
                serviceManager.moveServiceToStartedState(state, notification)
            } else {
                serviceManager.moveServiceOutOfStartedState(state, notification)
            }
        }

        inner class ServiceManager {

            @HunterDebug
            fun moveServiceToStartedState(
                state: PlaybackStateCompat,
                notification: Notification?
            ) {
                // The noisy-audio receiver is registered only while playback is active.
                if (!becomingNoisyReceiver.isRegistered) {
                    becomingNoisyReceiver.register()
                }
                // Without a notification the service is not put in the foreground, but the play
                // timer below still starts.
                notification?.let {
                    notificationManager.notify(NOW_PLAYING_NOTIFICATION, it)
                    if (!isStartedForeground) {
                        val ctx = applicationContext
                        // startForegroundService is followed at once by startForeground, which
                        // satisfies the rule that a service started this way must call
                        // startForeground promptly.
                        val serviceIntent = Intent(ctx, this@RadioPlaybackService.javaClass)
                        ContextCompat.startForegroundService(ctx, serviceIntent)
                        startForeground(NOW_PLAYING_NOTIFICATION, it)
                        isPlayerServiceForeground = true
                        isStartedForeground = true
                    }

                    awakeManagerLazy.value.setStayAwake(true)
                }
                // Only the first active state sets the start time, so a change from buffering to
                // playing does not restart the timer.
                if (playStartTime == 0L)
                    playStartTime = System.currentTimeMillis()
            }

            @HunterDebug
            fun moveServiceOutOfStartedState(
                state: PlaybackStateCompat,
                notification: Notification?
            ) {
                if (becomingNoisyReceiver.isRegistered) {
                    becomingNoisyReceiver.unregister()
                }
                // The teardown below runs only if the service was in the foreground. Otherwise
                // only the receiver is unregistered, and no stop, reconnect or log happens.
                if (isStartedForeground) {
                    stopForeground(false)
                    isStartedForeground = false
                    isPlayerServiceForeground = false
                    if (state.state == PlaybackStateCompat.STATE_NONE)
                        this@RadioPlaybackService.stopSelf()
                    // Error code 100 carries the reconnect delay in seconds as its message
                    else if (state.state == PlaybackStateCompat.STATE_ERROR
                        && state.errorCode == 100) {
                        // toLong throws NumberFormatException if the message is anything but a
                        // plain integer, so this state must come with a numeric message.
                        val retrySeconds = state.errorMessage.toString().toLong()
                        // For example, an error message of "5" asks the player to reconnect after
                        // 5 seconds.
                        radioPlayer.reconnect(mediaSession, retrySeconds)
                    }
                    // stopForeground(false) above keeps the notification, so a paused state leaves
                    // an updated notification. With no notification, stopForeground(true) removes
                    // it.
                    if (notification != null) {
                        notificationManager.notify(
                            NOW_PLAYING_NOTIFICATION,
                            notification
                        )
                    } else {
                        stopForeground(true)
                    }
                    // The play period is logged and the wake hold released each time the service
                    // leaves the foreground.
                    logScannerPlayEvent()
                    awakeManagerLazy.value.setStayAwake(false)
                }
            }
        }
    }

    companion object {
        /**
         * notify and startForeground use the same id, so each update replaces the foreground
         * notification in place.
         */
        const val NOW_PLAYING_NOTIFICATION = 191020
    }
}
