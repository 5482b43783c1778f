/*
 * Handles the settings screen's back control by moving the fragment's navigation up one level.
 */
package app.settings.premium

import android.view.View
import androidx.navigation.fragment.findNavController
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsFragment

class SettingsBackClickListener(private val fragment: SettingsFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.findNavController().navigateUp()
    }
}
