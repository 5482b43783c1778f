package app.network

import android.app.Activity
import android.app.Application
import android.content.Context
import e0.a.a.d
import u.a.a.a
import u.a.a.b
import w.c.b.e.g.a.pe

object EventTracker {

    // enabled in production builds, with both trackers registered and initialised
    private val analytics: a = a.b.a.also { logger ->
        logger.a_4 = BuildConfig.production

        logger.a(u.a.a.c.a())
        logger.a(b())
        val application = pe.Z() as Application
        logger.b = application.getSharedPreferences("event.logger", Context.MODE_PRIVATE)
        // Outside production builds the trackers in a.i are never initialised.
        if (logger.a_4) {
            for (tracker in a.i) {
                tracker.a(application)
            }
        }
        logger.b()
    }

    fun getSessionId(): Long = analytics.b()

    fun logAction(action: String?, label: String? = null, value: Long? = null) {
        logEvent(event = "action", action = action, label = label)
    }

    fun logEvent(
        event: String,
        action: String? = null,
        label: String? = null,
        value: Long? = null,
        arguments: Map<String, Any>? = null
    ) {
        // Without a value the event goes through analytics.f. With one, each tracker in a.i is
        // called directly, and only when a_4 is set.
        if (value == null) {
            analytics.f(event, action, label, arguments, false)
        } else {
            if (analytics.a_4) {
                for (tracker in a.i) {
                    // A failing tracker is logged and skipped, so the rest still receive the
                    // event.
                    try {
                        tracker.c(event, action, label, value, arguments)
                    } catch (e: Exception) {
                        d.b(e)
                    }
                }
            }
        }
    }

    fun logPushReceive(category: String?, action: String?) {
        analytics.e("push_receive", category, action)
    }

    @Synchronized
    fun trackScreen(activity: Activity, screenName: String) {
        // An empty screenName falls back to the activity's fully qualified class name.
        val name = if (screenName.isEmpty()) activity::class.java.name else screenName
        val displayName = ScreenNameFormatter.format(name)

        if (displayName.isNotEmpty()) {
            analytics.g(activity, displayName)
        }
    }

    @Synchronized
    fun endScreen(activity: Activity, screenName: String) {
        // Unlike trackScreen, an empty screenName gets no class-name fallback here.
        val displayName = ScreenNameFormatter.format(screenName)

        if (displayName.isNotEmpty()) {
            analytics.i(activity, displayName)
        }
    }

    fun setUserProperty(property: String?, value: String) {
        analytics.k(property, value)
    }
}
