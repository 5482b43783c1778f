/*
 * Base activity that reports the screen's start on resume and its end on pause to EventTracker. It
 * uses the class name unless a subclass overrides screenName, and a subclass can turn tracking off
 * through shouldTrack.
 */
package ui.web

import app.network.EventTracker
import androidx.appcompat.app.AppCompatActivity

abstract class TrackedActivity : AppCompatActivity() {

  open fun screenName() = javaClass.name

  open fun shouldTrack() = true

  override fun onPause() {
    if (shouldTrack()) EventTracker.endScreen(this, screenName())
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    if (shouldTrack()) EventTracker.trackScreen(this, screenName())
  }
}
