/*
 * Shared Handler that posts work onto the main thread's looper.
 */
package app.util

import android.os.Handler
import android.os.Looper

object MainThread {
    val handler = Handler(Looper.getMainLooper())
}
