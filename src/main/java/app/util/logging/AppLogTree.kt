/*
 * A Timber tree that writes each message as a timestamped line to that day's file from
 * LogDirectory. Construction makes the newest tree the only one that writes, and prunes files
 * older than seven days. log then formats the line and appends it under the tree's lock, opening
 * and closing the file on every call.
 */
package app.util.logging

import android.content.Context
import android.util.Log
import timber.log.Timber
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Appends every log line to one file a day in the LogDirectory, which the feedback e-mail zips and
 * attaches. Files older than a week are removed when the tree is planted.
 */
class AppLogTree(context: Context) : Timber.Tree() {

    private val directory = LogDirectory(context.applicationContext)
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    init {
        current = this
        // Seven days is 604,800,000 ms. Pruning goes by modification time, so a file still being
        // appended to is kept.
        val cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)
        directory.resolvedLogsDirectory.listFiles()?.forEach {
            if (it.isFile && it.lastModified() < cutoff) it.delete()
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // One writer a process: a tree planted again (a new application instance) replaces this one.
        if (current !== this) return
        val now = Date()
        // A WARN under tag "Player" is written as, e.g., "14:03:07.125 W/Player: message". Any
        // priority outside VERBOSE to ERROR, such as ASSERT, prints as 'A'.
        val level = when (priority) {
            Log.VERBOSE -> 'V'
            Log.DEBUG -> 'D'
            Log.INFO -> 'I'
            Log.WARN -> 'W'
            Log.ERROR -> 'E'
            else -> 'A'
        }
        // The lock keeps lines from two threads whole, and keeps the two SimpleDateFormat objects,
        // which are not thread-safe, from being used at once.
        synchronized(this) {
            try {
                val file: File = directory.fileFor(dayFormat.format(now))
                PrintWriter(FileWriter(file, true)).use { out ->
                    out.println("${timeFormat.format(now)} $level/${tag ?: "App"}: $message")
                }
            } catch (e: Exception) {
                // The log must never take the app down; a line that cannot be written is lost.
            }
        }
    }

    private companion object {
        @Volatile
        var current: AppLogTree? = null
    }
}
