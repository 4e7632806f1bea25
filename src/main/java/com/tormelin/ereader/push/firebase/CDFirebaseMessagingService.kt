/*
 * Receives Firebase Cloud Messaging callbacks. A message's key/value data is turned into a JSON
 * string and passed to PushManager on a global IO coroutine. Each new non-empty registration token
 * is passed to PushManager.registerToken.
 */
package com.tormelin.ereader.push.firebase

import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.push.base.PushManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.launch

class CDFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages with no key/value data carry nothing for PushManager, so they are dropped
        // before any coroutine starts.
        if (remoteMessage.data.isNullOrEmpty()) {
            return
        }

        // Serialization and dispatch run off the callback thread. Any exception is printed and not
        // rethrown.
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            try {
                val jsonStr = GsonUtil.toJsonStr(remoteMessage.data)
                PushManager.handleReceivedPushMessage(jsonStr)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取到Firebase生成的token后，注册token
     */
    override fun onNewToken(token: String) {
        if (token.isNotEmpty()) {
            PushManager.registerToken(token, 2)
        }
    }

    /**
     * 接收消息定义在消息体中删除的回调
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }
}
