package app.network

import a0.a0_2
import a0.b0_2
import a0.d0_2
import a0.h0
import a0.i0
import a0.p
import a0.v_2
import a0.w_2
import a0.y_2
import android.content.Context
import app.repository.DatabaseHolder
import app.repository.DefaultRadioRepository
import app.repository.StationRepository
import app.station.model.RadioApi
import app.util.MoshiUtil
import d0.c0_2
import d0.x_2
import e0.a.a.d
import easy.radio.scanner.tuner.fmradio.RadioApp
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Collections
import java.util.concurrent.TimeUnit

object ApiProvider {

    @Volatile
    private var repository: StationRepository? = null
    @Volatile
    private var localCache: DatabaseHolder? = null
    @Volatile
    private var api: RadioApi? = null

    /**
     * Reads the whole body into memory and wraps it as {"code": 0, "msg": <status message>,
     * "data": <body>}. The body is inserted raw, so it must itself be JSON, and no body yields
     * "data": null.
     */
    fun bodyResponse(response: h0): h0 {
        val body = response.h
        val flatBody = if (body != null) {
            body.h().use { source ->
                // charset of the body, utf 8 by default
                val charset = body.g()?.c?.let {
                    try {
                        // An unknown charset name falls back to UTF-8.
                        Charset.forName(it)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } ?: Charsets.UTF_8
                source.h0(a0.m0.b.r(source, charset))
            }
        } else {
            null
        }

        // For message "OK" and body [1,2] this gives {"code": 0, "msg": "OK", "data": [1,2]}.
        val unwrapped = """{"code": 0, "msg": "${response.d}", "data": $flatBody}"""

        var mediaType: y_2? = body?.g()
        var charset: Charset = Charsets.UTF_8
        if (mediaType != null) {
            val mediaCharset = try {
                // invalid mime types raise exception (or return null charset)
                mediaType.c?.let { Charset.forName(it) }
            } catch (e: IllegalArgumentException) {
                null
            }
            if (mediaCharset != null) {
                charset = mediaCharset
            } else {
                // Declares utf-8 on the media type so it matches the charset used to encode the
                // new body below.
                mediaType = y_2.a.b("$mediaType; charset=utf-8")
            }
        }

        val buffer = b0.g()
        buffer.s0(unwrapped, 0, unwrapped.length, charset)
        val responseBody = i0(buffer, mediaType, buffer.b_3)

        // same response with code 200 and the wrapped body
        return h0(
            checkNotNull(response.b) { "request == null" },
            checkNotNull(response.c) { "protocol == null" },
            checkNotNull(response.d) { "message == null" },
            200,
            response.f,
            response.g_3.l().d(),
            responseBody,
            response.i,
            response.j,
            response.k,
            response.l,
            response.m,
            response.n
        )
    }

    fun httpErrorResponse(response: h0): h0 {
        d.a("Http Error: ${response.e}, ${response.h?.toString()}")

        // For a 404 with message "Not Found": {"code": 404, "msg": "Not Found", "data": []}.
        val unwrapped = """{"code": ${response.e}, "msg": "${response.d}", "data": []}"""

        val buffer = b0.g()
        buffer.s0(unwrapped, 0, unwrapped.length, Charsets.UTF_8)
        val responseBody = i0(buffer, null, buffer.b_3)

        // The original response is closed because its body is replaced and never read.
        response.close()
        // same response with code 200 and the error body
        return h0(
            checkNotNull(response.b) { "request == null" },
            checkNotNull(response.c) { "protocol == null" },
            checkNotNull(response.d) { "message == null" },
            200,
            response.f,
            response.g_3.l().d(),
            responseBody,
            response.i,
            response.j,
            response.k,
            response.l,
            response.m,
            response.n
        )
    }

    fun errorResponse(e: Exception, request: d0_2): h0 {
        d.c(e, "Exception from Http layer. ${request.b_3.j()}")

        val message = e.message

        // URL-encoding keeps quotes in the message from breaking the JSON, and a null message
        // becomes "". For example, "Read timed out" is sent as "Read+timed+out".
        val encodedMessage = if (Charset.isSupported("UTF-8")) {
            URLEncoder.encode(message ?: "", "UTF-8")
        } else {
            // fallback without charset
            URLEncoder.encode(message ?: "")
        }

        val body =
            """{"code": -1, "msg": "$encodedMessage", "data": []}"""
        val buffer = b0.g()
        buffer.s0(body, 0, body.length, Charsets.UTF_8)
        // A synthetic response with code -1 in the body but HTTP status 200 and no headers.
        return h0(
            request,
            b0_2.HTTP_1_1,
            "Response.error()",
            200,
            null,
            v_2(arrayOf(), null),
            i0(buffer, null, buffer.b_3),
            null,
            null,
            null,
            0,
            0,
            null
        )
    }

    /**
     * api and localCache are created once and shared; each call still returns a new
     * DefaultRadioRepository over them.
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

    private fun createApi(context: Context): RadioApi {
        val platform = x_2.a
        val callbacks = mutableListOf<Any>()
        val converters = mutableListOf<Any>()

        val baseUrl = w_2.f("https://de1.api.radio-browser.info")
        // the base url has to end with a slash
        if ("" != baseUrl.g_3[baseUrl.g_3.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
        }


        val builder: a0_2.a = a0_2.a()

        // at most 128 requests, 10 per host
        builder.a = p().apply {
            synchronized(this) { a = 128 }
            b()
            synchronized(this) { b_3 = 10 }
            b()
        }

        builder.s = a0.m0.b.b("timeout", 5L, TimeUnit.MINUTES)
        builder.t = a0.m0.b.b("timeout", 20L, TimeUnit.SECONDS)
        builder.u = a0.m0.b.b("timeout", 30L, TimeUnit.SECONDS)
        builder.v = a0.m0.b.b("timeout", 30L, TimeUnit.SECONDS)

        // Added in this order, OfflineCacheInterceptor runs outermost and also adds Cache-Control
        // to the responses ErrorInterceptor builds.
        builder.c_3.add(OfflineCacheInterceptor(context))
        builder.c_3.add(ErrorInterceptor())

        val app = context.applicationContext as RadioApp
        val callFactory: a0_2 = a0_2(builder)

        converters.add(d0.h0.a.a(MoshiUtil.moshi, false, false, false))
        val callbackExecutor = platform.b()
        var callAdapterFactories: MutableList<Any> = ArrayList(callbacks)
        callAdapterFactories.addAll(platform.a(callbackExecutor))
        val converterFactories: MutableList<Any> = ArrayList(1 + converters.size + platform.d())
        // Converter order matters because the first factory that handles a type wins, so d0.a() is
        // asked before Moshi.
        converterFactories.add(d0.a())
        converterFactories.addAll(converters)
        converterFactories.addAll(platform.c())

        callAdapterFactories = Collections.unmodifiableList(callAdapterFactories)
        val converterFactoriesImmutable = Collections.unmodifiableList(converterFactories)
        val retrofit = c0_2(
            callFactory,
            baseUrl,
            converterFactoriesImmutable,
            callAdapterFactories,
            callbackExecutor,
            false
        )

        val service = RadioApi::class.java
        // A non-interface RadioApi could not be proxied, so this fails early.
        if (!service.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        if (service.interfaces.isNotEmpty()) {
            throw IllegalArgumentException("API interfaces must not extend other interfaces.")
        }
        val validateEagerly = retrofit.g
        if (validateEagerly) {
            // load every service method up front so that a misconfigured one fails here
            for (method in service.declaredMethods) {
                // Static methods are skipped since they are never invoked through the proxy.
                if (!platform.f(method) && !Modifier.isStatic(method.modifiers)) {
                    retrofit.b(method)
                }
            }
        }

        // Every RadioApi call is dispatched through d0.b0_2, which holds retrofit and the service
        // class.
        return Proxy.newProxyInstance(
            service.classLoader, arrayOf(service),
            d0.b0_2(retrofit, service)
        ) as RadioApi
    }

}
