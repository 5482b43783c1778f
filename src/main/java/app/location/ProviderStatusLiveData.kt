/*
 * Reports whether device location services are on. While observed, it listens for provider-change
 * broadcasts and re-checks on each one. It also checks once at activation, so observers get a
 * current state without waiting for a broadcast.
 */
package app.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import androidx.lifecycle.LiveData

class ProviderStatusLiveData(private val context: Context) : LiveData<LocationState>() {

  private val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      updateStatus()
    }
  }

  override fun onActive() {
    context.registerReceiver(
      receiver,
      IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
    )
    updateStatus()
  }

  override fun onInactive() {
    context.unregisterReceiver(receiver)
  }

  private fun updateStatus() {
    val locationManager = context
      .getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val locationEnabled: Boolean
    // API 28 and later expose a single switch. Older versions count location as on when either the
    // network or the GPS provider is enabled.
    locationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      locationManager.isLocationEnabled
    } else {
      locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
          || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
    if (locationEnabled) {
      postValue(LocationState.Enabled())
    } else {
      postValue(LocationState.Disabled())
    }
  }

}
