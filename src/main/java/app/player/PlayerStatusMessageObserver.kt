/*
 * Writes each emitted value into the player's status text. The value is cast to String at runtime,
 * so a non-String emission throws. requireView throws once the fragment has no view.
 */
package app.player

import android.widget.TextView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment

internal class PlayerStatusMessageObserver<T>(private val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {

        response.let {
            // This writes to the same status_view as the recording observers, so the last update
            // wins.
            fragment.requireView().findViewById<TextView>(R.id.status_view).text = response as String
        }
    }
}
