/*
 * Replaces the contents of the fragment's RecyclerView with id list by each non-null station list
 * it observes.
 */
package ui.country

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.browse.ui.StationAdapter
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.country.CountryFragment

class StationListObserver<T>(private val fragment: CountryFragment) : Observer<T> {

    override fun onChanged(o: T?) {
        o?.let {
            fragment.requireView().findViewById<RecyclerView>(R.id.list).run {
                // T is not checked: the values must be lists of Station and the list's adapter a
                // StationAdapter, or the casts throw.
                @Suppress("UNCHECKED_CAST")
                val stations = o as List<Station>
                with(adapter as StationAdapter) { replaceData(stations) }
            }
        }
    }
}
