// Stand-in for the Google Mobile Ads volume setting (com.google.android.gms.ads.MobileAds): it
// keeps the app volume the ads play at. No ad service is contacted.
package com.google.android.gms.ads

object MobileAds {
    @Volatile
    private var appVolume = 1.0f

    @JvmStatic
    fun setAppVolume(volume: Float) {
        require(volume in 0.0f..1.0f) { "The app volume must be a value between 0 and 1 inclusive." }
        appVolume = volume
    }

    @JvmStatic
    fun getAppVolume() = appVolume
}
