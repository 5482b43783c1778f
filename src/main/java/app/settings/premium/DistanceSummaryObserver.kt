/*
 * Writes each new alert distance into the distance summary text through the string template. A
 * null value is passed to the template unchanged.
 */
package app.settings.premium

import android.widget.TextView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsAlertFragment

class DistanceSummaryObserver(
    val fragment: SettingsAlertFragment
) : Observer<Long> {

    override fun onChanged(distance: Long?) {
        fragment.requireView()
            .findViewById<TextView>(R.id.settings_alerts_distance_summary).text =
            fragment.getString(
                R.string.settings_alerts_distance_summary_template,
                distance
            )
    }
}
