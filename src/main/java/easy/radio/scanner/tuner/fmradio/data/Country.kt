/*
 * Holds a country code and its station count, read from the JSON keys name and stationcount. It
 * crosses Android Parcels as those two fields in a fixed order.
 */
package easy.radio.scanner.tuner.fmradio.data

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.util.Locale

/**
 * Data class for country data
 *
 * Only holds country code and station count.
 */

@JsonClass(generateAdapter = true)
data class Country(
        @Json(name = "name")
        val code: String,

        @Json(name = "stationcount")
        val stationCount: Long
): Parcelable {

    /**
     * Pairs the device language with the code as the region. For example, code DE on an English
     * device gives Germany.
     */
    fun getCountryName() : String {
        return Locale(Locale.getDefault().language, code.lowercase(Locale.getDefault())).
                displayCountry
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(code)
            writeLong(stationCount)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<Country> {
            // Reads the code and then the count, matching the order in writeToParcel; a null code
            // throws at !!.
            override fun createFromParcel(`in`: Parcel) = Country(`in`.readString()!!,
                    `in`.readLong())
            override fun newArray(size: Int): Array<Country?> {
                return Array(size) { null }
            }
        }
    }
}
