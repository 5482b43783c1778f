/*
 * Opens the player for a tapped nearby station, passing a bundle that asks for playback and
 * carries the station, its feed id and "nearby" as the source.
 */
package app.browse.ui

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.browse.LocalFragment

class LocalStationClickListener(private val fragment: LocalFragment): BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // The item at position must be a Station, or the cast throws.
        val station = adapter.getItem(position) as Station

        fragment.findNavController().navigate(
            R.id.player_fragment, bundleOf(
                "key_target_play_state" to true,
                "key_feed_id" to station.feedId,
                "key_station" to station,
                "key_from" to "nearby"
            )
        )
    }
}
