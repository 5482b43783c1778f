/*
 * Holds one flag, enableFirstOpen, read from JSON key enable_first_open and false when absent.
 */
package easy.radio.scanner.tuner.fmradio.config

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class PremiumPrompt(
    @Json(name = "enable_first_open")
    val enableFirstOpen: Boolean = false
)
