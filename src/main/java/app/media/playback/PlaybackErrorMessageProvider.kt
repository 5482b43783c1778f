/*
 * Turns ExoPlayer source errors into a retry delay with linear backoff, keeping the attempt count
 * in service.radioPlayer.retryCount, which RadioPlayer resets to 0 once playback is ready. Any
 * other error type, or the fifth failure in a row, gives Pair(0, "") and no retry.
 */
package app.media.playback

import android.util.Pair
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.util.ErrorMessageProvider
import easy.radio.scanner.tuner.fmradio.media.RadioPlaybackService
import timber.log.Timber

class PlaybackErrorMessageProvider<T : Throwable>(private val service: RadioPlaybackService): ErrorMessageProvider<T> {
    override fun getErrorMessage(e: T): Pair<Int, String> {
        var errorMessage = Pair(0, "")
        val exception = e as ExoPlaybackException
        Timber.d("Playback error (type=${exception.type}): $e ")
        if (exception.type == ExoPlaybackException.TYPE_SOURCE) {
            val delay = with(RadioPlaybackService) {
                // Each source error raises the shared count: the first gives 10, the third gives
                // 30, and the fifth resets the count to 0 and returns -1.
                service.radioPlayer.retryCount++
                if (service.radioPlayer.retryCount < 5) {
                    10L * (service.radioPlayer.retryCount)
                } else {
                    service.radioPlayer.retryCount = 0
                    -1L
                }
            }
            // Code 100 carries the delay in seconds as text; a zero code means no retry is
            // requested.
            if (delay > 0) {
                errorMessage = Pair(100, "$delay")
            }
        }
        return errorMessage
    }
}
