/*
 * Pushes each emitted station list into the StationAdapter of the local page's list, replacing its
 * rows wholesale through setNewData.
 */
package app.browse.ui

import androidx.recyclerview.widget.RecyclerView
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.browse.LocalFragment
import androidx.lifecycle.Observer

class LocalStationsObserver(private val fragment: LocalFragment): Observer<Any> {
    override fun onChanged(stationList: Any?) {
        // A null emission is ignored; a non-list value throws on the cast.
        stationList as List<Station>? ?: return
        val list = fragment.findChildView(R.id.list) as RecyclerView
        val adapter = list.adapter as StationAdapter
        adapter.setNewData(stationList)
    }
}
