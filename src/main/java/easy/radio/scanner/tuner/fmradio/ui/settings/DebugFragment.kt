/*
 * Fills a debug preference screen from R.xml.pref_debug. Each known key, if present in the XML,
 * gets a summary showing a stored or live value and a click listener built from that value plus a
 * numeric tag. Identifiers come from user prefs, Firebase's instance ID and an Android ID cached
 * in SessionStore. Ad rows show a locally set unit ID or the remote one, with its free time in
 * seconds. The companion helpers take the fragment as a parameter to copy text or open an edit
 * dialog, and the ad ID LiveData is observed once the view exists.
 */
package easy.radio.scanner.tuner.fmradio.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.prefs.RemoteConfigs
import app.prefs.UserPrefs
import app.settings.premium.AdIdObserver
import app.settings.premium.AdIdViewModel
import app.settings.premium.AlwaysTrueListener
import app.util.SessionStore
import com.google.firebase.iid.FirebaseInstanceId
import easy.radio.scanner.tuner.fmradio.R
import java.util.concurrent.TimeUnit
import unnamed.DebugAdConfigListener
import unnamed.DebugDialogListener
import unnamed.DebugPreferenceListener
import support.common.base.extensions.general.analytics.AnalyticsHelper
import timber.log.Timber

class DebugFragment : PreferenceFragmentCompat() {

  companion object {
    @JvmStatic
    fun copyToClipboard(
      fragment: DebugFragment,
      text: String?
    ) {
      Timber.i("Copy to clipboard: $text")
      val clipboardManager = fragment.requireContext()
          .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      // "Copied Text" is only the clip's label; the pasted content is the text argument.
      val clipData = ClipData.newPlainText("Copied Text", text)
      clipboardManager.setPrimaryClip(clipData)
      Toast.makeText(fragment.requireContext(), "Copied to clipboard.", Toast.LENGTH_SHORT)
          .show()
    }

    @JvmStatic
    fun showEditPreferenceDialog(
      fragment: DebugFragment,
      preference: Preference,
      key: String?,
      text: String?
    ) {
      val editText = EditText(fragment.requireContext())
      editText.inputType = InputType.TYPE_CLASS_TEXT
      // setPadding takes raw pixels, so this is 16 px per side with no density scaling.
      editText.setPadding(16, 16, 16, 16)
      editText.setText(text)

      val dialog = AlertDialog.Builder(fragment.requireContext())
      dialog.setTitle(key)
      dialog.setView(editText)
      // The OK listener gets the EditText itself, so it reads whatever is typed at click time. The
      // RESET listener gets the original text instead.
      dialog.setPositiveButton("OK", DebugDialogListener(0, fragment, preference, editText, key))
      dialog.setNegativeButton("RESET", DebugDialogListener(1, fragment, preference, key, text))
      dialog.show()
    }
  }

  override fun onCreatePreferences(
    savedInstanceState: Bundle?,
    rootKey: String?
  ) {
    setPreferencesFromResource(R.xml.pref_debug, rootKey)

    val crashPref = findPreference<Preference>("key_trigger_crash")
    // findPreference returns null when the XML lacks the key, so each row is configured only if it
    // exists.
    if (crashPref != null) {
      crashPref.onPreferenceClickListener = AlwaysTrueListener.instance
    }

    val tokenPref = findPreference<Preference>("key_firebase_token")
    if (tokenPref != null) {
      // Shows whatever is stored under push_token, or an empty string when nothing is.
      val pushToken = UserPrefs.prefs.getString("push_token", "")
      tokenPref.summary = pushToken
      tokenPref.onPreferenceClickListener = DebugPreferenceListener(0, pushToken, this)
    }

    val firebaseIdPref = findPreference<Preference>("key_firebase_id")
    if (firebaseIdPref != null) {
      val instanceId = FirebaseInstanceId.getInstance()
      val id = instanceId.id
      firebaseIdPref.summary = id
      firebaseIdPref.onPreferenceClickListener = DebugPreferenceListener(1, id, this)
    }

    val deviceIdPref = findPreference<Preference>("key_device_id")
    if (deviceIdPref != null) {
      val deviceId = UserPrefs.prefs.getDeviceId("")
      deviceIdPref.summary = deviceId
      deviceIdPref.onPreferenceClickListener = DebugPreferenceListener(2, deviceId, this)
    }

    val androidIdPref = findPreference<Preference>("key_android_id")
    if (androidIdPref != null) {
      val context = requireContext()
      // The Android ID is read once and cached in SessionStore. It is looked up again only while
      // the cached value is null or empty.
      SessionStore.sessionId.let { sessionId ->
        if (sessionId.isNullOrEmpty()) {
          var newSessionId: String? = ""
          try {
            val contentResolver = context.contentResolver
            val secureId = Settings.Secure.getString(contentResolver, "android_id")
            // Fall back to the system table when the secure setting is empty
            newSessionId = if (TextUtils.isEmpty(secureId)) {
              Settings.System.getString(contentResolver, "android_id")
            } else {
              secureId
            }
          } catch (e: Exception) {
          }
          SessionStore.sessionId = newSessionId
        }
      }
      // Read back from the store, so the summary and listener show the same value whether it was
      // cached or just computed.
      val currentId = SessionStore.sessionId
      androidIdPref.summary = currentId
      androidIdPref.onPreferenceClickListener = DebugPreferenceListener(3, currentId, this)
    }

    val nativeAdPref = findPreference<Preference>("key_ra_native_player")
    if (nativeAdPref != null) {
      val prefs = UserPrefs.prefs
      // A locally stored ad_config value overrides the remote config. The placeholder ID is used
      // only when neither source gives one.
      var nativeAdUnitId = prefs.getString("ad_config", null)
      if (nativeAdUnitId == null) {
        val adConfig = RemoteConfigs.getAdConfig()
        if (adConfig != null) {
          nativeAdUnitId = adConfig.mopubId
        }
      }
      if (nativeAdUnitId == null) {
        nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID"
      }
      val nativeSummary = StringBuilder().append(nativeAdUnitId).append(", free_s = ")
      var nativeFreeSeconds = 0L
      // Free seconds come from remote config only when no local override exists; with an override
      // the summary shows 0. For example, freeMinutes 5 gives "id, free_s = 300".
      if (prefs.getString("ad_config", null) == null) {
        nativeFreeSeconds = TimeUnit.MINUTES.toSeconds(
            RemoteConfigs.getAdConfig()?.freeMinutes ?: 0L
        )
      }
      nativeAdPref.summary = nativeSummary.append(nativeFreeSeconds)
          .toString()
      nativeAdPref.onPreferenceClickListener = DebugAdConfigListener(0, nativeAdPref, nativeAdUnitId, this)
    }

    val interstitialAdPref = findPreference<Preference>("key_ra_interstitial_player")
    if (interstitialAdPref != null) {
      val prefs = UserPrefs.prefs
      var interstitialAdUnitId = prefs.getString("iad_config", null)
      if (interstitialAdUnitId == null) {
        val iadConfig = RemoteConfigs.getIadConfig()
        if (iadConfig != null) {
          interstitialAdUnitId = iadConfig.mopubId
        }
      }
      if (interstitialAdUnitId == null) {
        interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
      }
      val interstitialSummary = StringBuilder().append(interstitialAdUnitId).append(", free_s = ")
      // Follows the same rule as the native row, but keyed by iad_config and getIadConfig.
      val interstitialFreeSeconds = if (prefs.getString("iad_config", null) == null) {
        val iadConfig =
          RemoteConfigs.getIadConfig()
        TimeUnit.MINUTES.toSeconds(
            if (iadConfig != null) iadConfig.freeMinutes else 0L
        )
      } else 0L
      interstitialAdPref.summary = interstitialSummary.append(interstitialFreeSeconds)
          .toString()
      interstitialAdPref.onPreferenceClickListener = DebugAdConfigListener(1, interstitialAdPref, interstitialAdUnitId, this)
    }
  }

  /**
   * Created lazily on first access in onViewCreated, after the preferences are already built.
   */
  private val viewModelLazy = viewModels<AdIdViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    // Tied to viewLifecycleOwner, so the observer is dropped when the view is destroyed.
    viewModelLazy.value.adId.observe(viewLifecycleOwner, AdIdObserver(this))
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
