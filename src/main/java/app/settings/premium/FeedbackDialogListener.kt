/*
 * Handles the choice made in the contact dialog. Choice 0 reports an issue: it builds a subject
 * carrying the app version and a premium marker, and a body with build details, device id and push
 * token. It also tries to zip the log directory as an attachment. Choice 1 requests a feature with
 * a shorter body and no attachment. Both send through FeedbackSender, log a tracking action, and
 * then the dialog is dismissed.
 */
package app.settings.premium

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Environment
import app.network.EventTracker
import app.prefs.UserPrefs
import app.rater.FeedbackSender
import app.util.DeviceIdUtil
import app.util.ZipUtil
import app.util.logging.LogDirectory
import app.util.closeQuietly
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.utils.getVersionName
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class FeedbackDialogListener(val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                var issueType = context.getString(R.string.rater_content_issue_title)
                // The marker is appended only when the "premium_user" flag is set; otherwise an
                // empty string is used.
                val premiumExtra =
                    if (UserPrefs.prefs.getBoolean(
                            "premium_user",
                            false
                        )
                    ) {
                        "\ud83d\udc51"
                    } else {
                        ""
                    }
                issueType += " - ${context.getString(R.string.rater_issue_type_main)}(A${getVersionName(
                    context
                )} ${premiumExtra})"

                val deviceInfo =
                    "${Build.PRODUCT}(${Build.VERSION.RELEASE}) - ${Build.BOARD} - ${Build.MANUFACTURER}(${Build.DEVICE}) - ${Build.ID}(${Build.TYPE}) - ${Build.MODEL}"
                // The device line, version, device id and push token come first, followed by a
                // "---" separator and a blank line.
                val body =
                    "$deviceInfo - v${getVersionName(context)} - ${DeviceIdUtil.getDeviceId(context)} - ${UserPrefs.prefs.getString(
                        "push_token",
                        ""
                    )}\r\n---\r\n\r\n"
                // Zip the logs directory to attach it; no attachment when storage is unavailable or zipping fails
                val logDirectory = LogDirectory(context)
                var logsZip: File?
                if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                    Timber.d("SD card not mounted.")
                    logsZip = null
                } else {
                    // The zip is written next to the log directory, so ".../logs" becomes
                    // ".../logs.zip". deleteOnExit removes it when the VM exits.
                    logsZip = File(logDirectory.resolvedLogsDirectory.path + ".zip")
                    logsZip.deleteOnExit()
                    val sourcePath = logDirectory.resolvedLogsDirectory.absolutePath
                    val destPath = logsZip.absolutePath
                    val sourceFile = File(sourcePath)
                    var inputStream: BufferedInputStream? = null
                    var zipStream: ZipOutputStream? = null
                    var zipped = false
                    try {
                        zipStream = ZipOutputStream(BufferedOutputStream(FileOutputStream(destPath)))
                        if (sourceFile.isDirectory) {
                            // A directory gets its own entry ending in "/". Its contents follow,
                            // with an offset of the parent path length plus one for the separator,
                            // so "/data/x" gives 8.
                            zipStream.putNextEntry(ZipEntry(ZipUtil.entryName(sourceFile.absolutePath) + "/"))
                            ZipUtil.zipFolder(zipStream, sourceFile, sourceFile.parent!!.length + 1)
                        } else {
                            // A plain file is copied in 8192-byte chunks until read returns -1.
                            val buffer = ByteArray(8192)
                            inputStream = BufferedInputStream(FileInputStream(sourcePath), 8192)
                            zipStream.putNextEntry(ZipEntry(ZipUtil.entryName(sourcePath)))
                            while (true) {
                                val read = inputStream.read(buffer, 0, 8192)
                                if (read == -1) {
                                    break
                                }
                                zipStream.write(buffer, 0, read)
                            }
                        }
                        zipStream.flush()
                        // This is reached only after every write and the flush succeed. Any
                        // exception leaves zipped false, and the partial zip is then not attached.
                        zipped = true
                    } catch (e: Exception) {
                        Timber.e(e, "Zip exception")
                    } finally {
                        // inputStream stays null in the directory branch, and zipStream stays null
                        // if opening the output failed.
                        closeQuietly(inputStream)
                        closeQuietly(zipStream)
                    }
                    if (!zipped) {
                        logsZip = null
                    }
                }
                FeedbackSender.send(
                    context,
                    issueType,
                    body,
                    logsZip
                )
                EventTracker.logAction("contact_us_issue_clk")
            }
            // A feature request carries only the device line and device id, with no version, push
            // token or logs.
            1 -> {
                var issueType = context.getString(R.string.rater_feature_title)
                val premiumExtra =
                    if (UserPrefs.prefs.getBoolean(
                            "premium_user",
                            false
                        )
                    ) {
                        "\ud83d\udc51"
                    } else {
                        ""
                    }
                issueType += " - ${context.getString(R.string.rater_issue_type_main)}(A${getVersionName(
                    context
                )} ${premiumExtra})"
                val deviceInfo =
                    "${Build.PRODUCT}(${Build.VERSION.RELEASE}) - ${Build.BOARD} - ${Build.MANUFACTURER}(${Build.DEVICE}) - ${Build.ID}(${Build.TYPE}) - ${Build.MODEL}"
                FeedbackSender.send(
                    context,
                    issueType,
                    "$deviceInfo - ${DeviceIdUtil.getDeviceId(context)}\r\n---\r\n\r\n",
                    null
                )
                EventTracker.logAction("contact_us_feature_clk")
            }
        }
        // The dialog is dismissed for every index, including ones other than 0 and 1.
        dialog.dismiss()
    }

}
