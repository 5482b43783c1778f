package easy.radio.scanner.tuner.fmradio.config

import androidx.annotation.Keep
import w.g.a.k
import w.g.a.m

/**
 * Absent JSON keys keep these defaults: 20-second refresh, 10 free minutes.
 */
@Keep
@m(generateAdapter = true)
data class AdConfig(
    @k(name = "mopub_id")
    var mopubId: String? = null,

    @k(name = "native_refresh_s")
    val nativeRefreshSeconds: Long = 20L,

    @k(name = "free_m")
    val freeMinutes: Long = 10L
)
