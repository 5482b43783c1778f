/*
 * Handles a Firebase instance-id result. On success it stores the token through
 * UserPrefs.putPushToken, but a null result or token stores nothing. A failed task only logs its
 * exception.
 */
package app.network

import app.prefs.UserPrefs
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import easy.radio.scanner.tuner.fmradio.RadioApp
import timber.log.Timber

class FirebaseTokenListener(private val app: RadioApp) : OnCompleteListener<InstanceIdResult> {

    override fun onComplete(task: Task<InstanceIdResult>) {
        // When isSuccessful is false no token is read; only the exception is logged.
        if (task.isSuccessful) {
            task.result?.token?.also {
                UserPrefs.putPushToken(it)
            }
        } else {
            Timber.e(task.exception, "Failed to get firebase token.")
        }
    }
}
