package com.tormelin.ereader.push.base

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Push messages and the device's push token: a received message goes to LiveEventBus
 * "pushMessageReceived"; the token is kept and registered with the server for the signed-in user.
 */
object PushManager {

    private const val KEY_TOKEN = "pushToken"
    private const val KEY_TOKEN_TYPE = "pushTokenType"

    private val api: PushApiService by lazy { CDHttpRequest.getApiService(PushApiService::class.java) }

    /** Hands the message (its data as JSON) to the app on the main thread. */
    suspend fun handleReceivedPushMessage(messageJson: String) {
        val message = GsonUtil.fromJsonStr(messageJson, PushMessage::class.java) ?: return
        withContext(Dispatchers.Main) {
            LiveEventBus.get("pushMessageReceived", PushMessage::class.java).post(message)
        }
    }

    /** Keeps a new token and registers it. */
    fun registerToken(token: String, type: Int) {
        AppPreferencesHelper.sharedPrefs.putString(KEY_TOKEN, token)
        AppPreferencesHelper.sharedPrefs.putInt(KEY_TOKEN_TYPE, type)
        tryRegisterToken()
    }

    /** Registers the kept token for the current user; does nothing without a token or a user. */
    fun tryRegisterToken() {
        val token = AppPreferencesHelper.sharedPrefs.getString(KEY_TOKEN)
        if (token.isNullOrBlank() || UserManager.user == null) return
        val type = AppPreferencesHelper.sharedPrefs.getInt(KEY_TOKEN_TYPE, 2)
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            ReaderHttpRequest.httpExecute {
                api.registerToken(CDHttpRequest.createRequestBody(mapOf("Token" to token, "PushType" to type)))
            } is RequestResult.Success
        }
    }
}
