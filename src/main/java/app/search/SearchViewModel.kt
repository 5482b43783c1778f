/*
 * Holds the search screen's state. Raw search results feed two mediators, the shown stations and
 * the no-results flag. The repository's favorites also feed the stations, so favorite marks follow
 * changes. loading and lastQuery are written by SearchQueryListener.
 */
package app.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.result.Result
import app.repository.StationRepository
import easy.radio.scanner.tuner.fmradio.data.Station
import kotlinx.coroutines.launch

class SearchViewModel(application: Application, val scannerRepository: StationRepository) :
    AndroidViewModel(application) {

    val mutableSearchResults = MutableLiveData<Result<List<Station>>>()

    val mutableStations = MediatorLiveData<List<Station>>()
    val stations: LiveData<List<Station>> = mutableStations

    val mutableNoResults = MediatorLiveData<Boolean>()
    val noResults: LiveData<Boolean> = mutableNoResults

    val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    var lastQuery: String? = null

    init {
        // loadFavorites runs once, at creation, on this view model's scope.
        viewModelScope.launch { scannerRepository.loadFavorites() }
        // Mediator sources deliver only while their mediator has an active observer, so these
        // updates depend on the fragment observing stations and noResults.
        mutableStations.addSource(scannerRepository.getFavorites(), SearchResultsObserver(0, this))
        // mutableSearchResults has two observers, one per mediator, so each new result both
        // replaces the list and sets the flag.
        mutableStations.addSource(mutableSearchResults, SearchResultsObserver(1, this))
        mutableNoResults.addSource(mutableSearchResults, SearchResultsObserver(2, this))
    }
}
