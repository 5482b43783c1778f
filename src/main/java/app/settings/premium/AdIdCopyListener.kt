/*
 * Copies a stored ad ID string to the clipboard through the owning observer's fragment when the
 * preference is clicked, and reports the click as handled.
 */
package app.settings.premium

import androidx.preference.Preference
import easy.radio.scanner.tuner.fmradio.ui.settings.DebugFragment

class AdIdCopyListener(
    val value: String,
    val owner: AdIdObserver
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference?): Boolean {
        DebugFragment.copyToClipboard(owner.fragment, value)
        return true
    }

}
