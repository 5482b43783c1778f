/*
 * Apply-button listener that only closes the sleep-timer sheet, through the view model from
 * SleepTimerFragment.viewModelOf; it sets no timer itself.
 */
package app.player

import android.view.View
import easy.radio.scanner.tuner.fmradio.ui.player.SleepTimerFragment

class SleepTimerApplyListener(
    private val fragment: SleepTimerFragment,
) : View.OnClickListener {

    override fun onClick(view: View) {
        SleepTimerFragment.viewModelOf(fragment)
            .closeSleepTimerSheet()
    }
}
