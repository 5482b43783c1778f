/*
 * Turns the media session's playback state and metadata into LiveData for the player screens:
 * metadata, play/pause icon, status text, position and duration. Both session streams are observed
 * forever from init, and each change runs updateState with the latest value of the other stream.
 * onCleared removes both observers and clears observing. Clearing observing stops the
 * self-rescheduling PlaybackPositionUpdater that init starts. The class also holds the sleep-timer
 * sheet state, starts the countdown and forwards play/pause taps to MainViewModel.playFeedId.
 */
package app.player

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING
import android.support.v4.media.session.PlaybackStateCompat.STATE_CONNECTING
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.ads.MainViewModel
import app.util.CountdownLiveData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import app.livedata.asReadOnly
import app.livedata.combine
import app.media.playback.MediaSessionConnection
import app.media.playback.PlaybackDefaults
import app.repository.StationRepository
import easy.radio.scanner.tuner.fmradio.R
import easy.radio.scanner.tuner.fmradio.data.Station
import debug.trace.TraceEvent
import debug.trace.TraceResult

/**
 * ViewModel with the now-playing state of the media session.
 * */
class NowPlayingViewModel(
  application: Application,
  scannerRepository: StationRepository,
  mediaSessionConnection: MediaSessionConnection
) : AndroidViewModel(application) {

  val scannerRepository: StationRepository = scannerRepository
  private val mediaSessionConnection = mediaSessionConnection

  /**
   * Metadata of the item now playing.
   */
  data class NowPlayingMetadata(
    val id: String,
    val source: String?,
    val title: String?,
    val description: String?,
    val votes: Long?
  )

  val stationLiveData: MediatorLiveData<Station> = MediatorLiveData()
  /**
   * Pairs the station with the session's connected flag, so observers react to a change in either.
   */
  val stationAndFavorite = stationLiveData.combine(mediaSessionConnection.connected)

  val favoriteState = MutableLiveData<Boolean>()
  val favoriteStateLive: LiveData<Boolean> = favoriteState

  /**
   * Bottom sheet state for the sleep timer; openSleepTimerSheet sets STATE_EXPANDED and
   * closeSleepTimerSheet sets STATE_COLLAPSED.
   */
  val sleepTimerState = MutableLiveData(BottomSheetBehavior.STATE_COLLAPSED)
  val sleepTimerStateFlow = sleepTimerState.asReadOnly()

  val sheetVisibility = MutableLiveData<Boolean>()

  /**
   * Latest state the session reported, with a null report replaced by EMPTY_PLAYBACK_STATE.
   * isPlaying and PlaybackPositionUpdater read it every 200 ms.
   */
  var playbackState = PlaybackDefaults.EMPTY_PLAYBACK_STATE

  /**
   * Metadata of the current item.
   */
  val metadataLiveData = MutableLiveData<NowPlayingMetadata>()

  /**
   * Observable current media position in ms.
   */
  val positionLiveData = MutableLiveData<Long>()
  /**
   * Receives only negative values from PlaybackPositionUpdater, while positionLiveData receives
   * only positive ones; exposed as sleepTimerLiveData.
   */
  val durationLiveData = MutableLiveData<Long>()

  /** The names the mini player reads these under. */
  val metaData: LiveData<NowPlayingMetadata> get() = metadataLiveData
  val playIcon: LiveData<Int> get() = playIconResource
  val playbackProgress: LiveData<Long> get() = positionLiveData
  val sleepTimerLiveData: LiveData<Long> get() = durationLiveData

  val playIconResource = MutableLiveData<Int>()

  val statusText = MutableLiveData<String>()

  /**
   * Cleared in onCleared; once false, PlaybackPositionUpdater stops rescheduling itself.
   */
  var observing = true

  /**
   * Bound to the main looper, so the position updater runs on the main thread.
   */
  val handler = Handler(Looper.getMainLooper())

  private val playbackStateObserver = object : Observer<PlaybackStateCompat?> {
    override fun onChanged(it: PlaybackStateCompat?) {
      // The field is set before updateState runs, so isPlaying inside updateState sees this new
      // state.
      playbackState = it ?: PlaybackDefaults.EMPTY_PLAYBACK_STATE
      val metadata =
          mediaSessionConnection.metadata.value ?: PlaybackDefaults.NOTHING_PLAYING
      // Falls back to NOTHING_PLAYING when the connection has no metadata yet, so updateState gets
      // a non-null value.
      updateState(playbackState, metadata)
    }
  }

  private val metadataObserver = object : Observer<MediaMetadataCompat?> {
    override fun onChanged(it: MediaMetadataCompat?) {
      updateState(playbackState, it!!)
    }
  }

  init {
    // Initial values are posted rather than set. The empty id tells MiniPlayerMediaObserver that
    // nothing is loaded.
    metadataLiveData.postValue(
        NowPlayingMetadata("", null, null, null, null)
    )
    positionLiveData.postValue(0L)
    durationLiveData.postValue(0L)
    playIconResource.postValue(R.drawable.ic_play_circle_filled)
    statusText.postValue(application.getString(R.string.status_stopped))
    mediaSessionConnection.playbackState.observeForever(playbackStateObserver)
    mediaSessionConnection.metadata.observeForever(metadataObserver)
    // The first position update runs 200 ms after construction, and each run schedules the next.
    handler.postDelayed(PlaybackPositionUpdater(this), 200)
  }

  private fun updateState(playbackState: PlaybackStateCompat, mediaMetadata: MediaMetadataCompat) {
    val trace = TraceEvent("NowPlayingViewModel", "updateState")
    trace.param("playbackState", playbackState)
    trace.param("mediaMetadata", mediaMetadata)
    trace.print()
    val start = System.currentTimeMillis()
    // Metadata with a duration of 0 leaves metadataLiveData unchanged, but the icon and status
    // below still update.
    if (mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) != 0L) {
      val id = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: ""
      val source = mediaMetadata.getString("radio.app.media.METADATA_KEY_TAGS")?.trim()
      val title = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)?.trim()
      val description = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)?.trim()
      // getLong returns 0 for a missing key, so votes is 0 here, never null.
      val votes: Long = mediaMetadata.getLong("radio.app.media.METADATA_KEY_VOTES")
      val next =
          NowPlayingMetadata(
              id, source, title, description, votes
          )
      metadataLiveData.postValue(next)
    }
    // isPlaying reads the playbackState field, not the parameter; both observers keep the two
    // equal.
    playIconResource.postValue(if (isPlaying()) R.drawable.ic_pause_circle_filled else R.drawable.ic_play_circle_filled)
    val app = getApplication<Application>()
    // Example: STATE_CONNECTING shows the buffering text, STATE_PAUSED shows the stopped text, and
    // any unlisted state falls to the error text.
    val newStatus = when (playbackState.state) {
      PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_CONNECTING -> app.getString(
          R.string.status_buffering
      )
      PlaybackStateCompat.STATE_ERROR -> app.getString(R.string.status_error)
      PlaybackStateCompat.STATE_PLAYING -> app.getString(R.string.status_playing)
      PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_STOPPED -> app.getString(
          R.string.status_stopped
      )
      else -> app.getString(R.string.status_error)
    }
    statusText.postValue(newStatus)
    TraceResult.print("NowPlayingViewModel", "updateState", System.currentTimeMillis() - start, "void")
  }

  /**
   * True if the player is playing, buffering or connecting to a live stream, otherwise false.
   */
  fun isPlaying(): Boolean {
    val current = playbackState
    return current.state == STATE_PLAYING ||
        current.state == STATE_CONNECTING && current.position < 0 || current.state == STATE_BUFFERING || current.state == STATE_CONNECTING && current.position < 0
  }

  /**
   * observeForever ties the observers to the connection's LiveData, so they must be removed here
   * explicitly.
   */
  override fun onCleared() {
    mediaSessionConnection.playbackState.removeObserver(playbackStateObserver)
    mediaSessionConnection.metadata.removeObserver(metadataObserver)
    observing = false
  }

  fun openSleepTimerSheet() {
    sleepTimerState.value = BottomSheetBehavior.STATE_EXPANDED
  }

  /**
   * Minutes from R.array.sleep_timers; 0 turns the timer off.
   */
  fun setSleepTimer(minutes: Long) {
    // Example: 15 minutes becomes 900000 ms, while 0 or a negative value passes null to
    // CountdownLiveData.
    CountdownLiveData.start(if (minutes > 0) minutes * 60_000 else null)
  }

  var sleepCountdown = 0

  fun initWithStation(station: Station) {
    viewModelScope.launch { loadStation(station) }
  }

  fun initWithFeedId(feedId: String) {
    viewModelScope.launch { loadFeedId(feedId) }
  }

  fun onPlayPauseClick(mainViewModel: MainViewModel, from: String) {
    // Does nothing while stationLiveData has no value.
    stationLiveData.value?.let { mainViewModel.playFeedId(it.feedId, from) }
  }

  /**
   * Toggles the favourite and returns the new state; the database work goes on in the background.
   */
  fun onFavoriteClick(): Boolean {
    val added = Ref.BooleanRef()
    viewModelScope.launch { favoriteToggle(added) }
    return added.element
  }

  /**
   * This resets to STATE_COLLAPSED, the same value sleepTimerState starts with.
   */
  fun closeSleepTimerSheet() {
    val start = System.currentTimeMillis()
    sleepTimerState.value = BottomSheetBehavior.STATE_COLLAPSED
    TraceResult.print("NowPlayingViewModel", "closeSleepTimerSheet", System.currentTimeMillis() - start, "void")
  }

}
