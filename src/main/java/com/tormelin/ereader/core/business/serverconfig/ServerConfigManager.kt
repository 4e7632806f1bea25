package com.tormelin.ereader.core.business.serverconfig

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The server's settings for the app (web pages, caches, reports). The last ones fetched are kept
 * on the device; until the first fetch the defaults of ServerConfig hold.
 */
object ServerConfigManager {

    private const val KEY_SERVER_CONFIG = "serverConfig"

    private val prefs by lazy { SharedPrefsHelper(CDApplication.CONTEXT, "serverConfig") }

    @Volatile
    private var serverConfig: ServerConfig? = null

    fun getServerConfig(): ServerConfig = serverConfig
        ?: (GsonUtil.fromJsonStr(prefs.getString(KEY_SERVER_CONFIG), ServerConfig::class.java) ?: ServerConfig())
            .also { serverConfig = it }

    /**
     * Fetches the settings in the background; a failed fetch keeps the ones there are.
     */
    fun init() {
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            val result = ReaderHttpRequest.httpExecute {
                CDHttpRequest.getApiService(ServerConfigApi::class.java).getServerConfig(CDHttpRequest.createRequestBody())
            }
            if (result is RequestResult.Success && result.value != null) {
                serverConfig = result.value
                prefs.putString(KEY_SERVER_CONFIG, GsonUtil.toJsonStr(result.value))
            }
        }
    }

    private interface ServerConfigApi {
        @POST("c3/v1/config/getServerConfig")
        @CDResponseAnnotation
        suspend fun getServerConfig(@Body body: RequestBody): CDHttpRespData<ServerConfig?>
    }
}
