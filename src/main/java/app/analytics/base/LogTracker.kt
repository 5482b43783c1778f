/*
 * Each AnalyticsTracker call becomes one Timber info line under the Analytics tag. Nothing is sent
 * elsewhere and no state is kept, so the calls may arrive in any order.
 */
package app.analytics.base

import android.app.Activity
import android.app.Application
import timber.log.Timber

/**
 * Writes every event and page to the app's log (and so to the log files sent with feedback).
 */
class LogTracker : AnalyticsTracker() {

    override fun init(application: Application) {
        Timber.tag(TAG).i("init %s", application.packageName)
    }

    override fun logEvent(event: String, category: String?, label: String?, values: Map<String, Any>?, force: Boolean) {
        // A null values map prints as an empty string rather than "null".
        Timber.tag(TAG).i("event %s category=%s label=%s %s", event, category, label, values ?: "")
    }

    override fun logEventWithValue(event: String, category: String?, label: String?, value: Long, values: Map<String, Any>?) {
        Timber.tag(TAG).i("event %s category=%s label=%s value=%d %s", event, category, label, value, values ?: "")
    }

    override fun startPage(showing: Activity, name: String) {
        Timber.tag(TAG).i("page start %s", name)
    }

    override fun endPage(goingAway: Activity, name: String, duration: Long) {
        // duration is the hub's elapsed milliseconds, and 0 when the page had no recorded start.
        Timber.tag(TAG).i("page end %s after %dms", name, duration)
    }

    override fun setUserProperty(property: String?, value: String?) {
        Timber.tag(TAG).i("user property %s=%s", property, value)
    }

    private companion object {
        const val TAG = "Analytics"
    }
}
