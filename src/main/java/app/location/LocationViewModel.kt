/*
 * Combines location permission, location service status and coordinates for the UI. The permission
 * flags start from the current coarse-location check and change through setPermissionGranted,
 * which also records the answer in Prefs. At creation the location saved in Prefs seeds location,
 * and live updates then take over. A local mediator gathers the permission flag, provider state
 * and location into one Triple once the first two are known.
 */
package app.location

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.livedata.toAdapter
import app.prefs.Prefs
import app.repository.GeoPoint
import timber.log.Timber

class LocationViewModel constructor(
  application: Application
) : AndroidViewModel(application) {

  private var mutableGranted = MutableLiveData<Boolean>(false)
  val granted = mutableGranted.toAdapter()
  /**
   * Seeded from the permission state at construction; later changes arrive only through
   * setPermissionGranted.
   */
  val coarseLocationGranted = MutableLiveData(
    ContextCompat.checkSelfPermission(
      getApplication(),
      Manifest.permission.ACCESS_COARSE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
  )

  val providerStatus = ProviderStatusLiveData(getApplication())
  val location = MediatorLiveData<LocationModel>()
  private val locationLiveData = LocationLiveData(getApplication())

  fun setPermissionGranted(isGranted: Boolean) {
    val permState = if (isGranted) "granted" else "denied"
    // Each write is guarded by a comparison, so an unchanged value causes no new emission and no
    // Prefs write. Before any save, the default "noDetermined" differs from both states, so the
    // first call always stores.
    if(coarseLocationGranted.value != isGranted) coarseLocationGranted.value = isGranted
    if (mutableGranted.value != isGranted) mutableGranted.value = isGranted
    if (Prefs.getString("location_permission", "noDetermined") != permState) {
      Prefs.putString("location_permission", permState)
    }
  }

  init {

    // Restore the last saved location, stored as "first,second"
    val savedLoc = Prefs.getString("last_location", null)
    val savedCoords = savedLoc?.split(",")?.let {
      // For example "12.5,40.1" yields a point, while "12.5" or "a,b" yields null and leaves
      // location unset.
      if (it.size == 2) {
        try {
          GeoPoint(it[0].toDouble(), it[1].toDouble())
        } catch (e: NumberFormatException) {
          Timber.d("Failed to parse saved location")
          null
        }
      } else null
    }

    savedCoords?.let {
      location.value = LocationModel(it.longitude, it.latitude)
    }
    // Live updates replace the saved location while location is observed.
    location.addSource(locationLiveData) { location.value = it }

    var coarse: Boolean? = null
    var providerState: LocationState? = null
    var lastLocation: LocationModel? = null

    val combined = MediatorLiveData<Triple<Boolean?, LocationState?, LocationModel?>>()

    fun emitIfReady(){
      // lastLocation may still be null; only the permission flag and provider state gate emission.
      if (coarse != null && providerState != null) {
        combined.value = Triple(coarse, providerState, lastLocation)
      }
    }

    combined.addSource(coarseLocationGranted) {
      coarse = it
      emitIfReady()
    }

    combined.addSource(providerStatus){
      providerState = it
      emitIfReady()
    }

    combined.addSource(location){
      lastLocation = it
      emitIfReady()
    }

  }
}
