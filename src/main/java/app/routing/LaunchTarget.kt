/*
 * The two start screens LauncherViewModel picks between, depending on the stored provisioned flag.
 */
package app.routing

enum class LaunchTarget {
    INTRO_ACTIVITY,
    MAIN_ACTIVITY
}
