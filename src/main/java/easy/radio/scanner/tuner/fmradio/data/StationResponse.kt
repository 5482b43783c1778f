/*
 * Holds a count and a list of stations, read from an object with total_count and docs keys.
 */
package easy.radio.scanner.tuner.fmradio.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StationResponse(
    @Json(name = "total_count")
    val totalCount: Int?,
    @Json(name = "docs")
    val docs: List<Station> = emptyList()
)
