package app.player

import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment

internal class PlayFeedObserver<T>(private val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {

        val pair = response as Pair<Station, Boolean?>
        // Only a true flag starts playback; false or null leaves playback untouched. So does a
        // station other than the one the player was opened for, or the pause mode. The feed id is
        // taken out of the arguments once playback starts, so a recreated view starts it once.
        val args = fragment.arguments
        if (pair.second == true && pair.first.feedId == args?.getString("key_feed_id") &&
                args.getBoolean("key_target_pause") != true) {
            // Playing from the player screen never pauses an already playing station
            fragment.mainViewModel.playFeed(pair.first, false)
            args.remove("key_feed_id")
        }
    }
}
