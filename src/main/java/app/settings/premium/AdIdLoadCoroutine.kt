/*
 * Asks Play services for the advertising ID and posts it to the view model's LiveData. Any
 * exception is swallowed, so a failed lookup leaves the value unset.
 */
package app.settings.premium

import android.app.Application
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope

class AdIdLoadCoroutine(
    val scope: CoroutineScope,

    val viewModel: AdIdViewModel
) {

    suspend fun load() {
        try {
            val adidInfo =
                AdvertisingIdClient.getAdvertisingIdInfo(viewModel.getApplication<Application>())
            // postValue is used because load runs off the main thread, and setValue would not be
            // allowed there.
            viewModel.mutableAdId.postValue(adidInfo.id)
        } catch (e: Exception) {
            //Ignore
        }
    }
}
