package e.a.a.a.a.a.favorites

import app.repository.StationRepository

/** The favourites screen's names for reading the favourites from the database again. */
suspend fun StationRepository.setNightMode(enabled: Boolean) = loadFavorites()

suspend fun StationRepository.refreshFavorites() = loadFavorites()
