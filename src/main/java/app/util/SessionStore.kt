/*
 * Process-wide holder for the session id; it is null until code assigns it.
 */
package app.util

object SessionStore {
    var sessionId: String? = null
}
