/*
 * Routes app analytics through the shared Analytics object. On first use of EventTracker, that
 * object is switched on only for production builds. Two trackers are registered, SharedPreferences
 * are attached, and the trackers are initialised only when analytics is enabled. Events without a
 * numeric value go through Analytics.logEvent, while valued events are sent to each tracker
 * directly. Screen start and end calls format the name and skip names that format to empty.
 */
package app.network

import android.app.Activity
import android.app.Application
import android.content.Context
import app.analytics.UmengTracker
import app.analytics.base.Analytics
import app.analytics.base.LogTracker
import easy.radio.scanner.tuner.fmradio.RadioApp
import timber.log.Timber

object EventTracker {

    // enabled in production builds, with both trackers registered and initialised
    private val analytics: Analytics = Analytics.also { logger ->
        logger.enabled = BuildConfig.production

        logger.register(UmengTracker())
        logger.register(LogTracker())
        val application = RadioApp.appContext as Application
        logger.prefs = application.getSharedPreferences("event.logger", Context.MODE_PRIVATE)
        // Outside production builds the trackers in Analytics.trackers are never initialised.
        if (logger.enabled) {
            for (tracker in Analytics.trackers) {
                tracker.init(application)
            }
        }
        logger.sessionId()
    }

    fun getSessionId(): Long = analytics.sessionId()

    /**
     * The JvmName keeps the property's generated getter from clashing on the JVM with the explicit
     * getSessionId().
     */
    @get:JvmName("sessionIdValue")
    val sessionId: Long get() = getSessionId()

    /**
     * This method and logStringEvent forward with value null, so they always take the
     * analytics.logEvent branch.
     */
    fun logEventWithDefaults(event: String, action: String? = null, label: String? = null) =
        logEvent(event, action, label)

    fun logStringEvent(event: String) = logEvent(event)

    fun logAction(action: String?, label: String? = null, value: Long? = null) {
        logEvent(event = "action", action = action, label = label, value = value)
    }

    fun logEvent(
        event: String,
        action: String? = null,
        label: String? = null,
        value: Long? = null,
        arguments: Map<String, Any>? = null
    ) {
        // Without a value the event goes through analytics.logEvent. With one, each tracker in
        // Analytics.trackers is called directly, and only when enabled is set.
        if (value == null) {
            analytics.logEvent(event, action, label, arguments, false)
        } else {
            if (analytics.enabled) {
                for (tracker in Analytics.trackers) {
                    try {
                        // A failure in one tracker is logged, and the loop carries on with the
                        // rest.
                        tracker.logEventWithValue(event, action, label, value, arguments)
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
        }
    }

    fun logPushReceive(category: String?, action: String?) {
        analytics.logEvent("push_receive", category, action)
    }

    /**
     * Synchronized locks on EventTracker, so the start and end page calls from this method and
     * endScreen do not interleave.
     */
    @Synchronized
    fun trackScreen(activity: Activity, screenName: String) {
        // An empty screen name falls back to the activity's class name. endScreen formats its name
        // without this fallback.
        val name = if (screenName.isEmpty()) activity::class.java.name else screenName
        val displayName = ScreenNameFormatter.format(name)

        if (displayName.isNotEmpty()) {
            analytics.startPage(activity, displayName)
        }
    }

    @Synchronized
    fun endScreen(activity: Activity, screenName: String) {
        val displayName = ScreenNameFormatter.format(screenName)

        if (displayName.isNotEmpty()) {
            analytics.endPage(activity, displayName)
        }
    }

    fun setUserProperty(property: String?, value: String) {
        analytics.setUserProperty(property, value)
    }
}
