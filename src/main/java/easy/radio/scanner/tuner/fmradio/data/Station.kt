package easy.radio.scanner.tuner.fmradio.data

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import easy.radio.scanner.tuner.fmradio.R
import app.util.MoshiHolder
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow

/**
 * Represents a Radio Station item.
 *
 * Properties are read from a JSON object using Moshi, with the JSON names given by [Json].
 * The station is [Parcelable] and can also be written back to JSON with [toJson].
 *
 * @property [tags] A list of categories for the station, in a comma-separated list.
 * @property [lastCheckOk] Result of the last check of the station (1 when it was online).
 * @property [isFavorite] Flag for favorite stations.
 */
@JsonClass(generateAdapter = true)
@Keep
data class Station(
    @Json(name = "changeuuid") val changeUuid: String? = null,
    @Json(name = "stationuuid") val feedId: String,
    @Json(name = "name") val title: String,
    @Json(name = "url") val url: String? = null,
    @Json(name = "url_resolved") val urlResolved: String? = null,
    @Json(name = "homepage") val homepage: String? = null,
    @Json(name = "favicon") val favicon: String? = null,
    @Json(name = "tags") val tags: String = "",
    @Json(name = "country") val country: String? = null,
    @Json(name = "countrycode") val countryCode: String? = null,
    @Json(name = "state") val state: String? = null,
    @Json(name = "language") val language: String? = null,
    @Json(name = "votes") val votes: Long = 0,
    @Json(name = "lastchangetime") val lastChangeTime: String? = null,
    @Json(name = "codec") val codec: String? = null,
    @Json(name = "bitrate") val bitrate: Long = 0,
    @Json(name = "hls") val hls: Long = 0,
    @Json(name = "lastcheckok") val lastCheckOk: Long? = null,
    @Json(name = "lastchecktime") val lastCheckTime: String? = null,
    @Json(name = "lastcheckoktime") val lastCheckOkTime: String? = null,
    @Json(name = "lastlocalchecktime") val lastLocalCheckTime: String? = null,
    @Json(name = "clicktimestamp") val clickTimestamp: String? = null,
    @Json(name = "clickcount") val clickCount: Long = 0,
    @Json(name = "clicktrend") val clickTrend: Long = 0,
    var isFavorite: Boolean = false
) : Parcelable {

    /**
     * Gets a description of the station: the country flag, the bitrate, the state and the
     * country name, each part only if available.
     * The country code is converted to a pair of regional indicator symbols (a flag emoji).
     * @return A [String] of the representation (example: "<flag> 128kbps, Milano, Italy")
     */
    fun detailsText(): String {
        val stringBuilder = StringBuilder()

        // An empty code adds neither a flag nor the trailing space.
        countryCode?.takeIf { it.isNotEmpty() }?.let {
            // Deal with special cases UK != GB
            val localizedCode = when (val upperCode = it.uppercase(Locale.US)) {
                "UK" -> "GB"
                else -> upperCode
            }
            // The space is not included in the uc string, but added later separately
            val uc1 = Character.codePointAt(localizedCode, 0) - 0x41 + 0x1F1E6
            // Both characters must exist, so a code shorter than two characters throws here. Each
            // letter A-Z maps to a regional indicator symbol: for "IT", 'I' gives 0x1F1E6 + 8 =
            // 0x1F1EE and 'T' gives 0x1F1E6 + 19 = 0x1F1F9.
            val uc2 = Character.codePointAt(localizedCode, 1) - 0x41 + 0x1F1E6
            stringBuilder.append(
                "${String(Character.toChars(uc1))}${String(Character.toChars(uc2))}"
            )
            stringBuilder.append(" ")
        }

        if (bitrate > 0) {
            stringBuilder.append("${bitrate}kbps, ")
        }

        state?.let {
            if (it.isNotEmpty()) stringBuilder.append("$it, ")
        }

        countryCode?.let {
            if (it.isNotEmpty()) {
                // This uses the raw code rather than the "UK" to "GB" mapping above.
                // displayCountry gives the name in the device's default display locale.
                val locale = Locale("${Locale.ENGLISH.language}", it.lowercase(Locale.getDefault()))
                stringBuilder.append(locale.displayCountry)
            }
        }
        return stringBuilder.toString()
    }

    /**
     * The media url of the station.
     * @return The [urlResolved] of the station.
     */
    fun mediaUrl(): String? {
        return urlResolved
    }

    /**
     * A comma-separated list of tags as a [String].
     * @return A [String] with a space after each comma.
     */
    fun tagsText(): String {
        // An empty tags string splits to one empty element and yields "". The tags "rock,pop ,
        // jazz" become "rock, pop, jazz".
        return tags.split(",").joinToString(", ") { it.trim() }
    }

    /**
     * The Moshi adapter for a [Station] object, instantiated every time it's needed.
     * @return A [String] object, JSON representation of the object.
     */
    fun toJson(): String = MoshiHolder.moshi.adapter(Station::class.java).toJson(this)

    /**
     * The votes text of the station. If the last check of the station did not succeed
     * ([lastCheckOk] != 1), the offline status is returned instead.
     *
     * @param [context] The context used to get the string resources.
     * @return A [String] with the votes in compact form, or the offline status.
     */
    fun votesText(context: Context): String {
        // A null lastCheckOk also counts as offline.
        val text = if (lastCheckOk != 1L) context.getString(R.string.status_offline) else {
            val votesText = if (votes < 1000) "$votes" else {
                // Power of 1000 selecting the suffix letter
                val exponent = (ln(votes.toDouble()) / ln(1000.0)).toInt()
                // The format uses the default locale, so the decimal separator can be a comma.
                String.format("%.1f%c", votes / 1000.0.pow(exponent), "kMGTPE"[exponent - 1])
            }
            context.getString(R.string.text_votes, votesText)
        }
        return text
    }

    /**
     * The [Station.CREATOR] implementation for parcel use.
     */
    companion object {
        @JvmField
        val CREATOR = StationCreator()

        /**
         * Reads a [Station] from a parcel in the order written by [writeToParcel].
         */
        class StationCreator : Parcelable.Creator<Station> {

            // Reads must follow the exact order and types of writeToParcel, or every later field
            // is misread. The non-null assertions hold because feedId, title and tags are non-null
            // when written.
            override fun createFromParcel(source: Parcel): Station =
                Station(
                    source.readString(),
                    source.readString()!!, // [feedId]
                    source.readString()!!, // [title]
                    source.readString(), // [url]
                    source.readString(), // [urlResolved]
                    source.readString(), // [homepage]
                    source.readString(), // [favicon]
                    source.readString()!!, // [tags]
                    source.readString(), // [country]
                    source.readString(), // [countryCode]
                    source.readString(), // [state]
                    source.readString(), // [language]
                    source.readLong(), // [votes]
                    source.readString(), // [lastChangeTime]
                    source.readString(), // [codec]
                    source.readLong(), // [bitrate]
                    source.readLong(), // [hls]
                    if (source.readInt() != 0) source.readLong()
                    else null, // [lastCheckOk]
                    source.readString(), // [lastCheckTime]
                    source.readString(), // [lastCheckOkTime]
                    source.readString(), // [lastLocalCheckTime]
                    source.readString(), // [clickTimestamp]
                    source.readLong(), // [clickCount]
                    source.readLong(), // [clickTrend]
                    source.readInt() != 0 // [isFavorite]
                )

            // The array slots stay null until the framework fills them.
            override fun newArray(size: Int): Array<Station?> = arrayOfNulls(size)
        }
    }

    /**
     * Writes the object into a parcel, in the order of the constructor parameters.
     * A nullable [lastCheckOk] is preceded by a presence flag.
     *
     * @param [dest] The parcel to write the object into.
     * @param [flags] Unused flags.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(changeUuid)
        dest.writeString(feedId)
        dest.writeString(title)
        dest.writeString(url)
        dest.writeString(urlResolved)
        dest.writeString(homepage)
        dest.writeString(favicon)
        dest.writeString(tags)
        dest.writeString(country)
        dest.writeString(countryCode)
        dest.writeString(state)
        dest.writeString(language)
        dest.writeLong(votes)
        dest.writeString(lastChangeTime)
        dest.writeString(codec)
        dest.writeLong(bitrate)
        dest.writeLong(hls)
        // The int flag tells the reader whether a long follows. Without it, a null value could not
        // be told apart, and the reads after it would shift.
        if (lastCheckOk != null) {
            dest.writeInt(1)
            dest.writeLong(lastCheckOk!!)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(lastCheckTime)
        dest.writeString(lastCheckOkTime)
        dest.writeString(lastLocalCheckTime)
        dest.writeString(clickTimestamp)
        dest.writeLong(clickCount)
        dest.writeLong(clickTrend)

        // The boolean is stored as an int, 1 or 0, and read back as != 0.
        dest.writeInt(if (isFavorite) 1 else 0)
    }

    /**
     * Mandatory override when implementing the [Parcelable] interface,
     * it has no use here.
     * @return An [Int] representing the content being represented.
     */
    override fun describeContents(): Int {
        return 0
    }
}
