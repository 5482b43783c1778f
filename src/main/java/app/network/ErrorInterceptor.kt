package app.network

import a0.d0_2
import a0.h0
import a0.x_2
import java.util.Collections

class ErrorInterceptor : x_2 {

    override fun a(chain: x_2.a): h0 {
        // The cast is outside the try, so another chain type throws rather than becoming an error
        // response.
        val request = (chain as a0.m0.e.g).f

        // copy of the request with its own headers and tags
        val wrappedRequest = d0_2(
            request.b_3,
            request.c,
            request.d.l().d(),
            request.e,
            if (request.f_3.isEmpty()) emptyMap() else Collections.unmodifiableMap(LinkedHashMap(request.f_3))
        )

        // Failures from the call come back as ApiProvider responses instead of being thrown.
        return try {
            val response = (chain as a0.m0.e.g).c(wrappedRequest)
            if (response.h()) {
                ApiProvider.bodyResponse(response)
            } else {
                ApiProvider.httpErrorResponse(response)
            }
        } catch (e: Exception) {
            ApiProvider.errorResponse(e, wrappedRequest)
        }
    }
}
