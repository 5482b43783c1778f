/*
 * serve() stores a string under iad_config and activates it, and RemoteConfigs.getIadConfig() then
 * parses whatever is active. A valid JSON object gives a config in which absent keys keep their
 * defaults. Malformed or empty input gives null rather than an exception or a half-filled object.
 */
package app.prefs

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** iad_config from remote config: a valid value parses (missing keys keep defaults); a broken one gives none. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigsTest {

    private fun serve(value: String) {
        FirebaseRemoteConfig.getInstance().setFetchedValue("iad_config", value)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    @Test
    fun validIadConfigParses() {
        serve("""{"enable": true, "mopub_id": "unit-7", "free_m": 5}""")
        // The !! makes the test fail at once if the valid JSON was rejected.
        val config = RemoteConfigs.getIadConfig()!!
        assertTrue(config.enable)
        assertEquals("unit-7", config.mopubId)
        // free_m maps to freeMinutes as a Long, so 5 becomes 5L.
        assertEquals(5L, config.freeMinutes)
        // Neither expireSeconds (1800) nor enablePlayerExit (false) appears in the served JSON, so
        // both come from the defaults.
        assertEquals(1800L, config.expireSeconds)
        assertFalse(config.enablePlayerExit)
    }

    @Test
    fun brokenIadConfigFallsBack() {
        // A cut-off object and an empty string both give null; the second serve replaces the first
        // value.
        serve("""{"enable": tru""")
        assertNull(RemoteConfigs.getIadConfig())
        serve("")
        assertNull(RemoteConfigs.getIadConfig())
    }
}
