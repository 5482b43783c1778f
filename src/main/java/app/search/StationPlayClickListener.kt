/*
 * Opens the play-station destination for a tapped search result, passing the station, its feed id,
 * a request to start playing and the source tag srch as arguments.
 */
package app.search

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.chad.library.adapter.base.BaseQuickAdapter
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.search.SearchFragment

class StationPlayClickListener(private val fragment: SearchFragment) :
    BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast requires the adapter to hold Station items; any other item type throws
        // ClassCastException.
        val station: Station = adapter.getItem(position) as Station
        fragment.findNavController().navigate(
            R.id.action_global_playStation,
            bundleOf(
                "key_target_play_state" to true,
                "key_feed_id" to station.feedId,
                "key_station" to station,
                "key_from" to "srch"
            ),
            null
        )
    }
}
