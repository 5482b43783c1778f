/*
 * Mirrors the observed Boolean loading flag onto the swipe-refresh spinner, showing it while true
 * and hiding it while false.
 */
package easy.radio.scanner.tuner.fmradio.ui.favorites

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.favorites.FavoritesFragment

class RefreshingObserver<T>(
    private val fragment: FavoritesFragment
) : Observer<T> {

    override fun onChanged(t: T) {
        // Non-Boolean values throw at this cast.
        val loading = t as Boolean
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .isRefreshing = loading
    }

}
