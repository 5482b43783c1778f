/*
 * Runs a search when the user submits text. Short queries clear the results, and longer ones start
 * a repository search on the view model's scope unless one is already loading. The keyboard is
 * hidden and focus cleared either way. Results land in mutableSearchResults, where
 * SearchViewModel's observers turn them into the list and flags.
 */
package app.search

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.viewModelScope
import app.network.EventTracker
import debug.trace.TraceEvent
import debug.trace.TraceResult
import easy.radio.scanner.tuner.fmradio.ui.search.SearchFragment
import kotlinx.coroutines.launch

class SearchQueryListener(private val searchView: SearchView, private val fragment: SearchFragment) :
    SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String?): Boolean {
        val viewModel = fragment.viewModel
        val query = query ?: ""
        // Queries under two characters, e.g. a null read as an empty string or a single letter,
        // clear the list and hide the no-results flag instead of searching.
        if (query.length < 2) {
            viewModel.mutableStations.value = listOf()
            viewModel.mutableNoResults.value = false
        } else {
            val trace = TraceEvent("SearchViewModel", "executeSearch")
            trace.param("query", query)
            trace.print()
            val startTime = System.currentTimeMillis()

            // A running search blocks a new one
            if (viewModel.mutableLoading.value != true) {
                viewModel.mutableLoading.value = true
                // Stored before the search starts so StationsObserver can hand it to the adapter
                // along with the results.
                viewModel.lastQuery = query
                viewModel.viewModelScope.launch {
                    viewModel.mutableSearchResults.value = viewModel.scannerRepository.search(query)
                }
            }

            TraceResult.print("SearchViewModel", "executeSearch", System.currentTimeMillis() - startTime, "void")
            // Logged for every submit of two or more characters, even one dropped because a search
            // was running.
            EventTracker.logEventWithDefaults("search", null, query)
        }
        fragment.hideKeyboard(searchView)
        searchView.clearFocus()
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Typing alone never searches; only submit does.
        return true
    }
}
