/*
 * Runs once as a Runnable. Its two steps are independent, and the token request only attaches a
 * listener, so run returns before the token arrives.
 */
package app.network

import com.google.firebase.iid.FirebaseInstanceId
import easy.radio.scanner.tuner.fmradio.RadioApp

/**
 * The start-up work done off the main thread once the app is set up: starts the analytics session
 * (EventTracker registers and initialises its trackers) and fetches the push token, which
 * FirebaseTokenListener stores.
 */
class AppStartupTask(private val app: RadioApp) : Runnable {
    override fun run() {
        EventTracker.getSessionId()
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(FirebaseTokenListener(app))
    }
}
