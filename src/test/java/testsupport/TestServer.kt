/*
 * Holds one station server for the whole test JVM and exposes its address.
 */
package testsupport

import stationserver.StationServer

/**
 * One local station server per JVM (stubs/stationserver), started on first use; points the app's
 * station API at it through the system property station.api.url. Read [url] before the app first
 * builds its repository (RadioApp.database).
 */
object TestServer {
    /**
     * by lazy is synchronized by default, so the server starts only once even if several threads
     * read url first; the property is set before the address is returned.
     */
    val url: String by lazy {
        val server = StationServer.start()
        System.setProperty("station.api.url", server.url)
        server.url
    }
}
