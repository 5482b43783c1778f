/*
 * Builds the settings screen and routes each tap on its rows to the right action. When the view is
 * created, it observes premium status from the billing view model, sets up the toolbar and version
 * label, and attaches one shared click listener to ten rows. The listener dispatches on view id:
 * some rows log an EventTracker action and navigate within the nav graph, some open H5Activity or
 * an external intent, and some show dialogs whose choices are handled by ThemeDialogListener or
 * FeedbackDialogListener. The only mutable state is lastClickTime and clickCount, which drive the
 * tap counter on the version row.
 */
package easy.radio.scanner.tuner.fmradio.ui.settings

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.R
import app.billing.iap.BillingViewModel
import app.settings.premium.FeedbackDialogListener
import app.settings.premium.PremiumStateObserver
import app.settings.premium.SettingsBackClickListener
import app.settings.premium.ThemeDialogListener
import app.prefs.UserPrefs
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import easy.radio.scanner.tuner.fmradio.ui.base.H5Activity
import easy.radio.scanner.tuner.fmradio.ui.views.ShareDialogFragment
import easy.radio.scanner.tuner.fmradio.utils.Router
import easy.radio.scanner.tuner.fmradio.utils.getVersionName
import easy.radio.scanner.tuner.fmradio.utils.injectViewModelFactory
import easy.radio.scanner.tuner.fmradio.utils.launchActivity

class SettingsFragment : BaseFragment() {

    /**
     * Created lazily through viewModels with the factory from injectViewModelFactory and scoped to
     * this fragment, so the first access in onViewCreated builds it.
     */
    private val viewModel by viewModels<BillingViewModel> { injectViewModelFactory(this) }

    override fun getLayoutId() = R.layout.fragment_settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to viewLifecycleOwner rather than the fragment, so the observation ends with the
        // view and each recreated view registers a fresh observer.
        viewModel.premiumStatus.observe(viewLifecycleOwner, PremiumStateObserver(this))

        val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
        toolbar.setTitle(R.string.settings)
        toolbar.setNavigationIcon(R.drawable.ic_close)
        toolbar.setNavigationOnClickListener(SettingsBackClickListener(this))

        // The version label is R.string.version formatted with the name returned by getVersionName
        // for the current context.
        requireView().findViewById<AppCompatTextView>(R.id.settings_version).text = getString(R.string.version, getVersionName(requireContext()))
        // Every row in this list shares clickListener, which tells rows apart only by view id.
        listOf<AppCompatTextView>(
            requireView().findViewById(R.id.settings_contact_us),
            requireView().findViewById(R.id.settings_recordings),
            requireView().findViewById(R.id.settings_remove_ads),
            requireView().findViewById(R.id.settings_tos),
            requireView().findViewById(R.id.settings_privacy_policy),
            requireView().findViewById(R.id.settings_version),
            requireView().findViewById(R.id.settings_rate_us),
            requireView().findViewById(R.id.settings_share_app),
            requireView().findViewById(R.id.settings_follow_us_twitter),
            requireView().findViewById(R.id.settings_theme)
        ).forEach { it.setOnClickListener(clickListener) }
    }

    /**
     * A clicked view whose id matches no branch falls through the when and does nothing.
     */
    val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.settings_recordings -> {
                EventTracker.logAction("recordings_clk")
                findNavController().navigate(R.id.recordings_fragment)
            }
            R.id.settings_tos -> {
                EventTracker.logAction("tos_clk")
                val context = requireContext()
                // H5Activity receives a URL, a title and a screen tag ("tos" here, "policy" for
                // the privacy row) as string extras.
                launchActivity(
                    context,
                    Intent(context, H5Activity::class.java)
                        .putExtra("extra.url", context.getString(R.string.TERMS_URL))
                        .putExtra("extra.title", context.getString(R.string.tos))
                        .putExtra("extra.screen", "tos"),
                    -1
                )
            }
            R.id.settings_privacy_policy -> {
                EventTracker.logAction("privacy_clk")
                val context = requireContext()
                launchActivity(
                    context,
                    Intent(context, H5Activity::class.java)
                        .putExtra("extra.url", context.getString(R.string.PRIVACY_URL))
                        .putExtra("extra.title", context.getString(R.string.privacy_policy))
                        .putExtra("extra.screen", "policy"),
                    -1
                )
            }
            R.id.settings_share_app -> {
                EventTracker.logAction("share_clk", "app")
                // The same link is used twice: as the dialog's link field and formatted into the
                // share message.
                val shareLink = getString(R.string.SHARE_APP_URL) + "/sa"
                // The fields are set inside apply before show; this@SettingsFragment is needed so
                // getString resolves on the fragment, not on the dialog being configured.
                ShareDialogFragment().apply {
                    contentType = "app"
                    link = shareLink
                    subject = this@SettingsFragment.getString(R.string.share_app_title)
                    message = this@SettingsFragment.getString(R.string.share_app_message, shareLink)
                }.show(parentFragmentManager, "settings_share")
            }
            R.id.settings_follow_us_twitter -> {
                EventTracker.logAction("follow_twitter_clk")
                val context = requireContext()
                val twitterHandle = context.getString(R.string.twitter)
                val intent = Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Prefer the installed Twitter app, otherwise fall back to the web page
                val hasTwitterApp = try {
                    context.packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_GIDS) != null
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
                if (hasTwitterApp) {
                    intent.setPackage("com.twitter.android").data = Uri.parse("twitter://user?screen_name=$twitterHandle")
                } else {
                    intent.data = Uri.parse("http://twitter.com/intent/user?screen_name=$twitterHandle")
                }
                launchActivity(context, intent, -1)
            }
            R.id.settings_rate_us -> {
                EventTracker.logAction("rate_clk")
                val context = requireContext()
                // The "rated_current" flag in the "app.rater" preferences is written right after
                // the store is opened, without waiting for a result; apply() saves asynchronously.
                Router.gotoPlayStore(context, context.packageName)
                context.applicationContext
                    .getSharedPreferences("app.rater", Context.MODE_PRIVATE)
                    .edit().putBoolean("rated_current", true).apply()
            }
            R.id.settings_theme -> {
                EventTracker.logAction("theme_clk")

                val ctx = requireContext()

                AlertDialog.Builder(ctx)
                    .setTitle(R.string.theme)
                    .setSingleChoiceItems(
                        arrayOf(getString(R.string.theme_light), getString(R.string.theme_dark), getString(R.string.theme_system_default)),
                        UserPrefs.themeMode.ordinal,
                        ThemeDialogListener(this)
                    )
                    .setCancelable(true)
                    .show()
            }
            R.id.settings_contact_us -> {
                val context = requireContext()
                AlertDialog.Builder(context)
                    .setTitle(R.string.contact_us)
                    .setItems(arrayOf(getString(R.string.contact_email), getString(R.string.contact_twitter)), FeedbackDialogListener(context))
                    .setCancelable(true)
                    .show()
            }
            R.id.settings_remove_ads -> {
                EventTracker.logAction("remove_ads_clk")
                // All three premium branches go to premium_fragment and differ only in the logged
                // event and the key_from value in the arguments.
                findNavController().navigate(
                    R.id.premium_fragment,
                    bundleOf("key_from" to "settings_no_ads")
                )
            }
            R.id.settings_premium_container -> {
                EventTracker.logAction("pro_entry_clk")
                findNavController().navigate(
                    R.id.premium_fragment,
                    bundleOf("key_from" to "settings_pro")
                )
            }
            R.id.settings_premium_action -> {
                EventTracker.logAction("renew_clk")
                findNavController().navigate(
                    R.id.premium_fragment,
                    bundleOf("key_from" to "settings_renew")
                )
            }
            R.id.settings_version -> {
                // Rapid repeated taps on the version row open the debug screen
                val now = System.currentTimeMillis()
                // A gap over 300 ms resets the count. For example, the first tap resets it to 0.
                // Each following quick tap compares the old count before incrementing, so taps
                // compare 0 through 10 without firing. The 12th quick tap compares 11 > 10 and
                // opens the debug screen.
                if (now - lastClickTime > 300) {
                    clickCount = DEFAULT_FLAG
                } else {
                    // The count keeps growing after the threshold, so every further quick tap
                    // shows the toast and navigates again.
                    if (clickCount++ > 10) {
                        Toast.makeText(requireContext(), "Debug options enabled.", Toast.LENGTH_SHORT).show()
                        findNavController().navigate(R.id.debug_fragment, null)
                    }
                }
                // Updated on every tap, so the 300 ms gap is measured between consecutive taps,
                // not from the first tap.
                lastClickTime = now
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Starting at 0 makes the first tap's gap equal to the current time, which always takes the
     * reset branch.
     */
    private var lastClickTime: Long = DEFAULT_FLAG.toLong()
    private var clickCount = DEFAULT_FLAG

    companion object {
        /**
         * Both the initial value and the reset value of the tap counter state.
         */
        private const val DEFAULT_FLAG = 0
    }
}
