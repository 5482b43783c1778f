/*
 * A compile-time constant, so any branch on it is fixed when the app is built.
 */
package app.network

/** Build settings: this is the released (production) build, with analytics on. */
object BuildConfig {
    const val production = true
}
