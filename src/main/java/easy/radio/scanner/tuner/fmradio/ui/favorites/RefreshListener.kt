package easy.radio.scanner.tuner.fmradio.ui.favorites

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import easy.radio.scanner.tuner.fmradio.ui.favorites.FavoritesFragment

/**
 * Implements the UI logic of updating the list
 */
class RefreshListener(private val fragment: FavoritesFragment) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {

        /* avoid duplicate requests */
        if (fragment.viewModel.loading.value != true) {
            // An unset loading value counts as idle, so the first swipe always starts a load.
            fragment.viewModel.loadData()
        }

    }

}
