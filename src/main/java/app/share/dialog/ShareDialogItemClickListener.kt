/*
 * Routes a tap in the share dialog's grid to a share target chosen by the item's label resource,
 * then dismisses the dialog. Each app target builds a text/plain ACTION_SEND intent pinned to one
 * package and checks it with resolveActivity. When no activity resolves, the target falls back to
 * a web page or to the Play Store listing. The copy, more and email cells reuse the dialog's own
 * click handler, and SMS opens an smsto: intent that carries the message. The Facebook, Messenger,
 * WhatsApp and Twitter branches each report a fixed code through trackShare.
 */
package app.share.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.views.ShareDialogFragment
import easy.radio.scanner.tuner.fmradio.ui.views.labelRes
import easy.radio.scanner.tuner.fmradio.utils.launchActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import debug.trace.TraceEvent
import debug.trace.TraceResult
import java.net.URLEncoder
import java.nio.charset.Charset

class ShareDialogItemClickListener(
    private val dialog: ShareDialogFragment
) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // position indexes shareItems directly, and a label with no branch does nothing before the
        // dismiss.
        when (dialog.shareItems[position].labelRes) {
            R.string.share_provider_label_facebook -> {
                gotoFacebookPage(dialog, dialog.link)
                dialog.trackShare(1L)
            }
            R.string.share_provider_label_messenger -> {
                gotoMessengerPage(dialog, dialog.message)
                dialog.trackShare(4L)
            }
            R.string.share_provider_label_whatsapp -> {
                gotoWhatsAppPage(dialog, dialog.message)
                dialog.trackShare(6L)
            }
            R.string.share_provider_label_twitter -> {
                gotoTwitterPage(dialog, dialog.message, dialog.link, dialog.twitterMessage)
                dialog.trackShare(2L)
            }
            // The grid's copy, more and email cells act as the dialog's buttons of the same names.
            R.string.action_copy -> dialog.onClick(dialog.view?.findViewById(R.id.copy_link))
            R.string.action_more -> dialog.onClick(dialog.view?.findViewById(R.id.more))
            R.string.share_email -> dialog.onClick(dialog.view?.findViewById(R.id.share_email))
            R.string.action_sms -> launchActivity(dialog.requireActivity(),
                Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", dialog.message), -1)
        }
        // Runs after every branch, including those that already went through dialog.onClick.
        dialog.dismiss()
    }
}

// Shares the link through the Facebook app, or the web sharer when the app is missing.
private fun gotoFacebookPage(dialog: ShareDialogFragment, link: String?) {
    val activity = dialog.requireActivity()
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        .setPackage("com.facebook.katana").putExtra(Intent.EXTRA_TEXT, link)
    // A null result means no installed activity accepts the intent pinned to the Facebook package.
    if (intent.resolveActivity(activity.packageManager) != null) {
        launchActivity(activity, intent, -1)
    } else {
        // The fallback opens the web sharer with the link as the u parameter.
        val uri = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=$link")
        launchActivity(activity, Intent(Intent.ACTION_VIEW, uri), -1)
    }
}

// Tries Messenger, then Messenger Lite, and otherwise opens Messenger in the Play Store.
private fun gotoMessengerPage(dialog: ShareDialogFragment, message: String?) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        .setPackage("com.facebook.orca").putExtra(Intent.EXTRA_TEXT, message)
    if (intent.resolveActivity(dialog.requireContext().packageManager) != null) {
        launchActivity(dialog.requireActivity(), intent, -1)
    } else if (intent.setPackage("com.facebook.mlite")
            .resolveActivity(dialog.requireContext().packageManager) != null
    ) {
        launchActivity(dialog.requireActivity(), intent, -1)
    } else {
        // The store fallback always points to the main Messenger package, never to Lite.
        gotoPlayStore(dialog.requireContext(), "com.facebook.orca")
    }
}

private fun gotoWhatsAppPage(dialog: ShareDialogFragment, message: String?) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        .setPackage("com.whatsapp").putExtra(Intent.EXTRA_TEXT, message)
    if (intent.resolveActivity(dialog.requireContext().packageManager) != null) {
        launchActivity(dialog.requireActivity(), intent, -1)
    } else {
        gotoPlayStore(dialog.requireContext(), "com.whatsapp")
    }
}

// Uses the Twitter app when present, otherwise the web tweet intent with the encoded link.
private fun gotoTwitterPage(
    dialog: ShareDialogFragment,
    message: String?,
    link: String?,
    twitterMessage: String?
) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
        .setPackage("com.twitter.android")
        .putExtra(Intent.EXTRA_TEXT, if (twitterMessage.isNullOrEmpty()) message else twitterMessage)
    if (intent.resolveActivity(dialog.requireContext().packageManager) != null) {
        launchActivity(dialog.requireActivity(), intent, -1)
    } else {
        val activity = dialog.requireActivity()
        // The web fallback puts the encoded link in the tweet URL's text parameter and also
        // attaches the message as EXTRA_TEXT.
        val webIntent = Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_TEXT, message)
            .setData(Uri.parse("https://twitter.com/intent/tweet?text=${link.urlEncoded}"))
        launchActivity(activity, webIntent, -1)
    }
}

// Opens the Play Store page of the given package, traced on entry and exit.
private fun gotoPlayStore(context: Context, packageName: String) {
    val trace = TraceEvent("Router", "gotoPlayStore")
    trace.param("context", context)
    trace.param("packageName", packageName)
    trace.print()
    val startTime = System.currentTimeMillis()
    // The market: scheme targets an installed store app, and the page is keyed by the package name
    // passed in.
    val uri = Uri.parse("market://details?id=$packageName")
    launchActivity(context, Intent(Intent.ACTION_VIEW, uri), -1)
    TraceResult.print("Router", "gotoPlayStore", System.currentTimeMillis() - startTime, "void")
}

/**
 * A null string encodes as an empty string, and "a b&c" becomes "a+b%26c". If UTF-8 is not
 * reported as supported, the code falls back to the single-argument encode, which uses the
 * platform default charset.
 */
private val String?.urlEncoded: String
    get() = if (Charset.isSupported("UTF-8")) {
        URLEncoder.encode(this ?: "", "UTF-8")
    } else {
        URLEncoder.encode(this ?: "")
    }
