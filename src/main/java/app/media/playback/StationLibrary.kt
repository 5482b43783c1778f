package app.media.playback

import android.support.v4.media.MediaMetadataCompat
import easy.radio.scanner.tuner.fmradio.data.Station
import java.util.concurrent.CopyOnWriteArrayList
import w.c.b.e.g.a.pe

class StationLibrary {
    /**
     * All instances read the one companion list, so every StationLibrary sees the same stations.
     */
    val stations : List<Station> by Companion.stations

    fun getMetaData(mediaId: String): MediaMetadataCompat? {
        w.d.a.a.a("StationLibrary", "getMetaData").apply { c("mediaId" , mediaId) }.e()
        val startTime = System.currentTimeMillis()
        // Returns the first station whose feedId equals mediaId, or null when none matches.
        val metaData = stations.firstOrNull { it.feedId == mediaId }?.toMediaMetadata()
        pe.T0("StationLibrary", "getMetaData", System.currentTimeMillis() - startTime, metaData)
        return metaData
    }

    fun getMetaDataList(): List<MediaMetadataCompat> {
        val startTime = System.currentTimeMillis()
        val metaDataList = stations.map { it.toMediaMetadata() }
        pe.T0("StationLibrary", "getMetaDataList", System.currentTimeMillis() - startTime, metaDataList)
        return metaDataList
    }

    companion object {

        /**
         * CopyOnWriteArrayList lets callers iterate while the list changes without a
         * ConcurrentModificationException.
         */
        private val stations = lazy { CopyOnWriteArrayList<Station>() }
        val instance = StationLibrary()
    }
}
