/*
 * Copies each status string posted by NowPlayingViewModel into the mini player's status line; a
 * null value clears the text.
 */
package app.player

import android.widget.TextView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.MiniPlayerFragment

class StatusMessageObserver(
  private val fragment: MiniPlayerFragment
) : Observer<String?> {

  override fun onChanged(it: String?) {
    fragment.requireView().findViewById<TextView>(R.id.status_view).text = it
  }

}
