/*
 * When the ad SDK reports initialization finished, this logs it, mutes Google Mobile Ads app
 * volume, and posts true to the native view model's adsVisibleMutable.
 */
package app.ads

import android.os.RemoteException
import com.google.android.gms.ads.MobileAds
import com.mopub.common.SdkInitializationListener
import timber.log.Timber

class AdSdkInitializer(val adViewModel: NativeAdViewModel) : SdkInitializationListener {
  override fun onInitializationFinished() {
    Timber.i(" ===> Advertisement SDKs initialized. DONE!")

    //M. Ads
    try {
      // A RemoteException while muting is logged and any other exception is swallowed, so
      // visibility is still posted.
      try {
        MobileAds.setAppVolume(0.0f)
      } catch (e: RemoteException) {
        Timber.w(e, "Unable to set app volume.")
      }
    } catch (e: Exception) {
      //do nothing
    }

    adViewModel.adsVisibleMutable.postValue(true)
  }
}
