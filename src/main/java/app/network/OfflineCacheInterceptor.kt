/*
 * Adds a Cache-Control header to responses that lack one, choosing the value by connectivity. A
 * connected active network gets max-age 300 seconds. Otherwise the header is only-if-cached with
 * max-stale 2419200 seconds, which is 28 days. A response that already has the header passes
 * through rebuilt, and any exception becomes the code -1 envelope from ApiProvider.errorResponse.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import java.util.Collections
import java.util.TreeSet
import okhttp3.Interceptor
import okhttp3.Response

class OfflineCacheInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val originalRequest = chain.request()
            val originalResponse = chain.proceed(originalRequest)
            val headers = originalResponse.headers
            // Names are compared case-insensitively, so a header sent as cache-control also counts
            // as present.
            val headerNames = TreeSet(String.CASE_INSENSITIVE_ORDER)
            for (i in 0 until headers.size) {
                headerNames.add(headers.name(i))
            }

            if (!Collections.unmodifiableSet(headerNames).contains("Cache-Control")) {

                val conManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // A missing connectivity service or no active network leaves info null, which
                // selects the offline branch.
                val info = conManager?.activeNetworkInfo

                if (info?.isConnected == true) {
                    val responseBuilder: Response.Builder = originalResponse.newBuilder()
                    responseBuilder.header("Cache-Control", "public, max-age=" + 5 * 60)
                    return responseBuilder.build()
                } else {
                    val responseBuilder: Response.Builder = originalResponse.newBuilder()
                    responseBuilder.header(
                        "Cache-Control",
                        "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28
                    )
                    return responseBuilder.build()
                }
            } else {
                // the server already sent a Cache-Control header
                return originalResponse.newBuilder().build()
            }

        } catch (e: Exception) {
            return ApiProvider.errorResponse(e, chain.request())
        }
    }
}
