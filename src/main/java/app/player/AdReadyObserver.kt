/*
 * Hands each native ad the observed value publishes to the player fragment, logging it first.
 */
package app.player

import androidx.lifecycle.Observer
import com.mopub.nativeads.NativeAd
import easy.radio.scanner.tuner.fmradio.ui.player.PlayerFragment
import timber.log.Timber

internal class AdReadyObserver<T>(private val fragment: PlayerFragment) : Observer<T> {
    override fun onChanged(response: T) {
        (response as NativeAd?)?.let {
            Timber.i("MoPubNative - Ad is ready, display ad: $it")
            fragment.showAd(it)
        }
    }
}
