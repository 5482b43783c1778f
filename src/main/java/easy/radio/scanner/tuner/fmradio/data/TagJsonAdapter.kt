/*
 * Reads and writes a Tag with Moshi under the keys name and stationcount, skipping any other key.
 * Both properties are required: fromJson collects them in a single pass and builds the Tag only
 * after the object closes.
 */
package easy.radio.scanner.tuner.fmradio.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.io.IOException

class TagJsonAdapter(moshi: Moshi) : JsonAdapter<Tag>() {
    /**
     * Index 0 maps to code and index 1 to stationCount in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "stationcount")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "code"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!, emptySet(), "stationCount"
    )

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Tag {
        reader.beginObject()
        var code: String? = null
        var stationCount: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for either key fails at once; a key given twice keeps its last
                // value.
                0 -> code = this.stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")

                1 -> stationCount = this.longAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'stationCount' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, so, for example, {"name":"jazz"} fails
        // here with the stationCount message.
        return Tag(
            code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
            stationCount ?: throw JsonDataException("Required property 'stationCount' missing at ${reader.path}")
        )
    }

    /**
     * Writes both keys in options order, so the output reads back through fromJson; a null Tag is
     * refused.
     */
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: Tag?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value.code)
        writer.name("stationcount")
        this.longAdapter.toJson(writer, value.stationCount)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Tag)"
    }
}
