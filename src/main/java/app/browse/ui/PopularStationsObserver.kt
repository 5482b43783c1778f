/*
 * Feeds each emitted station list into the popular page's StationAdapter through updateData, which
 * diffs against the shown rows instead of replacing them.
 */
package app.browse.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.browse.PopularFragment

class PopularStationsObserver(private val fragment: PopularFragment): Observer<Any> {
    override fun onChanged(stationList: Any?) {
        // Null emissions are skipped.
        stationList as List<Station>? ?: return
        val list = fragment.findCachedView(R.id.list) as RecyclerView
        val adapter = list.adapter as StationAdapter
        adapter.updateData(stationList)
    }
}
