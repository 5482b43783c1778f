/*
 * Counts down on the rate screen, rewriting the fragment's actionView label with the seconds left
 * on each tick; when time runs out it opens the store page for this app's own package and records
 * the rate choice as true.
 */
package app.rater

import android.os.CountDownTimer
import android.widget.TextView
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.rate.RateUsFragment
import easy.radio.scanner.tuner.fmradio.utils.Router.gotoPlayStore

class StoreRedirectTimer(private val fragment: RateUsFragment, millisInFuture: Long, countDownInterval: Long)
    : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        val view = fragment.viewRatedForStore.findViewById<TextView>(R.id.actionView)
        // Seconds are truncated, not rounded: 4999 ms left shows as 4.
        view.text = fragment.getString(R.string.secs_label, millisUntilFinished / 1000)
    }

    override fun onFinish() {
        fragment.context?.let {
            gotoPlayStore(it, it.packageName)
        }
        RateUsFragment.recordRateChoice(fragment, true)
    }

}
