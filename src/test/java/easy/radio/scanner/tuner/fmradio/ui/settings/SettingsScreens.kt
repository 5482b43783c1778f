/*
 * Helpers for tests that reach settings and billing through the main screen the way a user does.
 * startMainController prepares the test server and the playback service before building
 * MainActivity. current reads the destination shown in the tab and yields null instead of
 * throwing. openSettings uses the browse toolbar's menu. purchase builds a Purchase shaped like
 * the store's report. resetBilling clears the process-wide billing state so one test's purchase
 * cannot reach the next test.
 */
package easy.radio.scanner.tuner.fmradio.ui.settings

import android.content.Intent
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.billing.iap.BillingRepository
import app.prefs.UserPrefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.iap.db.LocalBillingDb
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import start.bindPlaybackService
import testsupport.TestServer

/** The main screen and the settings reached from its menu, as a user gets there. */
object SettingsScreens {

    /** Runs the main thread until [done] holds (background work such as Room answers meanwhile). */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        // The deadline uses nanoTime, so 5000 ms becomes 5,000,000,000 ns.
        val deadline = System.nanoTime() + timeoutMs * 1_000_000
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        // Unlike waitUntil, this returns false on timeout instead of throwing. Callers either wrap
        // it in assertTrue or ignore the result.
        return false
    }

    fun startMain(intent: Intent? = null): MainActivity = startMainController(intent).get()

    /** The started main screen's controller, whose get() follows the activity through recreation. */
    fun startMainController(intent: Intent? = null): ActivityController<MainActivity> {
        // Reading url initialises TestServer before the service is bound and the activity is
        // built.
        TestServer.url
        bindPlaybackService()
        // With an intent the activity starts from it, as PremiumTest does for show_premium_prompt.
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        return controller.setup()
    }

    /** The destination shown in the selected tab. */
    fun current(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment

    /** Settings, opened through the browse toolbar's settings item. */
    fun openSettings(activity: MainActivity): SettingsFragment {
        // Assumes browse is shown, since its toolbar holds the settings item.
        val browse = current(activity)!!
        browse.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        // The result of idleUntil is ignored. If settings never opens, the cast below throws.
        idleUntil { current(activity) is SettingsFragment }
        return current(activity) as SettingsFragment
    }

    /** A paid, not yet acknowledged subscription to [sku], as the store would report it. */
    fun purchase(sku: String) = Purchase(
        JSONObject().put("productId", sku).put("purchaseToken", "token-$sku").put("purchaseState", 0).toString(),
        "signature"
    )

    /**
     * No purchase, no premium flag, and a billing repository and database built anew for this
     * test's application (Robolectric gives each test a new one; the singletons would keep the last).
     */
    fun resetBilling() {
        BillingClient.setPurchaseForTest(null)
        for (holder in listOf(LocalBillingDb::class.java, BillingRepository::class.java)) {
            // instance is private in both classes, so it is nulled by reflection and the next
            // instance is built for this test's application.
            holder.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        // The premium flags live in UserPrefs, outside the billing database, so they are reset
        // here as well.
        UserPrefs.putBoolean("premium_user", false)
        UserPrefs.putBoolean("auto_renew_cancelled", false)
    }
}
