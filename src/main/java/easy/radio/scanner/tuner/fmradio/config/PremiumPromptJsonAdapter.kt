/*
 * Converts PremiumPrompt to and from a single-key JSON object via Moshi. It reads through a
 * one-entry option table and copies a default instance, so a missing key leaves the flag false.
 */
package easy.radio.scanner.tuner.fmradio.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PremiumPromptJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PremiumPrompt>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enable_first_open")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "enableFirstOpen")

    /**
     * Writes {"enable_first_open": ...} with the current flag; a null value throws
     * NullPointerException.
     */
    override fun toJson(writer: JsonWriter, value: PremiumPrompt?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("enable_first_open")
        booleanAdapter.toJson(writer, value.enableFirstOpen)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PremiumPrompt)"
    }

    override fun fromJson(reader: JsonReader): PremiumPrompt? {
        reader.beginObject()
        var enableFirstOpen: Boolean? = null
        while (reader.hasNext()) {
            // selectName gives 0 for the one known key and -1 for anything else, which is skipped
            // along with its value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws JsonDataException instead of defaulting to false;
                // only a missing key falls back.
                0 -> enableFirstOpen = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'enableFirstOpen' was null at ${reader.path}"
                    )
            }
        }
        reader.endObject()
        val result = PremiumPrompt()
        return result.copy(
            enableFirstOpen = enableFirstOpen
                ?: result.enableFirstOpen
        )
    }

}
