/*
 * Swipe-to-refresh asks the fragment's view model to reload; the view model ignores it while a
 * load is running.
 */
package app.recorder

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import easy.radio.scanner.tuner.fmradio.ui.recorder.RecordingsFragment

class RecordingRefreshListener(private val fragment: RecordingsFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.viewModel.refresh()
    }
}
