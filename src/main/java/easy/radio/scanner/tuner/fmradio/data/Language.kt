/*
 * Holds a language code and its station count, read from the JSON keys name and stationcount. It
 * crosses Android Parcels as those two fields in a fixed order.
 */
package easy.radio.scanner.tuner.fmradio.data

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Language(
        @Json(name = "name")
        val code: String,

        @Json(name = "stationcount")
        val stationCount: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(code)
            writeLong(stationCount)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Language> {
            // Reads the code and then the count, the order writeToParcel writes them; a null
            // string read back throws at !!.
            override fun createFromParcel(`in`: Parcel): Language {
                return Language(`in`.readString()!!, `in`.readLong())
            }

            override fun newArray(size: Int): Array<Language?> {
                return Array(size) { null }
            }
        }
    }

}
