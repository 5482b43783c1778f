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

/**
 * Preferences screen that shows identifiers and ad settings, each one tappable.
 */
class DebugFragment : PreferenceFragmentCompat() {

  companion object {
    @JvmStatic
    fun copyToClipboard(
      fragment: DebugFragment,
      text: String?
    ) {
      // The copied text is logged before it is placed on the clipboard.
      Timber.i("Copy to clipboard: $text")
      val clipboardManager = fragment.requireContext()
          .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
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
      // Padding is given in raw pixels, not dp, so it looks smaller on dense screens.
      editText.setPadding(16, 16, 16, 16)
      editText.setText(text)

      val dialog = AlertDialog.Builder(fragment.requireContext())
      dialog.setTitle(key)
      dialog.setView(editText)
      // OK passes the EditText so the value is read when the button is clicked; RESET passes the
      // original text instead.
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

    // Each key may be missing from pref_debug, so every block is guarded against null.
    val pref0 = findPreference<Preference>("key_trigger_crash")
    if (pref0 != null) {
      pref0.onPreferenceClickListener = AlwaysTrueListener.instance
    }

    val pref1 = findPreference<Preference>("key_firebase_token")
    if (pref1 != null) {
      // Defaults to "" so the summary and listener never receive null for a missing token.
      val pushToken = UserPrefs.prefs.getString("push_token", "")
      pref1.summary = pushToken
      pref1.onPreferenceClickListener = DebugPreferenceListener(0, pushToken, this)
    }

    val pref2 = findPreference<Preference>("key_firebase_id")
    if (pref2 != null) {
      val instanceId = FirebaseInstanceId.getInstance()
      val id = instanceId.id
      pref2.summary = id
      pref2.onPreferenceClickListener = DebugPreferenceListener(1, id, this)
    }

    val pref3 = findPreference<Preference>("key_device_id")
    if (pref3 != null) {
      val deviceId = UserPrefs.prefs.getDeviceId("")
      pref3.summary = deviceId
      pref3.onPreferenceClickListener = DebugPreferenceListener(2, deviceId, this)
    }

    val pref4 = findPreference<Preference>("key_android_id")
    if (pref4 != null) {
      val context1 = requireContext()
      // The id is computed once and cached; only a null or empty value triggers a lookup.
      SessionStore.sessionId.let { sessionId ->
        if (sessionId.isNullOrEmpty()) {
          var newSessionId: String? = ""
          try {
            val contentResolver = context1.contentResolver
            val secureId = Settings.Secure.getString(contentResolver, "android_id")
            // Fall back to the system table when the secure setting is empty
            newSessionId = if (TextUtils.isEmpty(secureId)) {
              Settings.System.getString(contentResolver, "android_id")
            } else {
              secureId
            }
          } catch (e: Exception) {
          }
          // If the lookup throws, "" is stored, which still counts as empty, so the next visit
          // tries again.
          SessionStore.sessionId = newSessionId
        }
      }
      val currentId = SessionStore.sessionId
      pref4.summary = currentId
      pref4.onPreferenceClickListener = DebugPreferenceListener(3, currentId, this)
    }

    val pref5 = findPreference<Preference>("key_ra_native_player")
    if (pref5 != null) {
      val prefs = UserPrefs.prefs
      // Ad unit id comes from the stored "ad_config" value, then the remote config mopubId, then
      // the placeholder.
      var string = prefs.getString("ad_config", null)
      if (string == null) {
        val adConfig = RemoteConfigs.getAdConfig()
        if (adConfig != null) {
          string = adConfig.mopubId
        }
      }
      if (string == null) {
        string = "YOUR_NATIVE_AD_UNIT_ID"
      }
      // With no stored override and freeMinutes = 5, the summary reads "<id>, free_s = 300".
      val sb = StringBuilder().append(string).append(", free_s = ")
      var s = 0L
      // When a stored override exists, free_s is always shown as 0.
      if (prefs.getString("ad_config", null) == null) {
        // A missing config or null freeMinutes counts as 0 minutes.
        s = TimeUnit.MINUTES.toSeconds(
            RemoteConfigs.getAdConfig()?.freeMinutes ?: 0L
        )
      }
      pref5.summary = sb.append(s)
          .toString()
      pref5.onPreferenceClickListener = DebugAdConfigListener(0, pref5, string, this)
    }

    val pref6 = findPreference<Preference>("key_ra_interstitial_player")
    if (pref6 != null) {
      val prefs2 = UserPrefs.prefs
      var string2 = prefs2.getString("iad_config", null)
      if (string2 == null) {
        val iadConfig = RemoteConfigs.getIadConfig()
        if (iadConfig != null) {
          string2 = iadConfig.mopubId
        }
      }
      if (string2 == null) {
        string2 = "YOUR_INTERSTITIAL_AD_UNIT_ID"
      }
      val sb2 = StringBuilder().append(string2).append(", free_s = ")
      // Same rules as the native entry, but keyed on "iad_config" and the interstitial config.
      val s2 = if (prefs2.getString("iad_config", null) == null) {
        val iadConfig =
          RemoteConfigs.getIadConfig()
        TimeUnit.MINUTES.toSeconds(
            if (iadConfig != null) iadConfig.freeMinutes else 0L
        )
      } else 0L
      pref6.summary = sb2.append(s2)
          .toString()
      pref6.onPreferenceClickListener = DebugAdConfigListener(1, pref6, string2, this)
    }
  }

  private val viewModelLazy = viewModels<AdIdViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    // Bound to the view lifecycle; the owner is only valid from onViewCreated onward.
    viewModelLazy.value.adId.observe(viewLifecycleOwner, AdIdObserver(this))
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
