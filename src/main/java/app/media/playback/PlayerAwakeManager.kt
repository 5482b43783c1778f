/*
 * Keeps the CPU and Wi-Fi active during playback by holding a partial wake lock and a low-latency
 * Wi-Fi lock, and releases both when told to stop. The locks are created lazily on first use.
 * isHeld checks mean repeated calls with the same flag neither stack acquisitions nor release
 * locks that are not held.
 */
package app.media.playback

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import timber.log.Timber

class PlayerAwakeManager(context: Context) {

    private val powerManager = context.applicationContext
            .getSystemService(Context.POWER_SERVICE) as PowerManager

    private val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val wakeLock by lazy {
        powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "Player::AwakeManager"
        )
    }

    private val wifiLock by lazy {
        wifiManager.createWifiLock(
                WifiManager.WIFI_MODE_FULL_LOW_LATENCY,
                "Player::AwakeManager"
        )
    }

    private var stayAwake = false

    fun setStayAwake(stayAwake: Boolean) {
        this.stayAwake = stayAwake
        if (stayAwake) {
            try {
                if (!wakeLock.isHeld) {
                    // The timeout is 1000 × 60 × 10 = 600,000 ms, or ten minutes. After that the
                    // wake lock releases itself unless it is acquired again.
                    wakeLock.acquire(1000 * 60 * 10L)
                }
            } catch (exception: Exception) {
                Timber.e(exception, "Failed to acquire wakelock.")
            }
            try {
                if (!wifiLock.isHeld) {
                    wifiLock.acquire()
                }
            } catch (exception: Exception) {}
        } else {
            // Each lock is released in its own try block, so a failure on one still lets the other
            // be released.
            try {
                if (wakeLock.isHeld) {
                    wakeLock.release()
                }
            } catch (exception: Exception) {
                Timber.e(exception, "Failed to release wakelock")
            }
            try {
                if (wifiLock.isHeld) {
                    wifiLock.release()
                }
            } catch (exception: Exception) {
                Timber.e(exception, "Failed to release wifi lock")
            }
        }
    }
}
