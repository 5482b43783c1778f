/*
 * Applies the theme picked in a dialog. Position 0 is light, 1 is dark and any other is auto.
 * Every position except 0 needs the premium flag, and without it the premium screen opens instead.
 * The choice is saved under "theme_mode" before the night mode changes.
 */
package app.settings.premium

import android.content.DialogInterface
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import app.prefs.UserPrefs
import app.theme.Theme
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.settings.SettingsFragment

class ThemeDialogListener(val fragment: SettingsFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Without premium only light can be chosen. For example, which = 1 opens settings_premium
        // with key_from "theme", saves nothing and closes the dialog.
        if (which != 0) {
            if (!UserPrefs.prefs.getBoolean("premium_user", false)) {
                fragment.findNavController()
                    .navigate(R.id.settings_premium, bundleOf("key_from" to "theme"))
                dialog.dismiss()
                return
            }
        }
        val theme = when (which) {
            0 -> Theme.LIGHT
            1 -> Theme.DARK
            else -> Theme.AUTO
        }
        UserPrefs.prefs.putString("theme_mode", theme.value)
        when (theme) {
            // Auto follows the system setting from Android 10 (Q) onward, and battery saver on
            // earlier versions.
            Theme.AUTO -> AppCompatDelegate.setDefaultNightMode(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                } else {
                    AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
                }
            )
            Theme.LIGHT -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            Theme.DARK -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        dialog.dismiss()
    }

}
