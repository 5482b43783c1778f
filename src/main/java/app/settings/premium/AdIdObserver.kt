/*
 * When an ad ID arrives, shows it as the summary of the "key_adid" preference and makes clicking
 * that preference copy it. Null values and a missing preference are ignored.
 */
package app.settings.premium

import androidx.lifecycle.Observer
import androidx.preference.Preference
import easy.radio.scanner.tuner.fmradio.ui.settings.DebugFragment

class AdIdObserver(val fragment: DebugFragment) : Observer<String> {

    override fun onChanged(value: String?) {
        value?.let {
            fragment.findPreference<Preference>("key_adid")?.let {
                it.summary = value
                it.onPreferenceClickListener = AdIdCopyListener(value, this)
            }
        }

    }

}
