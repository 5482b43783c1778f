/*
 * Runs every 200 ms on the view model's handler. Each run estimates the current position from the
 * last reported playback state, publishes it, and posts a fresh instance of itself while observing
 * is true.
 */
package app.player

import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat.STATE_CONNECTING
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING

class PlaybackPositionUpdater(
  private val viewModel: NowPlayingViewModel
) : Runnable {

  override fun run() {
    val current = viewModel.playbackState
    val state: Long =
      if (current.state == STATE_PLAYING) {
        // Example: a position of 10000 ms reported 500 ms ago at speed 1.0 gives 10500. The
        // connecting branch below adds the elapsed time without applying speed.
        val timeDiff: Long = SystemClock.elapsedRealtime() - current.lastPositionUpdateTime
        val speed: Float = current.playbackSpeed
        ((speed * timeDiff) + current.position.toFloat()).toLong()
      } else if (current.state == STATE_CONNECTING) {
        val timeDiff: Long = SystemClock.elapsedRealtime() - current.lastPositionUpdateTime
        (current.position + timeDiff)
      } else {
        current.position
      }
    val old: Long? = viewModel.positionLiveData.value
    // Positive values go to positionLiveData and negative ones to durationLiveData; 0 is posted
    // nowhere, and a repeat of the last value is skipped.
    if ((old == null || old != state) && state > 0) {
      viewModel.positionLiveData.postValue(
        state
      )
    } else if (state < 0) {
      val durationOld = viewModel.durationLiveData.value
      if (durationOld == null || durationOld != state) {
        viewModel.durationLiveData.postValue(
          state
        )
      }
    }
    if (viewModel.observing) viewModel.handler.postDelayed(PlaybackPositionUpdater(viewModel), 200)
  }
}
