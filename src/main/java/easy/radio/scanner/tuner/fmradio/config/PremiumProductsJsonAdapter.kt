/*
 * Converts PremiumProducts to and from a JSON object via Moshi. Writing emits both keys. Reading
 * collects values for known keys and skips the rest, then copies a default instance so absent keys
 * keep their defaults.
 */
package easy.radio.scanner.tuner.fmradio.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PremiumProductsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PremiumProducts>() {
    private val options: JsonReader.Options = JsonReader.Options.of("products", "popular")
    /**
     * Requests an adapter for the parameterized type List<String>, since the raw List class alone
     * would lose the element type.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Util.ParameterizedTypeImpl(null, List::class.java, String::class.java), emptySet(), "products")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "popular")

    override fun toJson(writer: JsonWriter, value: PremiumProducts?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("products")
        listOfStringAdapter.toJson(writer, value.products)
        writer.name("popular")
        stringAdapter.toJson(writer, value.popular)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PremiumProducts)"
    }

    override fun fromJson(reader: JsonReader): PremiumProducts? {
        reader.beginObject()
        var products: List<String>? = null
        var popular: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for either key throws JsonDataException rather than reverting to the
                // default; an empty array is accepted and gives an empty list.
                0 -> products = listOfStringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'products' was null at ${reader.path}")
                1 -> popular = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'popular' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // Example: {"popular": "x", "other": 1} keeps products empty, sets popular to "x" and
        // ignores other.
        val result = PremiumProducts()
        return result.copy(
            products = products
                ?: result.products,
            popular = popular
                ?: result.popular
        )
    }

}
