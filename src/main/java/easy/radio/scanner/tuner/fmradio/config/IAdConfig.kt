/*
 * Holds ad settings read from JSON. Each snake_case key maps to one property, and a missing key
 * leaves that property's default.
 */
package easy.radio.scanner.tuner.fmradio.config

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Unless overridden: enable false, enablePlayerInfo true, expireSeconds 1800, reloadSeconds 60,
 * freeMinutes 60.
 */
@JsonClass(generateAdapter = true)
@Keep
data class IAdConfig(
    @Json(name = "enable")
    var enable: Boolean = false,
    @Json(name = "enable_player_info")
    val enablePlayerInfo: Boolean = true,
    @Json(name = "enable_player_exit")
    val enablePlayerExit: Boolean = false,
    @Json(name = "enable_mini_stop")
    val enableMiniStop: Boolean = false,
    @Json(name = "mopub_id")
    var mopubId: String? = null,
    @Json(name = "expire_s")
    val expireSeconds: Long = 1800,
    @Json(name = "reload_s")
    val reloadSeconds: Long = 60,
    @Json(name = "free_m")
    val freeMinutes: Long = 60
)
