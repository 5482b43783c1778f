/*
 * Pushes each non-null station list into the search fragment's adapter, first giving the adapter
 * the view model's last submitted query; a null list leaves the adapter unchanged.
 */
package app.search

import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.search.SearchFragment

class StationsObserver<T>(private val fragment: SearchFragment) : Observer<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(o: Any?) {
        val list = o as List<Station>?
        if (list != null) {
            val adapter = fragment.adapter
            adapter.searchQuery = fragment.viewModel.lastQuery
            adapter.setNewData(list)
        }
    }
}
