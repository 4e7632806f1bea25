/*
 * Turns push-notification data into app behaviour along two paths. When an activity opens from a
 * push, tryHandlePushMessage rebuilds a PushMessage from the launch Bundle and serializes it to
 * JSON. That JSON either runs at once through handlePushJson, or is stored under the "msg" key of
 * the "pushPrefs" preferences until handleCachedMessage reads it, runs it and removes it.
 * Separately, dispatchAction takes an incoming PushMessage, parses its act link and posts a
 * notification whose tap intent opens the reader, a custom-service conversation or SplashActivity,
 * which receives the same extras tryHandlePushMessage reads back.
 */
package com.tormelin.ereader.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.push.base.PushMessage
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.ui.activity.SplashActivity
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PushMessageHandlerUtil {


    var pushEnabled = false

    /**
     * 处理推送消息的 Bundle 数据并执行相应的操作。
     *
     * @param activity 调用方的 Activity
     * @param bundle 推送消息的 Bundle 数据
     */
    fun tryHandlePushMessage(activity: FragmentActivity, bundle: Bundle?, bookstoreFlag: Boolean) {
        // Starts empty, so a non-push bundle or a failure while reading leaves it blank and the
        // check below skips all handling.
        var pushJsonStr: String? = ""

        // isPushBundle has already confirmed the bundle is non-null and holds a "msgid" string, so
        // the !! reads below cannot fail on null.
        if (isPushBundle(bundle)) {
            try {
                val msgId = bundle!!.getString("msgid", "") // 消息id
                val uid = bundle!!.getString("uid", "") // 发起消息者
                val toUid = bundle!!.getString("touid", "") // 接收消息者
                val nick = bundle!!.getString("nick", "") // 发起消息者昵称
                val head = bundle!!.getString("head", "") // 发起消息者头像地址
                val title = bundle!!.getString("title", "") // 推送标题
                val msg = bundle!!.getString("msg", "") // 推送消息内容
                val newMsg = bundle!!.getString("newMsg", "") // 新样式推送消息内容
                val ts = bundle!!.getString("ts", "")
                val type = bundle!!.getString("type", "")
                val act = bundle!!.getString("act", "") // 推送消息给接收这的对应的动作
                val ts2 = bundle!!.getString("ts2", "")
                val source = bundle!!.getString("source", "")
                // Missing string fields become empty strings, except isvip, which defaults to "0";
                // badge is read with getInt and is 0 when absent.
                val isVip = bundle!!.getString("isvip", "0")
                val badge = bundle!!.getInt("badge", 0) // 推送通知栏小红点


                // Arguments are positional and here nick and head come before toUid, so any change
                // to PushMessage's parameter order must be mirrored at this call.
                val message =
                    PushMessage(
                        msgId, uid, nick, head, toUid, title, msg, newMsg, ts,
                        type, act, ts2, source, isVip, badge
                    )
                // Both the immediate path and the cached path go through this JSON form, so
                // handlePushJson parses the same data either way.
                pushJsonStr = GsonUtil.toJsonStr(message)
            } catch (e: Exception) {
                // After an exception pushJsonStr stays empty, so nothing is cached or run.
                e.printStackTrace()
            }
        }


        if (!pushJsonStr.isNullOrBlank()) {

            // 缓存消息，稍后由 handleCachedMessage 处理
            if (!bookstoreFlag)
                // The single "msg" key holds one message, so a newer push replaces an older one
                // that has not been handled yet. The write is not awaited, so handleCachedMessage
                // sees the message only after this coroutine has finished.
                CoroutineUtil.getGlobalIOCoroutineScope().launch {
                    val pushPrefs = SharedPrefsHelper(
                        activity.applicationContext,
                        "pushPrefs"
                    )
                    pushPrefs.putString(
                        "msg", pushJsonStr
                    )
                }
            else {
                // With bookstoreFlag set, the action runs right away on the calling thread instead
                // of being cached.
                handlePushJson(activity,pushJsonStr)
            }
        }
    }

    fun isPushBundle(bundle: Bundle?): Boolean {
        // Only the presence of a "msgid" string decides; an empty msgid still counts as a push
        // bundle, while a missing key or a non-string value gives false.
        return bundle?.getString("msgid") != null
    }

    /**
     * Parses the JSON and, if act is present, runs it through NdActionUtil tagged as coming from
     * "push". A null parse result or a blank act does nothing, and any exception is swallowed, so
     * a malformed cached message cannot crash the caller.
     */
    private fun handlePushJson( activity: FragmentActivity,messageJson:String,bookstoreFlag: Boolean = false) {
        try {
            val pushMessage = GsonUtil.fromJsonStr(messageJson, PushMessage::class.java)

            if (pushMessage == null) return

            if (!pushMessage.act.isNullOrBlank()) {
                NdActionUtil.runAction(
                    activity,
                    pushMessage.act,
                    LocalNdActionExtraParams(
                        from = "push",
                        bookstoreFlag = bookstoreFlag
                    ),
                )
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 处理缓存在本地的推送消息。
     */
    fun handleCachedMessage(activity: FragmentActivity,bookstoreFlag: Boolean) {
        // The preferences are read on the IO scope, and the action is then run on Main, since
        // runAction is given the activity.
        CoroutineUtil.getGlobalIOCoroutineScope().launch {

            val pushPrefs = SharedPrefsHelper(
                activity.applicationContext,
                "pushPrefs"
            )

            // Keeps the exact value that was handled so the finally block can compare it with what
            // is stored then.
            var readJsonStr: String? = null
            try {
                val pushMessageJsonStr: String? = pushPrefs.getString("msg")
                readJsonStr = pushMessageJsonStr
                if (!pushMessageJsonStr.isNullOrBlank()) {

                    withContext(Dispatchers.Main) {
                        handlePushJson(activity,pushMessageJsonStr,bookstoreFlag)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Removes the entry only if it still equals the handled value. Example: message A
                // is read, and while it runs tryHandlePushMessage stores B; the stored B no longer
                // equals A, so B stays for the next call. This also runs after an exception, so a
                // failing message is removed too.
                if (!readJsonStr.isNullOrBlank() && pushPrefs.getString("msg") == readJsonStr) {
                    pushPrefs.remove("msg")
                }
            }
        }
    }

    /**
     * 根据操作链接类型分发处理动作。
     *
     * @param context 上下文对象
     * @param pushMessage 推送消息
     */
    fun dispatchAction(context: Context, pushMessage: PushMessage) {
        // A blank act produces no notification at all.
        if (pushMessage.act.isNullOrBlank()) return

        // If parseActionLink returns null, the ?.let skips every branch and nothing is shown.
        val actLink = NdActionUtil.parseActionLink(pushMessage.act)
        actLink?.let { link ->
            when (link.type) {
                "readonline" -> {
                    // The reader intent is built asynchronously, because it needs the saved
                    // reading record.
                    handleNotifyReadBook(context, link, pushMessage)
                }

                "talktoxiaoan",
                "readmsg",
                -> {
                    // The notification is skipped while CDCustomService reports being inside its
                    // module, but new messages are fetched in either case.
                    if (!CDCustomService.isInCustomServiceModule()) {
                        showConversationNotification(context, link, pushMessage);
                    }
                    CDCustomService.fetchNewMessages()
                }

                else -> {
                    // Any other link type falls back to a notification that reopens the app
                    // through SplashActivity.
                    showSplashNotification(context, link, pushMessage)
                }
            }
        }
    }

    private fun showConversationNotification(
        context: Context,
        link: ActionLink,
        pushMessage: PushMessage
    ) {
        // Missing link parameters are passed on as empty strings.
        val userId: String = link.params["userid"] ?: ""
        val nick: String = link.params["nick"] ?: ""
        val headUrl: String = link.params["headurl"] ?: ""
        val headFrameUrl: String = link.params["headFrameUrl"] ?: ""
        val sendId: String = link.params["sendid"] ?: ""
        val intent =
            CDCustomService.generateConversationNotificationIntent(
                context,
                userId,
                nick,
                headUrl,
                headFrameUrl,
                sendId
            );
        // If no conversation intent can be built, nothing is posted.
        if (intent != null) {
            // A blank msgId falls back to 10000, so every message without an id shares that
            // notification id. The title falls back to a string resource, and the body prefers
            // newMsg: with newMsg "" and msg "Hi", the body is "Hi".
            val notifyId =
                if (pushMessage.msgId.isNullOrBlank()) 10000 else pushMessage.msgId.toInt()
            var title =
                if (pushMessage.title.isNullOrBlank()) context.resources.getString(R.string.push_notify_common_title) else pushMessage.title
            var msg: String =
                if (pushMessage.newMsg.isNullOrBlank()) pushMessage.msg else pushMessage.newMsg

            NotificationUtil.notify(
                context,
                notifyId,
                R.mipmap.ic_launcher,
                context.resources.getString(R.string.built_in_app_name),
                title,
                msg,
                intent,
                pushMessage.badge
            )
        }

    }

    private fun showSplashNotification(context: Context, link: ActionLink, pushMessage: PushMessage) {
        // Copies every field back under the same keys tryHandlePushMessage reads, so tapping the
        // notification gives SplashActivity a bundle that isPushBundle accepts whenever msgId is
        // non-null.
        val intent = Intent(context, SplashActivity::class.java)
        try {
            intent.putExtra("msgid", pushMessage.msgId)
            intent.putExtra("uid", pushMessage.uid)
            intent.putExtra("touid", pushMessage.toUid)
            intent.putExtra("nick", pushMessage.nick)
            intent.putExtra("head", pushMessage.head)
            intent.putExtra("title", pushMessage.title)
            intent.putExtra("msg", pushMessage.msg)
            intent.putExtra("newMsg", pushMessage.newMsg)
            intent.putExtra("ts", pushMessage.ts)
            intent.putExtra("type", pushMessage.type)
            intent.putExtra("act", pushMessage.act)
            intent.putExtra("ts2", pushMessage.ts2)
            intent.putExtra("source", pushMessage.source)
            intent.putExtra("isvip", pushMessage.isVip)
            intent.putExtra("badge", pushMessage.badge)
        } catch (e: Exception) {
        }
        // Set outside the try, so this flag is present even if copying the fields fails partway.
        intent.putExtra("handleImmediate", true)

        // Uses the same id, title and body fallbacks as the conversation notification.
        val notifyId =
            if (pushMessage.msgId.isNullOrBlank()) 10000 else pushMessage.msgId.toInt()
        var title =
            if (pushMessage.title.isNullOrBlank()) context.resources.getString(R.string.push_notify_common_title) else pushMessage.title
        var msg: String =
            if (pushMessage.newMsg.isNullOrBlank()) pushMessage.msg else pushMessage.newMsg
        NotificationUtil.notify(
            context,
            notifyId,
            R.mipmap.ic_launcher,
            context.resources.getString(R.string.built_in_app_name),
            title,
            msg,
            intent,
            pushMessage.badge
        )
    }

    /**
     * 处理阅读书籍的操作。
     *
     * @param context 上下文对象
     * @param link 操作链接
     * @param pushMessage 推送消息
     */
    private fun handleNotifyReadBook(context: Context, link: ActionLink, pushMessage: PushMessage) {
        val bookId: String = link.params["bookid"] ?: ""
        var chapterIndex: Int = -1
        try {
            // A non-numeric chapterindex leaves -1, meaning no explicit chapter; a bad pageindex
            // likewise leaves 0.
            chapterIndex = link.params["chapterindex"]?.toInt() ?: -1
        } catch (e: java.lang.Exception) {
        }
        var pageIndex: Int = 0;
        try {
            pageIndex = link.params["pageindex"]?.toInt() ?: 0
        } catch (e: java.lang.Exception) {
        }
        // Returns before any database work when the link names no book.
        if (bookId.isBlank()) return

        val sendId = link.params["sendid"] ?: ""

        CoroutineUtil.ioCoroutineScope().launch {
            // The saved reading position is looked up on the IO scope, off the main thread.
            var record = ReadBookDataManager.getReadRecordFromDB(bookId)
            // An explicit chapter wins, with an empty chapter id: chapterindex=3 without pageindex
            // gives (bookId, "", 3, 0). Otherwise the saved record's position is used, and a book
            // without a record opens at 0, 0.
            val readIntentionData =
                if (chapterIndex > -1) {
                    ReadIntentionData(bookId, "", chapterIndex, pageIndex)
                } else {
                    if (record != null)
                        ReadIntentionData(
                            bookId,
                            record.chapterId,
                            record.chapterIndex,
                            record.chapterPageIndex
                        )
                    else
                        ReadIntentionData(bookId, "", 0, 0)
                }
            // Switches to Main to build the activity intent and post the notification.
            withContext(Dispatchers.Main) {
                val intent = ReadBookActivity.createIntent(
                    context,
                    readIntentionData,
                    "push",
                    sendId = sendId
                )
                // A null intent from createIntent means no notification; otherwise the usual id,
                // title and body fallbacks apply.
                if (intent != null) {
                    val notifyId =
                        if (pushMessage.msgId.isNullOrBlank()) 10000 else pushMessage.msgId.toInt()
                    var title =
                        if (pushMessage.title.isNullOrBlank()) context.resources.getString(R.string.push_notify_common_title) else pushMessage.title
                    var msg: String =
                        if (pushMessage.newMsg.isNullOrBlank()) pushMessage.msg else pushMessage.newMsg
                    NotificationUtil.notify(
                        context,
                        notifyId,
                        R.mipmap.ic_launcher,
                        context.resources.getString(R.string.built_in_app_name),
                        title,
                        msg,
                        intent,
                        pushMessage.badge
                    )
                }
            }
        }
    }

}
