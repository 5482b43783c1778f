/*
 * Switches the player's favorite icon between a filled and an outlined star as the observed
 * favorite flag changes.
 */
package app.player

import android.widget.ImageView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment

internal class FavoriteIconObserver<T>(private val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {
        // Only true selects the filled star; false and null both show the outline.
        if (response as Boolean? == true) {
            fragment.requireView().findViewById<ImageView>(R.id.icon_favorite).setImageResource(R.drawable.ic_star_white)
        } else {
            fragment.requireView().findViewById<ImageView>(R.id.icon_favorite).setImageResource(R.drawable.ic_star_border_white)
        }
    }
}
