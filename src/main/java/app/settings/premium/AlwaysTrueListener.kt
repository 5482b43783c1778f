/*
 * A single shared preference click listener that reports every click as handled and does nothing
 * else.
 */
package app.settings.premium

import androidx.preference.Preference

object AlwaysTrueListener : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference?): Boolean = true

    val instance: AlwaysTrueListener get() = this

}
