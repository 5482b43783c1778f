/*
 * Builds one e-mail intent and hands it to launchActivity; send is only another name for
 * sendFeedback. The address comes from a string resource. When an attachment is given,
 * createFileUri exposes it as a URI, and read permission is granted to the receiving app.
 */
package app.rater

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.recorder.createFileUri
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.utils.launchActivity
import java.io.File

/**
 * The feedback e-mail to the app's address: subject and body filled in, and the attachment (the
 * zipped logs) when there is one.
 */
object FeedbackSender {

    @JvmStatic
    fun sendFeedback(context: Context, subject: String, body: String, attachment: File?) {
        val address = context.getString(R.string.feedback_email)
        val intent = if (attachment == null) {
            // The mailto: URI limits matching apps to those that handle e-mail addresses.
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
        } else {
            // ACTION_SENDTO carries no stream, so an attachment needs ACTION_SEND.
            Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_STREAM, attachment.createFileUri(context))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The extras are added after the branch, so recipient, subject and body are set for both
        // kinds of intent.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        launchActivity(context, intent, -1)
    }

    @JvmStatic
    fun send(context: Context, subject: String, body: String, attachment: File?) =
        sendFeedback(context, subject, body, attachment)
}
