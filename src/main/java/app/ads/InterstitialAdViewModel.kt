/*
 * Manages one interstitial ad. loadAds creates it on the first call and later refreshes it when it
 * is not ready or past its expiry; showIfReady displays it when the remote-config, premium and
 * free-period gates pass. The listener logs events, clears isLoading on load or failure, and
 * stamps lastLoadedTime on load. Dismissal or failure schedules reloadRunnable on the main-thread
 * handler, which posts reloadSignal (also exposed as reloadSignalFlow) unless the model was
 * cleared.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.livedata.LiveDataAdapter
import app.livedata.toAdapter
import app.network.EventTracker
import app.prefs.RemoteConfigs
import app.prefs.UserPrefs
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import debug.trace.TraceEvent
import debug.trace.TraceResult
import support.aspect.base.outline.TraceOutline
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class InterstitialAdViewModel(application: Application) : AndroidViewModel(application) {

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

  var interstitial: MoPubInterstitial? = null
  val isLoading = AtomicBoolean(false)

  /**
   * Epoch millis of the last successful load. A value of 0 makes loadAds treat the ad as expired,
   * because now minus 0 exceeds the expiry window.
   */
  var lastLoadedTime = 0L

  val reloadSignal: MutableLiveData<Boolean> = MutableLiveData(false)
  val reloadSignalFlow: LiveDataAdapter<Boolean> = reloadSignal.toAdapter()

  val interstitialListener = object : MoPubInterstitial.InterstitialAdListener {
    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
      EventTracker.logEvent("iads_loaded", "player")

      isLoading.set(false)
      lastLoadedTime = System.currentTimeMillis()
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
      EventTracker.logEvent("iads_clk", "player")
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial) {
      EventTracker.logEvent("iads_imp", "player")
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
      EventTracker.logEvent("iads_close", "player")
      scheduleReload()
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
      EventTracker.logEvent("iads_failed", "player")
      isLoading.set(false)
      scheduleReload()
    }
  }

  /**
   * Replaces any pending reload with one after the given seconds, which default to the config
   * value or 20. Resetting lastLoadedTime forces the next loadAds to refresh rather than keep the
   * current ad.
   */
  fun scheduleReload(
      seconds: Long = RemoteConfigs.getIadConfig()?.reloadSeconds ?: 20L
  ) {
    val startTime = System.currentTimeMillis()
    lastLoadedTime = 0L
    handler.removeCallbacks(reloadRunnable)
    handler.postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis(seconds))
    TraceResult.print("InterstitialAdViewModel", "delayReloadAds", System.currentTimeMillis() - startTime, "void")
  }

  override fun onCleared() {
    val startTime = TraceOutline.logEnter("\u21e2 ", "onCleared", "[", "]")
    isCleared = true

    handler.removeCallbacks(reloadRunnable)

    // Destroys the ad and detaches its listener so no callback reaches the cleared model.
    interstitial?.apply {
      destroy()
      setInterstitialAdListener(null)
    }
    TraceOutline.logExitSince(startTime, "InterstitialAdViewModel", "onCleared", "void")
  }

  /**
   * The free period is freeMinutes in seconds, or 0 when iadRemoteString is set. For example, 2
   * minutes gives 120, so a session id of 90 returns true and 150 returns false.
   */
  fun isWithinFreePeriod(): Boolean {
    val sessionId = EventTracker.getSessionId()
    val seconds = if (UserPrefs.iadRemoteString == null) TimeUnit.MINUTES.toSeconds(
        RemoteConfigs.getIadConfig()?.freeMinutes ?: 0L
    ) else 0L
    return sessionId < seconds
  }

  fun loadAds(activity: Activity) {
    val traceEvent = TraceEvent("InterstitialAdViewModel", "loadAds")
    traceEvent.param("activity", activity)
    traceEvent.print()
    val startTime = System.currentTimeMillis()

    val shouldLoadStartTime = System.currentTimeMillis()
    // Ads load only when config enables them, the user is not premium and the free period is over;
    // a missing config counts as disabled.
    val shouldLoadAds = RemoteConfigs.getIadConfig()?.enable == true &&
        !UserPrefs.isPremiumUser && !isWithinFreePeriod()
    TraceResult.print(
        "InterstitialAdViewModel",
        "shouldLoadAds",
        System.currentTimeMillis() - shouldLoadStartTime,
        shouldLoadAds
    )
    if (!shouldLoadAds) {
      TraceOutline.logExitSince(startTime, "InterstitialAdViewModel", "loadAds", "void")
      return
    }


    // The unit id comes first from the stored remote string, then from config, then from the
    // literal fallback.
    val mopubId = UserPrefs.iadRemoteString
        ?: RemoteConfigs.getIadConfig()?.mopubId
        ?: "YOUR_INTERSTITIAL_AD_UNIT_ID"


    // The first call builds and loads the interstitial; isLoading is set beforehand so a refresh
    // is not started on top of it.
    if (interstitial == null) {
      isLoading.set(true)

      interstitial = MoPubInterstitial(activity, mopubId).apply {
        setInterstitialAdListener(interstitialListener)
        load()
      }

      EventTracker.logEvent("iads_load", "player")
    } else {
      // With the default expiry of 1800 s, a ready ad loaded 10 minutes ago is kept. An ad that is
      // not ready or is older is force-refreshed, but only when no load is in flight, because
      // getAndSet claims the flag atomically.
      val expirySeconds = RemoteConfigs.getIadConfig()?.expireSeconds ?: 30 * 60L
      val isAdsNotExpired =
        interstitial?.isReady == true && System.currentTimeMillis() - lastLoadedTime < TimeUnit.SECONDS.toMillis(expirySeconds)
      if (!isAdsNotExpired && !isLoading.getAndSet(true)) {
        interstitial?.forceRefresh()
        EventTracker.logEvent("iads_load", "player")
      }
    }
    TraceOutline.logExitSince(startTime, "InterstitialAdViewModel", "loadAds", "void")
  }

  /**
   * Returns true only when the ad was shown. The gates match loadAds plus the SDK's isReady, so an
   * absent or still-loading ad returns false.
   */
  fun showIfReady(): Boolean {
    val startTime = TraceOutline.logEnter("\u21e2 ", "showAds", "[", "]")
    val shouldShowAds = interstitial != null &&
        RemoteConfigs.getIadConfig()?.enable == true &&
        !UserPrefs.isPremiumUser &&
        !isWithinFreePeriod() &&
        interstitial?.isReady == true
    return if (shouldShowAds) {
      interstitial?.show()
      TraceResult.print("InterstitialAdViewModel", "showAds", System.currentTimeMillis() - startTime, true)
      true
    } else {
      TraceResult.print("InterstitialAdViewModel", "showAds", System.currentTimeMillis() - startTime, false)
      false
    }
  }

}
