/*
 * Keeps the station list in one CopyOnWriteArrayList held by the companion. Every StationLibrary
 * instance delegates stations to it, so all of them share the same list. add inserts or replaces
 * stations by feedId. The metadata getters convert stations to MediaMetadataCompat anew on each
 * call, and getMediaItems exposes them under the root id.
 */
package app.media.playback

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import easy.radio.scanner.tuner.fmradio.data.Station
import java.util.concurrent.CopyOnWriteArrayList
import debug.trace.TraceEvent
import debug.trace.TraceResult

class StationLibrary {
    /**
     * Delegation to the companion's Lazy; the first read creates the shared list.
     */
    val stations : List<Station> by Companion.stations

    fun getMetaData(mediaId: String): MediaMetadataCompat? {
        TraceEvent("StationLibrary", "getMetaData").apply { param("mediaId" , mediaId) }.print()
        val startTime = System.currentTimeMillis()
        // Returns the first station whose feedId matches, or null if none does.
        val metaData = stations.firstOrNull { it.feedId == mediaId }?.toMediaMetadata()
        TraceResult.print("StationLibrary", "getMetaData", System.currentTimeMillis() - startTime, metaData)
        return metaData
    }

    /**
     * Adds the station to the queue, or replaces the entry with its feedId in place.
     */
    fun add(station: Station) {
        // Writes go to the shared list, and readers iterating it see a snapshot while this runs.
        val list = Companion.stations.value
        val index = list.indexOfFirst { it.feedId == station.feedId }
        if (index >= 0) list[index] = station else list.add(station)
    }

    fun getMetaDataList(): List<MediaMetadataCompat> {
        val startTime = System.currentTimeMillis()
        // The list order is kept, which the preparer's window indices depend on.
        val metaDataList = stations.map { it.toMediaMetadata() }
        TraceResult.print("StationLibrary", "getMetaDataList", System.currentTimeMillis() - startTime, metaDataList)
        return metaDataList
    }

    companion object {

        private val stations = lazy { CopyOnWriteArrayList<Station>() }
        /**
         * This shared instance is used by RadioPlaybackPreparer and getMediaItems.
         */
        val instance = StationLibrary()

        /**
         * The root holds every queued station as a playable item; other parents are empty.
         */
        fun getMediaItems(parentMediaId: String): List<MediaBrowserCompat.MediaItem> =
                if (parentMediaId != "__EASY_RADIO_ROOT__") emptyList()
                else instance.getMetaDataList().map {
                    // The items are playable only, not browsable, so clients cannot descend into
                    // them.
                    MediaBrowserCompat.MediaItem(it.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
                }
    }
}
