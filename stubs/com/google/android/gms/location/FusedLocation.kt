// Stand-in for the Play-services fused location client (com.google.android.gms.location), which
// needs Google Play services on the device: it hands on to the platform LocationManager, picking
// the provider by the request's priority. Results come back as play-services Tasks.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LocationRequest {
    var interval: Long = 3_600_000L
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
        const val PRIORITY_LOW_POWER = 104
        const val PRIORITY_NO_POWER = 105
    }
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

open class LocationCallback {
    open fun onLocationResult(result: LocationResult?) {}
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient(context: Context) {
    private val locationManager =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /** The newest last-known fix of the enabled providers; null when there is none. */
    val lastLocation: Task<Location>
        @SuppressLint("MissingPermission")
        get() = try {
            Tasks.forResult(locationManager.getProviders(true)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time })
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
        removeLocationUpdates(callback)
        val enabled = locationManager.getProviders(true)
        val preferred = if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)
            LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        // One platform provider serves the request, unlike the real client, which fuses sources;
        // with neither the preferred nor any enabled provider it falls to the passive one, which
        // only forwards fixes other apps ask for.
        val provider = when {
            request.priority == LocationRequest.PRIORITY_NO_POWER -> LocationManager.PASSIVE_PROVIDER
            preferred in enabled -> preferred
            else -> enabled.firstOrNull() ?: LocationManager.PASSIVE_PROVIDER
        }
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        return try {
            locationManager.requestLocationUpdates(provider, request.interval, 0f, listener,
                looper ?: Looper.myLooper() ?: Looper.getMainLooper())
            listeners[callback] = listener
            Tasks.forResult(null)
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
