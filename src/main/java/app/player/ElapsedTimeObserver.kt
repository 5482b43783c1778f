/*
 * Writes an observed elapsed-time value into the player's status text using the recording-time
 * string.
 */
package app.player

import android.widget.TextView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment
import kotlin.math.abs

class ElapsedTimeObserver<T>(private val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {

        response.let {
            // Dividing by 1000 truncates toward zero before abs, so 2500 and -2500 both show as 2.
            fragment.requireView().findViewById<TextView>(R.id.status_view).text = fragment.getString(
                R.string.recording_time_elapsed,
                abs((response as Long) / 1000)
            )
        }
    }
}
