/*
 * Converts AdConfig to and from JSON by hand. fromJson walks the object's fields, maps each name
 * to an index through options and reads the value with the string or long adapter, skipping names
 * it does not know. Fields that never appear take their values from a default AdConfig. toJson
 * always writes all three fields, including a null id.
 */
package easy.radio.scanner.tuner.fmradio.config

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AdConfigJsonAdapter(moshi: Moshi): JsonAdapter<AdConfig>() {
    /**
     * selectName returns indexes in this order; reordering breaks the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mopub_id",
            "native_refresh_s", "free_m")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "mopubId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "nativeRefreshSeconds")

    override fun fromJson(reader: JsonReader): AdConfig {
        var mopubId: String? = null

        var nativeRefreshSeconds: Long? = null

        var freeMinutes: Long? = null

        // Tracks whether mopub_id appeared at all, so an explicit null is kept apart from a
        // missing key.
        var mopubIdSet: Boolean = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    mopubId = nullableStringAdapter.fromJson(reader)
                    mopubIdSet = true
                }
                // An explicit null here throws, while a missing key falls back to the default. For
                // {"free_m":5,"x":1} the result is a null id, 20 refresh seconds and 5 free
                // minutes, with x skipped.
                1 -> nativeRefreshSeconds = longAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'nativeRefreshSeconds' was null at ${reader.path}")
                2 -> freeMinutes = longAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'freeMinutes' was null at ${reader.path}")
                -1 -> {
                    // Both the name and the value are skipped so the reader lands on the next
                    // field.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // One default instance supplies every value that was not read, and copy swaps in the ones
        // that were.
        val defaultConstructor = AdConfig()

        return defaultConstructor.copy(
                mopubId = if (mopubIdSet) {
                    mopubId
                } else {
                    defaultConstructor.mopubId
                },
                nativeRefreshSeconds = nativeRefreshSeconds ?: defaultConstructor.nativeRefreshSeconds,
                freeMinutes = freeMinutes ?: defaultConstructor.freeMinutes)
    }

    override fun toJson(writer: JsonWriter, value: AdConfig?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mopub_id")
        nullableStringAdapter.toJson(writer, value.mopubId)
        writer.name("native_refresh_s")
        longAdapter.toJson(writer, value.nativeRefreshSeconds)
        writer.name("free_m")
        longAdapter.toJson(writer, value.freeMinutes)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("AdConfig").append(')')
    }
}
