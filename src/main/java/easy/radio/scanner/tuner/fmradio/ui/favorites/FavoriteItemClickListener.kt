package easy.radio.scanner.tuner.fmradio.ui.favorites

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.chad.library.adapter.base.BaseQuickAdapter
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.favorites.FavoritesFragment

/**
 * Implements the UI logic for opening the player when an element of the list is
 * clicked.
 */
class FavoriteItemClickListener(
    private val fragment: FavoritesFragment
) : BaseQuickAdapter.OnItemClickListener {

    /**
     * The cast assumes the adapter holds only Station items. Any other item throws
     * ClassCastException.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        /* retrieve the station object that has been clicked */
        val station = adapter.getItem(position) as Station

        /* play */
        val bundle = bundleOf(
            "key_target_play_state" to true,
            "key_feed_id" to station.feedId,
            "key_station" to station,
            "key_from" to "fav"
        )

        // The bundle asks the target to start playing at once and marks the source as favorites.
        // It carries the station both as an object and by feed id.
        fragment.findNavController().navigate(
            R.id.action_favoritesFragment_to_autoPlayFragment,
            bundle, null
        )


    }


}
