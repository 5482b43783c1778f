/*
 * Holds ad settings read from JSON, where a missing field keeps its default: no id, 20 refresh
 * seconds, 10 free minutes.
 */
package easy.radio.scanner.tuner.fmradio.config

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class AdConfig(
    @Json(name = "mopub_id")
    var mopubId: String? = null,

    @Json(name = "native_refresh_s")
    val nativeRefreshSeconds: Long = 20L,

    @Json(name = "free_m")
    val freeMinutes: Long = 10L
)
