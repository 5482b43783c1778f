// Stand-in for the MoPub native-ads SDK (com.mopub.nativeads) and the renderers and view binders
// the app registers, including the Facebook and Google adapter names. A request answers on the
// main thread with one plain ad (title, text, call to action) rendered by the registered static
// renderer into the binder's views; showing it reports an impression, tapping it a click. No
// server is contacted.
package com.mopub.nativeads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

enum class NativeErrorCode {
    INVALID_REQUEST_URL,
    NATIVE_RENDERER_CONFIGURATION_ERROR
}

/** The layout an ad is inflated from and the ids of the views its assets go into. */
open class ViewBinder(
    val layoutId: Int,
    val titleId: Int,
    val textId: Int,
    val callToActionId: Int,
    val extras: Map<String, Int>
) {
    open class Builder(private val layoutId: Int) {
        private var titleId = 0
        private var textId = 0
        private var callToActionId = 0
        private val extras = HashMap<String, Int>()

        fun titleId(id: Int) = apply { titleId = id }
        fun textId(id: Int) = apply { textId = id }
        fun callToActionId(id: Int) = apply { callToActionId = id }
        fun addExtra(key: String, id: Int) = apply { extras[key] = id }
        // Views for assets the plain ad does not have; kept with the extras.
        fun mainImageId(id: Int) = addExtra("main_image", id)
        fun iconImageId(id: Int) = addExtra("icon_image", id)
        fun privacyInformationIconImageId(id: Int) = addExtra("privacy_icon", id)
        fun mediaViewId(id: Int) = addExtra("media", id)
        fun mediaLayoutId(id: Int) = addExtra("media", id)
        fun adIconViewId(id: Int) = addExtra("icon_image", id)
        fun adChoicesRelativeLayoutId(id: Int) = addExtra("ad_choices", id)
        fun build() = ViewBinder(layoutId, titleId, textId, callToActionId, extras)
    }
}

class MediaViewBinder {
    class Builder(layoutId: Int) : ViewBinder.Builder(layoutId)
}

class GoogleMediaViewBinder {
    class Builder(layoutId: Int) : ViewBinder.Builder(layoutId)
}

interface MoPubAdRenderer {
    fun createAdView(context: Context, parent: ViewGroup?): View
    fun renderAdView(view: View, ad: NativeAd)
    fun supports(adKind: String): Boolean
}

/** Inflates the binder's layout and fills its title, text and call-to-action views. */
open class BinderAdRenderer(val binder: ViewBinder, private val adKind: String) : MoPubAdRenderer {
    override fun createAdView(context: Context, parent: ViewGroup?): View =
        LayoutInflater.from(context).inflate(binder.layoutId, parent, false)

    /**
     * Only the text assets are filled here; the MoPub static renderer also loads the main image
     * and icon into their views.
     */
    override fun renderAdView(view: View, ad: NativeAd) {
        setText(view, binder.titleId, ad.title)
        setText(view, binder.textId, ad.text)
        setText(view, binder.callToActionId, ad.callToAction)
    }

    private fun setText(view: View, id: Int, text: String) {
        if (id != 0) view.findViewById<TextView>(id)?.text = text
    }

    override fun supports(adKind: String) = adKind == this.adKind
}

class MoPubStaticNativeAdRenderer(binder: ViewBinder) : BinderAdRenderer(binder, NativeAd.KIND_STATIC)
class MoPubVideoNativeAdRenderer(binder: ViewBinder) : BinderAdRenderer(binder, "video")
class VideoAdRenderer(binder: ViewBinder) : BinderAdRenderer(binder, "video")
class GoogleAdRenderer(binder: ViewBinder) : BinderAdRenderer(binder, "google")
class GooglePlayServicesAdRenderer(binder: ViewBinder) : BinderAdRenderer(binder, "google")
class FacebookAdRenderer(binder: ViewBinder) : BinderAdRenderer(binder, "facebook") {
    class FacebookViewBinder {
        class Builder(layoutId: Int) : ViewBinder.Builder(layoutId)
    }
}

class NativeAd(
    val adUnitId: String,
    val moPubAdRenderer: MoPubAdRenderer,
    val title: String,
    val text: String,
    val callToAction: String
) {
    interface MoPubNativeEventListener {
        fun onImpression(view: View)
        fun onClick(view: View)
    }

    private var listener: MoPubNativeEventListener? = null
    private var impressionRecorded = false
    private var destroyed = false

    fun setMoPubNativeEventListener(listener: MoPubNativeEventListener?) {
        this.listener = listener
    }

    fun createAdView(context: Context, parent: ViewGroup?) = moPubAdRenderer.createAdView(context, parent)

    fun renderAdView(view: View) = moPubAdRenderer.renderAdView(view, this)

    /** Tracks [view]: once it is shown the impression is reported (only once); a tap is a click. */
    fun prepare(view: View) {
        view.setOnClickListener { if (!destroyed) listener?.onClick(it) }
        // The impression fires on the next main-thread pass once the view is attached, without the
        // SDK's check that enough of the view stayed visible long enough.
        view.post {
            if (!destroyed && !impressionRecorded && view.isAttachedToWindow) {
                impressionRecorded = true
                listener?.onImpression(view)
            }
        }
    }

    fun clear(view: View) = view.setOnClickListener(null)

    fun destroy() {
        destroyed = true
        listener = null
    }

    override fun toString() = "NativeAd(adUnitId=$adUnitId, title=$title)"

    companion object {
        const val KIND_STATIC = "static"
    }
}

class MoPubNative(
    private val context: Context,
    private val adUnitId: String,
    private var listener: MoPubNativeNetworkListener?
) {
    interface MoPubNativeNetworkListener {
        fun onNativeLoad(nativeAd: NativeAd)
        fun onNativeFail(errorCode: NativeErrorCode?)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val renderers = ArrayList<MoPubAdRenderer>()
    private var localExtras: Map<String, Any> = emptyMap()

    fun setLocalExtras(extras: Map<String, Any>) {
        // Stored but never read here; the MoPub SDK hands local extras on to the network adapters.
        localExtras = HashMap(extras)
    }

    fun registerAdRenderer(renderer: MoPubAdRenderer) {
        renderers.add(renderer)
    }

    /** Answers on the main thread with the plain ad, or a failure when nothing can show it. */
    fun makeRequest() {
        handler.post {
            val target = listener ?: return@post
            // Only a renderer for the static kind is picked, so video, Google and Facebook
            // renderers never render here; the MoPub SDK picks whichever registered renderer
            // supports the ad that arrived.
            val renderer = renderers.firstOrNull { it.supports(NativeAd.KIND_STATIC) }
            when {
                adUnitId.isEmpty() -> target.onNativeFail(NativeErrorCode.INVALID_REQUEST_URL)
                renderer == null -> target.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR)
                else -> target.onNativeLoad(
                    NativeAd(adUnitId, renderer, "Sponsored", "A plain stand-in ad.", "Learn more")
                )
            }
        }
    }

    fun destroy() {
        listener = null
        handler.removeCallbacksAndMessages(null)
    }
}
