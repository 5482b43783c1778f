/*
 * Maps deep-link URIs on the deeplink.example authority to integer codes that UriRouter switches
 * on; a URI matching no pattern gives UriMatcher.NO_MATCH.
 */
package app.routing

import android.content.UriMatcher

object DeepLinkMatcher {
    val uriMatcher: UriMatcher =
        UriMatcher(UriMatcher.NO_MATCH).also {
            // The * matches exactly one path segment, so feed/<id> gives code 1; codes need not
            // follow registration order, e.g. alerts is 4 after favorites 5.
            it.addURI("deeplink.example", "feed/*", 1)
            it.addURI("deeplink.example", "premium", 2)
            it.addURI("deeplink.example", "browse", 3)
            it.addURI("deeplink.example", "favorites", 5)
            it.addURI("deeplink.example", "alerts", 4)
            it.addURI("deeplink.example", "h5", 6)
            it.addURI("deeplink.example", "home", 7)
            it.addURI("deeplink.example", "iap/service", 8)
            it.addURI("deeplink.example", "player", 9)
        }
}
