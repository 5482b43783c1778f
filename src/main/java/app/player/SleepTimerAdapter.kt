package app.player

import android.widget.TextView
import com.mopub.mobileads.facebookaudiencenetwork.R
import w.b.a.a.a.b
import w.b.a.a.a.d

class SleepTimerAdapter : b<SleepTimerAdapter.TimerHolder, d>(
    2131492955, null
) {

    override fun b(holder: d, item: TimerHolder) {
        holder.t<TextView>(R.id.text1).text = item.label
    }

    /**
     * toString returns only the label, so anything that prints an item shows its label.
     */
    data class TimerHolder(val minutes: Long, val label: String) {
        override fun toString() = label
    }
}
