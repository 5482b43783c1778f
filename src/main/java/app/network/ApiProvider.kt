/*
 * Builds the StationApi and DatabaseHolder once per process and wraps them in a new
 * DefaultRadioRepository on each provideRepository call. It also holds three response rewriters
 * that the interceptors use. Each rewriter turns an HTTP outcome into a 200 response whose JSON
 * body has code, msg and data fields. A successful body is nested under data with code 0. An HTTP
 * error keeps its status in code with an empty data array. An exception becomes code -1 with a
 * URL-encoded message.
 */
package app.network

import android.content.Context
import app.repository.DatabaseHolder
import app.repository.DefaultRadioRepository
import app.repository.StationRepository
import app.station.model.StationApi
import app.util.MoshiHolder
import easy.radio.scanner.tuner.fmradio.RadioApp
import okhttp3.Dispatcher
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

object ApiProvider {

    /**
     * api and localCache are each filled only inside synchronized(this) in provideRepository, and
     * Volatile makes the stored instance visible to other threads.
     */
    @Volatile
    var repository: StationRepository? = null
    @Volatile
    private var localCache: DatabaseHolder? = null
    @Volatile
    private var api: StationApi? = null

    /**
     * The whole body is read as text and placed as-is as the data value. For example, body
     * [{"name":"x"}] with message OK gives {"code": 0, "msg": "OK", "data": [{"name":"x"}]}. A
     * missing body gives "data": null.
     */
    fun bodyResponse(response: Response): Response {
        val body = response.body
        val flatBody = if (body != null) {
            // use closes the source once it has been read, so the original body is consumed here
            // and is never passed on.
            body.source().use { source ->
                // charset of the body, utf 8 by default
                val charset = body.contentType()?.charset()?.name()?.let {
                    // An unknown or malformed charset name throws IllegalArgumentException, which
                    // turns into null and falls back to UTF-8.
                    try {
                        Charset.forName(it)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } ?: Charsets.UTF_8
                source.readString(charset)
            }
        } else {
            null
        }

        val unwrapped = """{"code": 0, "msg": "${response.message}", "data": $flatBody}"""

        // The declared charset is kept when it parses. Otherwise charset=utf-8 is appended to
        // match the bytes written, so application/json becomes application/json; charset=utf-8.
        // With no content type, mediaType stays null and UTF-8 is used.
        var mediaType: MediaType? = body?.contentType()
        var charset: Charset = Charsets.UTF_8
        if (mediaType != null) {
            val mediaCharset = try {
                // invalid mime types raise exception (or return null charset)
                mediaType.charset()?.name()?.let { Charset.forName(it) }
            } catch (e: IllegalArgumentException) {
                null
            }
            if (mediaCharset != null) {
                charset = mediaCharset
            } else {
                mediaType = "$mediaType; charset=utf-8".toMediaTypeOrNull()
            }
        }

        val buffer = okio.Buffer()
        buffer.writeString(unwrapped, 0, unwrapped.length, charset)
        // buffer.size is the encoded byte count rather than the string length, so multibyte
        // characters get the right content length.
        val responseBody = buffer.asResponseBody(mediaType, buffer.size)

        // same response with code 200 and the wrapped body
        return response.newBuilder().code(200).body(responseBody).build()
    }

    /**
     * A 404 with message Not Found becomes {"code": 404, "msg": "Not Found", "data": []},
     * delivered with status 200.
     */
    fun httpErrorResponse(response: Response): Response {
        Timber.d("Http Error: ${response.code}, ${response.body?.toString()}")

        val unwrapped = """{"code": ${response.code}, "msg": "${response.message}", "data": []}"""

        val buffer = okio.Buffer()
        buffer.writeString(unwrapped, 0, unwrapped.length, Charsets.UTF_8)
        val responseBody = buffer.asResponseBody(null, buffer.size)

        // The original body is replaced and never read, so it is closed here; newBuilder still
        // copies the rest of the response.
        response.close()
        // same response with code 200 and the error body
        return response.newBuilder().code(200).body(responseBody).build()
    }

    /**
     * There is no network response to copy, so a complete response is built from the request
     * alone.
     */
    fun errorResponse(e: Exception, request: Request): Response {
        Timber.e(e, "Exception from Http layer. ${request.url}")

        val message = e.message

        // URL-encoding keeps quotes and backslashes in the message from breaking the JSON string,
        // and spaces become '+'. A null message gives an empty msg.
        val encodedMessage = if (Charset.isSupported("UTF-8")) {
            URLEncoder.encode(message ?: "", "UTF-8")
        } else {
            // fallback without charset
            URLEncoder.encode(message ?: "")
        }

        val body =
            """{"code": -1, "msg": "$encodedMessage", "data": []}"""
        val buffer = okio.Buffer()
        buffer.writeString(body, 0, body.length, Charsets.UTF_8)
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .message("Response.error()")
            .code(200)
            .headers(Headers.headersOf())
            .body(buffer.asResponseBody(null, buffer.size))
            .build()
    }

    /**
     * Both blocks lock on ApiProvider, so concurrent callers get the same api and localCache.
     */
    fun provideRepository(context: Context): StationRepository {
        val api = synchronized(this) {
            api ?: createApi(context).also { api = it }
        }

        val localCache = synchronized(this) {
            localCache ?: DatabaseHolder(context).also { localCache = it }
        }


        return DefaultRadioRepository(api, localCache)
    }

    private fun createApi(context: Context): StationApi {
        // The system property station.api.url points the app at another server, e.g. a local one.
        val baseUrl = (System.getProperty("station.api.url") ?: "https://de1.api.radio-browser.info").toHttpUrl()
        // the base url has to end with a slash
        if ("" != baseUrl.pathSegments[baseUrl.pathSegments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
        }


        val builder: OkHttpClient.Builder = OkHttpClient.Builder()

        // at most 128 requests, 10 per host
        builder.dispatcher(Dispatcher().apply {
            maxRequests = 128
            maxRequestsPerHost = 10
        })

        // callTimeout bounds the whole call, while the three below bound each connect, read and
        // write step separately.
        builder.callTimeout(5L, TimeUnit.MINUTES)
        builder.connectTimeout(20L, TimeUnit.SECONDS)
        builder.readTimeout(30L, TimeUnit.SECONDS)
        builder.writeTimeout(30L, TimeUnit.SECONDS)

        // Application interceptors run in the order they are added. OfflineCacheInterceptor
        // therefore wraps ErrorInterceptor and receives responses that ErrorInterceptor has
        // already rewritten to 200.
        builder.addInterceptor(OfflineCacheInterceptor(context))
        builder.addInterceptor(ErrorInterceptor())

        val app = context.applicationContext as RadioApp
        val callFactory: OkHttpClient = builder.build()

        // Retrofit asks its built-in converters before Moshi, because the first factory that
        // handles a type wins.
        val retrofit = Retrofit.Builder()
            .client(callFactory)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(MoshiHolder.moshi))
            .build()

        val service = StationApi::class.java
        // A non-interface StationApi could not be proxied, so this fails early.
        if (!service.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        if (service.interfaces.isNotEmpty()) {
            throw IllegalArgumentException("API interfaces must not extend other interfaces.")
        }

        // Every StationApi call is dispatched through a proxy that holds retrofit and the service
        // class.
        return retrofit.create(service)
    }

}
