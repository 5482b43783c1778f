/*
 * Converts RateConfig to and from a JSON object, matching the six keys by their position in an
 * options table. fromJson reads each known key into a nullable local and skips unknown keys. After
 * the object closes, it fills any absent field from RateConfig's defaults. toJson always writes
 * all six keys in a fixed order. Both directions share one Long adapter and one Double adapter,
 * both taken from Moshi at construction.
 */
package easy.radio.scanner.tuner.fmradio.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RateConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RateConfig>() {
    /**
     * selectName returns an index into this list, so the order here must match the when branches
     * in fromJson: index 0 is minutes_until_prompt and 5 is auto_gp_s.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("minutes_until_prompt",
            "uses_until_prompt", "events_until_prompt", "max_reminds", "days_remind",
            "auto_gp_s")

    /**
     * This one adapter serves all five Long fields, even though it is requested under the first
     * field's name.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
            emptySet(), "minutesUntilPrompt")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.javaPrimitiveType,
            emptySet(), "daysRemind")

    /**
     * A key that is absent keeps its default, but a key that is present with a JSON null throws
     * JsonDataException. Example: {"max_reminds": 7} yields maxReminds 7, with every other field
     * at its default, such as minutesUntilPrompt 2880.
     */
    override fun fromJson(reader: JsonReader): RateConfig? {
        var minutesUntilPrompt: Long? = null
        var usesUntilPrompt: Long? = null
        var eventsUntilPrompt: Long? = null
        var maxReminds: Long? = null
        var daysRemind: Double? = null
        var autoGpSeconds: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> minutesUntilPrompt = longAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'minutesUntilPrompt' was null at ${reader.path}")
                1 -> usesUntilPrompt = longAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'usesUntilPrompt' was null at ${reader.path}")
                2 -> eventsUntilPrompt = longAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'eventsUntilPrompt' was null at ${reader.path}")
                3 -> maxReminds = longAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'maxReminds' was null at ${reader.path}")
                4 -> daysRemind = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'daysRemind' was null at ${reader.path}")
                5 -> autoGpSeconds = longAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'autoGpSeconds' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName consumes nothing on -1, so the name is skipped first and then its
                    // value, however nested, before the loop moves on.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Copying from a default instance gives each key that was never seen the default declared
        // in RateConfig, so the defaults live in one place.
        return RateConfig().run {
            copy(minutesUntilPrompt = minutesUntilPrompt ?: this.minutesUntilPrompt,
                    usesUntilPrompt = usesUntilPrompt ?: this.usesUntilPrompt,
                    eventsUntilPrompt = eventsUntilPrompt ?: this.eventsUntilPrompt,
                    maxReminds = maxReminds ?: this.maxReminds,
                    daysRemind = daysRemind ?: this.daysRemind,
                    autoGpSeconds = autoGpSeconds ?: this.autoGpSeconds)
        }
    }

    override fun toJson(writer: JsonWriter, value: RateConfig?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Fields equal to their defaults are still written, so reading the output back reproduces
        // the same values.
        writer.beginObject()
        writer.name("minutes_until_prompt")
        longAdapter.toJson(writer, value.minutesUntilPrompt)
        writer.name("uses_until_prompt")
        longAdapter.toJson(writer, value.usesUntilPrompt)
        writer.name("events_until_prompt")
        longAdapter.toJson(writer, value.eventsUntilPrompt)
        writer.name("max_reminds")
        longAdapter.toJson(writer, value.maxReminds)
        writer.name("days_remind")
        doubleAdapter.toJson(writer, value.daysRemind)
        writer.name("auto_gp_s")
        longAdapter.toJson(writer, value.autoGpSeconds)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RateConfig)"
}
