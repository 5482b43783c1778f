/*
 * Holds the favorites list, an emptiness flag and a loading flag for the favorites screen, all fed
 * from the repository's favorites LiveData. Two ViewModelObserver instances subscribe to that
 * source: kind 0 publishes the station list, any other kind publishes emptiness, and both clear
 * loading. loadData sets loading before it launches the repository load, so the flag stays true
 * until an update arrives. onFavoriteClick adds or removes a station based on its current favorite
 * flag, logs an event, then refreshes the favorites.
 */
package easy.radio.scanner.tuner.fmradio.ui.favorites

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.network.EventTracker
import app.repository.StationRepository
import app.data.result.Result
import easy.radio.scanner.tuner.fmradio.data.Station
import kotlinx.coroutines.launch
import app.data.result.successOr
import debug.trace.TraceEvent
import support.aspect.base.outline.TraceOutline

/**
 * ViewModel for the [FavoritesFragment].
 */

class FavoritesViewModel(application: Application, private val repository: StationRepository) : AndroidViewModel(application) {

    private class ViewModelObserver (private val kind: Int, private val viewModel: FavoritesViewModel)
        : Observer<Result<List<Station>>> {
        override fun onChanged(result: Result<List<Station>>) {

            if (kind == 0) {
                // A non-success result or a null list gives an empty list, so an error result
                // clears the shown stations.
                val stations: List<Station> = (result as? Result.Success)?.data as List<Station>?
                        ?: listOf()

                viewModel.mutableStations.value = stations
                viewModel.mutableLoading.value = false

            } else {

                // A null result from successOr counts as empty.
                val empty = result.successOr(null)?.isEmpty() ?: true

                viewModel.mutableEmpty.value = empty
                viewModel.mutableLoading.value = false
            }
        }
    }

    private val mutableStations = MediatorLiveData<List<Station>>()
    val stations: LiveData<List<Station>> = mutableStations

    private val mutableEmpty = MediatorLiveData<Boolean>()
    val empty: LiveData<Boolean> = mutableEmpty

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    init {
        /* Update the list when the data has changed */
        mutableStations.addSource(repository.getFavorites(), ViewModelObserver(0, this))
        mutableEmpty.addSource(repository.getFavorites(), ViewModelObserver(1, this))

        // Loading is set true here and is cleared by the first update that reaches either
        // observer.
        loadData()
    }

    fun loadData() {
        /* update progress bar */
        mutableLoading.value = true

        /* load data */
        viewModelScope.launch { repository.loadFavorites() }
    }

    fun onFavoriteClick(station: Station) {
        /* trace the call and its duration */
        val trace = TraceEvent("FavoritesViewModel", "onFavoriteClick")
        trace.param("station", station)
        trace.print()
        // The coroutine below is not awaited, so the exit log at the end times only the launch and
        // not the repository calls.
        val startTime = System.currentTimeMillis()

        /* toggle the favorite state, then refresh the favorites */
        viewModelScope.launch {
            // The station's current flag picks the branch: a non-favorite is added and logged as
            // "favorite", and a favorite is removed and logged as "unfavorite".
            if (!station.isFavorite) {
                repository.addFavorite(station)
                EventTracker.logEvent("favorite", "favorites", station.feedId)
            } else {
                repository.removeFavorite(station)
                EventTracker.logEvent("unfavorite", "favorites", station.feedId)
            }
            // Runs only after the add or remove call returns inside the same coroutine.
            repository.refreshFavorites()
        }

        TraceOutline.logExitSince(startTime, "FavoritesViewModel", "onFavoriteClick", "void")
    }


}
