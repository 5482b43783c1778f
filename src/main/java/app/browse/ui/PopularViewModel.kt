/*
 * stations and empty both map the repository's popular-stations LiveData, so they change together
 * when loadPopularStations stores a result. loadData toggles the loading flag around that suspend
 * call. The first load, started on creation, does not force a reload.
 */
package app.browse.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.data.result.successOr
import app.repository.StationRepository
import easy.radio.scanner.tuner.fmradio.data.Station
import kotlinx.coroutines.launch

/**
 * The popular page: the repository's top-voted stations, loaded once on creation and again on
 * refresh. A failed load shows as an empty list.
 */
class PopularViewModel(application: Application, private val repository: StationRepository) :
    AndroidViewModel(application) {

    /**
     * Exposed as mutable; loading is a read-only view of the same object.
     */
    val LOADING = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = LOADING

    val stations: LiveData<List<Station>> =
        Transformations.map(repository.getPopularStations()) { it.successOr(emptyList()) }

    val empty: LiveData<Boolean> =
        Transformations.map(repository.getPopularStations()) { it.successOr(null).isNullOrEmpty() }

    init {
        loadData(false)
    }

    fun loadData(force: Boolean) {
        LOADING.value = true
        viewModelScope.launch {
            // force is passed on unchanged to the repository.
            repository.loadPopularStations(force)
            // viewModelScope runs on the main thread, so the flag is set directly after the load
            // returns.
            LOADING.value = false
        }
    }
}
