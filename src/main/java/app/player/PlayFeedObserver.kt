package app.player

import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment

internal class PlayFeedObserver<T>(private val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {

        val pair = response as Pair<Station, Boolean?>
        // Only a true flag starts playback; false or null leaves playback untouched.
        if (pair.second == true) {
            // Playing from the player screen never pauses an already playing station
            fragment.mainViewModel.playFeed(pair.first, false)
        }
    }
}
