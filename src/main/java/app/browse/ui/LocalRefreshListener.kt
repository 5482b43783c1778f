package app.browse.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import easy.radio.scanner.tuner.fmradio.ui.browse.LocalFragment
import w.c.b.e.g.a.pe

class LocalRefreshListener(private val fragment: LocalFragment): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.viewModel.run {
            val methodName = "refresh"
            // Both exits report the same elapsed milliseconds measured from this start time.
            val startLoadingTime = System.currentTimeMillis()
            // A swipe during a running load is ignored, so no second reload starts.
            if (LOADING.value == true) {
                pe.T0("LocalViewModel", methodName, System.currentTimeMillis() - startLoadingTime, "void")
                return
            }
            loadData(true)
            pe.T0("LocalViewModel", methodName, System.currentTimeMillis() - startLoadingTime, "void")
        }
    }
}
