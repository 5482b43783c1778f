/*
 * Opens the player dialog for a tapped station in the country list. The navigation arguments carry
 * the station, its feed id, a request to start playing and "country_filter" as the source.
 */
package ui.country

import android.view.View
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.country.CountryFragment
import androidx.navigation.fragment.findNavController
import androidx.core.os.bundleOf
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class StationClickListener(private val fragment: CountryFragment) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // The cast requires every adapter item to be a Station; an item of any other type throws
        // here.
        val item = adapter.getItem(position) as Station
        val id = item.feedId
        val args = bundleOf("key_target_play_state" to true, "key_feed_id" to id, "key_station" to item, "key_from" to "country_filter")
        fragment.findNavController().navigate(R.id.player_dialog, args)
    }
}
