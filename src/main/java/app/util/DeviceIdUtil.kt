/*
 * Makes one id per process, the MD5 hex of a random UUID. getDeviceId passes that id to
 * UserPrefs.FeatureFlags.getDeviceId and asserts the result is not null; context is unused.
 */
package app.util

import android.content.Context
import app.prefs.UserPrefs
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

object DeviceIdUtil {

    val deviceId: String

    init {
        val androidID = UUID.randomUUID().toString()
        deviceId = md5Hex(androidID)
    }

    fun getDeviceId(context: Context): String {
        return UserPrefs.FeatureFlags.getDeviceId(deviceId)!!
    }

    fun md5Hex(input: String): String {
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(input.toByteArray())
            val digest = md.digest()

            val sb = StringBuilder()
            // Bytes are not zero-padded, so 0x0a gives "a" and the hex can be shorter than 32
            // characters.
            digest.forEach { hash ->
                sb.append(Integer.toHexString(hash.toInt() and 0xFF))
            }

            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Reached only when MD5 is unavailable.
        return ""
    }
}
