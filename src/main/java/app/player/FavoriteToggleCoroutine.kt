/*
 * Toggles the loaded station's favorite flag, passes the new value back through the callback,
 * updates the repository, logs the event and reports the favorite count.
 */
package app.player

import easy.radio.scanner.tuner.fmradio.data.Station
import kotlin.jvm.internal.Ref
import app.network.EventTracker

internal suspend fun NowPlayingViewModel.favoriteToggle(callback: Ref.BooleanRef) {
    // With no station loaded it returns with nothing changed.
    if (stationLiveData.value == null) {
        return
    }

    val station = stationLiveData.value as Station

    // requireNotNull throws if the flag was never set.
    if (!requireNotNull(favoriteState.value)) {
        favoriteState.value = true
        callback.element = true

        scannerRepository.addFavorite(station)
        EventTracker.logEvent("favorite", "player", station.feedId)
    } else {
        scannerRepository.removeFavorite(station)
        favoriteState.value = false
        callback.element = false

        EventTracker.logEvent("unfavorite", "player", station.feedId)
    }

    scannerRepository.reportFavoriteCount()
}
