/*
 * Owns a lazily built audio-only ExoPlayer and listens to its own events. HTTP source errors go to
 * errorListener. Reaching the ready state clears retryCount, which PlaybackErrorMessageProvider
 * raises on each source error. Retries are posted on the main looper and re-prepare the player
 * only after it has entered buffering.
 */
package app.media.playback

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.upstream.HttpDataSource
import debug.trace.TraceEvent
import debug.trace.TraceResult

@SuppressLint("VisibleForTests")
class RadioPlayer(
        private val context: Context,
        private val errorListener: ((Throwable) -> Unit)?) : Player.Listener {
    private val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()
    /**
     * The player is created on the first read of player, so release can skip a player that was
     * never built.
     */
    private val playerLazy = lazy {
        with(context) {
            val audioOnlyRenderersFactory = AudioOnlyRenderersFactory(this)
            SimpleExoPlayer.Builder(
                    this, audioOnlyRenderersFactory).build().apply {
                // False means the player does not manage audio focus itself.
                setAudioAttributes(this@RadioPlayer.audioAttributes, false)
                addListener(this@RadioPlayer)
                playWhenReady = true
            }
        }
    }
    /**
     * Raised by PlaybackErrorMessageProvider on each source error and reset to 0 when the player
     * becomes ready.
     */
    var retryCount = 0
    /**
     * Main-looper handler, so the retry runnable runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * It re-prepares only if a buffering state was seen.
     */
    private val retryRunnable: Runnable = Runnable { if(buffering) player.prepare() }
    /**
     * Volatile, so a write on one thread is seen by the runnable on the main thread.
     */
    @Volatile
    var buffering = false

    val player: ExoPlayer by playerLazy


    override fun onPlayerError(error: PlaybackException) {
        TraceEvent("RadioPlayer", "onPlayerError").apply { param("error" , error) }.print()
        val startTime = System.currentTimeMillis()
        // Only source errors caused by an HttpDataSourceException reach the listener; all errors
        // are traced.
        if ((error as ExoPlaybackException).type == ExoPlaybackException.TYPE_SOURCE) {
            (error.cause as? HttpDataSource.HttpDataSourceException)?.also { ex ->
                errorListener?.invoke(ex)
            }
        }
        TraceResult.print("RadioPlayer", "onPlayerError", System.currentTimeMillis() - startTime, "void")
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Ready restarts the backoff at 10 seconds.
        if(playbackState == Player.STATE_READY) retryCount = 0 else if(playbackState == Player.STATE_BUFFERING) buffering = true
    }

    /**
     * Retries the stream after delaySeconds, replacing a retry already scheduled.
     */
    fun reconnect(mediaSession: MediaSessionCompat, delaySeconds: Long) {
        // Removing first keeps at most one retry pending; a delay of 30 posts it after 30000 ms.
        handler.removeCallbacks(retryRunnable)
        handler.postDelayed(retryRunnable, delaySeconds * 1000)
    }

    fun release() {
        // The pending retry is cancelled so it cannot prepare a released player.
        handler.removeCallbacks(retryRunnable)
        if (playerLazy.isInitialized()) player.release()
    }

}
