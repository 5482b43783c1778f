/*
 * Routes the app's start: it hands the launch intent to Firebase Dynamic Links with
 * DynamicLinkHandler as the success listener, then waits for LauncherViewModel's destination and
 * opens MainActivity or IntroActivity. The activity finishes as soon as destination delivers any
 * value, so it never stays on the back stack behind the screen it opened.
 */
package easy.radio.scanner.tuner.fmradio.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.ads.DynamicLinkHandler
import app.routing.LaunchTarget
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import app.routing.LauncherViewModel
import ui.web.TrackedActivity
import easy.radio.scanner.tuner.fmradio.ui.intro.IntroActivity
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import support.common.base.extensions.general.analytics.AnalyticsHelper

class LauncherActivity : TrackedActivity() {

    private val viewModel by viewModels<LauncherViewModel> {
        AnalyticsHelper.activityViewModelFactory(this)
    }

    override fun shouldTrack(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup is asynchronous and the routing below does not wait for its result.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(DynamicLinkHandler)
        viewModel.destination.observe(this) {
            if (it != null) {
                when (it) {
                    LaunchTarget.MAIN_ACTIVITY -> startActivity(Intent(this, MainActivity::class.java))
                    LaunchTarget.INTRO_ACTIVITY -> startActivity(Intent(this, IntroActivity::class.java))
                    else -> {}
                }
            }
            // Also runs for null and unmatched targets, so in those cases the launcher closes
            // without opening anything.
            finish()
        }
    }
}
