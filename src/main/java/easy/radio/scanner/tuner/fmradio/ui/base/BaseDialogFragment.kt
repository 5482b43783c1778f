/*
 * Reports each dialog subclass to EventTracker as a screen, keyed by its concrete class name,
 * starting it on resume and ending it on pause.
 */
package easy.radio.scanner.tuner.fmradio.ui.base

import androidx.appcompat.app.AppCompatDialogFragment
import app.network.EventTracker

abstract class BaseDialogFragment : AppCompatDialogFragment() {

    override fun onPause() {
        super.onPause()
        EventTracker.endScreen(requireActivity(), javaClass.name)
    }

    override fun onResume() {
        super.onResume()
        EventTracker.trackScreen(requireActivity(), javaClass.name)
    }
}
