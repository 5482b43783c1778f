package easy.radio.scanner.tuner.fmradio.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.fragment.app.Fragment
import app.routing.ViewModelFactory
import support.common.base.extensions.general.analytics.AnalyticsHelper
import timber.log.Timber

/**
 * Starts [intent] from [context]; for a result when [requestCode] != -1 and [context] is an
 * activity. A missing target activity is logged instead of thrown.
 */
fun launchActivity(context: Context, intent: Intent, requestCode: Int) {
    try {
        // A request code other than -1 needs an Activity. From any other context it is dropped and
        // a plain start is made.
        if (requestCode != -1 && context is Activity) {
            context.startActivityForResult(intent, requestCode)
        } else {
            // Starting from a non-activity context needs a new task, or the platform throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    } catch (e: ActivityNotFoundException) {
        // Only a missing handler is caught. Other exceptions, such as a SecurityException, still
        // propagate.
        Timber.w(e, "No activity for $intent")
    }
}

/** The app's version name, "" when the package is unknown. */
fun getVersionName(context: Context): String = try {
    // versionName can be null, so null also becomes "".
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
} catch (e: PackageManager.NameNotFoundException) {
    ""
}

fun injectViewModelFactory(fragment: Fragment): ViewModelFactory =
    AnalyticsHelper.fragmentViewModelFactory(fragment)

object Router {
    /** Opens the store page of [packageName]. */
    @JvmStatic
    fun gotoPlayStore(context: Context, packageName: String) {
        launchActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")), -1)
    }
}
