/*
 * For every Long it receives, sets the mini player's status line to the fixed playing text; the
 * value itself is not used.
 */
package app.player

import android.widget.TextView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.MiniPlayerFragment

class StatusTextObserver(
  private val fragment: MiniPlayerFragment
) : Observer<Long> {

  override fun onChanged(it: Long?) {
    fragment.requireView().findViewById<TextView>(R.id.status_view)
      .text = fragment.getString(R.string.status_playing)
  }

}
