/*
 * Holds a list of product id strings and one popular id, each taking its default when its JSON key
 * is absent.
 */
package easy.radio.scanner.tuner.fmradio.config

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class PremiumProducts(
    @Json(name = "products")
    val products: List<String> = emptyList(),
    @Json(name = "popular")
    val popular: String = "radio.app.pro.p1y"
)
