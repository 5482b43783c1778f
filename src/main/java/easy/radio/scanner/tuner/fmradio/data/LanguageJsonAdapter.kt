/*
 * Reads and writes Language as a JSON object with the keys name and stationcount. Both keys are
 * required and have no defaults. A null value fails inside the loop, a missing key fails after the
 * object closes, and unknown keys are skipped.
 */
package easy.radio.scanner.tuner.fmradio.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LanguageJsonAdapter(moshi: Moshi) : JsonAdapter<Language>() {
    /**
     * selectName returns 0 for name and 1 for stationcount; the when branches below depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "stationcount")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "code")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
            emptySet(), "stationCount")

    /**
     * Example: {"stationcount":3,"name":"french"} gives Language("french", 3), since key order
     * does not matter, while {"name":null} throws at once.
     */
    override fun fromJson(reader: JsonReader): Language? {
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
        // Any key never seen leaves its local null, and that null triggers the missing-property
        // error here.
        return Language(
                code = code ?: throw JsonDataException(
                        "Required property 'code' missing at ${reader.path}"),
                stationCount = stationCount ?: throw JsonDataException(
                        "Required property 'stationCount' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: Language?) {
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

    override fun toString(): String = "GeneratedJsonAdapter(Language)"
}
