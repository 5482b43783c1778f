package app.player

import android.widget.TextView
import easy.radio.scanner.tuner.fmradio.R
import com.chad.library.adapter.base.BaseQuickAdapter as b
import com.chad.library.adapter.base.BaseViewHolder as d

class SleepTimerAdapter : b<SleepTimerAdapter.TimerHolder, d>(
    2131492955, null
) {

    override fun convert(holder: d, item: TimerHolder) {
        holder.getView<TextView>(R.id.text1).text = item.label
    }

    /**
     * toString returns only the label, so anything that prints an item shows its label.
     */
    data class TimerHolder(val minutes: Long, val label: String) {
        override fun toString() = label
    }
}
