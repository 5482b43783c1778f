package app.network

import a0.h0
import a0.x_2
import android.content.Context
import android.net.ConnectivityManager
import java.util.Collections
import java.util.TreeSet

class OfflineCacheInterceptor(private val context: Context) : x_2 {

    override fun a(chain: x_2.a): h0 {
        try {
            val originalRequest = (chain as a0.m0.e.g).f
            val originalResponse = (chain as a0.m0.e.g).c(originalRequest)
            val headers = originalResponse.g_3
            // Case-insensitive, so a "cache-control" header also counts as present.
            val headerNames = TreeSet(String.CASE_INSENSITIVE_ORDER)
            for (i in 0 until headers.size()) {
                headerNames.add(headers.i(i))
            }

            if (!Collections.unmodifiableSet(headerNames).contains("Cache-Control")) {

                val conManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // Without a ConnectivityManager, info is null and the response is treated as
                // offline.
                val info = conManager?.activeNetworkInfo

                if (info?.isConnected == true) {
                    val responseBuilder: h0.a = h0.a(originalResponse)
                    // 5 * 60 = 300 seconds of freshness while connected.
                    responseBuilder.e("Cache-Control", "public, max-age=" + 5 * 60)
                    return responseBuilder.b()
                } else {
                    val responseBuilder: h0.a = h0.a(originalResponse)
                    responseBuilder.e(
                        "Cache-Control",
                        "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28
                    )
                    return responseBuilder.b()
                }
            } else {
                // the server already sent a Cache-Control header
                return h0.a(originalResponse).b()
            }

        } catch (e: Exception) {
            // Any exception, including one from the network call, becomes ApiProvider's error
            // response.
            return ApiProvider.errorResponse(e, (chain as a0.m0.e.g).f)
        }
    }
}
