/*
 * Base screen that shows a web page or an HTML string in a WebView, set up from intent extras.
 * onCreate reads the URL, inline HTML, JavaScript flag and title. When a network is connected it
 * configures the WebView with FileDownloadListener and LinkWebViewClient; otherwise it hides the
 * WebView and progress bar and shows a network error. setLoading sits in the companion object so
 * those helper classes can toggle the progress bar of the activity they hold.
 */
package ui.web

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import easy.radio.scanner.tuner.fmradio.R

abstract class WebActivity : TrackedActivity() {

    lateinit var mSiteUrl: String
    lateinit var mData: String
    var jsEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // The fallback is the same web_link string that LinkWebViewClient splits into prefixes.
        mSiteUrl = intent.getStringExtra("extra.url")
                ?: getString(R.string.web_link)
        // A missing extra.data becomes empty, which selects loadUrl below.
        mData = intent.getStringExtra("extra.data").orEmpty()
        jsEnabled = intent.getBooleanExtra("extra.js", false)

        findViewById<Toolbar>(R.id.toolbar).apply {
            intent.getStringExtra("extra.title")?.let { setTitle(it) }
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener(FinishClickListener(this@WebActivity))
        }

        // A missing ConnectivityManager or no active network both count as offline.
        val connected = (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                ?.activeNetworkInfo?.isConnected ?: false

        if (connected) {
            findViewById<WebView>(R.id.web_view).run {
                with(settings) {
                    setSupportZoom(false)
                    builtInZoomControls = false
                    loadWithOverviewMode = true
                    loadsImagesAutomatically = true
                    useWideViewPort = true
                    javaScriptCanOpenWindowsAutomatically = false
                    javaScriptEnabled = jsEnabled
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                    useWideViewPort = true
                }
                setBackgroundColor(Color.TRANSPARENT)
                scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
                setPadding(0, 0, 0, 0)
                setDownloadListener(FileDownloadListener(this@WebActivity))
                webViewClient = LinkWebViewClient(this@WebActivity)

                // Inline HTML wins over the URL when both are given.
                if (mData.isNotEmpty()) {
                    loadData(mData, "text/html", "UTF-8")
                } else {
                    loadUrl(mSiteUrl)
                }
            }
        } else {
            findViewById<WebView>(R.id.web_view).visibility = View.GONE
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            findViewById<TextView>(R.id.empty_message).run {
                text = getString(R.string.network_error)
                visibility = View.VISIBLE
            }
        }
    }

    companion object {

        /**
         * This shows or hides only the progress bar; it does not touch the WebView or the error
         * message.
         */
        fun setLoading(activity: WebActivity, loading: Boolean) {
            activity.findViewById<ProgressBar>(R.id.loading).visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    /**
     * The home button sets RESULT_CANCELED with no data before it goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED, null)
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
