/*
 * Shows a countdown value in the status line as whole seconds, dividing the milliseconds by 1000
 * and taking the absolute value, so -65000 shows 65.
 */
package app.player

import android.widget.TextView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.MiniPlayerFragment
import kotlin.math.abs

class SleepTimerCountdownObserver(
  private val fragment: MiniPlayerFragment
) : Observer<Long> {

  override fun onChanged(it: Long) {
      fragment.requireView().findViewById<TextView>(R.id.status_view)
          .text = fragment.getString(R.string.status_time_elapsed, abs(it / 1000))
    }

}
