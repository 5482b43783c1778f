package easy.radio.scanner.tuner.fmradio.ui.favorites

import app.repository.StationRepository

/** The favourites screen's name for reading the favourites from the database again. */
suspend fun StationRepository.refreshFavorites() = loadFavorites()
