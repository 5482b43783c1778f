/*
 * Holds six numeric prompt thresholds mapped to snake_case JSON keys. Every field has a default,
 * and the generated adapter falls back to that default when a key is absent.
 */
package easy.radio.scanner.tuner.fmradio.config

import androidx.annotation.Keep

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class RateConfig(
    @Json(name = "minutes_until_prompt")
    val minutesUntilPrompt: Long = 2880,

    @Json(name = "uses_until_prompt")
    val usesUntilPrompt: Long = 5,

    @Json(name = "events_until_prompt")
    val eventsUntilPrompt: Long = 4,

    @Json(name = "max_reminds")
    val maxReminds: Long = 2,

    @Json(name = "days_remind")
    val daysRemind: Double = 5.0,

    @Json(name = "auto_gp_s")
    val autoGpSeconds: Long = 3
)
