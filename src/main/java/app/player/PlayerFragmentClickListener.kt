/*
 * Click listener that closes the player through the fragment's closePlayer, whichever view was
 * clicked.
 */
package app.player

import android.view.View
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment

class PlayerFragmentClickListener(
    private val fragment: PlayerFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.closePlayer()
    }
}
