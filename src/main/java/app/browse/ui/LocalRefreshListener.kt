/*
 * Handles the local page's swipe-to-refresh by reloading the view model's data with
 * loadData(true), timing the call and printing a trace for it.
 */
package app.browse.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import easy.radio.scanner.tuner.fmradio.ui.browse.LocalFragment
import debug.trace.TraceResult

class LocalRefreshListener(private val fragment: LocalFragment): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.getViewModel().run {
            val methodName = "refresh"
            val startLoadingTime = System.currentTimeMillis()
            // A load already in progress is not restarted; the trace is still printed before
            // returning.
            if (LOADING.value == true) {
                TraceResult.print("LocalViewModel", methodName, System.currentTimeMillis() - startLoadingTime, "void")
                return
            }
            loadData(true)
            TraceResult.print("LocalViewModel", methodName, System.currentTimeMillis() - startLoadingTime, "void")
        }
    }
}
