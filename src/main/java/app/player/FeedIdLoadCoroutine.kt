/*
 * Loads a station by feed id into the view model; any non-success result shows the sheet instead,
 * and the favorite flag is read afterwards.
 */
package app.player

import app.data.result.Result

internal suspend fun NowPlayingViewModel.loadFeedId(feedId: String) {
    stationLiveData.addSource(scannerRepository.getStation(feedId)) {
        if (it is Result.Success) {
            sheetVisibility.value = false
            stationLiveData.value = it.data
        } else {
            sheetVisibility.value = true
        }
    }
    favoriteState.value = scannerRepository.isFavorite(feedId)
}
