/*
 * Holds the stations of one selected country and keeps a loading flag and an empty flag in step
 * with them. setCountry or toggleHotFilter sets the StationFilter, then refreshStations hands the
 * country code and a sort chosen by the filter to the repository. The repository writes its Result
 * into a private LiveData. Two mediators derive the visible list and the empty flag from that
 * Result, and each of them also clears the loading flag.
 */
package ui.country

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.data.result.Result
import app.data.result.successOr
import app.repository.StationRepository
import app.station.model.SearchBy
import app.station.model.StationSort
import easy.radio.scanner.tuner.fmradio.data.Country
import easy.radio.scanner.tuner.fmradio.data.Station
import kotlinx.coroutines.launch

class CountryViewModel(
        application: Application,
        val repository: StationRepository)
    : AndroidViewModel(application) {

    /**
     * The repository search writes this, not this class; only the two mediators in init read it.
     */
    private val mutableStationsResource = MutableLiveData<Result<List<Station>>>()

    private val mutableStations = MediatorLiveData<List<Station>>()
    val stations: LiveData<List<Station>> = mutableStations

    private val mutableEmpty = MediatorLiveData<Boolean>()
    val isEmpty: LiveData<Boolean> = mutableEmpty

    private val mutableLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = mutableLoading

    private val mutableFilter = MutableLiveData<StationFilter>()
    val filter: LiveData<StationFilter> = mutableFilter

    var selectedCountry: Country? = null

    init {
        with (mutableStations) {
            addSource(mutableStationsResource) {
                // A result that is not Success shows as an empty list rather than keeping the
                // previous stations.
                value = (it as? Result.Success)?.data.orEmpty()
                mutableLoading.value = false
            }
        }
        with (mutableEmpty) {
            addSource(mutableStationsResource) {
                // A failure maps to null here, so it counts as empty just like a success with no
                // stations.
                val stations = it.successOr(null)
                value = stations.isNullOrEmpty()
                mutableLoading.value = false
            }
        }
    }

    /**
     * A new country starts a fresh filter (not hot) and loads its stations; the same country again
     * keeps the list and filter it has.
     */
    fun setCountry(country: Country) {
        // The countries are compared with ==, so picking the current country again neither resets
        // the hot flag nor searches.
        if (selectedCountry == country) return
        selectedCountry = country
        mutableFilter.value = StationFilter(false, country)
        refreshStations()
    }

    /** Hot lists the country's stations by clicks instead of votes. */
    fun toggleHotFilter() {
        val currentFilter = filter.value ?: return
        mutableFilter.value = currentFilter.copy(hot = !currentFilter.hot)
        refreshStations()
    }

    fun refreshStations() {
        mutableLoading.value = true
        // Nothing is searched until setCountry has created a filter.
        val currentFilter = filter.value ?: return

        viewModelScope.launch {
            with(currentFilter) {
                // The sort comes from the filter: hot = true sorts by click count and hot = false
                // by votes, always by exact country code.
                repository.searchStations(
                        query = country.code,
                        searchBy = SearchBy.BY_COUNTRY_CODE_EXACT,
                        sort = if (hot) StationSort.CLICK_COUNT else StationSort.VOTES,
                        output = mutableStationsResource
                )
            }
        }
    }
}
