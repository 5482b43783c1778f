/*
 * Swipe-to-refresh handler that makes the fragment's view model search the current country's
 * stations again.
 */
package ui.country

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import easy.radio.scanner.tuner.fmradio.ui.country.CountryFragment

class RefreshListener(private val fragment: CountryFragment) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        fragment.viewModel.refreshStations()
    }
}
