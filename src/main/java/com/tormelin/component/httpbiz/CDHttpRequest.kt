/*
 * Keeps one Retrofit and the services it created, built lazily for the current base url. Any
 * change to interceptors, the event listener factory or the proxy setting drops both, so the next
 * getApiService builds a fresh client. Responses are read as Strings or Gson objects, with an
 * optional step that turns ResponseObject into text.
 */
package com.tormelin.component.httpbiz

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.tormelin.component.core.CDComponent
import com.tormelin.component.http.CDHttpRetryInterceptor
import com.tormelin.component.http.HttpRequest
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.lang.reflect.Type
import java.net.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP client: Retrofit over OkHttp and Gson, against the base url of the component
 * configs. Request bodies are JSON objects of the given map.
 */
object CDHttpRequest : HttpRequest {

    private val JSON = "application/json; charset=utf-8".toMediaType()

    private val gson = Gson()

    var isDebug = false

    /** Without it the client goes direct, past any proxy of the system. */
    var isEnableProxy = false
        set(value) {
            field = value
            reset()
        }

    /**
     * Added in order before the retry interceptor, so a retry repeats only what sits below it, not
     * these.
     */
    private val interceptors = ArrayList<Interceptor>()

    private var eventListenerFactory: EventListener.Factory? = null

    private val retryInterceptor = CDHttpRetryInterceptor()

    @Volatile
    private var retrofit: Retrofit? = null

    private val services = ConcurrentHashMap<Class<*>, Any>()

    @Synchronized
    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
        reset()
    }

    @Synchronized
    fun setEventListenerFactory(factory: EventListener.Factory) {
        eventListenerFactory = factory
        reset()
    }

    fun setRetryHostMap(retryHostMap: Map<String, String>) {
        // Copied so later edits to the caller's map do not reach it; no reset is needed, since the
        // same interceptor instance sits in every built client.
        retryInterceptor.retryHostMap = HashMap(retryHostMap)
    }

    @Synchronized
    private fun reset() {
        retrofit = null
        services.clear()
    }

    /** Built for the base url of the component configs; a new base url builds it anew. */
    @Synchronized
    private fun retrofit(): Retrofit {
        val baseUrl = CDComponent.getInstance().httpBaseUrl
        // Compared with the base url held now, so a config change is picked up on the next call; a
        // mismatch also clears the services made for the old url.
        retrofit?.let { if (it.baseUrl().toString() == baseUrl) return it else reset() }
        return buildRetrofit(baseUrl)
    }

    /**
     * Converters are tried in order: scalars first, then the ResponseObject step for flagged
     * calls, then Gson for the rest.
     */
    private fun buildRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().apply {
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            if (!isEnableProxy) proxy(Proxy.NO_PROXY)
            interceptors.forEach { addInterceptor(it) }
            addInterceptor(retryInterceptor)
            eventListenerFactory?.let { eventListenerFactory(it) }
        }.build())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(ResponseObjectToStringFactory)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build().also { retrofit = it }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getApiService(c: Class<T>): T {
        val retrofit = retrofit()
        // A service is made once per interface and reused until the next reset.
        return services.getOrPut(c) { retrofit.create(c) } as T
    }

    override fun createRequestBody(params: Map<out String?, Any?>?): RequestBody =
        gson.toJson(params ?: emptyMap<String, Any?>()).toRequestBody(JSON)

    /** For @CDResponseAnnotation(responseObjectToString = true): the ResponseObject as its JSON text. */
    private object ResponseObjectToStringFactory : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<ResponseBody, *>? {
            // Calls without the flag return null here, so Retrofit asks the next factory.
            if (annotations.none { it is CDResponseAnnotation && it.responseObjectToString }) return null
            val next = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
            return Converter<ResponseBody, Any> { body ->
                val json = JsonParser.parseString(body.string()).asJsonObject
                // Example: a ResponseObject holding the object {"a":1} is replaced by a string of
                // that same text, so an object or array reaches the next converter as a string; a
                // null or primitive value is left as is.
                json.get("ResponseObject")?.takeUnless { it.isJsonNull || it.isJsonPrimitive }?.let {
                    json.add("ResponseObject", JsonPrimitive(it.toString()))
                }
                // The rebuilt body keeps the original content type.
                next.convert(json.toString().toResponseBody(body.contentType()))
            }
        }
    }
}
