/*
 * Starts the ad ID lookup on the Default dispatcher as soon as the view model is built. The loader
 * writes mutableAdId, while screens observe the read-only adId view of the same LiveData.
 */
package app.settings.premium

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdIdViewModel(
    application: Application
) : AndroidViewModel(application) {

    val mutableAdId = MutableLiveData<String>()
    val adId: LiveData<String> = mutableAdId

    init {
        GlobalScope.launch(context = Dispatchers.Default) {
            AdIdLoadCoroutine(this, this@AdIdViewModel).load()
        }
    }

}
