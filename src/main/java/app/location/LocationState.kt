/*
 * Sealed location-service state, either Enabled or Disabled, each carrying an integer message.
 */
package app.location

sealed class LocationState {

  data class Disabled(
    val message: Int = 2
  ) :LocationState()

  data class Enabled(
    val message: Int = 1
  ) :LocationState()
}
