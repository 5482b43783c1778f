package app.network

import android.content.Context
import coil.util.CoilUtils
import okhttp3.OkHttpClient

class HttpClientFactory(private val context: Context) : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()

        // Only the cache is set; every other setting keeps the builder default.
        builder.cache(CoilUtils.createDefaultCache(context))

        return builder.build()
    }
}
