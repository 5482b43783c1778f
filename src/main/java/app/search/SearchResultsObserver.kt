/*
 * A single Observer class serves three SearchViewModel sources, chosen by kind. Kind 0 re-marks
 * favorites on the shown stations, 1 replaces the shown stations, and 2 sets the no-results flag.
 * Kinds 1 and 2 both end loading.
 */
package app.search

import androidx.lifecycle.Observer
import app.data.result.Result
import app.data.result.successOr
import easy.radio.scanner.tuner.fmradio.data.Station

class SearchResultsObserver(
    private val kind: Int,
    private val viewModel: SearchViewModel
) : Observer<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(o: Any?) {
        when (kind) {
            // Favorites changed: refresh the favorite flag of the shown stations
            0 -> {
                val result = o as Result<*>?
                val favorites = (((result as? Result.Success<*>)?.data) as List<Station>?) ?: emptyList()
                // A shown station counts as favorite when any favorite shares its feedId, e.g.
                // shown ids [a, b] with favorites [b] mark only b; with nothing shown yet, nothing
                // happens.
                viewModel.mutableStations.value?.let { results ->
                    results.forEach { station ->
                        station.isFavorite = favorites.firstOrNull { it.feedId == station.feedId } != null
                    }
                    // The same list is posted back after its items were changed in place, so
                    // observers of mutableStations redraw with the new flags.
                    viewModel.mutableStations.postValue(results)
                }
            }

            // New search results
            1 -> {
                val result = o as Result<*>?
                val stations = ((result as? Result.Success<*>)?.data)
                // A failed or null result shows an empty list instead of keeping the old results.
                viewModel.mutableStations.value = (stations as List<Station>?) ?: emptyList()
                viewModel.mutableLoading.value = false
            }

            // Empty-result flag for new search results
            2 -> {
                val result = o as Result<List<Station>?>
                // The flag clears only when successOr gives a non-empty list; null or an empty
                // list sets it.
                if (result.successOr(null)?.isEmpty() != false) {
                    viewModel.mutableNoResults.value = true
                } else {
                    viewModel.mutableNoResults.value = false
                }
                viewModel.mutableLoading.value = false
            }

            else -> throw NullPointerException()
        }
    }
}
