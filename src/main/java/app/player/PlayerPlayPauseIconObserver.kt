/*
 * Mirrors an emitted resource id onto the player screen's play/pause image. The type parameter
 * only lets it attach to any LiveData; the value is checked by a runtime cast. requireView throws
 * if the fragment has no view when a value arrives.
 */
package app.player

import android.widget.ImageView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment

internal class PlayerPlayPauseIconObserver<T>(private val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {

        response.let {
            // The response must be a drawable resource id; a null or non-Int value throws.
            fragment.requireView().findViewById<ImageView>(R.id.icon_play_pause).setImageResource(response as Int)
        }
    }
}
