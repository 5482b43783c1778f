/*
 * stations and empty map the same repository LiveData, so both update whenever a load stores a
 * result. loadData only drives the loading flag around the repository call. Creating the model
 * starts a non-forced load, and a refresh passes force through.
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
 * The local page: the stations of the device's country, loaded once on creation and again on
 * refresh. A failed load shows as an empty list.
 */
class LocalViewModel(application: Application, private val repository: StationRepository) :
    AndroidViewModel(application) {

    /**
     * Exposed as mutable; loading is a read-only view of the same object.
     */
    val LOADING = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = LOADING

    val stations: LiveData<List<Station>> =
        Transformations.map(repository.getLocalStations()) { it.successOr(emptyList()) }

    val empty: LiveData<Boolean> =
        Transformations.map(repository.getLocalStations()) { it.successOr(null).isNullOrEmpty() }

    init {
        loadData(false)
    }

    fun loadData(force: Boolean) {
        LOADING.value = true
        viewModelScope.launch {
            // force is passed on unchanged to the repository.
            repository.loadLocalStations(0, 100, force)
            // viewModelScope runs on the main thread, so the value is set directly once the load
            // has returned.
            LOADING.value = false
        }
    }
}
