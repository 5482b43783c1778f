/*
 * Fills the player's title, details and votes text from each observed now-playing metadata value.
 */
package app.player

import android.widget.TextView
import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment

internal class MediaItemObserver<T>(private val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {
        // The cast fails for anything other than NowPlayingMetadata.
        response.let {
            (it as NowPlayingViewModel.NowPlayingMetadata).run {
                // Metadata with an empty id is skipped, so the text already shown stays; a
                // non-empty id rewrites all three views together.
                if (!id.isEmpty()) {
                    fragment.requireView().findViewById<TextView>(R.id.title_view).text = title
                    fragment.requireView().findViewById<TextView>(R.id.details_view).text = description
                    // A vote count of -1 means the station has no rating yet
                    fragment.requireView().findViewById<TextView>(R.id.votes_view).text =
                        if (votes == null || votes != -1L) fragment.getString(R.string.user_votes, votes)
                        else fragment.getString(R.string.rating_requires_at_least)
                }
            }
        }
    }
}
