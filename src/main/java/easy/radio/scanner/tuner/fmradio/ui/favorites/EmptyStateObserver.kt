/*
 * Switches the favorites screen's multi-state view between its empty and content layouts from a
 * Boolean emptiness value, and on empty also wires the search button to an
 * EmptyActionClickListener.
 */
package easy.radio.scanner.tuner.fmradio.ui.favorites

import android.widget.TextView
import androidx.lifecycle.Observer
import com.kennyc.view.MultiStateView
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.favorites.FavoritesFragment

class EmptyStateObserver<T>(
    val fragment : FavoritesFragment
) : Observer<T> {

    override fun onChanged(t: T) {

        // The cast throws if the observed value is not a Boolean, so only Boolean sources may use
        // this observer.
        val empty = t as Boolean

        if (empty) {
            fragment.requireView().findViewById<MultiStateView>(R.id.multiStateView)
                .viewState = MultiStateView.ViewState.EMPTY

            fragment.requireView().findViewById<TextView>(R.id.button_action_search).setOnClickListener(EmptyActionClickListener(this))

        } else {
            fragment.requireView().findViewById<MultiStateView>(R.id.multiStateView)
                .viewState = MultiStateView.ViewState.CONTENT
        }

    }

}
