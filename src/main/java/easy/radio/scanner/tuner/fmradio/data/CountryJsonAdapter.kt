/*
 * Reads and writes Country as a JSON object with the keys name and stationcount. Unlike
 * RateConfig, both keys are required: fromJson throws JsonDataException when either key is missing
 * or null. Unknown keys are skipped, and keys may appear in any order.
 */
package easy.radio.scanner.tuner.fmradio.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CountryJsonAdapter(moshi: Moshi) : JsonAdapter<Country>() {
    /**
     * Index 0 maps to name and index 1 to stationcount, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "stationcount")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "code")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
            emptySet(), "stationCount")

    /**
     * Example: {"name":"FR","stationcount":12,"x":1} gives Country("FR", 12) with x skipped, while
     * {"name":"FR"} throws for the missing stationCount.
     */
    override fun fromJson(reader: JsonReader): Country? {
        var code: String? = null
        var stationCount: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'code' was null at ${reader.path}")
                1 -> stationCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'stationCount' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so a missing key is reported only once the whole
        // object has been consumed.
        return Country(
                code = code ?: throw JsonDataException(
                        "Required property 'code' missing at ${reader.path}"),
                stationCount = stationCount ?: throw JsonDataException(
                        "Required property 'stationCount' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: Country?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, in a fixed order.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.code)
        writer.name("stationcount")
        longAdapter.toJson(writer, value.stationCount)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Country)"
}
