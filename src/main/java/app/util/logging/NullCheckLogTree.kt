package app.util.logging

/**
 * Log tree whose override drops every message; planted alongside AppLogTree.
 */
class NullCheckLogTree : e0.a.a.c() {

    // Discards every log message.
    override fun h(level: Int, tag: String?, message: String, t: Throwable?) {
    }
}
