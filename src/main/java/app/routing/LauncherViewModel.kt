/*
 * Decides once, at creation, which start screen to show: a coroutine reads the provisioned flag
 * from preferences off the main thread, then publishes MAIN_ACTIVITY or INTRO_ACTIVITY through a
 * read-only wrapper of its LiveData.
 */
package app.routing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.livedata.LiveDataWrapper
import app.livedata.wrap
import app.prefs.UserPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    private val mutableDestination =
        MutableLiveData<LaunchTarget>()

    /**
     * Observers get only this wrapper; it stays empty until the preferences read finishes and is
     * then set exactly once.
     */
    val destination: LiveDataWrapper<LaunchTarget> =
        mutableDestination.wrap()

    init {
        viewModelScope.launch {
            if (getProvisioned()) {
                // The value is set back on viewModelScope's main dispatcher after withContext
                // returns, which LiveData's value setter requires.
                mutableDestination.value =
                    LaunchTarget.MAIN_ACTIVITY
            } else {
                mutableDestination.value =
                    LaunchTarget.INTRO_ACTIVITY
            }
        }
    }

    private suspend fun getProvisioned(): Boolean {
        var provisioned = false
        // Preferences are read off the main thread; the flag is 1 once the intro's Done stored it.
        withContext(Dispatchers.IO) {
            val prefs = UserPrefs.prefs
            // Only exactly 1 counts; a missing key reads as 0, and any other stored number also
            // sends the user to the intro.
            provisioned = prefs.getLong("provisioned", 0L) == 1L
        }
        return provisioned
    }
}
