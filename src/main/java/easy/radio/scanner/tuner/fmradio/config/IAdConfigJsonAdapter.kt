/*
 * Converts IAdConfig to and from a JSON object through Moshi, with one delegate adapter per
 * property type. Writing emits all eight keys in a fixed order. Reading matches keys against a
 * fixed option table and collects each value into a local, then copies a default instance so any
 * key that never appeared keeps its default. Unknown keys are skipped, and a JSON null for any
 * Boolean or Long key throws JsonDataException instead of falling back.
 */
package easy.radio.scanner.tuner.fmradio.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class IAdConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IAdConfig>() {
    /**
     * selectName returns a position in this list, so the order must match the when branches in
     * fromJson: 0 is enable and 7 is free_m.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "enable", "enable_player_info", "enable_player_exit", "enable_mini_stop", "mopub_id",
        "expire_s", "reload_s", "free_m"
    )

    /**
     * All four Boolean properties share this adapter; the last argument names the property in
     * Moshi's lookup errors.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "enable")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "mopubId")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "expireSeconds")

    override fun toJson(writer: JsonWriter, value: IAdConfig?) {
        // A null top-level value is rejected here; callers that need null support wrap this
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable")
        booleanAdapter.toJson(writer, value.enable)
        writer.name("enable_player_info")
        booleanAdapter.toJson(writer, value.enablePlayerInfo)
        writer.name("enable_player_exit")
        booleanAdapter.toJson(writer, value.enablePlayerExit)
        writer.name("enable_mini_stop")
        booleanAdapter.toJson(writer, value.enableMiniStop)
        writer.name("mopub_id")
        nullableStringAdapter.toJson(writer, value.mopubId)
        writer.name("expire_s")
        longAdapter.toJson(writer, value.expireSeconds)
        writer.name("reload_s")
        longAdapter.toJson(writer, value.reloadSeconds)
        writer.name("free_m")
        longAdapter.toJson(writer, value.freeMinutes)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(IAdConfig)"
    }

    /**
     * Expects the reader at the start of an object and returns a non-null IAdConfig unless an
     * exception is thrown.
     */
    override fun fromJson(reader: JsonReader): IAdConfig? {
        reader.beginObject()
        // A null local means "key not seen", because a present key either assigns a non-null value
        // or throws; later, that null selects the default.
        var enable: Boolean? = null
        var enablePlayerInfo: Boolean? = null
        var enablePlayerExit: Boolean? = null
        var enableMiniStop: Boolean? = null
        var mopubId: String? = null
        // mopubId may legitimately be null, so its local cannot tell an absent key from an
        // explicit null; bit 0x10 in this mask records that the key appeared.
        var mopubIdSet = 0
        var expireSeconds: Long? = null
        var reloadSeconds: Long? = null
        var freeMinutes: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys such as "extra" are dropped together with their whole value,
                    // nested objects included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If a key repeats, the last occurrence wins, since each match overwrites the
                    // local.
                    enable = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'enable' was null at ${reader.path}")
                }
                1 -> enablePlayerInfo = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'enablePlayerInfo' was null at ${reader.path}"
                    )
                2 -> enablePlayerExit = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'enablePlayerExit' was null at ${reader.path}"
                    )
                3 -> enableMiniStop = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'enableMiniStop' was null at ${reader.path}"
                    )
                4 -> {
                    mopubId = nullableStringAdapter.fromJson(reader)
                    mopubIdSet = mopubIdSet or 0x10
                }
                5 -> expireSeconds = longAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'expireSeconds' was null at ${reader.path}"
                    )
                6 -> reloadSeconds = longAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'reloadSeconds' was null at ${reader.path}"
                    )
                7 -> freeMinutes = longAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'freeMinutes' was null at ${reader.path}")
            }
        }
        reader.endObject()
        val result = IAdConfig()
        // Copying a fresh default supplies the declared defaults, e.g. {"enable": true} yields
        // enable true, expireSeconds 1800 and reloadSeconds 60; mopub_id takes the read value
        // whenever its key appeared, even as null, and the default otherwise.
        return result.copy(
            enable = enable
                ?: result.enable,
            enablePlayerInfo = enablePlayerInfo
                ?: result.enablePlayerInfo,
            enablePlayerExit = enablePlayerExit
                ?: result.enablePlayerExit,
            enableMiniStop = enableMiniStop
                ?: result.enableMiniStop,
            mopubId = if (mopubIdSet == 0x10) {
                mopubId
            } else {
                result.mopubId
            },
            expireSeconds = expireSeconds
                ?: result.expireSeconds,
            reloadSeconds = reloadSeconds
                ?: result.reloadSeconds,
            freeMinutes = freeMinutes
                ?: result.freeMinutes
        )
    }

}
