/*
 * Handles a WebView download by handing the file URL to another app through an ACTION_VIEW intent,
 * instead of downloading inside this app.
 */
package ui.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener
import timber.log.Timber

class FileDownloadListener(private val activity: WebActivity) : DownloadListener {

    override fun onDownloadStart(fileUrl: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
        // Only the URL goes into the intent; the user agent, content disposition, mime type and
        // length are not passed on.
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(fileUrl)
        }.run {
            try {
                activity.startActivity(this)
            } catch (e: ActivityNotFoundException) {
                // With no such app the download is dropped; only the mime type is logged.
                Timber.w("Couldn't find activity to view mimetype: $mimeType")
            }
        }
    }
}
