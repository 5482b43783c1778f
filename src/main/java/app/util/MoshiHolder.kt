/*
 * Lazily builds one Moshi instance on first access, with Date read and written as RFC 3339
 * strings.
 */
package app.util

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date

object MoshiHolder {
    private val moshiLazy = lazy {
        val builder = Moshi.Builder()
        builder.add(Date::class.java, Rfc3339DateJsonAdapter())
        builder.build()
    }

    val moshi: Moshi get() = moshiLazy.value
}
