package app.prefs

import app.theme.Theme

object UserPrefs : BasePrefs() {

    fun getDeviceId(deviceId: String) = getString("device_id", deviceId)

    /**
     * Any stored value other than "dark" or "auto", including an unset key, falls back to
     * Theme.LIGHT.
     */
    fun getThemeMode(): Theme {
        return when (getString("theme_mode", "light")) {
            "dark" -> Theme.DARK
            "auto" -> Theme.AUTO
            else -> Theme.LIGHT
        }
    }

    /**
     * Returns "all" when no value has been stored.
     */
    fun getPushType(): String? {
        return getString("push_type", "all")
    }
}
