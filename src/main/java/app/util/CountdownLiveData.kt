/*
 * Process-wide LiveData that counts remainingMillis down in one-second ticks while it has active
 * observers. It emits the millis left on each tick, 0 at the end, and -1 when stopped or
 * unobserved.
 */
package app.util

import android.os.CountDownTimer
import androidx.lifecycle.LiveData

object CountdownLiveData : LiveData<Long>() {
    /**
     * Ticks never write back here, so a restart from onActive counts down again from this full
     * value.
     */
    var remainingMillis: Long? = null
    private var timer: CountDownTimer? = null

    val timeLeft: LiveData<Long> get() = this

    /**
     * Counts millis down from now; null stops the countdown.
     */
    fun start(millis: Long?) {
        remainingMillis = millis
        // A null goes through onInactive, so observers see -1 and the timer is cancelled.
        if (millis == null) onInactive() else startTimer()
    }

    override fun onActive() {
        startTimer()
    }

    override fun onInactive() {
        value = -1L
        timer?.cancel()
        timer = null
    }

    private fun startTimer() {
        timer?.cancel()
        val remaining = remainingMillis
        if (remaining != null) {
            timer = CountdownTick(remaining, 1000).start()
        }
    }

    /**
     * Not an inner class: value here is the enclosing object's setter.
     */
    class CountdownTick(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            value = millisUntilFinished
        }

        override fun onFinish() {
            value = 0
        }
    }
}
