/*
 * Robolectric tests of the premium screen and the purchase flow, built on SettingsScreens. setUp
 * resets the billing singletons and prefs so every test starts unpaid. openPremium walks from
 * settings to the remove-ads row and waits until the last option carries product details in its
 * tag. Results are read from the current destination, from LocalBillingDb tables queried on a
 * separate thread, and from UserPrefs. BillingClient.setPurchaseForTest decides whether a purchase
 * click yields a purchase.
 */
package easy.radio.scanner.tuner.fmradio.ui.premium

import android.content.Intent
import android.view.View
import android.widget.CheckedTextView
import app.billing.model.AugmentedSkuDetails
import app.prefs.UserPrefs
import com.android.billingclient.api.BillingClient
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.iap.db.LocalBillingDb
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsFragment
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens.current
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsScreens.idleUntil
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    @Before
    fun setUp() = SettingsScreens.resetBilling()

    /** Settings, then its remove-ads row, until the three products are on the options. */
    private fun openPremium(activity: MainActivity): PremiumFragment {
        SettingsScreens.openSettings(activity).requireView().findViewById<View>(R.id.settings_remove_ads).performClick()
        // A non-null tag on the last option is taken as the sign that the products are loaded.
        assertTrue(idleUntil { (current(activity) as? PremiumFragment)?.getOptionEnd()?.tag != null })
        return current(activity) as PremiumFragment
    }

    private fun PremiumFragment.options() = listOf(getOptionStart(), getOptionMiddle(), getOptionEnd())

    /** The first column of the first row [sql] reads from LocalBillingDb, or null. */
    private fun stored(sql: String) = LocalBillingDb.getInstance(RuntimeEnvironment.getApplication()).let { db ->
        var value: String? = null
        // The query runs on a new thread, and join waits for it before value is read. An empty
        // result leaves null.
        Thread { db.query(sql, null).use { if (it.moveToFirst()) value = it.getString(0) } }.apply { start(); join() }
        value
    }

    @Test
    fun premiumScreenListsTheThreeProductsWithThePopularSelected() {
        val premium = openPremium(SettingsScreens.startMain())
        val skus = premium.options().map { (it.tag as AugmentedSkuDetails).sku }
        assertEquals(setOf("radio.app.pro.p1w", "radio.app.pro.p1m", "radio.app.pro.p1y"), skus.toSet())
        // single throws unless exactly one option is checked.
        val selected = premium.options().single(CheckedTextView::isChecked)
        assertEquals("radio.app.pro.p1y", (selected.tag as AugmentedSkuDetails).sku)
        // The checked yearly option's label contains the year unit in upper case.
        assertTrue(selected.text.contains(premium.getString(R.string.premium_unit_year).uppercase()))
    }

    @Test
    fun purchaseWithTheStandInEndsUnpaid() {
        val activity = SettingsScreens.startMain()
        val premium = openPremium(activity)
        premium.getPremiumButton().performClick()
        // With no purchase set, these clicks must leave the premium screen open and store nothing.
        premium.options().single(CheckedTextView::isChecked).performClick()
        // There is no event to wait for, so the looper runs thirty rounds with short sleeps to let
        // any late result land.
        repeat(30) { idleUntil { true }; Thread.sleep(10) }
        assertTrue(current(activity) is PremiumFragment)
        // null means premium_status has no row at all.
        assertNull(stored("SELECT entitled FROM premium_status"))
        assertFalse(UserPrefs.getBoolean("premium_user", false))
    }

    @Test
    fun purchaseSetByTheTestEntitlesClosesAndHidesRemoveAds() {
        val activity = SettingsScreens.startMain()
        val premium = openPremium(activity)
        // The purchase is set before the click so the purchase flow returns it.
        BillingClient.setPurchaseForTest(SettingsScreens.purchase("radio.app.pro.p1y"))
        premium.getPremiumButton().performClick()
        assertTrue(idleUntil { current(activity) is SettingsFragment })
        // The entitlement is stored as 1, and the purchase JSON with its token is kept in
        // purchase_table.
        assertEquals("1", stored("SELECT entitled FROM premium_status"))
        assertTrue(stored("SELECT data FROM purchase_table")!!.contains("token-radio.app.pro.p1y"))
        assertTrue(UserPrefs.getBoolean("premium_user", false))
        val settings = current(activity) as SettingsFragment
        // Remove-ads may hide only after a later update, hence the wait.
        assertTrue(idleUntil { settings.requireView().findViewById<View>(R.id.settings_remove_ads).visibility == View.GONE })
    }

    /** How often the analytics stand-in was given [event] with attributes. */
    private fun logged(event: String) = ShadowLog.getLogsForTag("MobclickAgent").count { it.msg.startsWith("event $event {") }

    @Test
    fun firstOpenPurchaseMakesPremiumAtOnceAndThePlayerRequestsNoAd() {
        // The show_premium_prompt extra opens the premium screen at once, without going through
        // settings.
        val activity = SettingsScreens.startMain(Intent().putExtra("show_premium_prompt", true))
        assertTrue(idleUntil { (current(activity) as? PremiumFragment)?.getOptionEnd()?.tag != null })
        BillingClient.setPurchaseForTest(SettingsScreens.purchase("radio.app.pro.p1y"))
        (current(activity) as PremiumFragment).getPremiumButton().performClick()
        assertTrue(idleUntil { current(activity) !is PremiumFragment })
        assertTrue(UserPrefs.isPremiumUser)
        // iap_ret must be logged exactly once for this purchase.
        assertEquals(1, logged("iap_ret"))
        // The ads_load count is taken before the player opens. An unchanged count afterwards means
        // no ad was requested.
        val adRequests = logged("ads_load")
        activity.navControllerLiveData!!.value!!.navigate(R.id.player_fragment)
        idleUntil { true }
        assertEquals(adRequests, logged("ads_load"))
    }
}
