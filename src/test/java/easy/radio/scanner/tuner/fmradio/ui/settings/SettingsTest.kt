/*
 * Robolectric tests that drive the settings screen of MainActivity through its rows, dialogs and
 * the screens they open, then check what was stored in UserPrefs, which intent was started or
 * which fragment is shown. The SettingsScreens helpers start the activity, open settings, report
 * the current fragment and idle the main thread until a condition holds; click and pickTheme wrap
 * a tap with that idling. In the billing client these tests build against, a product is owned only
 * after setPurchaseForTest. Static state outlives one test, so setUp runs
 * SettingsScreens.resetBilling first and tearDown puts the theme back.
 */
package easy.radio.scanner.tuner.fmradio.ui.settings

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import app.prefs.UserPrefs
import app.util.logging.LogDirectory
import com.android.billingclient.api.BillingClient
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.base.H5Activity
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import easy.radio.scanner.tuner.fmradio.ui.premium.PremiumFragment
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens.current
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens.idleUntil
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens.openSettings
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens.startMain
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens.startMainController
import easy.radio.scanner.tuner.fmradio.ui.views.ShareDialogFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun setUp() = SettingsScreens.resetBilling()

    @After
    fun tearDown() {
        // The theme tests store theme_mode and change the default night mode, which is static for
        // the whole process; both are put back after every test so that a dark choice never
        // reaches the next test.
        UserPrefs.putString("theme_mode", null)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    /**
     * findViewById gives null when the id is not in this fragment's view, and the call then
     * throws. The condition given to idleUntil is already true, so that call is there for the
     * main-thread idling it does, not to wait for a state.
     */
    private fun SettingsFragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        idleUntil { true }
    }

    /**
     * Fails with a cast error when no dialog has been shown yet or when the latest dialog is not
     * an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The share dialog is looked up under the tag settings_share in the settings fragment's parent
     * fragment manager; the cast fails if no fragment carries that tag.
     */
    private fun openShareDialog(activity: MainActivity) = openSettings(activity).run {
        click(R.id.settings_share_app)
        parentFragmentManager.findFragmentByTag("settings_share") as ShareDialogFragment
    }

    @Test
    fun themeDarkSendsFreeUserToPremiumAndNothingIsStored() {
        val activity = startMain()
        // Item 1 of the theme dialog is dark, as the premium test below shows by the value it
        // stores.
        pickTheme(openSettings(activity), 1)
        // For a user without premium the dark pick opens PremiumFragment, and key_from tells that
        // screen it was reached from the theme row.
        assertTrue(idleUntil { current(activity) is PremiumFragment })
        assertEquals("theme", current(activity)!!.requireArguments().getString("key_from"))
        // The default light makes this pass whether theme_mode is unset or holds light; it proves
        // only that dark was not stored.
        assertEquals("light", UserPrefs.getString("theme_mode", "light"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun themeDarkIsStoredAndAppliedForPremiumUser() {
        // From here on the billing client owns this product id, and queryPurchases lists it for
        // the app.
        BillingClient.setPurchaseForTest(SettingsScreens.purchase("radio.app.pro.p1y"))
        val main = startMainController()
        val settings = openSettings(main.get())
        // Waits until the app has read the purchase and stored premium_user. Picking the theme
        // before that would take the free-user path of the test above.
        assertTrue(idleUntil { UserPrefs.getBoolean("premium_user", false) })
        pickTheme(settings, 1)
        assertEquals("dark", UserPrefs.getString("theme_mode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // isDark reads the activity's resolved theme, so this checks that the night mode reached
        // the screen and not only the stored value.
        assertTrue(isDark(main.get()))
        // The settings fragment is looked up again rather than reusing settings, since applying
        // the night mode may rebuild the screen and its fragments.
        pickTheme(current(main.get()) as SettingsFragment, 0)
        assertEquals("light", UserPrefs.getString("theme_mode", null))
        assertFalse(isDark(main.get()))
    }

    /**
     * Opens the theme dialog and taps the list item at which (0 is light and 1 is dark in these
     * tests). The item id passed is the position itself, and no row view is passed.
     */
    private fun pickTheme(settings: SettingsFragment, which: Int) {
        settings.click(R.id.settings_theme)
        latestDialog().listView.performItemClick(null, which, which.toLong())
        idleUntil { true }
    }

    /** Whether the screen's theme has a dark window background. */
    private fun isDark(activity: MainActivity): Boolean {
        val value = TypedValue()
        // With resolveRefs true, references are followed, so value.data holds the final colour.
        activity.theme.resolveAttribute(android.R.attr.colorBackground, value, true)
        // calculateLuminance gives 0.0 for black and 1.0 for white, so a black background counts
        // as dark and a white one does not.
        return ColorUtils.calculateLuminance(value.data) < 0.5
    }

    @Test
    fun cancelledRenewalOffersManageToPremiumUser() {
        // The stand-in purchase is not auto-renewing.
        BillingClient.setPurchaseForTest(SettingsScreens.purchase("radio.app.pro.p1y"))
        val settings = openSettings(startMain())
        // The safe calls keep the condition false instead of throwing while the fragment's view or
        // the row does not exist yet; it turns true once the row is shown.
        assertTrue(idleUntil { settings.view?.findViewById<View>(R.id.settings_premium_action)?.visibility == View.VISIBLE })
    }

    @Test
    fun issueReportMailsTheLogsZipped() {
        // Robolectric's external storage state is set to mounted before the activity starts and
        // the log directory is first used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val activity = startMain()
        // Writes one log file with a single line, so the zip has a known entry. That entry is
        // checked at the end as logs/ followed by the same name and .log.
        LogDirectory(activity).fileFor("2020-05-01").writeText("12:00:00.000 D/App: hello\n")
        openSettings(activity).click(R.id.settings_contact_us)
        // Item 0 of the contact dialog is the issue report; this tap builds the zip and starts the
        // mail.
        latestDialog().listView.performItemClick(null, 0, 0)
        // The started intent is the send intent itself and not a chooser, since its action is
        // checked as ACTION_SEND.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        // Only the start of the subject is fixed to the issue title string; more text may follow
        // it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith(activity.getString(R.string.rater_content_issue_title)))
        val zip = mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("logs.zip", zip.lastPathSegment)
        // The zip lies beside the resolved logs folder, at that folder's path with .zip appended.
        val file = File(LogDirectory(activity).resolvedLogsDirectory.path + ".zip")
        // generateSequence stops at the first null from nextEntry, which ZipInputStream returns
        // after the last entry; use closes the stream even if reading fails.
        val entries = ZipInputStream(file.inputStream()).use { input ->
            generateSequence { input.nextEntry }.map { it.name }.toList()
        }
        // Entry names keep the folder as a prefix. The list serves as the failure message, so a
        // miss shows what was zipped.
        assertTrue(entries.toString(), "logs/2020-05-01.log" in entries)
    }

    @Test
    fun shareCopyPutsTheAppLinkOnTheClipboard() {
        val activity = startMain()
        val dialog = openShareDialog(activity)
        dialog.requireView().findViewById<View>(R.id.copy_link).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is the SHARE_APP_URL string with /sa appended, read from the first item
        // of the clip.
        assertEquals(activity.getString(R.string.SHARE_APP_URL) + "/sa", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun shareGridSmsCellOpensAnSmsWithTheShareMessage() {
        val activity = startMain()
        val dialog = openShareDialog(activity)
        val grid = dialog.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Until it is laid out, the grid has no cells, and findViewHolderForAdapterPosition
        // returns null. A 0 spec measures UNSPECIFIED, and the 1000 by 1000 pixel layout then
        // binds enough cells to reach position 3.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        // Position 3 of the share grid is the SMS cell.
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val sms = shadowOf(activity).nextStartedActivity
        // The SMS intent names no recipient, and its body is the dialog's share message.
        assertEquals("smsto:", sms.dataString)
        assertEquals(dialog.message!!, sms.getStringExtra("sms_body"))
    }

    @Test
    fun termsPageShowsNetworkErrorOfflineAndInlineHtmlOnline() {
        val activity = startMain()
        openSettings(activity).click(R.id.settings_tos)
        // Robolectric records the started intent without creating the activity, so the test builds
        // H5Activity itself from that intent below.
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(H5Activity::class.java.name, open.component!!.className)
        assertEquals("tos", open.getStringExtra("extra.screen"))

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network is kept so it can be put back for the online part.
        val online = connectivity.activeNetworkInfo
        // With no active network the page takes the offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(H5Activity::class.java, open).setup().get()
        val message = offline.findViewById<TextView>(R.id.empty_message)
        // Offline, the page shows the network error text and hides the web view.
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(offline.getString(R.string.network_error), message.text.toString())
        assertEquals(View.GONE, offline.findViewById<View>(R.id.web_view).visibility)

        shadowOf(connectivity).setActiveNetworkInfo(online)
        // A copy of the intent with extra.data gives the page inline HTML, which the web view
        // receives through loadData and not by URL.
        val page = Robolectric.buildActivity(H5Activity::class.java, Intent(open).putExtra("extra.data", "<p>Terms</p>")).setup().get()
        val webView = page.findViewById<WebView>(R.id.web_view)
        assertEquals("<p>Terms</p>", shadowOf(webView).lastLoadData.data)

        // Below API 24 the web view asks through the url overload: a mail link still opens outside.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        try {
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "mailto:help@example.com"))
        } finally {
            // The finally block puts SDK_INT back to 35 even when the assertion fails, so the rest
            // of the run does not see API 23.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // The handled mail link is started as an outside activity, with the link as its data.
        assertEquals(Uri.parse("mailto:help@example.com"), shadowOf(page).nextStartedActivity.data)
    }

    @Test
    fun alertDistanceChoiceIsStored() {
        // A VIEW intent for the alerts deep link opens MainActivity directly on
        // SettingsAlertFragment.
        val controller = startMainController(Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/alerts")))
        val activity = controller.get()
        assertTrue(idleUntil { current(activity) is SettingsAlertFragment })
        // Declared var because the fragment is looked up again after the recreate.
        var alerts = current(activity) as SettingsAlertFragment
        val list = alerts.requireView().findViewById<RecyclerView>(R.id.list)
        // Nearby alerts show the distance row.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idleUntil { true }
        val row = alerts.requireView().findViewById<View>(R.id.settings_alerts_distance)
        assertEquals(View.VISIBLE, row.visibility)
        // Opens the distance dialog, which is then recreated along with the activity.
        row.performClick()
        idleUntil { true }
        // The open dialog comes back when the screen is recreated (rotation) and still works.
        controller.recreate()
        idleUntil { true }
        // The recreated activity holds a new fragment; the old reference would point at a
        // destroyed view.
        alerts = current(controller.get()) as SettingsAlertFragment
        // Item 3 is picked in the restored dialog to show that it still stores the choice and
        // updates the screen.
        latestDialog().listView.performItemClick(null, 3, 3)
        idleUntil { true }
        // The expected value is element 3 of alert_distances as a Long, matching the item index
        // picked; for example, an array of 1, 5, 10, 25 would store 25.
        val distance = activity.resources.getIntArray(R.array.alert_distances)[3].toLong()
        assertEquals(distance, UserPrefs.getLong("alert_distance", 0L))
        // The summary is the template string filled in with the same distance.
        assertEquals(activity.getString(R.string.settings_alerts_distance_summary_template, distance),
            alerts.requireView().findViewById<TextView>(R.id.settings_alerts_distance_summary).text.toString())
    }

    @Test
    fun quickVersionTapsOpenTheDebugScreen() {
        val activity = startMain()
        val settings = openSettings(activity)
        val version = settings.requireView().findViewById<TextView>(R.id.settings_version)
        // The version text must be set before it is tapped.
        assertTrue(version.text.isNotEmpty())
        // The 14 taps run back to back with no idling, so they count as quick. The test shows that
        // 14 is enough, not the least number that works.
        repeat(14) { version.performClick() }
        assertTrue(idleUntil { current(activity) is DebugFragment })
    }
}
