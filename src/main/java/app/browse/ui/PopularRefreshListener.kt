/*
 * On the popular page's swipe-to-refresh, reloads with loadData(true) unless LOADING is true; a
 * null LOADING counts as idle.
 */
package app.browse.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import easy.radio.scanner.tuner.fmradio.ui.browse.PopularFragment

class PopularRefreshListener(private val fragment: PopularFragment): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {

        fragment.viewModel.run {
            if (LOADING.value != true) {
                loadData(true)
            }
        }
    }
}
