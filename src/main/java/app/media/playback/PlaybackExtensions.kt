/*
 * Links Station data to the media session. feedId serves as the media id, and toMediaMetadata
 * fills the title, texts, icon and stream address plus two app-specific keys for tags and votes.
 * The stream address falls back from mediaUrl() to url and then to an empty string, so the builder
 * never receives null there. The foreground flag is Volatile, so a write on one thread is seen on
 * the others.
 */
package app.media.playback

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import easy.radio.scanner.tuner.fmradio.data.Station

/** Other names of the renderers factory and the queue navigator. */
typealias AudioOnlyRenderersFactory = AudioRendererFactory
typealias RadioQueueNavigator = RadioDescriptionAdapter

/** True while RadioPlaybackService runs in the foreground. */
@Volatile
var isPlayerServiceForeground = false

/** The station's id under the name the player reads. */
val Station.id: String get() = feedId

/**
 * The station as session metadata, with the tags and votes keys NowPlayingViewModel reads. The
 * download status gives the description extras, into which the preparer copies this bundle.
 */
fun Station.toMediaMetadata(): MediaMetadataCompat = MediaMetadataCompat.Builder()
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, feedId)
        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, tagsText())
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, detailsText())
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaUrl() ?: url ?: "")
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, favicon)
        .putString("radio.app.media.METADATA_KEY_TAGS", tags)
        .putLong("radio.app.media.METADATA_KEY_VOTES", votes)
        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1)
        .putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, MediaDescriptionCompat.STATUS_NOT_DOWNLOADED)
        .build()
