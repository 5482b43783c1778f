package app.prefs

/** Another name of the app's preferences. */
typealias Prefs = UserPrefs
