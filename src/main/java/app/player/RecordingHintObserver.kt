/*
 * Whenever its LiveData emits, the player's status text switches to the stop-recording hint. The
 * hint is looked up from resources on each call. requireView throws if the fragment has no view
 * when a value arrives.
 */
package app.player

import android.widget.TextView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment

class RecordingHintObserver<T>(private val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {

        response.let {
            // The emitted value is ignored; any change shows the same tap-to-stop-recording text.
            fragment.requireView().findViewById<TextView>(R.id.status_view).text =
                fragment.getString(R.string.tap_to_stop_recording)
        }
    }
}
