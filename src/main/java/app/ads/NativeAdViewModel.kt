/*
 * Loads and holds one native ad at a time. loadAds checks the premium and free-period rules,
 * builds a MoPubNative loader once with local extras and six renderers, and on later calls issues
 * a new request only when none is in flight; this class receives the results. onNativeLoad
 * attaches adEventListener, publishes the ad in currentAd (read through ads) and destroys the
 * previous one, while onNativeFail schedules a retry. Clicks and non-video impressions trigger
 * reloadSignal, either at once or after the handler delay, and loadAd renders currentAd into a
 * container.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.livedata.LiveDataAdapter
import app.livedata.toAdapter
import app.network.EventTracker
import app.prefs.RemoteConfigs
import app.prefs.UserPrefs
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.GoogleAdRenderer
import com.mopub.nativeads.GoogleMediaViewBinder
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.MoPubVideoNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.VideoAdRenderer
import com.mopub.nativeads.ViewBinder
import debug.trace.TraceEvent
import debug.trace.TraceResult
import easy.radio.scanner.tuner.fmradio.R
import support.aspect.base.outline.TraceOutline
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class NativeAdViewModel(application: Application) : AndroidViewModel(application),
    MoPubNative.MoPubNativeNetworkListener {

  val handler = Handler(Looper.getMainLooper())

  /**
   * Checked by reloadRunnable so that a reload still queued when onCleared runs posts nothing.
   */
  @Volatile var isCleared = false

  val reloadRunnable = Runnable {
    if (!isCleared) {
      reloadSignal.postValue(true)
    }
  }

  /**
   * A click asks for a reload at once. An impression schedules one after the refresh delay, but
   * only for a non-video ad that is still held in currentAd.
   */
  val adEventListener = object : NativeAd.MoPubNativeEventListener {
    override fun onClick(view: View) {
      EventTracker.logEvent("ads_clk", "player")
      reloadSignal.postValue(true)
    }

    override fun onImpression(view: View) {
      EventTracker.logEvent("ads_imp", "player")

      val nativeAd = currentAd.value
      val isVideoAd = nativeAd?.moPubAdRenderer is VideoAdRenderer

      if (nativeAd != null && !isVideoAd) {
        scheduleReload()
      }
    }
  }

  var nativeAdLoader: MoPubNative? = null
  val currentAd = MutableLiveData<NativeAd>()
  /**
   * True while a request is outstanding. It is set before makeRequest and cleared in onNativeLoad
   * and onNativeFail, so loadAds skips new requests in the meantime.
   */
  val isLoading = AtomicBoolean(false)
  val ads: LiveData<NativeAd> = currentAd

  /**
   * Starts hidden; AdSdkInitializer posts true once the SDK has initialized.
   */
  val adsVisibleMutable = MutableLiveData<Boolean>(false)
  val adsVisible: LiveData<Boolean> = adsVisibleMutable

  val reloadSignal: MutableLiveData<Boolean> = MutableLiveData(false)
  val reloadSignalFlow: LiveDataAdapter<Boolean> = reloadSignal.toAdapter()

  /**
   * Replaces any pending reload with one after the given seconds, which default to
   * nativeRefreshSeconds from config or 20. For example, 30 posts reloadSignal 30000 ms later.
   */
  fun scheduleReload(
      seconds: Long = RemoteConfigs.getAdConfig()?.nativeRefreshSeconds ?: 20L
  ) {
    val startTime = System.currentTimeMillis()
    handler.removeCallbacks(reloadRunnable)
    handler.postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis(seconds))
    TraceResult.print("AdViewModel", "delayReloadAds", System.currentTimeMillis() - startTime, "void")
  }

  /**
   * Pending reloads are stopped first, then the shown ad and the loader are released so no
   * callbacks arrive after clearing.
   */
  override fun onCleared() {
    val startTime = TraceOutline.logEnter("\u21e2 ", "onCleared", "[", "]")
    isCleared = true
    handler.removeCallbacks(reloadRunnable)
    destroyAd()
    nativeAdLoader?.destroy()
    nativeAdLoader = null
    TraceOutline.logExitSince(startTime, "AdViewModel", "onCleared", "void")
  }

  /**
   * The listener is removed before destroy so no click or impression reaches the model for a
   * released ad. Assigning currentAd.value requires the main thread.
   */
  fun destroyAd() {
    val startTime = TraceOutline.logEnter("\u21e2 ", "destroyAd", "[", "]")
    currentAd.value?.apply {
      setMoPubNativeEventListener(null)
      destroy()
      currentAd.value = null
    }
    TraceOutline.logExitSince(startTime, "AdViewModel", "destroyAd", "void")
  }

  /**
   * Renders the current ad into the player's ad container, replacing what it showed before.
   */
  fun loadAd(container: View) {
    // Does nothing when there is no current ad, and the cast throws if the container is not a
    // ViewGroup. The ad's renderer creates and fills the view, and prepare is called on it before
    // the old views are removed and it is attached.
    val nativeAd = currentAd.value ?: return
    val adContainer = container as ViewGroup
    val adView = nativeAd.createAdView(adContainer.context, adContainer)
    nativeAd.renderAdView(adView)
    nativeAd.prepare(adView)
    adContainer.removeAllViews()
    adContainer.addView(adView)
  }

  /**
   * A failed request frees isLoading and retries after the configured delay through
   * scheduleReload.
   */
  override fun onNativeFail(errorCode: NativeErrorCode?) {
    val traceEvent = TraceEvent("AdViewModel", "onNativeFail")
    traceEvent.param("errorCode", errorCode)
    traceEvent.print()
    val startTime = System.currentTimeMillis()
    isLoading.set(false)
    EventTracker.logEvent("ads_failed", "player")
    scheduleReload()
    TraceResult.print("AdViewModel", "onNativeFail", System.currentTimeMillis() - startTime, "void")
  }

  override fun onNativeLoad(nativeAd: NativeAd) {
    val traceEvent = TraceEvent("AdViewModel", "onNativeLoad")
    traceEvent.param("nativeAd", nativeAd)
    traceEvent.print()
    val startTime = System.currentTimeMillis()
    EventTracker.logEvent("ads_loaded", "player")
    isLoading.set(false)
    // The listener is attached before the ad is published so that its impressions and clicks are
    // logged.
    nativeAd.setMoPubNativeEventListener(adEventListener)

    val oldAd = currentAd.value

    val isPremium = UserPrefs.isPremiumUser
    // A user who turned premium while the request was running gets no ad; the fresh one is
    // released at once, and the current one is cleared before it is destroyed below.
    if (!isPremium) {
      currentAd.value = nativeAd
    } else {
      nativeAd.destroy()
      currentAd.value = null
    }
    // The previous ad is destroyed only after currentAd has moved off it, so the LiveData does not
    // point at a released ad.
    oldAd?.destroy()
    TraceOutline.logExitSince(startTime, "AdViewModel", "onNativeLoad", "void")
  }

  fun loadAds(activity: Activity) {
    val traceEvent = TraceEvent("AdViewModel", "loadAds")
    traceEvent.param("activity", activity)
    traceEvent.print()
    val startTime = System.currentTimeMillis()

    // Premium users get no request. Free users load once the session id reaches the free period:
    // freeMinutes 3 gives 180, so session 100 skips and session 200 loads. With adRemoteString
    // set, the period is 0. Unlike the interstitial model, no enable flag is checked here.
    val isPremium = UserPrefs.isPremiumUser
    val isFreeUser = !isPremium

    val shouldLoadAds = if (isFreeUser) {
      val sessionId = EventTracker.getSessionId()
      val seconds = if (UserPrefs.adRemoteString == null) TimeUnit.MINUTES.toSeconds(
          RemoteConfigs.getAdConfig()?.freeMinutes ?: 0L
      ) else 0L
      val isFreeSession = sessionId < seconds
      !isFreeSession
    } else {
      false
    }

    if (!shouldLoadAds) {
      TraceOutline.logExitSince(startTime, "AdViewModel", "loadAds", "void")
      return
    }

    // The unit id comes first from the stored remote string, then from config, then from the
    // literal fallback.
    val mopubId = UserPrefs.adRemoteString
        ?: RemoteConfigs.getAdConfig()?.mopubId
        ?: "YOUR_NATIVE_AD_UNIT_ID"

    // The loader is built once and reused, and isLoading is set before the first request.
    if (nativeAdLoader == null) {
      isLoading.set(true)

      // Create a map of extras to pass to MoPub. These extras will be passed along in ad requests.
      val localExtras = HashMap<String, Any>()

      // Set the AdChoicesIcon position for all native ads.
      localExtras["ad_choices_placement"] = 1

      // Provide the assets' desired pixel sizes.
      localExtras["com_mopub_ad_width"] = 300
      localExtras["com_mopub_ad_height"] = 250

      // This model is passed as the network listener, so results arrive in onNativeLoad and
      // onNativeFail. All renderers are registered inside this block before makeRequest runs.
      nativeAdLoader = MoPubNative(activity, /* adUnitId = */  mopubId, this).apply {
        //set local extras
        if (localExtras.isNotEmpty()) {
          setLocalExtras(localExtras)
        }

        //Regsiter static native adRenderer
        val staticAdRendererSettings = ViewBinder.Builder(R.layout.native_ad_item)
            .mainImageId(R.id.native_main_image)
            .iconImageId(0)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .callToActionId(R.id.native_cta)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build()
        // Each renderer pairs an ad type with its layout, and they bind the same title, text and
        // call-to-action ids, so those layouts share these view ids.
        registerAdRenderer(MoPubStaticNativeAdRenderer(staticAdRendererSettings))

        //Register FacebookAdRenderer
        val fbAdRendererSettings = FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_item_facebook)
            .mediaViewId(R.id.native_media_facebook)
            .adIconViewId(0)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .callToActionId(R.id.native_cta)
            .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
            .build()
        registerAdRenderer(FacebookAdRenderer(fbAdRendererSettings))

        //Register GoogleAdRenderer
        val googleForwardingAdRendererSettings = GoogleMediaViewBinder.Builder(R.layout.native_ad_item_google)
            .mediaViewId(R.id.native_media_google)
            .iconImageId(0)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .callToActionId(R.id.native_cta)
            .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
            .addExtra("key_star_rating", R.id.native_star_rating)
            .addExtra("key_advertiser", R.id.native_advertiser)
            .build()
        registerAdRenderer(GoogleAdRenderer(googleForwardingAdRendererSettings))

        //Register GooglePlayServicesAdRenderer
        val playServicesAdRendererSettings = MediaViewBinder.Builder(R.layout.native_ad_item_admob)
            .mediaLayoutId(R.id.native_media_google)
            .iconImageId(0)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .callToActionId(R.id.native_cta)
            .addExtra("ad_choices_container", R.id.native_ad_choices_relative_layout)
            .build()
        registerAdRenderer(GooglePlayServicesAdRenderer(playServicesAdRendererSettings))

        //Register MoPubVideoNativeAdRenderer
        val videoNativeAdRendererSettings = MediaViewBinder.Builder(R.layout.native_ad_item_video)
            .mediaLayoutId(R.id.native_media_video)
            .iconImageId(0)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .callToActionId(R.id.native_cta)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build()
        registerAdRenderer(MoPubVideoNativeAdRenderer(videoNativeAdRendererSettings))

        //Register VideoAdRenderer
        val videoAdRendererSettings = ViewBinder.Builder(R.layout.native_ad_item_custom_video)
            .mainImageId(R.id.native_main_image)
            .build()
        // VideoAdRenderer binds only the main image; onImpression checks for this renderer type to
        // skip the impression-based reload.
        registerAdRenderer(VideoAdRenderer(videoAdRendererSettings))

        // The request goes out only after every renderer is registered.
        makeRequest()
      }

      EventTracker.logEvent("ads_load", "player")
    } else if (!isLoading.getAndSet(true)) {
      // For an existing loader, getAndSet claims isLoading atomically, so a second call made while
      // a request is running does nothing.
      nativeAdLoader?.makeRequest()
      EventTracker.logEvent("ads_load", "player")
    }
    TraceOutline.logExitSince(startTime, "AdViewModel", "loadAds", "void")
  }
}
