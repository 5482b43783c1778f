package app.ads

import android.os.RemoteException
import com.mopub.common.SdkInitializationListener
import t.a0.s_2
import w.c.b.e.g.a.pe
import w.c.b.e.g.a.z12

class AdSdkInitializer(val adViewModel: NativeAdViewModel) : SdkInitializationListener {
  override fun onInitializationFinished() {
    e0.a.a.d.f(" ===> Advertisement SDKs initialized. DONE!")

    //M. Ads
    try {
      // Any exception in this block is swallowed so the visibility flag below is still posted.
      val adsManager = z12.a()
      s_2.h(true, "The app volume must be a value between 0 and 1 inclusive.")
      s_2.v(adsManager.a != null, "MobileAds.initialize() must be called prior to setting the app volume.")
      try {
        // 0.0 is the lower end of the required 0 to 1 range.
        adsManager.a.m3(0.0f)
      } catch (e: RemoteException) {
        pe.G3("Unable to set app volume.", e)
      }
    } catch (e: Exception) {
      //do nothing
    }

    // postValue, so this callback need not arrive on the main thread.
    adViewModel.adsVisibleMutable.postValue(true)
  }
}
