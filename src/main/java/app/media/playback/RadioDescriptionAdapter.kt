/*
 * Gives the media session each queue entry's description by reading back the tag stored on that
 * timeline window.
 */
package app.media.playback

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

class RadioDescriptionAdapter(mediaSession: MediaSessionCompat) : TimelineQueueNavigator(mediaSession) {
    /**
     * Reused for every lookup, because getWindow fills it in place.
     */
    private val window = Timeline.Window()
    override fun getMediaDescription(
            player: Player,
            windowIndex: Int): MediaDescriptionCompat {
        // RadioPlaybackPreparer stores a MediaDescriptionCompat as this tag, so the cast depends
        // on items built there.
        return player.currentTimeline.getWindow(windowIndex, window, 0).tag as MediaDescriptionCompat
    }
}
