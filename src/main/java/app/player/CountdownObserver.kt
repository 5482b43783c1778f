/*
 * Shows or hides the player's sleep-timer countdown as it changes, where the value is in
 * milliseconds. A value of zero or less hides the timer_time text. A positive value shows it and
 * formats it with an hours string from one hour up, or a minutes string below that.
 */
package app.player

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment
import kotlin.math.floor

class CountdownObserver(private val fragment: PlayerFragment) : Observer<Long> {

    override fun onChanged(countdown: Long) {
        // A countdown at or below zero hides the label. Any positive value shows it, so 999 ms
        // floors to 0 seconds and still shows a zero duration.
        if (countdown <= 0) {
            fragment.requireView().findViewById<TextView>(R.id.timer_time).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<TextView>(R.id.timer_time).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.timer_time).text =
                buildString {
                    // h and m hold the whole hours and minutes expressed in seconds
                    val seconds = floor(countdown / 1_000.0).toInt()
                    // For example, 3_725_400 ms gives seconds 3725, so h is 3600 and m is 120.
                    val h = seconds / 3_600 * 3_600
                    // Taking away h first keeps m under an hour: (3725 - 3600) / 60 * 60 = 120.
                    val m = (seconds - h) / 60 * 60

                    if (countdown < 0L) {
                        append(fragment.requireContext().getString(R.string.duration_unknown))
                    } else if (h > 0) {
                        append(
                            String.format(
                                fragment.requireContext().getString(R.string.duration_format_hours),
                                h / 3_600,
                                m / 60,
                                seconds - m - h
                            )
                        )
                    } else {
                        // Example: 125_000 ms gives h 0 and m 120, so the minutes format gets 2
                        // and 5.
                        append(
                            String.format(
                                fragment.requireContext().getString(R.string.duration_format_minutes),
                                m / 60,
                                seconds - m - h
                            )
                        )
                    }
                }
        }
    }
}
