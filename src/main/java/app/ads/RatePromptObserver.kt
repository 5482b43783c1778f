/*
 * Bridges a Boolean LiveData to the rating prompt by posting a RateUsDialogTask that receives this
 * observer, and through it the MainActivity the observer holds.
 */
package app.ads

import androidx.lifecycle.Observer
import app.util.MainThread
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity

class RatePromptObserver(
  val activity: MainActivity
) : Observer<Boolean> {

  /**
   * Only a true value schedules the rating dialog, 800 ms later.
   */
  override fun onChanged(shown: Boolean) {
    if (shown) {
      MainThread.handler.postDelayed(RateUsDialogTask(this), 800L)
    }
  }

}
