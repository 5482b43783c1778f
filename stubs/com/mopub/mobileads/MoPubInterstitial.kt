// Stand-in for the MoPub interstitial (com.mopub.mobileads): load() makes one plain full-screen ad
// ready on the main thread; show() puts it up as a full-screen dialog over the activity, whose
// close button dismisses it. Listener calls follow the SDK's order. No server is contacted.
package com.mopub.mobileads

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Only one code exists here; the MoPub SDK's MoPubErrorCode has many, such as NO_FILL.
 */
enum class MoPubErrorCode {
    MISSING_AD_UNIT_ID
}

class MoPubInterstitial(private val activity: Activity, val adUnitId: String) {

    interface InterstitialAdListener {
        fun onInterstitialLoaded(interstitial: MoPubInterstitial)
        fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode)
        fun onInterstitialShown(interstitial: MoPubInterstitial)
        fun onInterstitialClicked(interstitial: MoPubInterstitial)
        fun onInterstitialDismissed(interstitial: MoPubInterstitial)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: InterstitialAdListener? = null
    private var dialog: Dialog? = null

    var isReady = false
        private set

    fun setInterstitialAdListener(listener: InterstitialAdListener?) {
        this.listener = listener
    }

    fun load() {
        handler.post {
            // An empty ad unit id is the only failure here and nothing is requested, while the
            // SDK's load fetches an ad and can fail for other reasons.
            if (adUnitId.isEmpty()) {
                listener?.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID)
            } else {
                isReady = true
                listener?.onInterstitialLoaded(this)
            }
        }
    }

    fun forceRefresh() {
        isReady = false
        load()
    }

    /** Shows the loaded ad once; false when none is ready or the activity is going away. */
    fun show(): Boolean {
        if (!isReady || activity.isFinishing) return false
        isReady = false
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.DKGRAY)
            addView(TextView(activity).apply {
                text = "Sponsored: a plain stand-in ad."
                setTextColor(Color.WHITE)
                setOnClickListener { listener?.onInterstitialClicked(this@MoPubInterstitial) }
            })
            addView(Button(activity).apply {
                text = "Close"
                setOnClickListener { dialog?.dismiss() }
            })
        }
        dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(content)
            setOnDismissListener {
                dialog = null
                listener?.onInterstitialDismissed(this@MoPubInterstitial)
            }
            show()
        }
        listener?.onInterstitialShown(this)
        return true
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = null
        isReady = false
    }
}
