/*
 * Mirrors an observed bottom-sheet state onto the player fragment's sheet behavior, applying only
 * the collapsed and expanded states.
 */
package app.player

import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment

class BottomSheetStateObserver<T>(val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {
        (response as Int?)?.let {
            // Other state values and null leave the sheet unchanged.
            when (it) {
                BottomSheetBehavior.STATE_COLLAPSED -> fragment.bottomSheetBehavior.state =
                    BottomSheetBehavior.STATE_COLLAPSED
                BottomSheetBehavior.STATE_EXPANDED -> fragment.bottomSheetBehavior.state =
                    BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
