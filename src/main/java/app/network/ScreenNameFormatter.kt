/*
 * Removes the package and outer-class prefixes first, then at most one suffix.
 */
package app.network

/**
 * Turns a screen's class name into the name the trackers get: the simple name without its
 * Activity/Fragment suffix, e.g. "x.y.ui.main.MainActivity" -> "Main". Other names pass as they
 * are.
 */
object ScreenNameFormatter {
    fun format(name: String): String {
        // Nested classes: "a.Outer$InnerFragment" becomes "InnerFragment" before the suffix is
        // removed.
        val simple = name.substringAfterLast('.').substringAfterLast('$')
        // DialogFragment is tried before Fragment, so "SettingsDialogFragment" gives "Settings". A
        // bare "Fragment" stays as it is, because the name must be longer than the suffix.
        return listOf("DialogFragment", "Fragment", "Activity")
            .firstOrNull { simple.endsWith(it) && simple.length > it.length }
            ?.let { simple.removeSuffix(it) } ?: simple
    }
}
