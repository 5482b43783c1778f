/*
 * Resolves the logs folder anew on every read, so the choice between external and internal storage
 * is made again each time. It creates the folder when absent. fileFor only builds a path inside
 * it.
 */
package app.util.logging

import android.content.Context
import java.io.File

/**
 * Where the app's log files live: "logs" in the app's external files directory, or in its
 * internal one when there is no external storage.
 */
class LogDirectory(private val context: Context) {

    val resolvedLogsDirectory: File
        get() = File(context.getExternalFilesDir(null) ?: context.filesDir, "logs").also { it.mkdirs() }

    /** The file of one day's log, e.g. "2020-05-01.log". */
    fun fileFor(day: String): File = File(resolvedLogsDirectory, "$day.log")
}
