/*
 * Handles the player toolbar's menu clicks. The record item logs an event and starts recording
 * through the fragment's record view model. The share item builds a link for the current station
 * and opens a share dialog filled with subject, message and tweet text. Both return true to mark
 * the click handled; any other item returns false so the toolbar handles it.
 */
package app.player

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment
import easy.radio.scanner.tuner.fmradio.ui.views.ShareDialogFragment

class ShareMenuItemListener(
    private val fragment: PlayerFragment,
) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.record) {
            EventTracker.logEventWithDefaults("player", "rec_start_clk")
            fragment.recordViewModel.startRecord()
            return true
        }
        if (item.itemId == R.id.share) {

            val feed = fragment.nowPlayingViewModel.stationAndFavorite.value?.first
            // With no station loaded yet, no dialog opens, but the share click is still logged and
            // consumed.
            if (feed != null) {
                val feedId = feed.feedId
                // With a feedId of 42, the link is the share_base_url string followed by "/sf/42".
                val url = fragment.getString(R.string.share_base_url) + "/sf/" + feedId
                ShareDialogFragment().also {
                    it.contentType = "feed"
                    it.itemId = feedId
                    it.link = url
                    it.subject =
                        fragment.getString(R.string.share_station_subject, feed.title)
                    it.message =
                        fragment.getString(R.string.share_station_message, feed.title, url)
                    it.url = fragment.getString(
                        R.string.share_station_tweet,
                        feed.title,
                        fragment.getString(R.string.twitter),
                        url
                    )
                }.show(fragment.parentFragmentManager, "player_share")
            }
            // Logged whether or not a dialog was shown.
            EventTracker.logAction("share_clk", "feed")
            return true
        }
        // Unhandled items are left for other handlers.
        return false
    }
}
