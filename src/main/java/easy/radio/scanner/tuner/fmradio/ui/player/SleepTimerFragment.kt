/*
 * Builds the list of sleep timer choices from an integer array resource and wires up its click
 * handling. Each entry becomes a label and a Long value in a SleepTimerAdapter. Item taps go to
 * SleepTimerItemClickListener, and the toolbar's navigation button goes to
 * SleepTimerApplyListener; both receive this fragment. The companion accessor lets code outside
 * the class reach the private shared NowPlayingViewModel.
 */
package easy.radio.scanner.tuner.fmradio.ui.player

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.player.NowPlayingViewModel
import app.player.SleepTimerAdapter
import app.player.SleepTimerApplyListener
import app.player.SleepTimerItemClickListener
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import easy.radio.scanner.tuner.fmradio.ui.views.WrapLinearLayoutManager
import support.common.base.extensions.general.analytics.AnalyticsHelper

class SleepTimerFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.frag_sleep_timer_selection
    }

    private val viewModel: NowPlayingViewModel by activityViewModels { AnalyticsHelper.fragmentViewModelFactory(this) }

    /**
     * Reports to BaseFragment that this screen is not trackable.
     */
    override fun isTrackable(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = WrapLinearLayoutManager(requireContext())
        val adapter = SleepTimerAdapter()
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        val timeArray = resources.getIntArray(R.array.sleep_timers)

        adapter.setNewData(timeArray.map {
            // A value of 0 means the timer is off; values up to 60 get minute labels and larger
            // ones hour labels.
            val text = if(it == 0 ) {
                getString(R.string.timer_off)
            } else if(it <= 60) {
                getString(R.string.timer_n_minutes, it)
            } else {
                // Integer division rounds down, so 90 gives 1 hour and 150 gives 2.
                getString(R.string.timer_n_hours, it / 60)
            }
            // The raw array value is kept as the timer's value, so the label's rounding does not
            // change the value stored.
            SleepTimerAdapter.TimerHolder(it.toLong(), text)
        })

        adapter.onItemClickListener = SleepTimerItemClickListener(this@SleepTimerFragment)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(SleepTimerApplyListener(this@SleepTimerFragment))
    }

    companion object {
        fun viewModelOf(instance: SleepTimerFragment) = instance.viewModel
    }
}
