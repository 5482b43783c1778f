/*
 * Reads and writes a StationResponse with Moshi, keeping total_count as an optional integer and
 * decoding docs through a list-of-Station adapter. fromJson skips unknown keys and falls back to
 * an empty list when docs is absent; toJson always writes both keys.
 */
package easy.radio.scanner.tuner.fmradio.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.io.IOException

class StationResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StationResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("total_count", "docs")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType, emptySet(), "totalCount"
    )

    /**
     * Builds the List<Station> type by hand so that Moshi can return an adapter for it; each
     * element is then parsed by whichever adapter that Moshi holds for Station.
     */
    private val listOfStationAdapter: JsonAdapter<List<Station>> = moshi.adapter(
        Util.ParameterizedTypeImpl(null, List::class.java, Station::class.java), emptySet(), "docs"
    )

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): StationResponse {
        reader.beginObject()

        var totalCount: Int? = null
        var docs: List<Station>? = null

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // total_count may be missing or null; both cases leave totalCount null.
                0 -> totalCount = this.nullableIntAdapter.fromJson(reader)
                // An absent docs key gives an empty list below, but docs present as a JSON null is
                // an error.
                1 -> {
                    docs = this.listOfStationAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'docs' was null at ${reader.path}")
                }
            }
        }
        reader.endObject()
        return StationResponse(
            totalCount = totalCount,
            docs = docs ?: emptyList()
        )
    }

    /**
     * A null StationResponse is refused, as in the other adapters.
     */
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: StationResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total_count")
        this.nullableIntAdapter.toJson(writer, value.totalCount)
        writer.name("docs")
        this.listOfStationAdapter.toJson(writer, value.docs)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(StationResponse)"
    }
}
