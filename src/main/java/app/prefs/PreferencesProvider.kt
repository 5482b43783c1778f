/*
 * Opens the app's private SharedPreferences, named after the package name plus "_preferences";
 * BasePrefs uses it as its lazy initializer.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import easy.radio.scanner.tuner.fmradio.RadioApp

object PreferencesProvider : () -> SharedPreferences {
    override fun invoke(): SharedPreferences =
        RadioApp.appContext.run { getSharedPreferences(this.packageName + "_preferences", Context.MODE_PRIVATE) }
}
