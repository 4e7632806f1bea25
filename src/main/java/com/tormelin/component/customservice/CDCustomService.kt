package com.tormelin.component.customservice

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.room.Room
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.db.CustomServiceDb
import com.tormelin.component.customservice.db.CustomServiceDbDao
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.CustomServiceUser
import com.tormelin.component.customservice.repository.FeedbackRepository
import com.tormelin.component.customservice.repository.PageDataLoader
import com.tormelin.component.customservice.view.ConversationActivity
import com.tormelin.component.customservice.view.CustomServiceBaseActivity
import com.tormelin.component.customservice.view.MessageListActivity
import com.tormelin.ereader.ActivityStack
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The help chat: its entry points, its message store, and the pull of new messages from the
 * server (every [PULL_INTERVAL_MS] while a chat screen is on top; each pull posts
 * "pullMessageInterval_cdc_cs" so the screens reload).
 */
object CDCustomService {

    const val INTENT_KEY_SEND_ID = "sendId"

    private const val PULL_INTERVAL_MS = 5000L

    interface OnCustomServiceListener {
        fun onContactServiceBtnClick()
    }

    var onCustomServiceListener: OnCustomServiceListener? = null

    val application: Application
        get() = CDComponent.context.applicationContext as Application

    private var db: CustomServiceDb? = null
    private var dbPath = ""

    /** The message store of the logged-in user: each user keeps their own conversations. */
    val dbDao: CustomServiceDbDao
        @Synchronized get() {
            val path = application.getDatabasePath("cdc_cs_msg_${CDComponent.getInstance().userId}.db").path
            if (path != dbPath) {
                db?.close()
                db = Room.databaseBuilder(application, CustomServiceDb::class.java, path).build()
                dbPath = path
            }
            return db!!.msgDao()
        }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var pullJob: Job? = null

    /** The logged-in user, the "self" side of every chat. */
    fun selfUser(): CustomServiceUser = CDComponent.getInstance().let {
        CustomServiceUser(it.userId, it.userNickname, it.userHeadUrl, it.userHeadFrameUrl)
    }

    fun reportPageDataLoadTiming(durationInMillis: Long) {
        Log.d("CDCustomService", "messages pulled in $durationInMillis ms")
    }

    /** Whether a help chat screen is the app's top screen. */
    fun isInCustomServiceModule(): Boolean = ActivityStack.getTopActivity() is CustomServiceBaseActivity

    /** Starts pulling new messages, now and then every interval while a chat screen is on top. */
    @Synchronized
    fun pullMessage() {
        if (pullJob?.isActive == true) return
        pullJob = scope.launch {
            do {
                pull(true)
                delay(PULL_INTERVAL_MS)
            } while (isInCustomServiceModule())
        }
    }

    /** Pulls the new messages once (a push told of them, or a message was just sent). */
    fun fetchNewMessages() {
        scope.launch { pull(false) }
    }

    private suspend fun pull(reportTiming: Boolean) {
        val page = try {
            PageDataLoader(FeedbackRepository(), reportTiming)()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val msgs = page?.takeIf { it.statusCode == 10000 }?.responseObject?.msgList ?: return
        if (msgs.isNotEmpty()) {
            val self = selfUser()
            val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            dbDao.insert(*msgs.map { m ->
                CustomServiceDbMsg().apply {
                    threadId = m.fromUserId
                    uid = m.fromUserId
                    nickname = m.nickname
                    headUrl = m.headUrl
                    headFrameUrl = m.headFrameUrl
                    toUid = self.userId
                    toNickname = self.nickname
                    toHeadUrl = self.headUrl
                    toHeadFrameUrl = self.headFrameUrl
                    sendSuccess = true
                    beVip = m.isVip
                    timestampInMillis = if (m.sendTime > 0) m.sendTime else System.currentTimeMillis()
                    timestampStr = utc.format(Date(timestampInMillis))
                    msg = m.content
                }
            }.toTypedArray())
        }
        LiveEventBus.get<Int>("pullMessageInterval_cdc_cs").post(msgs.size)
    }

    /** The intent that opens the chat with userId (null without one), e.g. for a notification. */
    fun generateConversationNotificationIntent(
        context: Context, userId: String, nickname: String, headUrl: String, headFrameUrl: String, sendId: String
    ): Intent? {
        if (userId.isBlank()) return null
        return ConversationActivity.createIntent(context, userId, nickname, headUrl, headFrameUrl, sendId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Opens the chat with the help service. */
    fun showConversationView(context: Context) {
        start(context, Intent(context, ConversationActivity::class.java).putExtra(INTENT_KEY_SEND_ID, ""))
    }

    /** Opens the list of the user's conversations. */
    fun showMessageListView(context: Context) {
        start(context, Intent(context, MessageListActivity::class.java))
    }

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
