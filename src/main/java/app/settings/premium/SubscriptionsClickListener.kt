/*
 * Sends the user to the Play Store subscriptions page for this app's package after logging a
 * restore_clk action.
 */
package app.settings.premium

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.network.EventTracker
import debug.trace.TraceEvent
import debug.trace.TraceResult
import easy.radio.scanner.tuner.fmradio.RadioApp
import easy.radio.scanner.tuner.fmradio.utils.launchActivity

object SubscriptionsClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        EventTracker.logAction("restore_clk")
        gotoSubscriptionsPage(RadioApp.appContext)
    }
}

// Opens the Play Store subscriptions page of this app, traced on entry and exit.
private fun gotoSubscriptionsPage(context: Context) {
    val trace = TraceEvent("Router", "gotoSubscriptionsPage")
    trace.param("context", context)
    trace.print()
    // Only the URI build and the launch are timed, and the elapsed milliseconds go to TraceResult
    // with a void result.
    val startTime = System.currentTimeMillis()
    val uri = Uri.parse(
        "https://play.google.com/store/account/subscriptions?package=" + context.packageName
    )
    // NEW_TASK is required because the onClick path starts the activity from the application
    // context rather than from an activity.
    val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    launchActivity(context, intent, -1)
    TraceResult.print("Router", "gotoSubscriptionsPage", System.currentTimeMillis() - startTime, "void")
}
