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
import app.livedata.asReadOnly
import app.livedata.combine
import app.media.playback.MediaSessionConnection
import app.media.playback.PlaybackDefaults
import app.repository.StationRepository
import com.mopub.mobileads.facebookaudiencenetwork.R
import easy.radio.scanner.tuner.fmradio.data.Station
import w.c.b.e.g.a.pe

/**
 * ViewModel with the now-playing state of the media session.
 * */
class NowPlayingViewModel(
  application: Application,
  scannerRepository: StationRepository,
  mediaSessionConnection: MediaSessionConnection
) : AndroidViewModel(application) {

  private val scannerRepository: StationRepository = scannerRepository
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
  val stationAndFavorite = stationLiveData.combine(mediaSessionConnection.connected)

  val favoriteState = MutableLiveData<Boolean>()
  val favoriteStateLive: LiveData<Boolean> = favoriteState

  val sleepTimerState = MutableLiveData(4)
  val sleepTimerStateFlow = sleepTimerState.asReadOnly()

  val sheetVisibility = MutableLiveData<Boolean>()

  var playbackState = PlaybackDefaults.EMPTY_PLAYBACK_STATE

  /**
   * Metadata of the current item.
   */
  val metadataLiveData = MutableLiveData<NowPlayingMetadata>()

  /**
   * Observable current media position in ms.
   */
  val positionLiveData = MutableLiveData<Long>()
  val durationLiveData = MutableLiveData<Long>()

  val playIconResource = MutableLiveData<Int>()

  val statusText = MutableLiveData<String>()

  var observing = true

  val handler = Handler(Looper.getMainLooper())

  /**
   * A null state falls back to the empty default, and missing metadata to NOTHING_PLAYING, so
   * updateState always gets non-null values.
   */
  private val playbackStateObserver = object : Observer<PlaybackStateCompat?> {
    override fun onChanged(it: PlaybackStateCompat?) {
      playbackState = it ?: PlaybackDefaults.EMPTY_PLAYBACK_STATE
      val metadata =
          mediaSessionConnection.metadata.value ?: PlaybackDefaults.NOTHING_PLAYING
      updateState(playbackState, metadata)
    }
  }

  private val metadataObserver = object : Observer<MediaMetadataCompat?> {
    override fun onChanged(it: MediaMetadataCompat?) {
      updateState(playbackState, it!!)
    }
  }

  /**
   * Seeds idle defaults so observers have values before the session reports. Then it subscribes
   * and starts the position loop.
   */
  init {
    metadataLiveData.j(
        NowPlayingMetadata("", null, null, null, null)
    )
    positionLiveData.j(0L)
    durationLiveData.j(0L)
    playIconResource.j(R.drawable.ic_play_circle_filled)
    statusText.j(application.getString(2131820808))
    mediaSessionConnection.playbackState.g(playbackStateObserver)
    mediaSessionConnection.metadata.g(metadataObserver)
    // The loop reposts itself every 200 ms until onCleared sets observing to false.
    handler.postDelayed(PlaybackPositionUpdater(this), 200)
  }

  private fun updateState(playbackState: PlaybackStateCompat, mediaMetadata: MediaMetadataCompat) {
    val trace = w.d.a.a.a("NowPlayingViewModel", "updateState")
    trace.c("playbackState", playbackState)
    trace.c("mediaMetadata", mediaMetadata)
    trace.e()
    val start = System.currentTimeMillis()
    // Metadata without a duration (getLong gives 0 when the key is absent) is skipped, so the
    // previous item stays shown.
    if (mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) != 0L) {
      val id = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: ""
      val source = mediaMetadata.getString("radio.app.media.METADATA_KEY_TAGS")?.trim()
      val title = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)?.trim()
      val description = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)?.trim()
      val votes: Long = mediaMetadata.getLong("radio.app.media.METADATA_KEY_VOTES")
      val next =
          NowPlayingMetadata(
              id, source, title, description, votes
          )
      metadataLiveData.j(next)
    }
    // The icon and status update on every call, even when the metadata was skipped.
    playIconResource.j(if (isPlaying()) 2131231012 else R.drawable.ic_play_circle_filled)
    val app = getApplication<Application>()
    val newStatus = when (playbackState.state) {
      PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_CONNECTING -> app.getString(
          2131820805
      )
      PlaybackStateCompat.STATE_ERROR -> app.getString(2131820811)
      PlaybackStateCompat.STATE_PLAYING -> app.getString(2131820806)
      PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_STOPPED -> app.getString(
          2131820808
      )
      else -> app.getString(2131820811)
    }
    statusText.j(newStatus)
    pe.T0("NowPlayingViewModel", "updateState", System.currentTimeMillis() - start, "void")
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
   * Clearing observing stops the position loop, which checks the flag before posting again.
   */
  override fun onCleared() {
    mediaSessionConnection.playbackState.k(playbackStateObserver)
    mediaSessionConnection.metadata.k(metadataObserver)
    observing = false
  }

  /**
   * This resets to 4, the same value sleepTimerState starts with.
   */
  fun closeSleepTimerSheet() {
    val start = System.currentTimeMillis()
    sleepTimerState.l(4)
    pe.T0("NowPlayingViewModel", "closeSleepTimerSheet", System.currentTimeMillis() - start, "void")
  }

}
