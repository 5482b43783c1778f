/*
 * Boolean observer singleton; onChanged ignores every value, and instance returns the object
 * itself.
 */
package app.config

import androidx.lifecycle.Observer

object RemoteConfigListener : Observer<Boolean> {

  @JvmStatic
  val instance: RemoteConfigListener get() = this

  override fun onChanged(result: Boolean?) {
  }

}
