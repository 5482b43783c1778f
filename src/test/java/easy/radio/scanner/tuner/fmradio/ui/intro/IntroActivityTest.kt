/*
 * Tests the intro flow with Robolectric. The first test steps through the slides to Done and
 * checks that the user is marked provisioned and that MainActivity opens with the premium prompt.
 * The second moves to slide 2, answers the coarse-location request and follows the grant into
 * LocationViewModel and Prefs, then feeds a simulated network location through it. The teardown
 * clears the remote-config value and the provisioned flag so other tests start as a fresh install.
 */
package easy.radio.scanner.tuner.fmradio.ui.intro

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.location.LocationModel
import app.location.LocationViewModel
import app.prefs.Prefs
import app.prefs.UserPrefs
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import easy.radio.scanner.tuner.fmradio.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.bindPlaybackService
import support.common.base.extensions.general.analytics.AnalyticsHelper

/** Issue 13: the intro slides, the location permission on slide 2, Done. */
@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {

    @Before
    fun setUp() {
        // IntroActivity's MainViewModel connects to the playback service.
        bindPlaybackService()
    }

    @After
    fun tearDown() {
        // Clears the remote-config value the first test sets, so later tests do not see it.
        FirebaseRemoteConfig.getInstance().setFetchedValue("an_premium_prompt", null)
        // Resets the flag Done sets, so later tests see a fresh install again.
        UserPrefs.putLong("provisioned", 0L)
    }

    /**
     * Slides out of view can hold buttons with the same text, so only the first view actually
     * shown is clicked.
     */
    private fun click(activity: Activity, text: String) {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first { it.isShown }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun doneStoresProvisionedAndOpensMainWithPremiumPrompt() {
        // IntroActivity fetches and activates the remote config itself.
        FirebaseRemoteConfig.getInstance().setFetchedValue("an_premium_prompt", """{"enable_first_open":true}""")
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        click(activity, "Next")
        click(activity, "Done")
        // Done stores provisioned as 1.
        assertEquals(1L, UserPrefs.getLong("provisioned", 0L))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The show_premium_prompt extra is set because the served value turns on
        // enable_first_open.
        assertTrue(started.getBooleanExtra("show_premium_prompt", false))
        // The intro finishes itself so back does not return to it.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun grantingOnSecondSlideReachesLocationViewModel() {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        click(activity, "Next")
        val request = shadowOf(activity).lastRequestedPermission
        // The permission result is expected under request code 1001, the code used when delivering
        // it below.
        assertEquals(1001, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions)

        // Scoped to the activity, so this is the same LocationViewModel instance the activity
        // uses.
        val locationViewModel = ViewModelProvider(activity, AnalyticsHelper.activityViewModelFactory(activity))[LocationViewModel::class.java]
        // An observer keeps the LiveData active so its value updates while the test reads it.
        locationViewModel.granted.observeForever {}
        // The permission is granted in the shadow before the result is delivered, so any check of
        // the permission agrees with the result.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, locationViewModel.coarseLocationGranted.value)
        assertEquals(true, locationViewModel.granted.value)
        // The grant is also recorded in Prefs as "granted".
        assertEquals("granted", Prefs.getString("location_permission", null))

        // With the permission, the device's location updates reach the view model's location.
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The network provider must be enabled for the simulated fix to be delivered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locationViewModel.location.observeForever {}
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 48.85
            longitude = 2.35
        })
        shadowOf(Looper.getMainLooper()).idle()
        // LocationModel is compared by value, with latitude 48.85 and longitude 2.35 taken from
        // the simulated location.
        assertEquals(LocationModel(longitude = 2.35, latitude = 48.85), locationViewModel.location.value)
    }
}
