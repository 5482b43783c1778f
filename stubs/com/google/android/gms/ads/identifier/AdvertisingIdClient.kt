// Stand-in for the advertising-id client (play-services-ads-identifier), which needs Google Play
// services: the id is a random UUID made once per install and kept in the app's own preferences.
package com.google.android.gms.ads.identifier

import android.content.Context
import android.os.Looper
import java.util.UUID

object AdvertisingIdClient {

    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    /** Like the real client, this blocks, so it must not run on the main thread. */
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Calling this from your main thread can lead to deadlock" }
        val prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE)
        synchronized(this) {
            val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("id", it).commit()
            }
            // Limit-ad-tracking is always false here; the real client reports the user's opt-out
            // setting from Play services.
            return Info(id, false)
        }
    }
}
