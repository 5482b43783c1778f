/*
 * Passes the station of a clicked row child to the fragment's view model, which toggles its
 * favorite state.
 */
package easy.radio.scanner.tuner.fmradio.ui.favorites

import android.view.View
import app.browse.ui.StationAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import easy.radio.scanner.tuner.fmradio.ui.favorites.FavoritesFragment

class FavoriteToggleListener(
    private val adapter: StationAdapter,
    private val fragment: FavoritesFragment
) : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        /* get the station object that has been clicked */
        val station = this.adapter.getItem(position)
        // The item is read from the stored StationAdapter, not the callback's adapter argument,
        // and a null item is skipped.
        if(station != null) {
            fragment.viewModel.onFavoriteClick(station)
        }

    }

}
