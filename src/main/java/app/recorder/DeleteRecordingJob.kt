/*
 * Deletes the file at filePath, quietly ignoring failure or exceptions.
 */
package app.recorder

import java.io.File

class DeleteRecordingJob(private val filePath: String) {

    fun delete() {
        try {
            File(filePath).delete()
        } catch (ignored: Exception) {
        }
    }
}
