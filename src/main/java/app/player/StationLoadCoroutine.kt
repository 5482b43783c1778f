/*
 * Publishes the repository's copy of a station, or the given station itself when the lookup does
 * not succeed, hiding the sheet only on success, then reads its favorite flag.
 */
package app.player

import app.data.result.Result
import easy.radio.scanner.tuner.fmradio.data.Station

internal suspend fun NowPlayingViewModel.loadStation(station: Station) {
    stationLiveData.addSource(scannerRepository.getStation(station.feedId)) {
        if (it is Result.Success) {
            sheetVisibility.value = false
            stationLiveData.value = it.data
        } else {
            stationLiveData.value = station
        }
    }
    favoriteState.value = scannerRepository.isFavorite(station.feedId)
}
