/*
 * Pushes each emitted country list into the CountryItemAdapter of the fragment's list view,
 * replacing what it showed before.
 */
package app.browse.ui

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.ui.browse.AllFragment

/** Shows the sorted countries in the all-countries list. */
class CountryListObserver(private val fragment: AllFragment) : Observer<List<Country>> {
    override fun onChanged(countries: List<Country>?) {
        // A null emission leaves the list unchanged.
        countries ?: return
        val list = fragment.findChildView(R.id.list) as RecyclerView
        (list.adapter as CountryItemAdapter).setNewData(countries)
    }
}
