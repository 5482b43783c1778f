/*
 * Handles a tap on a sleep-timer choice: it sets the timer to that item's minutes through the
 * fragment's view model, then closes the sheet.
 */
package app.player

import android.view.View
import easy.radio.scanner.tuner.fmradio.ui.player.SleepTimerFragment
import com.chad.library.adapter.base.BaseQuickAdapter

class SleepTimerItemClickListener(
    private val fragment: SleepTimerFragment,
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast expects the adapter to hold only TimerHolder items; any other item type throws
        // ClassCastException.
        val timerItem = adapter.getItem(position) as SleepTimerAdapter.TimerHolder

        val vm = SleepTimerFragment.viewModelOf(fragment)
        vm.setSleepTimer(timerItem.minutes)
        // Closing right after setting lets a single tap both choose and dismiss.
        SleepTimerFragment.viewModelOf(fragment).closeSleepTimerSheet()
    }
}
