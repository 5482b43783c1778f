/*
 * Provides placeholder playback state and metadata that stand in for null values from the session,
 * so observers always receive an object.
 */
package app.media.playback

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

object PlaybackDefaults {
    /**
     * STATE_NONE at position 0 and speed 0 means that nothing is loaded.
     */
    val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
            .build()

    val EMPTY_METADATA: MediaMetadataCompat = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
            .build()

    /**
     * Returns the same EMPTY_METADATA instance on every access.
     */
    val NOTHING_PLAYING: MediaMetadataCompat get() = EMPTY_METADATA
}
