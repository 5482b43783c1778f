/*
 * Handles a tap on a child view of a search result row: it toggles that station's favorite state
 * in the repository on the search view model's coroutine scope, with trace logging around the
 * call.
 */
package app.search

import android.view.View
import androidx.lifecycle.viewModelScope
import app.browse.ui.StationAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import debug.trace.TraceEvent
import debug.trace.TraceResult
import easy.radio.scanner.tuner.fmradio.ui.search.SearchFragment
import kotlinx.coroutines.launch

class FavoriteClickListener(
    private val adapter: StationAdapter,
    private val fragment: SearchFragment
) : BaseQuickAdapter.OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The station comes from the constructor's StationAdapter, not the adapter argument; if
        // getItem gives null, nothing happens.
        this.adapter.getItem(position)?.let { station ->
            val viewModel = fragment.viewModel

            val trace = TraceEvent("SearchViewModel", "onFavoriteClick")
            trace.param("station", station)
            trace.print()
            val startTime = System.currentTimeMillis()

            viewModel.viewModelScope.launch {
                viewModel.scannerRepository.toggleFavorite(station)
            }

            // The logged time covers only launching the coroutine; the toggle itself finishes
            // later.
            TraceResult.print("SearchViewModel", "onFavoriteClick", System.currentTimeMillis() - startTime, "void")
        }
    }
}
