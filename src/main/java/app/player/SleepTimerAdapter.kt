/*
 * Adapter that lists sleep-timer choices, binding each item's label into text1 of the
 * item_sleep_timer layout; it starts with a null data list.
 */
package app.player

import android.widget.TextView
import easy.radio.scanner.tuner.fmradio.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SleepTimerAdapter : BaseQuickAdapter<SleepTimerAdapter.TimerHolder, BaseViewHolder>(
    R.layout.item_sleep_timer, null
) {

    override fun convert(holder: BaseViewHolder, item: TimerHolder) {
        holder.getView<TextView>(R.id.text1).text = item.label
    }

    /**
     * Pairs a timer length in minutes with its display label. toString returns the label, so the
     * item reads as its label when turned into a string.
     */
    data class TimerHolder(val minutes: Long, val label: String) {
        override fun toString() = label
    }
}
