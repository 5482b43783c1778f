/*
 * Runnable that navigates the activity's current nav controller to the player screen with key_from
 * set to first_open; it does nothing when the controller LiveData or its value is null.
 */
package app.ads

import androidx.core.os.bundleOf
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity

class FirstOpenNavigator(val activity: MainActivity) : Runnable {

  override fun run() {
    activity.navControllerLiveData?.value?.navigate(R.id.playerFragment, bundleOf(
        "key_from" to "first_open"
    ), null)
  }

}
