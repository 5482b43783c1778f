package app.util.logging

/**
 * Log tree whose override drops every message; planted alongside AppLogTree.
 */
class NoOpLogTree : timber.log.Timber.Tree() {

    // Discards every log message.
    override fun log(level: Int, tag: String?, message: String, t: Throwable?) {
    }
}
