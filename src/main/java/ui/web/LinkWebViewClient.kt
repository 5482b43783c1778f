/*
 * Decides for each link in the web activity whether the WebView loads it or another app opens it,
 * and drives the activity's progress bar. Both shouldOverrideUrlLoading overloads route to
 * handleUrl. It returns true once it has launched an intent, or false to let the WebView load the
 * page while the progress bar shows. onPageFinished hides the bar again.
 */
package ui.web

import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import easy.radio.scanner.tuner.fmradio.R

class LinkWebViewClient(private val activity: WebActivity) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        WebActivity.setLoading(activity, false)
    }

    // URLs starting with one of the configured prefixes load in the web view; the rest open externally.
    fun handleUrl(url: String): Boolean {
        try {
            return when {
                url.startsWith("https://play.google.com/store/apps/details?id=") -> {
                    // 46 is the length of the Play Store prefix above, so the rest is the app id
                    // plus any further query: "...details?id=a.b&hl=en" gives "a.b&hl=en".
                    val marketId = url.substring(46)
                    Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("market://details?id=$marketId")
                    }.run {
                        activity.startActivity(this)
                    }
                    true
                }
                // Mail links, any URL containing ".apk", and URLs that match none of the web_link
                // prefixes open outside the WebView.
                url.startsWith("mailto:") || url.contains(".apk") || activity.getString(R.string.web_link)
                        .asStringList().none(url::startsWith) -> {
                    Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(url)
                    }.run {
                        activity.startActivity(this)
                    }
                    true
                }
                else -> {
                    WebActivity.setLoading(activity, true)
                    false
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a missing app for the intent, ends here: the progress bar
            // shows and the WebView loads the URL itself.
            WebActivity.setLoading(activity, true)
        }
        return false
    }

    /**
     * A null request turns into the string "null", which then goes through the same checks as any
     * URL.
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) =
            handleUrl(request?.url.toString())

    /**
     * This older overload only acts below API 24; later versions go through the request overload.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String) =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) handleUrl(url) else false
}

/** The comma-separated prefixes of a web_link value, e.g. "https://a.example/,https://b.example/". */
private fun String.asStringList(): List<String> = split(',').map { it.trim() }.filter { it.isNotEmpty() }
