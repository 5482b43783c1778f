/*
 * Logs a search-click event, then opens search through the fragment held by the given empty-state
 * observer.
 */
package easy.radio.scanner.tuner.fmradio.ui.favorites

import android.view.View
import app.network.EventTracker

class EmptyActionClickListener(private  val emptyStateObserver: EmptyStateObserver<*>) : View.OnClickListener {

    override fun onClick(view: View?) {
        EventTracker.logAction("srch_clk")
        emptyStateObserver.fragment.openSearch()
    }

}
