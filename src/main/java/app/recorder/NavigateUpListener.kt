/*
 * Click handler that moves the recordings fragment one step up its navigation graph through its
 * NavController.
 */
package app.recorder

import android.view.View
import androidx.navigation.fragment.findNavController
import easy.radio.scanner.tuner.fmradio.ui.recorder.RecordingsFragment

class NavigateUpListener(private val fragment: RecordingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.findNavController().navigateUp()
    }

}
