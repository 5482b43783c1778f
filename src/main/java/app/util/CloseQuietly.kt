/*
 * Swallows every Exception thrown while closing, but not an Error.
 */
package app.util

import java.io.Closeable

/** Closes [closeable], ignoring a null and any error of closing. */
fun closeQuietly(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (e: Exception) {
    }
}
