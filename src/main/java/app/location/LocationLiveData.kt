/*
 * Streams device coordinates as LocationModel values while observed. On activation it emits the
 * fused provider's last known location once, then requests low-power updates every 5000 ms on the
 * main looper. Deactivation removes the callback, so updates run only while some observer is
 * active. Both paths pass through setLocationData.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationLiveData(context: Context) : LiveData<LocationModel>() {
  companion object {
    /**
     * Shared by every instance through the companion object.
     */
    private val locationRequest = LocationRequest().apply {
      interval = 5000
      priority = LocationRequest.PRIORITY_LOW_POWER
    }
  }

  private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
  private val locationCallback = object : LocationCallback() {
    override fun onLocationResult(result: LocationResult?) {
      result?.let {
        // Each location in a batch is set in turn, so observers end up with the last one as the
        // current value.
        for (location in it.locations) {
          setLocationData(location)
        }
      }
    }
  }

  @SuppressLint("MissingPermission")
  override fun onActive() {
    fusedLocationClient.lastLocation
      .addOnSuccessListener { location: Location? ->
        Log.d("LocationLiveData", "Location update success. location=$location")
        location?.let {
          setLocationData(it)
        }
      }
    startLocationUpdates()
  }

  @SuppressLint("MissingPermission")
  private fun startLocationUpdates() {
    fusedLocationClient.requestLocationUpdates(
      locationRequest,
      locationCallback,
      Looper.getMainLooper()
    )
  }

  override fun onInactive() {
    fusedLocationClient.removeLocationUpdates(locationCallback)
  }

  /**
   * Uses value rather than postValue; both callers run on the main thread.
   */
  private fun setLocationData(location: Location) {
    value = LocationModel(
      longitude = location.longitude,
      latitude = location.latitude
    )
  }
}
