/*
 * Opens the alert distance dialog on click. The dialog is shown with the alert settings fragment's
 * child fragment manager under the tag "settings_alerts_distance".
 */
package app.settings.premium

import android.view.View
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsAlertDistanceDialogFragment
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsAlertFragment

class DistanceClickListener(
    val fragment: SettingsAlertFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        SettingsAlertDistanceDialogFragment().show(
            fragment.childFragmentManager,
            "settings_alerts_distance"
        )
    }
}
