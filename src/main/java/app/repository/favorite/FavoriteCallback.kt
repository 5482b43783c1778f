package app.repository.favorite

/**
 * Declares no members, so implementing it requires nothing.
 */
interface FavoriteCallback {
}
