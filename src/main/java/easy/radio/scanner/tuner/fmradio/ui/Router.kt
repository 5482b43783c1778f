/*
 * Routing helpers. One gives a fragment its view-model factory from AnalyticsHelper. The other
 * opens H5Activity with the station's HTML under "extra.data" and "station_info" under
 * "extra.screen". Request code -1 makes it a plain start from the activity, and a missing
 * H5Activity is only logged by launchActivity.
 */
package easy.radio.scanner.tuner.fmradio.ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.routing.ViewModelFactory
import easy.radio.scanner.tuner.fmradio.ui.base.H5Activity
import easy.radio.scanner.tuner.fmradio.utils.launchActivity
import support.common.base.extensions.general.analytics.AnalyticsHelper

fun Fragment.getViewModelFactory(): ViewModelFactory = AnalyticsHelper.fragmentViewModelFactory(this)

object Router {
    /** Shows the station's info page, given as inline HTML, in the web screen. */
    @JvmStatic
    fun openStationInfoPage(activity: Activity, data: String) {
        launchActivity(
            activity,
            Intent(activity, H5Activity::class.java)
                .putExtra("extra.data", data)
                .putExtra("extra.screen", "station_info"),
            -1
        )
    }
}
