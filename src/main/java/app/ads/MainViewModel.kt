/*
 * Holds shared state for the main screen and starts playback through a MediaSessionConnection.
 * fetchRemoteConfig runs an asynchronous fetch, then publishes whether it succeeded and passes the
 * rate settings to RatePrompt. playFeed records the station in StationLibrary and user prefs, then
 * calls playFeedId. playFeedId reads the session's current playback state and metadata to choose
 * between stopping, resuming and starting a new media id. Each decision uses the connection's
 * LiveData values at the moment of the call, so the outcome follows whatever the session last
 * reported.
 */
package app.ads

import android.app.Application
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING
import android.support.v4.media.session.PlaybackStateCompat.STATE_CONNECTING
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.livedata.ReadOnlyLiveData
import app.livedata.asReadOnly
import app.media.playback.MediaSessionConnection
import app.media.playback.StationLibrary
import app.prefs.RemoteConfigs
import app.prefs.UserPrefs
import app.rater.RatePrompt
import easy.radio.scanner.tuner.fmradio.config.RateConfig
import easy.radio.scanner.tuner.fmradio.data.Station
import app.network.EventTracker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import debug.trace.TraceEvent
import debug.trace.TraceResult
import timber.log.Timber

class MainViewModel(
  application: Application,
  mediaSessionConnection: MediaSessionConnection
) : AndroidViewModel(application) {

  /**
   * Written only by the remote config completion callback and exposed read-only as
   * remoteConfigFetched; it holds true when fetchAndActivate succeeded.
   */
  private val remoteConfigFetchedData = MutableLiveData<Boolean>()
  val remoteConfigFetched: LiveData<Boolean> = remoteConfigFetchedData

  /**
   * Starts true, so the mini player is visible until MiniPlayerMediaObserver finds neither current
   * media nor a saved last feed.
   */
  val miniPlayerShown = MutableLiveData(true)

  val ratePromptDue = MutableLiveData(false)
  val ratePromptDueFlow: ReadOnlyLiveData<Boolean> = ratePromptDue.asReadOnly()

  var feedId: String? = null

  fun showMiniPlayer(show: Boolean) {
    val start = System.currentTimeMillis()
    // Assigns only on a change, so observers are not notified again when the same visibility is
    // requested twice.
    if (miniPlayerShown.value != show) {
      miniPlayerShown.value = show
    }
    TraceResult.print("MainViewModel", "showMiniPlayer", System.currentTimeMillis() - start, "void")
  }

  /**
   * Fetch RemoteConfig values and activate them, then apply the rate config to the rate prompt.
   */
  fun fetchRemoteConfig() {
    val start = System.currentTimeMillis()
    FirebaseRemoteConfig.getInstance().fetchAndActivate()
      .addOnCompleteListener {
        remoteConfigFetchedData.postValue(it.isSuccessful)
        RatePrompt.applyConfig(RemoteConfigs.getRateConfig() ?: RateConfig())
      }
    // The time printed here covers only starting the request, because the fetch itself completes
    // later in the listener.
    TraceResult.print("MainViewModel", "fetchAndActivateRemoteConfig", System.currentTimeMillis() - start, "void")
  }

  private val mediaSessionConnection = mediaSessionConnection

  /**
   * Queues the station and plays it, unless it is the item already playing and pause is false.
   */
  fun playFeed(station: Station, pause: Boolean) {
    StationLibrary.instance.add(station)
    // Stored as "feedId|title"; MiniPlayerMediaObserver splits this value on "|" to show the last
    // station when nothing is loaded.
    UserPrefs.prefs.putString("last_feed", "${station.feedId}|${station.title}")
    val state = mediaSessionConnection.playbackState.value?.state
    val current = mediaSessionConnection.metadata.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
    // Example: the current media id equals station.feedId, the state is STATE_PLAYING and pause is
    // false, so this returns and playback continues. With pause true, playFeedId runs instead and
    // stops the same item.
    if (!pause && current == station.feedId &&
        (state == STATE_PLAYING || state == STATE_BUFFERING || state == STATE_CONNECTING)) {
      return
    }
    playFeedId(station.feedId, null)
  }

  fun playFeedId(feedId: String, from: String?) {
    val trace = TraceEvent("MainViewModel", "playFeedId")
    trace.param("feedId", feedId)
    trace.param("from", from)
    trace.print()
    val start = System.currentTimeMillis()
    // While the session is disconnected the request is dropped, not queued, and no analytics event
    // is logged.
    if (mediaSessionConnection.connected.value != true) {
      Timber.d("Try to play feed by id, but mediaSessionConnection is not connected")
      TraceResult.print("MainViewModel", "playFeedId", System.currentTimeMillis() - start, "void")
      return
    }
    val state = mediaSessionConnection.playbackState.value
    // Taps are ignored while buffering, so a second tap cannot stop or restart a stream that is
    // still loading.
    if (state != null && state.state == STATE_BUFFERING) {
      TraceResult.print("MainViewModel", "playFeedId", System.currentTimeMillis() - start, "void")
      return
    }
    val metadata: MediaMetadataCompat? = mediaSessionConnection.metadata.value
    val transportControls = mediaSessionConnection.transportControls
    val playbackState = mediaSessionConnection.playbackState.value
    if (playbackState != null) {
      val enabled =
        playbackState.state == STATE_BUFFERING ||
            playbackState.state == STATE_PLAYING ||
            playbackState.state == STATE_CONNECTING ||
            playbackState.state == STATE_PAUSED
      if (enabled) {
        // mediaId is null without metadata and "" when the metadata has no media id, so a
        // non-empty feedId never matches either and goes to playFromMediaId.
        val mediaId =
          if (metadata != null) metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: "" else null
        if (feedId == mediaId) {
          val currentState = mediaSessionConnection.playbackState.value
          if (currentState != null) {
            // STATE_BUFFERING already returned above. STATE_CONNECTING counts as playing only with
            // a negative position, and then the tap stops playback.
            val isPlayingNow = currentState.state == STATE_PLAYING ||
                currentState.state == STATE_CONNECTING && currentState.position < 0
            if (isPlayingNow) {
              transportControls.stop()
              EventTracker.logEventWithDefaults("action_play", "stop", from)
            } else {
              // Resuming needs ACTION_PLAY, or ACTION_PLAY_PAUSE while paused; otherwise only a
              // warning is logged and no command is sent.
              val playAction = (currentState.actions and PlaybackStateCompat.ACTION_PLAY) != 0L
              val playPauseAction = (currentState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0L
              if (playAction || (playPauseAction && currentState.state == STATE_PAUSED)) {
                transportControls.play()
                EventTracker.logEventWithDefaults("action_play", "play", from)
              } else {
                Timber.w(
                  "Playable item clicked but neither play nor " +
                      "pause are enabled! (feedId=$feedId)"
                )
              }
            }
          }
        } else {
          // A different item was chosen, so its id is started from scratch whatever the current
          // item is doing.
          transportControls.playFromMediaId(feedId, null)
          EventTracker.logEventWithDefaults("action_play", "play", from)
        }
      } else {
        // States outside the four listed, such as STATE_STOPPED, STATE_NONE or STATE_ERROR, start
        // the feed anew.
        transportControls.playFromMediaId(feedId, null)
        EventTracker.logEventWithDefaults("action_play", "play", from)
      }
    } else {
      transportControls.playFromMediaId(feedId, null)
      EventTracker.logEventWithDefaults("action_play", "play", from)
    }
    TraceResult.print("MainViewModel", "playFeedId", System.currentTimeMillis() - start, "void")

  }

}
