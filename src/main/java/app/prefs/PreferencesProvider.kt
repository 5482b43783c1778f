package app.prefs

import android.content.Context
import android.content.SharedPreferences

import w.c.b.e.g.a.pe

/**
 * The file name is the package name plus "_preferences", the same as the default shared
 * preferences file.
 */
object PreferencesProvider : () -> SharedPreferences {
    override fun invoke(): SharedPreferences =
        pe.Z().run { getSharedPreferences(this.packageName + "_preferences", Context.MODE_PRIVATE) }
}
