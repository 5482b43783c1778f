package easy.radio.scanner.tuner.fmradio.ui.rate

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.rater.RatePrompt
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.bindPlaybackService
import testsupport.TestServer
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Issue 13: the rate prompt after enough uses, and each choice of the rate dialog. */
@RunWith(RobolectricTestRunner::class)
class RateUsFragmentTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestServer.url
        bindPlaybackService()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        RatePrompt.spareCounter = 0
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun prefs() = activity.getSharedPreferences("app.rater", Context.MODE_PRIVATE)

    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("dialog_rate_us") as DialogFragment?

    private fun showDialog(): DialogFragment {
        RateUsFragment().show(activity.supportFragmentManager, "dialog_rate_us")
        idle()
        return dialog()!!
    }

    private fun DialogFragment.click(id: Int) {
        requireDialog().findViewById<android.view.View>(id).performClick()
        idle()
    }

    @Test
    fun usesPastThresholdShowRateDialog() {
        // A user since 31 days with 21 uses; the player's play/pause then records one more.
        prefs().edit().putString("current_version", activity.packageManager.getPackageInfo(activity.packageName, 0).versionName)
            .putLong("first_use_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31))
            .putLong("use_count", 21).commit()
        activity.navControllerLiveData!!.value!!.navigate(R.id.player_fragment)
        idle()
        activity.findViewById<android.view.View>(R.id.icon_play_pause).performClick()
        idle(1_000)
        assertNotNull(dialog())
    }

    @Test
    fun threeStarsSendFeedbackMail() {
        val dialog = showDialog()
        dialog.click(R.id.star3View)
        dialog.requireDialog().findViewById<EditText>(R.id.feedbackView).setText("More jazz")
        dialog.click(R.id.actionView)
        val mail = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("More jazz"))
        assertTrue(prefs().getBoolean("rated_current", false))
        assertNull(dialog())
    }

    @Test
    fun fiveStarsOpenStore() {
        val dialog = showDialog()
        dialog.click(R.id.star5View)
        dialog.click(R.id.actionView)
        val store = shadowOf(activity.application).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
        assertTrue(prefs().getBoolean("rated_current", false))
    }

    @Test
    fun fiveStarsWithSpareCounterCountDownToStore() {
        RatePrompt.spareCounter = 2
        val dialog = showDialog()
        dialog.click(R.id.star5View)
        idle(1_000)
        assertEquals(activity.getString(R.string.secs_label, 2L), dialog.requireDialog().findViewById<TextView>(R.id.actionView).text)
        idle(3_000)
        val store = shadowOf(activity.application).nextStartedActivity
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
        assertNull(dialog())
    }

    @Test
    fun dismissStoresReminder() {
        val dialog = showDialog()
        dialog.click(R.id.dismissView)
        assertEquals(1L, prefs().getLong("remind_times", 0))
        assertTrue(prefs().getLong("remind_request_date", 0) > 0)
        assertNull(dialog())
    }
}
