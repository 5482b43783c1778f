/*
 * Helpers for sharing recordings: a FileProvider content Uri for a file, and an activity start
 * with no request code whose missing target is only logged.
 */
package app.recorder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import easy.radio.scanner.tuner.fmradio.utils.launchActivity
import java.io.File

/**
 * A content Uri for this file from the app's FileProvider ("<applicationId>.fileprovider").
 */
fun File.createFileUri(context: Context): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", this)

fun Activity.tryShowActivity(intent: Intent) = launchActivity(this, intent, -1)
