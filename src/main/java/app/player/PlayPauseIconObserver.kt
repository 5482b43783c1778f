/*
 * Sets the mini player's play/pause button to the drawable id it receives, such as the play and
 * pause icons posted by NowPlayingViewModel.
 */
package app.player

import android.widget.ImageView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.MiniPlayerFragment

class PlayPauseIconObserver(
  private val fragment: MiniPlayerFragment
) : Observer<Int> {

  override fun onChanged(it: Int) {
    fragment.requireView().findViewById<ImageView>(R.id.icon_play_pause)
        .setImageResource(it)
  }

}
