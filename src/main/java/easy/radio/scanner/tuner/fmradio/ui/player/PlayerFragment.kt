/*
 * Shows the player screen for one station and keeps it in step with shared view models. In
 * onViewCreated it reads the launch arguments to start or prefill playback, then binds observers
 * to viewLifecycleOwner. Those observers write LiveData values for metadata, play icon, status,
 * favorite, recording, ads and sleep timer into views found by id. User taps go the other way,
 * through ControlClickListener and the toolbar listeners into the view models. The sleep-timer
 * sheet behavior is created at the end of onViewCreated, and back presses hide or collapse it
 * before the player is closed; onDestroyView undoes the ad and keep-screen-on setup.
 */
package easy.radio.scanner.tuner.fmradio.ui.player

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.kennyc.view.MultiStateView

import app.network.EventTracker
import app.prefs.RemoteConfigs
import easy.radio.scanner.tuner.fmradio.ui.Router
import app.ads.InterstitialAdViewModel
import app.ads.MainViewModel
import app.ads.NativeAdViewModel
import app.rater.RatePrompt
import app.recorder.RecorderViewModel
import app.util.CountdownLiveData
import app.util.MainThread
import app.player.NowPlayingViewModel
import app.media.playback.id
import com.mopub.nativeads.NativeAd
import support.common.base.extensions.general.analytics.AnalyticsHelper
import easy.radio.scanner.tuner.fmradio.RadioApp

import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.config.IAdConfig
import easy.radio.scanner.tuner.fmradio.data.Station
import easy.radio.scanner.tuner.fmradio.ui.base.BaseFragment

class PlayerFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_player

    // All view models are created through the app's shared factory.
    val mainViewModel by activityViewModels<MainViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }
    /**
     * Activity-scoped view models are shared with other fragments of the same activity, so their
     * state outlives this fragment's view.
     */
    val nowPlayingViewModel by activityViewModels<NowPlayingViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }
    /**
     * Fragment-scoped, unlike the others, so recording state is tied to this fragment instance.
     */
    val recordViewModel by viewModels<RecorderViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }
    val nativeAdViewModel by activityViewModels<NativeAdViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }
    private val interstitialAdViewModel by activityViewModels<InterstitialAdViewModel> { AnalyticsHelper.fragmentViewModelFactory(this) }

    /**
     * Null until setupSleepTimer runs; the back handler checks for null before using it.
     */
    private var sleepTimerBehavior: BottomSheetBehavior<*>? = null
    /**
     * Non-null accessor that throws a NullPointerException if read before setupSleepTimer has
     * assigned the behavior.
     */
    val bottomSheetBehavior: BottomSheetBehavior<*> get() = sleepTimerBehavior!!
    /**
     * Taken from the "key_from" argument; every use falls back to "unknown" when it is absent.
     */
    private var fromSource: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().apply {
            // Hardware volume keys adjust the music stream while this activity is in front.
            volumeControlStream = AudioManager.STREAM_MUSIC
            // Handle back press: sleep timer > close player.
            onBackPressedDispatcher.addCallback(this@PlayerFragment,
                object : OnBackPressedCallback(true) {
                    // Registered with the fragment as lifecycle owner, so it only takes back
                    // presses while the fragment is started and is dropped when it is destroyed.
                    override fun handleOnBackPressed() {
                        val behavior = sleepTimerBehavior
                        when {
                            // Only an expanded sheet takes the back press; a collapsed or hidden
                            // sheet, or no sheet at all, lets closePlayer run.
                            behavior != null && behavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                                // If currently expanded, hide or collapse it.
                                if (behavior.isHideable && behavior.skipCollapsed) {
                                    behavior.state = BottomSheetBehavior.STATE_HIDDEN
                                } else {
                                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                                }
                            }
                            else -> closePlayer()
                        }
                    }
                }
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The native ad is tied to this view; a recreated view gets a new one through the ad
        // observers.
        nativeAdViewModel.destroyAd()
        // Pairs with the addFlags call in onViewCreated, so the screen may sleep again once the
        // player view is gone.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Keep the screen on while the player is shown.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_down)
        // The down arrow closes the player directly, without the sheet check the back handler
        // does.
        toolbar.setNavigationOnClickListener(PlayerFragmentClickListener())
        toolbar.inflateMenu(R.menu.menu_player)
        toolbar.setOnMenuItemClickListener(app.player.ShareMenuItemListener(this))

        // One listener serves every control; onClick picks the action by view id.
        val controlClickListener = ControlClickListener()
        view.findViewById<ImageView>(R.id.icon_play_pause)
            .setOnClickListener(controlClickListener)
        view.findViewById<ImageView>(R.id.info_icon).setOnClickListener(controlClickListener)
        view.findViewById<ImageView>(R.id.icon_favorite).setOnClickListener(controlClickListener)
        view.findViewById<ImageView>(R.id.icon_skip_previous)
            .setOnClickListener(controlClickListener)
        view.findViewById<ImageView>(R.id.icon_skip_next).setOnClickListener(controlClickListener)
        view.findViewById<ImageView>(R.id.icon_timer).setOnClickListener(controlClickListener)
        view.findViewById<AppCompatTextView>(R.id.action_remove_ads)
            .setOnClickListener(controlClickListener)
        view.findViewById<TextView>(R.id.action_stop_record).setOnClickListener(
            controlClickListener
        )

        // Playback starts only when a non-empty feed id is passed; a missing or empty id leaves
        // the player idle. The id is taken out once acted on (here in pause mode, else by
        // app.player.PlayFeedObserver), so a recreated view does not act on it again.
        arguments?.let { bdl ->
            bdl.getString("key_feed_id")?.takeIf { it.isNotEmpty() }?.let { feedId ->
                val targetPause = bdl.getBoolean("key_target_pause")
                // Optional; when present, title and votes are shown at once instead of waiting for
                // metadata.
                val targetStation = bdl.getParcelable<Station>("key_station")
                fromSource = bdl.getString("key_from")
                // Pause mode sends the request through mainViewModel and logs no action_play
                // event.
                if (targetPause) {
                    // Pause mode
                    mainViewModel.playFeedId(feedId, fromSource ?: "unknown")
                    bdl.remove("key_feed_id")
                } else {
                    // Prefills the header and marks the status as connecting until
                    // StatusMessageObserver replaces it.
                    if (targetStation != null) {
                        view.findViewById<TextView>(R.id.title_view).text =
                            targetStation.title
                        view.findViewById<TextView>(R.id.status_view).text =
                            getString(R.string.connecting)
                        view.findViewById<TextView>(R.id.votes_view).text =
                            targetStation.votesText(requireContext())
                        nowPlayingViewModel.initWithStation(targetStation)
                    } else {
                        nowPlayingViewModel.initWithFeedId(feedId)
                    }
                    // Logged only on the non-pause path, with the same "unknown" fallback for the
                    // source.
                    EventTracker.logEventWithDefaults("action_play", "play", fromSource ?: "unknown")
                }
            }
        }

        nowPlayingViewModel.metadataLiveData.observe(viewLifecycleOwner, app.player.MediaItemObserver(this))
        nowPlayingViewModel.playIconResource.observe(viewLifecycleOwner, PlayPauseIconObserver())
        recordViewModel.elapsedTime.observe(viewLifecycleOwner, app.player.ElapsedTimeObserver(this))
        nowPlayingViewModel.statusText.observe(viewLifecycleOwner, StatusMessageObserver())
        nowPlayingViewModel.favoriteStateLive.observe(viewLifecycleOwner, FavoriteIconObserver())
        // Both observers get every stationAndFavorite value; this inner one only forwards a
        // non-null station to recordViewModel.
        nowPlayingViewModel.stationAndFavorite.observe(viewLifecycleOwner, PlayFeedObserver())
        nowPlayingViewModel.stationAndFavorite.observe(viewLifecycleOwner, app.player.PlayFeedObserver(this))
        // adsVisible and reloadSignalFlow share one observer class, and both load ads when true.
        nativeAdViewModel.adsVisible.observe(viewLifecycleOwner, unnamed.PlayerReadyObserver(0, this))
        nativeAdViewModel.ads.observe(viewLifecycleOwner, AdReadyObserver())
        nativeAdViewModel.reloadSignalFlow.observe(viewLifecycleOwner, unnamed.PlayerReadyObserver(1, this))
        // Loaded on each view creation so closePlayer can show it; later loads come only from the
        // reload signal.
        interstitialAdViewModel.loadAds(requireActivity())
        // Only an explicit true reloads; false or null is ignored.
        interstitialAdViewModel.reloadSignalFlow.observe(viewLifecycleOwner, Observer { if (it == true) interstitialAdViewModel.loadAds(requireActivity()) })
        recordViewModel.recordingState.observe(viewLifecycleOwner, RecordingStateObserver())

        // Must run after the view exists, since it looks up the sheet view and observes with
        // viewLifecycleOwner.
        setupSleepTimer(view)
    }

    /**
     * Navigates up, showing an interstitial first when allowed. A missing config makes the check
     * false, so navigation is immediate. showIfReady is called only when enablePlayerExit is true,
     * because && stops early. When an ad is shown, navigation waits 500 ms on the main thread.
     */
    fun closePlayer() {
        EventTracker.logEventWithDefaults("player", "close_player")
        val remoteConfig: IAdConfig? = RemoteConfigs.getIadConfig()
        if (remoteConfig?.enablePlayerExit == true && interstitialAdViewModel.showIfReady()) {
            MainThread.handler.postDelayed({ findNavController().navigateUp() }, 500L)
        } else {
            findNavController().navigateUp()
        }
    }

    /**
     * Fills ad_container through nativeAdViewModel.
     */
    fun showAd(nativeAd: NativeAd) {
        nativeAdViewModel.loadAd(requireView().findViewById(R.id.ad_container))
    }

    /**
     * Switches between the recording panel and the remove-ads group, so the two are never shown
     * together. The favorite icon is redrawn from the current favorite value in both branches, and
     * a null value counts as not favorite. The indicator's drawable must be an AnimationDrawable,
     * or the cast throws. isRunning guards keep repeated calls with the same state from restarting
     * or re-stopping the animation.
     */
    fun setRecordingState(recording: Boolean) {
        if (recording) {
            val indicator = requireView().findViewById<ImageView>(R.id.icon_record_indicator)
            val animDrawable = indicator.drawable as AnimationDrawable
            requireView().findViewById<ImageView>(R.id.icon_favorite)
                .setImageResource(if (nowPlayingViewModel.favoriteStateLive.value == true) R.drawable.ic_fav_on else R.drawable.ic_fav_off)
            requireView().findViewById<ConstraintLayout>(R.id.record_container)
                .visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.remove_ads_group).visibility = View.GONE
            if (!animDrawable.isRunning) {
                animDrawable.start()
            }
        } else {
            val indicator = requireView().findViewById<ImageView>(R.id.icon_record_indicator)
            val animDrawable = indicator.drawable as AnimationDrawable
            requireView().findViewById<ConstraintLayout>(R.id.record_container)
                .visibility = View.GONE
            requireView().findViewById<Group>(R.id.remove_ads_group).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.icon_favorite)
                .setImageResource(if (nowPlayingViewModel.favoriteStateLive.value == true) R.drawable.ic_fav_on else R.drawable.ic_fav_off)
            if (animDrawable.isRunning) {
                animDrawable.stop()
            }
        }
    }

    /**
     * Ignores values that arrive while there is no view. An empty title falls back to the station
     * id, and the status keeps the current statusText or shows the loading string.
     */
    internal inner class MediaItemObserver : Observer<Station> {
        override fun onChanged(item: Station) {
            view?.let {
                val status = nowPlayingViewModel.statusText.value ?: getString(R.string.loading)
                it.findViewById<TextView>(R.id.title_view).text = item.title.ifEmpty {
                    item.id
                }
                it.findViewById<TextView>(R.id.status_view).text = status
                it.findViewById<TextView>(R.id.votes_view).text = item.votesText(requireContext())
                recordViewModel.setStation(item)
            }
        }
    }

    /**
     * The value is a drawable resource id chosen by nowPlayingViewModel.
     */
    internal inner class PlayPauseIconObserver : Observer<Int> {
        override fun onChanged(resId: Int) {
            requireView().findViewById<ImageView>(R.id.icon_play_pause)
                .setImageResource(resId)
        }
    }

    /**
     * Writes status text to status_view.
     */
    internal inner class StatusTextObserver : Observer<String> {
        override fun onChanged(text: String) {
            requireView().findViewById<TextView>(R.id.status_view).text = text
        }
    }

    internal inner class ElapsedTimeObserver : Observer<String> {
        override fun onChanged(time: String) {
        }
    }

    /**
     * Replaces whatever status is shown, including the "connecting" prefill from onViewCreated.
     */
    internal inner class StatusMessageObserver : Observer<String> {
        override fun onChanged(text: String) {
            requireView().findViewById<TextView>(R.id.status_view).text = text
        }
    }

    /**
     * Sets the filled or outline favorite icon from the value passed in.
     */
    private inner class FavoriteIconObserver : Observer<Boolean> {
        override fun onChanged(favorite: Boolean) {
            requireView().findViewById<ImageView>(R.id.icon_favorite)
                .setImageResource(if (favorite) R.drawable.ic_fav_on else R.drawable.ic_fav_off)
        }
    }

    internal inner class PlayFeedObserver :
        Observer<Pair<Station?, Boolean>> {
        /**
         * A null pair or a null station is ignored.
         */
        override fun onChanged(data: Pair<Station?, Boolean>?) {
            val station = data?.first
            if (station != null) {
                recordViewModel.setStation(station)
            }
        }
    }

    /**
     * Closes the player with the same ad and navigation rules as closePlayer.
     */
    internal inner class PlayerFragmentClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            closePlayer()
        }
    }

    internal inner class ShareMenuItemListener : Toolbar.OnMenuItemClickListener {
        /**
         * Returns true only when the share item is tapped and a station is known; with no station
         * it returns false and shares nothing.
         */
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == R.id.action_share) {
                val stationAndFavorite =
                    nowPlayingViewModel.stationAndFavorite.value
                val targetStation = stationAndFavorite?.first ?: return false
                // launch share intent.
                val sendIntent = Intent().apply {
                    // The message is built from share_message_format with the station title and
                    // homepage, and a chooser lets the user pick the target app.
                    val msg = getString(
                        R.string.share_message_format,
                        targetStation.title,
                        targetStation.homepage
                    )
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, msg)
                    type = "text/plain"
                }
                requireActivity().startActivity(
                    Intent.createChooser(
                        sendIntent,
                        getString(R.string.share)
                    )
                )
                return true
            }
            return false
        }
    }

    /**
     * Every emission, null included, reloads the ad into ad_container; the value itself is not
     * read.
     */
    private inner class AdReadyObserver : Observer<Any?> {
        override fun onChanged(nativeAds: Any?) {
            nativeAdViewModel.loadAd(
                requireView()
                    .findViewById(R.id.ad_container)
            )
        }
    }

    /**
     * Ignores the value and always switches the multi-state view to its content state.
     */
    private inner class PlayerReadyObserver : Observer<Boolean> {
        override fun onChanged(visible: Boolean) {
            requireView().findViewById<MultiStateView>(R.id.multiStateView)
                .viewState = MultiStateView.ViewState.CONTENT
        }
    }

    /**
     * Forwards each recording change to setRecordingState so the panel, icons and animation match.
     */
    private inner class RecordingStateObserver : Observer<Boolean> {
        override fun onChanged(recording: Boolean) {
            setRecordingState(recording)
        }
    }

    /**
     * The sheet state comes from the view model; the safe call does nothing if no behavior is set.
     */
    private inner class BottomSheetStateObserver : Observer<Int> {
        override fun onChanged(@BottomSheetBehavior.State state: Int) {
            sleepTimerBehavior?.state = state
        }
    }

    /**
     * BottomSheetBehavior.from throws IllegalArgumentException if sleep_timer is not a
     * CoordinatorLayout child with a bottom sheet behavior.
     */
    private fun setupSleepTimer(parent: View) {
        // Bottom sheet.
        sleepTimerBehavior = BottomSheetBehavior.from(parent.findViewById<View>(R.id.sleep_timer))
        nowPlayingViewModel.sleepTimerStateFlow.observe(
            viewLifecycleOwner,
            BottomSheetStateObserver()
        )
        // The countdown comes from the shared CountdownLiveData, not from nowPlayingViewModel.
        CountdownLiveData.timeLeft.observe(viewLifecycleOwner, app.player.CountdownObserver(this))
    }

    /**
     * Copies the seconds left into nowPlayingViewModel.sleepCountdown on each tick.
     */
    private inner class CountdownObserver : Observer<Int> {
        override fun onChanged(timeSec: Int) {
            nowPlayingViewModel.sleepCountdown = timeSec
        }
    }

    inner class ControlClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.icon_play_pause -> {
                    nowPlayingViewModel.onPlayPauseClick(
                        mainViewModel,
                        fromSource ?: "unknown"
                    )
                    // Play/pause and favorite taps count as uses for the rate prompt.
                    recordRatePromptUse()
                }
                R.id.icon_favorite -> {
                    // onFavoriteClick returns the new state, and the toast reports it: true shows
                    // "added", false shows "removed".
                    val favorite = nowPlayingViewModel.onFavoriteClick()
                    if (favorite) {
                        Toast.makeText(requireContext(), R.string.favorite_added, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(requireContext(), R.string.favorite_removed, Toast.LENGTH_SHORT).show()
                    }
                    recordRatePromptUse()
                }
                R.id.icon_timer -> {
                    nowPlayingViewModel.openSleepTimerSheet()
                }
                // Opens the pro screen tagged with its source, then hides the ad area here. The
                // multi-state view goes EMPTY and the remove-ads group and ad container go GONE.
                // They stay hidden until an observer resets them.
                R.id.action_remove_ads -> {
                    findNavController().navigate(
                        R.id.proFragment,
                        bundleOf("key_from" to "play_page_no_ads")
                    )
                    requireView().findViewById<MultiStateView>(R.id.multiStateView)
                        .viewState = MultiStateView.ViewState.EMPTY
                    requireView().findViewById<Group>(R.id.remove_ads_group).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.ad_container).visibility =
                        View.GONE

                    // Record event.
                    EventTracker.logEventWithDefaults("player", "remove_ad_clk")
                    EventTracker.logEventWithDefaults("ads_close", "player")
                }
                R.id.action_stop_record -> {
                    // Record event.
                    EventTracker.logEventWithDefaults("player", "rec_stop_clk")
                    // The panel is updated at once rather than waiting for recordingState to
                    // report the stop.
                    recordViewModel.stopRecord()
                    setRecordingState(false)
                }
                R.id.info_icon -> {
                    // Record event.
                    EventTracker.logEventWithDefaults("player", "info_clk")
                    // Reads the theme's colorSecondary, with magenta as the default; recycle runs
                    // in finally even if getColor throws.
                    val typedValue = requireContext()
                        .obtainStyledAttributes(null, intArrayOf(R.attr.colorSecondary))
                    val color = typedValue.let {
                        try {
                            it.getColor(0, Color.MAGENTA)
                        } finally {
                            it.recycle()
                        }
                    }
                    // CSS rgba needs alpha as a fraction. For example, alpha 255 becomes 255 / 255
                    // = 1.0.
                    val parsedColor =
                        "rgba(${Color.red(color)}, ${Color.green(color)}, ${Color.blue(
                            color
                        )}, ${Color.alpha(color) / 255.0f})"
                    // With no known station nothing opens; only the click event is logged.
                    val station = nowPlayingViewModel.stationAndFavorite.value?.first
                    station?.let { sourceStation ->
                        // Station fields are escaped so they are shown as text in the page.
                        val title = TextUtils.htmlEncode(sourceStation.title.toString())
                        val homepage = TextUtils.htmlEncode(sourceStation.homepage.toString())
                        // Builds a small page in the theme color, with the title and then the
                        // homepage above a dashed rule.
                        val data = "<!DOCTYPE html><html lang=\"en\"><head> <meta charset=\"UTF-8\" /><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,minimum-scale=1,user-scalable=no\"><meta http-equiv=\"X-UA-Compatible\" content=\"ie=edge\" /><style media=\"screen\">html{padding: 0; margin: 0;} body{ line-height: 1.5; color: $parsedColor;font-family: Roboto, Helvetica, Arial, sans-serif; padding: 10px; margin: 0; }hr{border: 1px dashed;}*{word-break: break-word;white-space: normal;box-sizing:border-box; }</style></head><body> $title <p>$homepage <hr> </body></html>"
                        Router.openStationInfoPage(requireActivity(), data)
                    }

                }
            }
        }
    }

    /**
     * Every call records a use. The prompt is asked for only when the device is online and the
     * prompt is due; the flag is set to true but never cleared here.
     */
    private fun recordRatePromptUse() {
        RatePrompt.recordUse(RadioApp.appContext, true)
        val context = RadioApp.appContext
        // The rate prompt is asked for only when online and due; otherwise nothing changes.
        if (RatePrompt.isNetworkConnected(context) &&
            RatePrompt.shouldShowRatePrompt(context)
        ) {
            mainViewModel.ratePromptDue.value = true
        }
    }
}
