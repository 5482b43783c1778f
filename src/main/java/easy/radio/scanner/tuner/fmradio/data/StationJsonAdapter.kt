/*
 * Converts between a Station and a JSON object with Moshi, reading twenty-five known keys and
 * skipping all others. fromJson walks the object once, hands each recognized key to a typed
 * adapter picked by its index in options, and keeps the values in locals before building the
 * Station. Nullable properties carry a set flag so that an explicit JSON null differs from a
 * missing key, whereas non-null properties treat a null local as missing. toJson writes the same
 * keys fromJson recognizes, in the same order.
 */
package easy.radio.scanner.tuner.fmradio.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.io.IOException

/**
 * One instance holds its delegate adapters for reuse; each is looked up once, at construction,
 * from the Moshi passed in.
 */
class StationJsonAdapter(moshi: Moshi) : JsonAdapter<Station>() {
    /**
     * Key names are matched exactly as written, including the one camelCase key. The when branches
     * in fromJson use each key's position in this list, so reordering or inserting a name shifts
     * every later branch onto the wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "changeuuid", "stationuuid", "name", "url", "url_resolved", "homepage",
        "favicon", "tags", "country", "countrycode", "state", "language", "votes",
        "lastchangetime", "codec", "bitrate", "hls", "lastcheckok", "lastchecktime",
        "lastcheckoktime", "lastlocalchecktime", "clicktimestamp", "clickcount", "clicktrend", "isFavorite"
    )

    /**
     * Returns a JSON null as a Kotlin null; used for the string properties that may be null on
     * Station.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "changeUuid"
    )

    /**
     * Shares the String lookup with nullableStringAdapter but is typed non-null, so each use below
     * pairs it with an elvis throw that turns a JSON null into a JsonDataException naming the
     * path.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "feedId"
    )

    /**
     * Looked up for the primitive long type; each use below treats a JSON null for votes, bitrate,
     * hls, clickCount or clickTrend as an error rather than as a missing value.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!, emptySet(), "votes"
    )

    /**
     * Looked up for the boxed Long, so lastcheckok may be null in the JSON and stays null on the
     * Station.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, emptySet(), "lastCheckOk"
    )

    /**
     * Primitive boolean for isFavorite; a JSON null is rejected, just as for the primitive longs.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!, emptySet(), "isFavorite"
    )


    /**
     * Expects the reader to sit at a JSON object and consumes it through its closing brace. A
     * repeated key overwrites the earlier value, so the last occurrence wins. Fails with
     * JsonDataException when stationuuid or name is absent, or when any non-null key holds a JSON
     * null.
     */
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Station {
        reader.beginObject()

        // Every local starts null; for the non-null properties, a null left after the loop means
        // the key never appeared.
        var changeUuid: String? = null
        var feedId: String? = null
        var title: String? = null
        var url: String? = null
        var urlResolved: String? = null
        var homepage: String? = null
        var favicon: String? = null
        var tags: String? = null
        var country: String? = null
        var countryCode: String? = null
        var state: String? = null
        var language: String? = null
        var votes: Long? = null
        var lastChangeTime: String? = null
        var codec: String? = null
        var bitrate: Long? = null
        var hls: Long? = null
        var lastCheckOk: Long? = null
        var lastCheckTime: String? = null
        var lastCheckOkTime: String? = null
        var lastLocalCheckTime: String? = null
        var clickTimestamp: String? = null
        var clickCount: Long? = null
        var clickTrend: Long? = null
        var isFavorite: Boolean? = null
        // There is one flag per nullable property, set once its key is read even if the value was
        // null, which lets the copy below apply an explicit null instead of the default.
        var setUrl = false
        var setUrlResolved = false
        var setHomepage = false
        var setFavicon = false
        var setCountry = false
        var setCountryCode = false
        var setState = false
        var setLanguage = false
        var setChangeUuid = false
        var setLastChangeTime = false
        var setCodec = false
        var setLastCheckOk = false
        var setLastCheckTime = false
        var setLastCheckOkTime = false
        var setLastLocalCheckTime = false
        var setClickTimestamp = false
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when the name is not listed; it
            // consumes the name only on a match, which is why the -1 branch must skip the name and
            // then its value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    changeUuid = this.nullableStringAdapter.fromJson(reader)
                    setChangeUuid = true
                }

                // stationuuid is stored as feedId and name as title; both are required, and a JSON
                // null for either fails here before the missing-property check is reached.
                1 -> {
                    feedId = this.stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'feedId' was null at ${reader.path}")
                }

                2 -> {
                    title = this.stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
                }

                3 -> {
                    url = this.nullableStringAdapter.fromJson(reader)
                    setUrl = true
                }

                4 -> {
                    urlResolved = this.nullableStringAdapter.fromJson(reader)
                    setUrlResolved = true
                }

                5 -> {
                    homepage = this.nullableStringAdapter.fromJson(reader)
                    setHomepage = true
                }

                6 -> {
                    favicon = this.nullableStringAdapter.fromJson(reader)
                    setFavicon = true
                }

                // tags is non-null on Station, so a JSON null is an error, while an absent key
                // keeps the default through the elvis in the copy.
                7 -> {
                    tags = this.stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'tags' was null at ${reader.path}")
                }

                8 -> {
                    country = this.nullableStringAdapter.fromJson(reader)
                    setCountry = true
                }

                9 -> {
                    countryCode = this.nullableStringAdapter.fromJson(reader)
                    setCountryCode = true
                }

                10 -> {
                    state = this.nullableStringAdapter.fromJson(reader)
                    setState = true
                }

                11 -> {
                    language = this.nullableStringAdapter.fromJson(reader)
                    setLanguage = true
                }

                12 -> {
                    votes = this.longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'votes' was null at ${reader.path}")
                }

                13 -> {
                    lastChangeTime = this.nullableStringAdapter.fromJson(reader)
                    setLastChangeTime = true
                }

                14 -> {
                    codec = this.nullableStringAdapter.fromJson(reader)
                    setCodec = true
                }

                15 -> {
                    bitrate = this.longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'bitrate' was null at ${reader.path}")
                }

                16 -> {
                    hls = this.longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'hls' was null at ${reader.path}")
                }

                17 -> {
                    lastCheckOk = this.nullableLongAdapter.fromJson(reader)
                    setLastCheckOk = true
                }

                18 -> {
                    lastCheckTime = this.nullableStringAdapter.fromJson(reader)
                    setLastCheckTime = true
                }

                19 -> {
                    lastCheckOkTime = this.nullableStringAdapter.fromJson(reader)
                    setLastCheckOkTime = true
                }

                20 -> {
                    lastLocalCheckTime = this.nullableStringAdapter.fromJson(reader)
                    setLastLocalCheckTime = true
                }

                21 -> {
                    clickTimestamp = this.nullableStringAdapter.fromJson(reader)
                    setClickTimestamp = true
                }

                22 -> {
                    clickCount = this.longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'clickCount' was null at ${reader.path}")
                }

                23 -> {
                    clickTrend = this.longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'clickTrend' was null at ${reader.path}")
                }

                24 -> {
                    isFavorite = this.booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'isFavorite' was null at ${reader.path}")
                }
            }
        }
        // endObject must follow the loop so that the reader sits after this object for whatever
        // reads next, such as the next element of a list.
        reader.endObject()
        // Station is first built from only the required pair so that its defaults can be read
        // back. For example, {"stationuuid":"a","name":"b","url":null} sets setUrl, so url becomes
        // null, while the absent homepage keeps station.homepage.
        val station = Station(
            feedId = feedId ?: throw JsonDataException("Required property 'feedId' missing at ${reader.path}"),
            title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}")
        )

        // Properties absent from the JSON keep the constructor defaults
        return station.copy(
            changeUuid = if (setChangeUuid) changeUuid else station.changeUuid,
            url = if (setUrl) url else station.url,
            urlResolved = if (setUrlResolved) urlResolved else station.urlResolved,
            homepage = if (setHomepage) homepage else station.homepage,
            favicon = if (setFavicon) favicon else station.favicon,
            tags = tags ?: station.tags,
            country = if (setCountry) country else station.country,
            countryCode = if (setCountryCode) countryCode else station.countryCode,
            state = if (setState) state else station.state,
            language = if (setLanguage) language else station.language,
            votes = votes ?: station.votes,
            lastChangeTime = if (setLastChangeTime) lastChangeTime else station.lastChangeTime,
            codec = if (setCodec) codec else station.codec,
            bitrate = bitrate ?: station.bitrate,
            hls = hls ?: station.hls,
            lastCheckOk = if (setLastCheckOk) lastCheckOk else station.lastCheckOk,
            lastCheckTime = if (setLastCheckTime) lastCheckTime else station.lastCheckTime,
            lastCheckOkTime = if (setLastCheckOkTime) lastCheckOkTime else station.lastCheckOkTime,
            lastLocalCheckTime = if (setLastLocalCheckTime) lastLocalCheckTime else station.lastLocalCheckTime,
            clickTimestamp = if (setClickTimestamp) clickTimestamp else station.clickTimestamp,
            clickCount = clickCount ?: station.clickCount,
            clickTrend = clickTrend ?: station.clickTrend,
            isFavorite = isFavorite ?: station.isFavorite
        )
    }

    /**
     * Writes every property under the key fromJson reads for it, in options order; whether
     * null-valued nullable properties appear in the output depends on the writer's serializeNulls
     * setting.
     */
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: Station?) {
        // A null Station is refused here rather than written as JSON null; callers that need that
        // wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("changeuuid")
        this.nullableStringAdapter.toJson(writer, value.changeUuid)
        writer.name("stationuuid")
        this.stringAdapter.toJson(writer, value.feedId)
        writer.name("name")
        this.stringAdapter.toJson(writer, value.title)
        writer.name("url")
        this.nullableStringAdapter.toJson(writer, value.url)
        writer.name("url_resolved")
        this.nullableStringAdapter.toJson(writer, value.urlResolved)
        writer.name("homepage")
        this.nullableStringAdapter.toJson(writer, value.homepage)
        writer.name("favicon")
        this.nullableStringAdapter.toJson(writer, value.favicon)
        writer.name("tags")
        this.stringAdapter.toJson(writer, value.tags)
        writer.name("country")
        this.nullableStringAdapter.toJson(writer, value.country)
        writer.name("countrycode")
        this.nullableStringAdapter.toJson(writer, value.countryCode)
        writer.name("state")
        this.nullableStringAdapter.toJson(writer, value.state)
        writer.name("language")
        this.nullableStringAdapter.toJson(writer, value.language)
        writer.name("votes")
        this.longAdapter.toJson(writer, value.votes)
        writer.name("lastchangetime")
        this.nullableStringAdapter.toJson(writer, value.lastChangeTime)
        writer.name("codec")
        this.nullableStringAdapter.toJson(writer, value.codec)
        writer.name("bitrate")
        this.longAdapter.toJson(writer, value.bitrate)
        writer.name("hls")
        this.longAdapter.toJson(writer, value.hls)
        writer.name("lastcheckok")
        this.nullableLongAdapter.toJson(writer, value.lastCheckOk)
        writer.name("lastchecktime")
        this.nullableStringAdapter.toJson(writer, value.lastCheckTime)
        writer.name("lastcheckoktime")
        this.nullableStringAdapter.toJson(writer, value.lastCheckOkTime)
        writer.name("lastlocalchecktime")
        this.nullableStringAdapter.toJson(writer, value.lastLocalCheckTime)
        writer.name("clicktimestamp")
        this.nullableStringAdapter.toJson(writer, value.clickTimestamp)
        writer.name("clickcount")
        this.longAdapter.toJson(writer, value.clickCount)
        writer.name("clicktrend")
        this.longAdapter.toJson(writer, value.clickTrend)
        writer.name("isFavorite")
        this.booleanAdapter.toJson(writer, value.isFavorite)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapted type, useful when logging or debugging.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(Station)"
    }
}
