/*
 * A single app-wide preferences object built on BasePrefs that exposes user settings under fixed
 * keys. A stored theme string maps to a Theme value, and anything other than "dark" or "auto" is
 * read as light, including when no theme is stored. Several properties and the nested FeatureFlags
 * object only forward to these same methods under other names.
 */
package app.prefs

import app.theme.Theme

object UserPrefs : BasePrefs() {

    /**
     * The argument is only the default, returned when no id is stored; nothing is saved here.
     */
    fun getDeviceId(deviceId: String) = getString("device_id", deviceId)

    fun getThemeMode(): Theme {
        return when (getString("theme_mode", "light")) {
            "dark" -> Theme.DARK
            "auto" -> Theme.AUTO
            else -> Theme.LIGHT
        }
    }

    fun getPushType(): String? {
        return getString("push_type", "all")
    }

    /** The names the callers use for these preferences; all are this object. */
    @get:JvmName("userPrefs")
    val prefs: UserPrefs get() = this
    val user: UserPrefs get() = this

    object FeatureFlags {
        fun getDeviceId(deviceId: String) = UserPrefs.getDeviceId(deviceId)
        fun putLong(key: String, value: Long) = UserPrefs.putLong(key, value)
    }

    @get:JvmName("pushTypeValue")
    val pushType: String? get() = getPushType()

    @get:JvmName("themeModeValue")
    val themeMode: Theme get() = getThemeMode()

    val isPremiumUser: Boolean get() = getBoolean("premium_user", false)

    /** Ad unit ids set on the debug screen, overriding the remote config's. */
    val adRemoteString: String? get() = getString("ad_config", null)
    val iadRemoteString: String? get() = getString("iad_config", null)

    fun putPushToken(token: String) = putString("push_token", token)
}
