/*
 * Builds a new ViewModelFactory on every call from the application, its database and the media
 * session connection. The fragment and activity variants only choose which context to start from.
 * traceMethodExit passes straight through to TraceResult.
 */
package support.common.base.extensions.general.analytics

import android.content.Context
import androidx.fragment.app.Fragment
import app.media.playback.MediaSessionConnection
import app.routing.ViewModelFactory
import debug.trace.TraceResult
import easy.radio.scanner.tuner.fmradio.RadioApp

/**
 * The view-model factory of every screen: the application, its station repository and the media
 * session connection.
 */
object AnalyticsHelper {

    @JvmStatic
    fun viewModelFactory(context: Context): ViewModelFactory {
        // Throws ClassCastException when the application object is not a RadioApp.
        val app = context.applicationContext as RadioApp
        return ViewModelFactory(app, app.database, MediaSessionConnection.getInstance(app))
    }

    /**
     * requireContext throws while the fragment is not attached.
     */
    @JvmStatic
    fun fragmentViewModelFactory(fragment: Fragment): ViewModelFactory =
        viewModelFactory(fragment.requireContext())

    @JvmStatic
    fun activityViewModelFactory(activity: Context): ViewModelFactory = viewModelFactory(activity)

    @JvmStatic
    fun traceMethodExit(cls: String, method: String, elapsedMs: Long, result: Any?) =
        TraceResult.print(cls, method, elapsedMs, result)
}
