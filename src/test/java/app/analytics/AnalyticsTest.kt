/*
 * Registers a RecordingTracker with Analytics and opens H5Activity for screen "tos", then sends
 * one action and one valued event through EventTracker. It checks that the tracker got exactly
 * four calls, in order: the page start, the page end, then the two events. Analytics keeps
 * trackers in a shared list, so the test removes its tracker again whatever the outcome.
 */
package app.analytics

import android.app.Activity
import android.app.Application
import android.content.Intent
import app.analytics.base.Analytics
import app.analytics.base.AnalyticsTracker
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.ui.base.H5Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A screen shown and an event logged reach a registered tracker with their names. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    /**
     * Each callback becomes one string, so the whole order of calls can be checked with a single
     * list comparison; init does nothing because nothing here needs setup.
     */
    private class RecordingTracker : AnalyticsTracker() {
        val calls = ArrayList<String>()
        override fun init(application: Application) {}
        override fun logEvent(event: String, category: String?, label: String?, values: Map<String, Any>?, force: Boolean) {
            calls += "event $event $category $label"
        }
        override fun logEventWithValue(event: String, category: String?, label: String?, value: Long, values: Map<String, Any>?) {
            calls += "event $event $category $label $value"
        }
        override fun startPage(showing: Activity, name: String) {
            calls += "start $name"
        }
        override fun endPage(goingAway: Activity, name: String, duration: Long) {
            calls += "end $name"
        }
    }

    @Test
    fun screenAndEventReachTracker() {
        val tracker = RecordingTracker()
        EventTracker.getSessionId()
        Analytics.register(tracker)
        try {
            val intent = Intent().putExtra("extra.screen", "tos").putExtra("extra.data", "<p>x</p>")
            // setup() resumes the activity and pause() leaves it, which gives the "start tos" and
            // "end tos" entries, named from the extra.screen value.
            Robolectric.buildActivity(H5Activity::class.java, intent).setup().pause()
            // logAction arrives as logEvent with event "action" and category "rate_clk" and a null
            // label, so the entry reads "event action rate_clk null".
            EventTracker.logAction("rate_clk")
            // A call that carries a value arrives as logEventWithValue: category null, label
            // "uuid-1" and value 95 give "event scanner_play null uuid-1 95".
            EventTracker.logEvent("scanner_play", null, "uuid-1", 95)
            assertEquals(
                listOf("start tos", "end tos", "event action rate_clk null", "event scanner_play null uuid-1 95"),
                tracker.calls
            )
        } finally {
            // The trackers list is shared state; removing the tracker in finally keeps a failed
            // assertion from leaving it registered for later tests.
            Analytics.trackers.remove(tracker)
        }
    }
}
