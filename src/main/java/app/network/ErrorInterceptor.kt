/*
 * Turns every call result into a 200 JSON envelope: success goes to bodyResponse, non-2xx to
 * httpErrorResponse, and any Exception, including one raised while reading the body, goes to
 * errorResponse.
 */
package app.network

import okhttp3.Interceptor
import okhttp3.Response

class ErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // copy of the request with its own headers and tags
        val wrappedRequest = request.newBuilder().build()

        return try {
            val response = chain.proceed(wrappedRequest)
            if (response.isSuccessful) {
                ApiProvider.bodyResponse(response)
            } else {
                ApiProvider.httpErrorResponse(response)
            }
        } catch (e: Exception) {
            ApiProvider.errorResponse(e, wrappedRequest)
        }
    }
}
