/*
 * Every call from the app fans out to the AnalyticsTracker list. Events, values and user
 * properties are dropped while enabled is false, and only logEvent with force bypasses that check.
 * Page timing is recorded before the enabled check, so a page started while disabled still reports
 * a real duration if tracking is switched on before it ends. sessionId keeps its session bounds in
 * prefs and returns 0 until prefs is set.
 */
package app.analytics.base

import android.app.Activity
import android.content.SharedPreferences
import android.os.SystemClock
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The hub behind EventTracker: hands every event, page and user property to the registered
 * trackers while enabled, and times sessions (a new one after 30 minutes without a call).
 */
object Analytics {

    /**
     * CopyOnWriteArrayList lets forEach iterate over a snapshot without locking while register
     * adds from another thread.
     */
    @JvmField
    val trackers = CopyOnWriteArrayList<AnalyticsTracker>()

    @JvmField
    var enabled = false

    /** Holds the session start and the time of the last activity. */
    var prefs: SharedPreferences? = null

    /**
     * Maps a page name to its elapsedRealtime at startPage. All access synchronizes on the map
     * itself.
     */
    private val pageStarts = HashMap<String, Long>()

    fun register(tracker: AnalyticsTracker) {
        // Registering the same tracker twice is ignored, so it never receives a call twice.
        if (!trackers.contains(tracker)) trackers.add(tracker)
    }

    /**
     * The age of the current session in seconds (what the free-minutes and dynamic-link checks
     * compare it with); a new session starts when the last has timed out.
     */
    @Synchronized
    fun sessionId(): Long {
        val prefs = prefs ?: return 0L
        val now = System.currentTimeMillis()
        var start = prefs.getLong("session_start", 0L)
        // Example: last_active at 10:00 and a call at 10:31 exceeds 30 minutes, so start resets to
        // now and the result is 0; a call at 10:20 keeps the old start.
        if (start == 0L || now - prefs.getLong("last_active", 0L) > SESSION_TIMEOUT_MS) {
            start = now
        }
        // last_active is refreshed on every call, so each call extends the session; apply writes
        // asynchronously.
        prefs.edit().putLong("session_start", start).putLong("last_active", now).apply()
        // Milliseconds become whole seconds, truncated: 90 500 ms gives 90.
        return (now - start) / 1000
    }

    fun logEvent(event: String, category: String?, label: String?, values: Map<String, Any>?, force: Boolean) {
        if (!enabled && !force) return
        forEach { it.logEvent(event, category, label, values, force) }
    }

    fun logEvent(event: String, category: String?, label: String?) = logEvent(event, category, label, null, false)

    fun logEventWithValue(event: String, category: String?, label: String?, value: Long, values: Map<String, Any>?) {
        if (!enabled) return
        forEach { it.logEventWithValue(event, category, label, value, values) }
    }

    fun startPage(activity: Activity, name: String) {
        synchronized(pageStarts) { pageStarts[name] = SystemClock.elapsedRealtime() }
        if (!enabled) return
        forEach { it.startPage(activity, name) }
    }

    fun endPage(activity: Activity, name: String) {
        val start = synchronized(pageStarts) { pageStarts.remove(name) }
        // endPage without a matching startPage reports 0. A name started twice keeps only the
        // latest start.
        val duration = if (start == null) 0L else SystemClock.elapsedRealtime() - start
        if (!enabled) return
        forEach { it.endPage(activity, name, duration) }
    }

    fun setUserProperty(property: String?, value: String) {
        if (!enabled) return
        forEach { it.setUserProperty(property, value) }
    }

    /** A failing tracker is logged and skipped, so the rest still receive the call. */
    private inline fun forEach(call: (AnalyticsTracker) -> Unit) {
        for (tracker in trackers) {
            try {
                call(tracker)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * 30 minutes × 60 s × 1000 ms = 1 800 000 ms.
     */
    private const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L
}
