/*
 * Holds the chat between selfUser and peerUser for the screen, which observes messages and
 * loadingState. A text send builds a message, stores it to get its local id, appends it on the
 * main thread, then passes it to a send worker. sendMutex keeps those workers from running at the
 * same time. loadMessages replaces the list with the stored thread and sets which messages show a
 * time.
 */
package com.tormelin.component.customservice.view

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.CustomServiceUser
import com.tormelin.component.customservice.util.AppUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class ChatViewModel(
    val selfUser: CustomServiceUser,
    val peerUser: CustomServiceUser
) : BaseChatViewModel() {

    companion object {
        const val FLAG_NONE = 0
    }

    /**
     * 一次加载的消息条数
     */
    var pageSize = 20
    val messages by lazy {
        MutableLiveData<ArrayList<CustomServiceDbMsg>>()
    }
    private val timeoutChecker by lazy {
        GlobalTimeoutChecker()
    }

    val loadingState by lazy {
        MutableLiveData<Boolean>()
    }

    private val sendTracker by lazy {
        MessageSendTracker()
    }
    private val preferences: SharedPreferences by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDCustomService.application.getSharedPreferences("cd_custom_service_chat", Context.MODE_PRIVATE)
    }

    private val sendMutex = Mutex()

    /**
     * 把消息插入数据库
     */
    internal fun insertMessages(vararg msgs: CustomServiceDbMsg): LongArray {
        // An empty call returns an empty array without touching the store. Otherwise each returned
        // id is written to the message at the same index, so the caller's objects carry their
        // localMsgId afterwards; runCatching drops an id whose index has no message.
        return if (msgs.isEmpty()) {
            longArrayOf()
        } else {
            return CDCustomService.dbDao.insert(*msgs).apply {
                if (isNotEmpty()) {
                    forEachIndexed { index, l ->
                        runCatching {
                            msgs[index].localMsgId = l
                        }
                    }
                }
            }
        }
    }

    /**
     * 构造文字消息
     */
    internal fun buildTextMessage(text: String): CustomServiceDbMsg {
        // Self is the sender and peer the receiver, and the message starts as read and sent with
        // no time shown.
        val model = CustomServiceDbMsg()
        model.threadId = peerUser.userId
        model.uid = selfUser.userId
        model.nickname = selfUser.nickname
        model.headUrl = selfUser.headUrl
        model.headFrameUrl = selfUser.headFrameUrl
        model.toUid = peerUser.userId
        model.toNickname = peerUser.nickname
        model.toHeadUrl = peerUser.headUrl
        model.toHeadFrameUrl = peerUser.headFrameUrl
        model.hasRead = true
        model.beMyMsgType = true
        model.sendSuccess = true
        model.showTime = false
        model.timestampInMillis = System.currentTimeMillis()
        val date = Date(model.timestampInMillis)
        val locale = AppUtils.currentLocale()
        // The text is the same instant as timestampInMillis but in UTC, not the device zone; if
        // formatting throws, timestampStr is an empty string.
        val timeStr: String = try {
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            dateFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        model.timestampStr = timeStr
        model.msg.msgType = 99999
        model.msg.content = text

        return model
    }


    private fun isTimeout(start: Long, end: Long): Boolean {
        // True only for a gap over 300000 ms: start 1000 and end 301000 differ by exactly 300000
        // and give false, while end 301001 gives true.
        return end - start > 300000L
    }

    internal suspend fun sendMessage(msg: CustomServiceDbMsg) {
        // Only one SendMessageWorker runs at a time, even when several sends are launched
        // together, and it runs on the IO dispatcher while the lock is held.
        sendMutex.withLock {
            withContext(Dispatchers.IO) {
                SendMessageWorker(msg, this@ChatViewModel).invoke()
            }
        }
    }

    /**
     * Posting to the main thread lets this run off the main thread. The list is changed in place,
     * so a value a send worker re-posts still holds the message.
     */
    internal fun addMessage(msg: CustomServiceDbMsg) {
        Handler(Looper.getMainLooper()).post {
            val temp = messages.value ?: arrayListOf()
            temp.add(msg)
            messages.value = temp
        }
    }

    fun sendText(text: String) {
        // Whitespace-only text is dropped before anything is stored.
        if (text.isBlank()) {
            return
        }
        launchSend {
            val model = buildTextMessage(text)
            // Storing first means the message already has its localMsgId when it enters the list
            // and when the worker sends it.
            insertMessages(model)
            addMessage(model)
            sendMessage(model)
        }
    }

    fun sendImage(context: Context, uri: Uri) {
        launchSend(SendImageTask(context, uri, this))
    }

    /**
     * Loads the conversation from the store and marks it read; a message shows its time when it
     * is the first one or came more than 5 minutes after the one before.
     */
    fun loadMessages() {
        launchSend {
            loadingState.postValue(true)
            CDCustomService.dbDao.markThreadRead(peerUser.userId)
            val list = ArrayList(CDCustomService.dbDao.getThreadMessages(peerUser.userId))
            // i == 0 is checked first, so list[i - 1] is never read for the first message.
            list.forEachIndexed { i, m -> m.showTime = i == 0 || isTimeout(list[i - 1].timestampInMillis, m.timestampInMillis) }
            // postValue can be called from any thread, unlike the value setter used in addMessage;
            // loadingState is cleared only after the list is posted.
            messages.postValue(list)
            loadingState.postValue(false)
        }
    }
}
