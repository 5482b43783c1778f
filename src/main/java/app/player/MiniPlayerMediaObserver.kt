/*
 * Fills the mini player from the now-playing metadata. An empty id means nothing is loaded: the
 * saved "feedId|title" pair is shown instead, and the player is hidden only when nothing is saved.
 * A real id shows the player with the current title.
 */
package app.player

import android.widget.TextView
import androidx.lifecycle.Observer
import app.prefs.UserPrefs
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.MiniPlayerFragment

class MiniPlayerMediaObserver(
  private val fragment: MiniPlayerFragment
) : Observer<NowPlayingViewModel.NowPlayingMetadata> {

  override fun onChanged(mediaItem: NowPlayingViewModel.NowPlayingMetadata) {
    fragment.apply {
      if (mediaItem.id.isEmpty()) {
        val lastFeed = UserPrefs.prefs.getString("last_feed", null)
        if (!lastFeed.isNullOrEmpty()) {
          val split = lastFeed.split("|")
          // A saved value without "|" leaves both the view and the player's visibility unchanged.
          if (split.size >= 2) {
            feedId = split[0]
            requireView().findViewById<TextView>(R.id.title_view).text = split[1]
          }
        } else {
          mainViewModel.showMiniPlayer(false)
        }
      } else {
        mainViewModel.showMiniPlayer(true)
        feedId = mediaItem.id
        requireView().findViewById<TextView>(R.id.title_view).text = mediaItem.title
      }
    }
  }
}
