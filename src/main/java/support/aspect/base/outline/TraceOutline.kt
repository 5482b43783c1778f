/*
 * Entry calls print a line and return the current time in milliseconds, which the matching
 * logExitSince subtracts. A start of 1,000 with an exit at 1,012 logs 12ms.
 */
package support.aspect.base.outline

import debug.trace.TraceEvent
import debug.trace.TraceResult
import timber.log.Timber

/**
 * Method tracing in the outlined form: an entry returns its start time, an exit takes it.
 */
object TraceOutline {

    @JvmStatic
    fun logExitSince(startTime: Long, cls: String, method: String, result: Any?) =
        TraceResult.print(cls, method, System.currentTimeMillis() - startTime, result)

    /** Prints an entry without arguments, e.g. "⇢ onCleared[]". */
    @JvmStatic
    fun logEnter(prefix: String, method: String, open: String, close: String): Long {
        // Logged without an explicit tag; the four parts are printed back to back.
        Timber.d("%s%s%s%s", prefix, method, open, close)
        return System.currentTimeMillis()
    }

    @JvmStatic
    fun logEnter(trace: TraceEvent, name: String, value: Any?): Long {
        // Adds one more argument to the event before printing all of them.
        trace.param(name, value).print()
        return System.currentTimeMillis()
    }
}
