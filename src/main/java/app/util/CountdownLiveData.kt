package app.util

import android.os.CountDownTimer
import androidx.lifecycle.LiveData

object CountdownLiveData : LiveData<Long>() {
    var remainingMillis: Long? = null
    private var timer: CountDownTimer? = null

    /**
     * Each activation restarts from remainingMillis. Ticks never reduce that field, so the full
     * span runs again.
     */
    override fun onActive() {
        startTimer()
    }

    override fun onInactive() {
        // -1 here is kept distinct from the 0 given when the countdown finishes.
        l(-1L)
        timer?.cancel()
        timer = null
    }

    private fun startTimer() {
        // Cancelling first keeps two timers from running at once.
        timer?.cancel()
        val remaining = remainingMillis
        if (remaining != null) {
            // Ticks every 1000 ms. A null remainingMillis starts no timer.
            timer = CountdownTick(remaining, 1000).start()
        }
    }

    class CountdownTick(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            l(millisUntilFinished)
        }

        override fun onFinish() {
            l(0)
        }
    }
}
