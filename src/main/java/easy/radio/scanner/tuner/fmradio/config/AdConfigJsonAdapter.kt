package easy.radio.scanner.tuner.fmradio.config

import com.squareup.moshi.JsonDataException
import w.g.a.l
import w.g.a.o
import w.g.a.s_2
import w.g.a.w_2

class AdConfigJsonAdapter(moshi: w_2): l<AdConfig>() {
    /**
     * K returns indexes in this order; reordering breaks the when branches below.
     */
    private val options: o.a = o.a.a("mopub_id",
            "native_refresh_s", "free_m")

    private val nullableStringAdapter: l<String?> = moshi.d(String::class.java, emptySet(), "mopubId")

    private val longAdapter: l<Long> = moshi.d(Long::class.javaPrimitiveType!!, emptySet(), "nativeRefreshSeconds")

    override fun a(reader: o): AdConfig {
        var mopubId: String? = null

        var nativeRefreshSeconds: Long? = null

        var freeMinutes: Long? = null

        // Separates an explicit JSON null from an absent key, so only a present null overrides the
        // default.
        var mopubIdSet: Boolean = false

        reader.g()
        while (reader.r()) {
            when (reader.K(options)) {
                0 -> {
                    mopubId = nullableStringAdapter.a(reader)
                    mopubIdSet = true
                }
                // An explicit null for a Long field throws instead of falling back to the default.
                1 -> nativeRefreshSeconds = longAdapter.a(reader) ?:
                        throw JsonDataException("Non-null value 'nativeRefreshSeconds' was null at ${reader.h()}")
                2 -> freeMinutes = longAdapter.a(reader) ?:
                        throw JsonDataException("Non-null value 'freeMinutes' was null at ${reader.h()}")
                -1 -> {
                    // Reached for keys not in options; such entries never affect the result.
                    reader.L()
                    reader.P()
                }
            }
        }
        reader.k()

        // Defaults come from the data class itself, so they cannot drift from the constructor.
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

    override fun e(writer: s_2, value: AdConfig?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all three keys on every call, in options order.
        writer.g()
        writer.s("mopub_id")
        nullableStringAdapter.e(writer, value.mopubId)
        writer.s("native_refresh_s")
        longAdapter.e(writer, value.nativeRefreshSeconds)
        writer.s("free_m")
        longAdapter.e(writer, value.freeMinutes)
        writer.n()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("AdConfig").append(')')
    }
}
