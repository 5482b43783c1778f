/*
 * Holds the settings screen's alert type and alert distance as LiveData, both seeded once from
 * UserPrefs when the view model is created.
 */
package app.settings.premium

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.prefs.UserPrefs
import app.repository.StationRepository
import app.station.model.StationListType

class SettingsViewModel(
    application: Application,
    private val scannerRepository: StationRepository
) : AndroidViewModel(application) {

    val mutableSelectedType = MutableLiveData<StationListType>()
    /**
     * currentType reads this property on every access, so reassigning it also changes what
     * currentType returns.
     */
    var selectedType: LiveData<StationListType> = mutableSelectedType
    private val mutableAlertDistance = MutableLiveData<Long>()
    val alertDistance: LiveData<Long> = mutableAlertDistance

    /** The names the distance dialog uses. */
    val selectedAlertDistance: MutableLiveData<Long> get() = mutableAlertDistance
    val currentType: LiveData<StationListType> get() = selectedType

    init {
        initialize()
    }

    private fun initialize() {
        mutableSelectedType.value =
            StationListType.values().first { type -> type.apiValue == UserPrefs.user.pushType }
        // The distance defaults to 25 when nothing is stored under alert_distance.
        mutableAlertDistance.value = UserPrefs.user.getLong("alert_distance", 25L)
    }

    companion object {
        /**
         * Sets the types the settings screen offers and their order: favorites, all, nearby, then
         * off.
         */
        val DISPLAYED_TYPES =
            listOf(
                StationListType.FAVORITES,
                StationListType.ALL,
                StationListType.NEARBY,
                StationListType.OFF
            )
    }
}

/** The name the factory and the alert screens use. */
typealias ScannerSettingsViewModel = SettingsViewModel
