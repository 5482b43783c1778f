/*
 * Tag pairs a name code with its station count; it is read from JSON and can be written to and
 * rebuilt from an Android Parcel.
 */
package easy.radio.scanner.tuner.fmradio.data

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Tag(
    @Json(name = "name") val code: String,
    @Json(name = "stationcount") val stationCount: Long
) :
    Parcelable {
    /**
     * The write order here must match the read order in createFromParcel: code first, then
     * stationCount.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeLong(stationCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    class TagCreator : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            return Tag(parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tag> = TagCreator()
    }
}
