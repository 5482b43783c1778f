/*
 * Supplies its page's country list, sorted by name, and drives refreshes through the repository.
 * Setting forceUpdate to true re-runs the switchMap, which marks loading, launches
 * refreshCountries and sets showError from its result. It then maps getCountries to a sorted list,
 * with an empty list for a non-success result. init asks for the first refresh, and dismissEvents
 * reports whether the list is empty.
 */
package app.browse.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.data.result.successOr
import app.repository.StationRepository
import easy.radio.scanner.tuner.fmradio.data.Country
import kotlinx.coroutines.launch

class CountryListViewModel(application: Application, private val scannerRepository: StationRepository): AndroidViewModel(application) {

    private val forceUpdate = MutableLiveData(false)

    /**
     * This lambda runs only once the result is observed, after construction, so loading and
     * showError, declared below, already exist.
     */
    private val countries: LiveData<List<Country>> = Transformations.switchMap(forceUpdate) { forceUpdate ->
        if (forceUpdate) {
            loading.value = true
            viewModelScope.launch {
                val result = scannerRepository.refreshCountries(forceUpdate)
                loading.value = false
                if (result) {
                    //Success
                    showError.value = false
                } else {
                    //Failure
                    showError.value = true
                }
            }
        }
        val newLiveData = scannerRepository.getCountries()
        Transformations.map(newLiveData) { list -> list.successOr(emptyList()).sortedWith(CountryComparator<Country>()) }
    }

    val countryList: LiveData<List<Country>> = countries

    private val loading = MutableLiveData<Boolean>()

    val isLoading: LiveData<Boolean> = loading

    val showError = MutableLiveData<Boolean>()

    private val dismissEvent = MediatorLiveData<Boolean>()

    val dismissEvents: LiveData<Boolean> = dismissEvent

    init {
        forceUpdate.value = true
        // The page's empty state follows the list.
        dismissEvent.addSource(countries) { dismissEvent.value = it.isEmpty() }
    }

    /**
     * setValue emits even when forceUpdate already holds true, so each call re-runs the switchMap
     * and refreshes.
     */
    fun refresh() {
        forceUpdate.value = true
    }
}
