/*
 * A click listener that moves the alert settings fragment one level up through its NavController.
 */
package app.settings.premium

import android.view.View
import androidx.navigation.fragment.findNavController
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsAlertFragment

class NavigateUpListener(
    val fragment: SettingsAlertFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.findNavController().navigateUp()
    }
}
