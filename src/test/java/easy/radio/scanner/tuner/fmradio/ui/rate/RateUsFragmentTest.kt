/*
 * Robolectric tests of the rate prompt. One test sets rate_config with
 * FirebaseRemoteConfig.setFetchedValue so the prompt is due at once, plays and pauses in the
 * player, and follows five stars to the store after the countdown. Another checks that a broken
 * config leaves RatePrompt on RateConfig's defaults. The rest show RateUsFragment directly and
 * check the mail, store and reminder outcomes through started intents and the app.rater
 * preferences. tearDown clears the fetched value so later tests see no config.
 */
package easy.radio.scanner.tuner.fmradio.ui.rate

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.rater.RatePrompt
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import easy.radio.scanner.tuner.fmradio.config.RateConfig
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

/** The rate prompt once the remote rate config's thresholds are passed, and each choice of the rate dialog. */
@RunWith(RobolectricTestRunner::class)
class RateUsFragmentTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestServer.url
        bindPlaybackService()
        // Every test begins with a running main screen. The first test builds a second one after
        // it sets the config.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        FirebaseRemoteConfig.getInstance().setFetchedValue("rate_config", null)
    }

    /**
     * idleFor advances the looper clock by ms and runs delayed posts such as the countdown. 0 runs
     * only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun prefs() = activity.getSharedPreferences("app.rater", Context.MODE_PRIVATE)

    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("dialog_rate_us") as DialogFragment?

    private fun showDialog(): DialogFragment {
        // Sets spareCounter to 0 so the dialog tests do not depend on whatever an earlier start
        // left in it.
        RatePrompt.spareCounter = 0
        RateUsFragment().show(activity.supportFragmentManager, "dialog_rate_us")
        idle()
        return dialog()!!
    }

    /**
     * Clicks the view with this id inside the shown dialog, then idles so the click's effects run.
     */
    private fun DialogFragment.click(id: Int) {
        requireDialog().findViewById<android.view.View>(id).performClick()
        idle()
    }

    @Test
    fun remoteRateConfigMakesPromptDueAndFiveStarsCountDownToStore() {
        // Due at once past the one use this app start counted and the play/pause event; the
        // store opens 2 s after five stars.
        FirebaseRemoteConfig.getInstance().setFetchedValue("rate_config",
            """{"minutes_until_prompt":0,"uses_until_prompt":0,"events_until_prompt":0,"auto_gp_s":2}""")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        activity.navControllerLiveData!!.value!!.navigate(R.id.player_fragment)
        idle()
        activity.findViewById<android.view.View>(R.id.icon_play_pause).performClick()
        idle(1_000)
        // After one second the prompt is shown under the tag dialog_rate_us.
        val dialog = dialog()!!
        dialog.click(R.id.star5View)
        idle(1_000)
        // With auto_gp_s at 2, one second after five stars the action label reads secs_label
        // formatted with 2.
        assertEquals(activity.getString(R.string.secs_label, 2L), dialog.requireDialog().findViewById<TextView>(R.id.actionView).text)
        // Three more seconds pass the end of the countdown, so the store intent is started and the
        // dialog removed.
        idle(3_000)
        val store = shadowOf(activity.application).nextStartedActivity
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
        assertNull(dialog())
    }

    @Test
    fun malformedRemoteRateConfigFallsBackToDefaults() {
        // A value that is not valid JSON.
        FirebaseRemoteConfig.getInstance().setFetchedValue("rate_config", "{broken")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Both RatePrompt fields must equal the defaults of a fresh RateConfig, so the failed
        // parse leaves neither field set from it.
        assertEquals(RateConfig().usesUntilPrompt, RatePrompt.minUseCount)
        assertEquals(RateConfig().autoGpSeconds, RatePrompt.spareCounter)
    }

    @Test
    fun threeStarsSendFeedbackMail() {
        val dialog = showDialog()
        dialog.click(R.id.star3View)
        dialog.requireDialog().findViewById<EditText>(R.id.feedbackView).setText("More jazz")
        // With three stars, the action sends a SENDTO intent whose text ends with the typed
        // feedback, and rated_current is set.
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
        // The store intent may be started from the application or from the activity, so both
        // queues are checked.
        val store = shadowOf(activity.application).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
        assertTrue(prefs().getBoolean("rated_current", false))
    }

    @Test
    fun dismissStoresReminder() {
        val dialog = showDialog()
        dialog.click(R.id.dismissView)
        // Dismissing counts one reminder and stores a request date above 0.
        assertEquals(1L, prefs().getLong("remind_times", 0))
        assertTrue(prefs().getLong("remind_request_date", 0) > 0)
        assertNull(dialog())
    }
}
