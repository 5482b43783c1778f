/*
 * Connects media-session play and prepare requests to ExoPlayer. A media-id request builds one
 * concatenated source from the whole station library, choosing HLS or progressive per URI. Each
 * source is tagged with its station's description for RadioDescriptionAdapter. The player is then
 * prepared and seeked to the requested station's window. The search and URI handlers only print
 * trace output.
 */
package app.media.playback

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.net.toUri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import debug.trace.TraceEvent
import debug.trace.TraceResult

class RadioPlaybackPreparer(
        stationLibrary: StationLibrary,
        private val exoPlayer: ExoPlayer,
        private val dataSourceFactory: DataSource.Factory,
        private val extractorsFactory: ExtractorsFactory) : MediaSessionConnector.PlaybackPreparer {
    /**
     * The media session offers clients only these four actions.
     */
    override fun getSupportedPrepareActions(): Long =
            PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
            PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
            PlaybackStateCompat.ACTION_PREPARE_FROM_URI or
            PlaybackStateCompat.ACTION_PLAY_FROM_URI

    override fun onPrepare(playWhenReady: Boolean) {

    }

    override fun onCommand(
            player: Player,
            command: String,
            extras: Bundle?,
            cb: ResultReceiver?): Boolean {
        // Returning false tells the connector that no custom command was handled here.
        return false
    }

    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
        // Each handler prints a trace event with its arguments, then a result line with the
        // elapsed milliseconds.
        TraceEvent("RadioPlaybackPreparer", "onPrepareFromSearch").apply { param("query" , query); param("playWhenReady" , playWhenReady); param("extras" , extras) }.print()
        val startTime = System.currentTimeMillis()
        TraceResult.print("RadioPlaybackPreparer", "onPrepareFromSearch", System.currentTimeMillis() - startTime, "void")
    }

    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
        TraceEvent("RadioPlaybackPreparer", "onPrepareFromMediaId").apply { param("mediaId" , mediaId); param("playWhenReady" , playWhenReady); param("extras" , extras) }.print()
        val startTime = System.currentTimeMillis()
        // An unknown mediaId prepares nothing; only the trace result is printed.
        StationLibrary.instance.getMetaData(mediaId)?.also { itemToPlay ->
            val metaDataList = StationLibrary.instance.getMetaDataList()
            val mediaSource = ConcatenatingMediaSource()
            // Sources are added in list order, so window index i is the station at metaDataList
            // index i.
            metaDataList.forEach { metaData ->
                // HLS playlists need their own media source
                if (metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
                   .toUri().lastPathSegment?.lowercase()?.endsWith(".m3u8") == true){

                    mediaSource.addMediaSource( HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(MediaItem.Builder().setTag(metaData.description.also { it.extras?.putAll(metaData.bundle) })
                            .setUri(metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri()).build()))
                }else {
                    mediaSource.addMediaSource( ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                            .createMediaSource(MediaItem.Builder().setTag(metaData.description.also { it.extras?.putAll(metaData.bundle) })
                            .setUri(metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri()).build()))
                }

            }
            // Missing media ids compare as "", so the chosen station's position in the same list
            // picks the start window.
            val initialWindowIndex = metaDataList.indexOfFirst {
                (it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: "") ==
                        (itemToPlay.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: "")
            }
            // This is set before prepare, so playback starts as soon as the player is ready if the
            // caller asked for it.
            exoPlayer.playWhenReady = playWhenReady
            // Both reset flags are true, so the old position and playlist state are dropped for
            // the new queue.
            exoPlayer.prepare(mediaSource, true, true)
            // C.TIME_UNSET starts the chosen window at its default position rather than at a fixed
            // time.
            exoPlayer.seekTo(initialWindowIndex, C.TIME_UNSET)
        }
        TraceResult.print("RadioPlaybackPreparer", "onPrepareFromMediaId", System.currentTimeMillis() - startTime, "void")
    }

    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
        TraceEvent("RadioPlaybackPreparer", "onPrepareFromUri").apply { param("uri" , uri); param("playWhenReady" , playWhenReady); param("extras" , extras) }.print()
        val startTime = System.currentTimeMillis()
        // As with search, nothing runs between the two trace calls.
        TraceResult.print("RadioPlaybackPreparer", "onPrepareFromUri", System.currentTimeMillis() - startTime, "void")
    }

}
