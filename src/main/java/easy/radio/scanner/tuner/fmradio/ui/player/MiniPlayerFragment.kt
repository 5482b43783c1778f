/*
 * Shows the mini player bar and turns its taps into navigation or playback actions. Five LiveData
 * streams from the activity-scoped NowPlayingViewModel are each bound to an observer that receives
 * this fragment. Taps on the bar or the expand icon open the full player for the current feedId. A
 * tap on play/pause either plays through the main view model after an interstitial or opens the
 * full player asking it to pause. Navigation happens only while feedId is non-null.
 */
package easy.radio.scanner.tuner.fmradio.ui.player

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.network.EventTracker
import easy.radio.scanner.tuner.fmradio.R
import app.ads.InterstitialAdViewModel
import app.ads.MainViewModel
import app.player.NowPlayingViewModel
import app.player.MiniPlayerMediaObserver
import app.player.PlayPauseIconObserver
import app.player.StatusTextObserver
import app.player.SleepTimerCountdownObserver
import app.player.StatusMessageObserver
import app.prefs.RemoteConfigs
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment
import support.common.base.extensions.general.analytics.AnalyticsHelper

class MiniPlayerFragment : BaseFragment(), View.OnClickListener {

    /**
     * Activity scope means this fragment and the full player share one instance of each of these
     * view models.
     */
    private val interstitialAdViewModel: InterstitialAdViewModel by activityViewModels { AnalyticsHelper.fragmentViewModelFactory(this) }

    private val viewModel: NowPlayingViewModel by activityViewModels { AnalyticsHelper.fragmentViewModelFactory(this) }
    val mainViewModel: MainViewModel by activityViewModels { AnalyticsHelper.fragmentViewModelFactory(this) }
    /**
     * Public and mutable so code outside the class can set it; while it is null, taps log an event
     * but navigate nowhere.
     */
    var feedId: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_mini_player
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to viewLifecycleOwner, so the observers stop when the view is destroyed and are
        // not stacked if the view is created again.
        viewModel.metaData.observe(viewLifecycleOwner, MiniPlayerMediaObserver(this@MiniPlayerFragment))
        viewModel.playIcon.observe(viewLifecycleOwner, PlayPauseIconObserver(this@MiniPlayerFragment))
        viewModel.playbackProgress.observe(viewLifecycleOwner, StatusTextObserver(this@MiniPlayerFragment))
        viewModel.sleepTimerLiveData.observe(viewLifecycleOwner, SleepTimerCountdownObserver(this@MiniPlayerFragment))
        viewModel.statusText.observe(viewLifecycleOwner, StatusMessageObserver(this@MiniPlayerFragment))

        requireView().findViewById<ImageView>(R.id.icon_play_pause).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.mini_player_view).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.icon_expand).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val id = view?.id
        // The whole bar and the expand icon share one path, so a tap on either opens the full
        // player the same way.
        if (id == R.id.mini_player_view || id == R.id.icon_expand) {
            // Click mini bar -> navigate to full player
            val radio = feedId
            EventTracker.logAction("mini_bar_clk")
            if (feedId != null) {
                val bundle = bundleOf(
                    "key_from" to "bar",
                    "key_feed_id" to radio
                )
                findNavController().navigate(R.id.to_player, bundle)
            }
        } else if (id == R.id.icon_play_pause) {
            val isPlaying = viewModel.isPlaying();
            val radio = feedId
            EventTracker.logAction("mini_cta_clk")
            if (radio != null) {
                // The ad branch is tried only when something is already playing; a paused feed
                // always falls through to navigation.
                if (isPlaying) {
                    RemoteConfigs.getIadConfig()?.let {
                        // showIfReady is called only when enableMiniStop is true; if it returns
                        // false, the code falls through to normal navigation.
                        if(it.enableMiniStop && interstitialAdViewModel.showIfReady()) {
                            mainViewModel.playFeedId(radio, "bar")
                            // Returning here skips the navigation below, so the full player is not
                            // opened after an ad was shown.
                            return
                        }
                    }
                }

                val bundle = bundleOf(
                    "key_from" to "bar",
                    "key_target_pause" to isPlaying,
                    "key_feed_id" to radio
                )
                findNavController().navigate(R.id.to_player, bundle)

            }
        }
    }
}
