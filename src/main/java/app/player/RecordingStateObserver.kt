/*
 * Passes the observed recording flag to the player fragment's recording state, logging it first.
 */
package app.player

import androidx.lifecycle.Observer
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment
import timber.log.Timber

internal class RecordingStateObserver<T>(private val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {

        val isRecording = response as Boolean?
        Timber.i("isRecording=$isRecording")

        // Only an explicit false turns recording off; null counts as recording.
        if (isRecording == false) {
            fragment.setRecordingState(false)
        } else {
            fragment.setRecordingState(true)
        }
    }
}
