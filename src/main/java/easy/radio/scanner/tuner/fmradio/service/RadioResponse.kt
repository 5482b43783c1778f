/*
 * Generic JSON envelope with a numeric code and a typed payload, read by a Moshi generated
 * adapter.
 */
package easy.radio.scanner.tuner.fmradio.service

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadioResponse<R>(val code: Int, val data: R) {
}
