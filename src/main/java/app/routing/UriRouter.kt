/*
 * Turns a deep link into a navigation action: openUri gets the URI's code from DeepLinkMatcher,
 * then opens the player with a feed id, navigates by the URI itself, goes to the play-station
 * action, or does nothing. Both methods wrap their work in trace logging that prints the
 * parameters first and the elapsed milliseconds last.
 */
package app.routing

import android.net.Uri
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import debug.trace.TraceEvent
import debug.trace.TraceResult
import easy.radio.scanner.tuner.fmradio.R

object UriRouter {

    fun openUri(navController: NavController, uri: Uri) {
        val trace = TraceEvent("Router", "openUri")
        trace.param("navController", navController)
        trace.param("uri", uri)
        trace.print()
        val startTime = System.currentTimeMillis()

        // Single-top keeps a repeated link from stacking a second copy of a destination that is
        // already on top.
        val singleTop = NavOptions.Builder().setLaunchSingleTop(true).build()
        // home (7) and URIs that match no pattern fall to the else branch and do not navigate.
        when (DeepLinkMatcher.uriMatcher.match(uri)) {
            1 -> openPlayerWithUri(navController, uri)
            2, 3, 4, 5, 6 -> {
                // Known links without a navigation target here
            }
            // iap/service is given back to the NavController as a URI, so it resolves through the
            // navigation graph's own deep-link entries.
            8 -> navController.navigate(uri, singleTop)

            9 -> navController.navigate(R.id.action_global_playStation, null, singleTop)
            else -> "Uri ($uri) cant't be handled"
        }

        TraceResult.print("Router", "openUri", System.currentTimeMillis() - startTime, "void")
    }

    private fun openPlayerWithUri(navController: NavController, uri: Uri) {
        val trace = TraceEvent("Router", "openPlayerWithUri")
        trace.param("navController", navController)
        trace.param("uri", uri)
        trace.print()
        val startTime = System.currentTimeMillis()

        // The feed id is the URI's last path segment, e.g. feed/abc passes key_feed_id = abc to
        // the play-station destination.
        navController.navigate(
            R.id.action_global_playStation,
            bundleOf("key_feed_id" to uri.lastPathSegment),
            NavOptions.Builder().setLaunchSingleTop(true).build()
        )

        TraceResult.print("Router", "openPlayerWithUri", System.currentTimeMillis() - startTime, "void")
    }
}
