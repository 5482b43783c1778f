/*
 * Runnable that shows the rate-us dialog on the observer's MainActivity, and does nothing if that
 * activity is finishing or destroyed. It first notifies RatePrompt.listener. It then removes any
 * dialog already tagged "dialog_rate_us" in the same transaction and adds the new one to the back
 * stack. Any exception is logged, not thrown.
 */
package app.ads

import app.rater.RatePrompt
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import easy.radio.scanner.tuner.fmradio.ui.rate.RateUsFragment
import timber.log.Timber

class RateUsDialogTask(
  private val owner: RatePromptObserver
) : Runnable {
  override fun run() {
    val activity = owner.activity
    if (!activity.isFinishing && !activity.isDestroyed) {
      val context: MainActivity = activity
      try {
        RatePrompt.listener?.onRateNow()
        val manager = context.supportFragmentManager
        val transaction = manager.beginTransaction()
        val prev = context.supportFragmentManager.findFragmentByTag("dialog_rate_us")
        if (prev != null) {
          transaction.remove(prev)
        }
        transaction.addToBackStack(null)
        val rateUsFragment = RateUsFragment()
        rateUsFragment.show(transaction, "dialog_rate_us")
      } catch (e: Exception) {
        Timber.e(e, "Failed to show rating dialog.")
      }
    }

  }
}
