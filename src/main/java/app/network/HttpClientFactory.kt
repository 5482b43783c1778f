package app.network

import a0.a0_2
import android.content.Context

class HttpClientFactory(private val context: Context) : () -> a0_2 {
    override fun invoke(): a0_2 {
        val builder: a0_2.a = a0_2.a()

        // Only builder.k is set; every other setting keeps the builder default.
        builder.k = v.d0.e_2.a(context)

        return a0_2(builder)
    }
}
