/*
 * Prints a traced method's exit at debug level: print("Repo", "load", 12, x) logs "⇠ load [12ms] =
 * x" under the tag Repo.
 */
package debug.trace

import timber.log.Timber

/**
 * A traced method's exit: its time taken and result, printed as one debug line.
 */
object TraceResult {
    @JvmStatic
    fun print(cls: String, method: String, elapsedMs: Long, result: Any?) {
        Timber.tag(cls).d("⇠ %s [%dms] = %s", method, elapsedMs, result)
    }
}
