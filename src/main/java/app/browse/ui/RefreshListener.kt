package app.browse.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import easy.radio.scanner.tuner.fmradio.ui.browse.AllFragment

/** A pull on the all-countries page asks the server for the countries again. */
class RefreshListener(private val fragment: AllFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.getViewModel().refresh()
    }
}
