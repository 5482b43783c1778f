/*
 * Reflects the chosen alert station list type on the alert settings screen. It marks the matching
 * item in the list's single-choice adapter and redraws the list. It also shows the distance row
 * for the nearby type and hides it otherwise.
 */
package app.settings.premium

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.station.model.StationListType
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsAlertFragment
import easy.radio.scanner.tuner.fmradio.ui.settings.setSelection
import ui.country.SingleChoiceAdapter

class AlertTypeObserver(
    val fragment: SettingsAlertFragment
) : Observer<StationListType> {

    override fun onChanged(type: StationListType) {
        val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.list)
        // The list must already have a SingleChoiceAdapter; a missing adapter makes this cast throw.
        val adapter = recyclerView?.adapter as SingleChoiceAdapter<SettingsAlertFragment.AlertTypeItem>
        // The selection is a new AlertTypeItem built from the type and its label from
        // getTypeLabel, not an item taken from the adapter.
        adapter.setSelection(
            SettingsAlertFragment.AlertTypeItem(
                type,
                fragment.getTypeLabel(type)
            )
        )
        // A full redraw rebinds every row, so both the old and the new selection are drawn again.
        adapter.notifyDataSetChanged()
        // The distance row is visible for NEARBY alone. GONE for every other type also frees its
        // space in the layout.
        if (type == StationListType.NEARBY) {
            fragment.requireView().findViewById<ConstraintLayout>(R.id.settings_alerts_distance).visibility =
                View.VISIBLE
        } else {
            fragment.requireView().findViewById<ConstraintLayout>(R.id.settings_alerts_distance).visibility =
                View.GONE
        }
    }
}
