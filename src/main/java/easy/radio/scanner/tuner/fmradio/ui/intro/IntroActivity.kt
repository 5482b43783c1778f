/*
 * Runs a two-slide onboarding flow that asks for coarse location and then hands off to
 * `MainActivity`. Creation logs the start event, starts a remote config fetch and builds the
 * slides. When the second slide becomes current, the location permission is requested, and the
 * result is passed to `LocationViewModel`. Pressing Done stores a provisioned flag and reads the
 * premium prompt config. It then starts `MainActivity`, with an extra when that config enables it,
 * and finishes.
 */
package easy.radio.scanner.tuner.fmradio.ui.intro

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.AppIntro2
import com.github.paolorotolo.appintro.AppIntro2Fragment
import com.github.paolorotolo.appintro.model.SliderPage
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.config.PremiumPrompt
import app.location.LocationViewModel
import app.prefs.RemoteConfigs
import app.prefs.UserPrefs
import app.config.RemoteConfigListener
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import app.ads.MainViewModel
import app.util.MoshiHolder
import timber.log.Timber
import debug.trace.TraceEvent
import debug.trace.TraceResult
import support.common.base.extensions.general.analytics.AnalyticsHelper

class IntroActivity: AppIntro2() {

  /**
   * Holds the second slide so `onSlideChanged` can spot it by comparing references.
   */
  private var permissionSlide: Fragment? = null

  private val locationViewModel: LocationViewModel by viewModels { AnalyticsHelper.activityViewModelFactory(this) }
  private val onboardingViewModel: MainViewModel by viewModels { AnalyticsHelper.activityViewModelFactory(this) }

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    EventTracker.logEventWithDefaults("tutorial_begin")

    // The fetch only starts here; `onDonePressed` later reads whatever value `RemoteConfigs` holds
    // at that moment.
    onboardingViewModel.fetchRemoteConfig()
    onboardingViewModel.remoteConfigFetched.observe(this, RemoteConfigListener.instance)

    // With no skip button, the user has to move through both slides, including the permission
    // slide, to reach Done.
    showSkipButton(false)
    setProgressButtonEnabled(true)

    window.navigationBarColor = Color.BLACK

    // A full-screen colored view sits behind the slides; each slide's background is transparent so
    // this color shows through.
    val introBgView = View(this)
    introBgView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT)
    introBgView.setBackgroundResource(R.color.layer_map_bg)
    setBackgroundView(introBgView)

    val sliderPage1 = SliderPage()
    sliderPage1.title = getString(R.string.tutorial_slide1_title)
    sliderPage1.description = getString(R.string.tutorial_slide1_desc)
    sliderPage1.imageDrawable = R.drawable.ic_tutorial_slide_1
    sliderPage1.bgColor = Color.TRANSPARENT
    addSlide(AppIntro2Fragment.newInstance(sliderPage1))

    val sliderPage2 = SliderPage()
    sliderPage2.title = getString(R.string.tutorial_slide2_title)
    sliderPage2.description = getString(R.string.tutorial_slide2_desc)
    sliderPage2.imageDrawable = R.drawable.ic_tutorial_slide_2
    sliderPage2.bgColor = Color.TRANSPARENT
    val slide2 = AppIntro2Fragment.newInstance(sliderPage2)
    permissionSlide = slide2
    addSlide(slide2)
  }

  override fun onDonePressed(currentFragment: Fragment?) {
    super.onDonePressed(currentFragment)

    // Written before navigating, so the flag is stored even though this activity finishes right
    // after.
    UserPrefs.FeatureFlags.putLong("provisioned", 1L)

    EventTracker.logEventWithDefaults("tutorial_complete")

    val intent = Intent(this, MainActivity::class.java)

    // Read the premium prompt settings from remote config, falling back to defaults.
    val t0 = System.currentTimeMillis()
    val premiumPromptJson = RemoteConfigs.remoteConfig.getString("an_premium_prompt")
    // A parse exception is logged and replaced by a default `PremiumPrompt()`. A JSON null makes
    // `fromJson` return null, which falls back to the default as well.
    val premiumPromptConfig = try {
      MoshiHolder.moshi.adapter(PremiumPrompt::class.java).fromJson(premiumPromptJson)
          ?: PremiumPrompt()
    } catch (e: Exception) {
      Timber.e(e, "Failed to parse an_premium_prompt config.")
      PremiumPrompt()
    }
    // Logs the time spent reading and parsing the config in milliseconds, along with the resulting
    // object.
    TraceResult.print("CloudConfig", "getPremiumPrompt",
        System.currentTimeMillis() - t0, premiumPromptConfig)
    Timber.d("Premium Prompt config: $premiumPromptConfig")

    // The extra is added only when the flag is true; otherwise `MainActivity` gets the intent with
    // no such extra.
    if (premiumPromptConfig.enableFirstOpen) {
      intent.putExtra("show_premium_prompt", true)
    }

    startActivity(intent)
    // Finishing removes the intro from the back stack, so Back from `MainActivity` does not return
    // here.
    finish()
  }

  public override fun onPause() {
    EventTracker.endScreen(this, IntroActivity::class.java.name)
    super.onPause()
  }

  override fun onRequestPermissionsResult(requestCode: Int,
      permissions: Array<out String>, grantResults: IntArray) {
    // Trace method entry with its arguments.
    val trace = TraceEvent("IntroActivity", "onRequestPermissionsResult")
    trace.param("requestCode", requestCode)
    trace.param("permissions", permissions)
    trace.param("grantResults", grantResults)
    trace.print()
    val t0 = System.currentTimeMillis()

    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Only the location request code is handled; any other code is just traced.
    when (requestCode) {
      PERMISSION_REQUEST_LOCATION -> {
        // If request is canceled, the result arrays are empty.
        if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          EventTracker.logAction("loc_grant_clk")

          locationViewModel.setPermissionGranted(true)
        } else {
          EventTracker.logAction("loc_deny_clk")

          // permission denied, disable functionality that depends on this permission
          locationViewModel.setPermissionGranted(false)
        }
      }
    }

    // Trace method exit with the elapsed time.
    TraceResult.print("IntroActivity", "onRequestPermissionsResult",
        System.currentTimeMillis() - t0, "void")
  }

  public override fun onResume() {
    super.onResume()

    // This notifies Analytics that we're at this location in our App.
    EventTracker.trackScreen(this, IntroActivity::class.java.name)
  }

  override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
    super.onSlideChanged(oldFragment, newFragment)
    // This runs every time the second slide becomes current, including after swiping back to it.
    // The permission check in `requestLocationPermission` keeps an already granted permission from
    // prompting again.
    if (newFragment == permissionSlide) {
      requestLocationPermission()
    }
  }

  private fun requestLocationPermission() {
    val t0 = System.currentTimeMillis()
    // Requests only when the check returns `PERMISSION_DENIED`; if it is already granted, nothing
    // is asked and `onRequestPermissionsResult` is not called.
    if (ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
      // Permission is not granted
      ActivityCompat.requestPermissions(this,
          arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
          PERMISSION_REQUEST_LOCATION)
    }
    // Trace method exit with the elapsed time.
    TraceResult.print("IntroActivity", "requestLocationPermission",
        System.currentTimeMillis() - t0, "void")
  }

  companion object {
    /**
     * Links the request made in `requestLocationPermission` to its branch in
     * `onRequestPermissionsResult`.
     */
    private const val PERMISSION_REQUEST_LOCATION = 1001
  }
}
