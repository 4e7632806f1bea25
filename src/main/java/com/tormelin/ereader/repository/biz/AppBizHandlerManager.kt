/*
 * Handles deep links, reward-gift confirmation and book opening, and runs the slower work on one
 * shared IO coroutine scope. Deep links reach handleDeepLink from callers or from
 * checkClipboardAnd1202WhenForeground. That method takes a link from the clipboard first and
 * otherwise asks the server for a default link. handleDeepLink runs the action against the top
 * FragmentActivity and then calls reportDeepLinkBook with the resolved book id.
 * checkRewardGiftSentResult polls the server, and the shared sendingRewardGift flag decides
 * whether the outcome goes out as an event-bus post or a toast; openBook may switch the app
 * language to match the book before it starts ReadBookActivity on the main thread.
 */
package com.tormelin.ereader.repository.biz

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.tormelin.ereader.ActivityStack
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.LocalNdActionExtraParams
import com.tormelin.ereader.model.LocalSendRewardGiftResult
import com.tormelin.ereader.model.ReadIntentionData
import com.tormelin.ereader.model.RewardGiftInfo
import com.tormelin.ereader.report.base.ReportBizManager
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.activity.ReadBookActivity
import com.tormelin.ereader.util.ActionLink
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.CoroutineScope

object AppBizHandlerManager {
    /**
     * Created on first use, and every launch in this object shares this one named IO scope.
     */
    private val mLoaderScope: CoroutineScope by lazy {
        CoroutineUtil.ioCoroutineScope("AppBizHandlerManager")
    }


    /**
     * Sends a deep-link report and fills in the book id when the caller passes a blank id or "0".
     * The whole string is parsed as an action link first, then the ndactionstr query value; if
     * neither parses, the id passed in is reported unchanged.
     */
    fun reportDeepLinkBook(
        deepLinkStr: String,
        bookId: String,
        from: Int,
        duration: Long,
        dealtWithAssociation: Boolean,
        deepLinkType: Int,
        linkType: Int
    ) {
        var actualBookId = bookId
        if (bookId.isBlank() || bookId == "0") {
            val actionLink = NdActionUtil.parseActionLink(deepLinkStr)
            val resolvedLink = if (actionLink == null) {
                try {
                    val uri = Uri.parse(deepLinkStr)
                    if (uri != null) {
                        val ndActionStr = uri.getQueryParameter("ndactionstr")
                        if (!ndActionStr.isNullOrBlank()) {
                            NdActionUtil.parseActionLink(ndActionStr)
                        } else null
                    } else null
                } catch (e: Exception) {
                    // A URI parse failure is swallowed, so the report still goes out with the
                    // original id.
                    null
                }
            } else actionLink
            if (resolvedLink != null) {
                // For example, a resolved link whose params hold bookid "123" reports "123"
                // instead of "0". A resolved link with no bookid reports an empty id.
                actualBookId = resolvedLink.params?.get("bookid") as String? ?: ""
            }
        }
        ReportBizManager.reportDeepLink(
            deepLinkStr,
            actualBookId,
            from,
            duration,
            dealtWithAssociation,
            deepLinkType, linkType
        )
    }


    /**
     * Runs a deep link on the top activity and then reports it with dealtWithAssociation set to
     * true. Only two shapes are handled: links NdActionUtil treats as book links, and links
     * containing "c3weread" that carry ndactionstr. Any other link is neither run nor reported.
     */
    fun handleDeepLink(
        deepLinkStr: String,
        from: Int,
        duration: Long,
        deepLinkType: Int,
        isAction: Int
    ) {
        // 判断当前Activity栈顶是否是支持的Activity
        val activity =
            ActivityStack.getTopActivity() as? FragmentActivity ?: return
        // The action needs a live host activity, so it is dropped while the activity is finishing,
        // destroyed or being recreated.
        if (activity.isFinishing || activity.isDestroyed || activity.isChangingConfigurations) return


        if (NdActionUtil.isBookDeepLink(deepLinkStr)) {
            val actionLink = NdActionUtil.executeNdAction(
                activity, deepLinkStr, LocalNdActionExtraParams(
                    "deepLink",
                    "该DL值来自 $from \n DL值为 $deepLinkStr"
                )
            )
            // The id is empty when executeNdAction returned null or its params lack bookid.
            val actualBookId = actionLink?.params?.get("bookid") as String? ?: ""
            reportDeepLinkBook(
                deepLinkStr,
                actualBookId,
                from,
                duration,
                true,
                deepLinkType, isAction
            )
        } else {
            // Here the outer link only wraps the real action, which is read from the ndactionstr
            // query value.
            if (deepLinkStr.contains("c3weread")) {
                var actionLink: ActionLink? = null
                try {
                    val uri = Uri.parse(deepLinkStr)
                    if (uri != null) {
                        val ndActionStr = uri.getQueryParameter("ndactionstr")
                        if (!ndActionStr.isNullOrBlank()) {
                            actionLink = NdActionUtil.executeNdAction(
                                activity, ndActionStr, LocalNdActionExtraParams(
                                    "deepLink",
                                    "该DL值来自 $from \n DL值为 $deepLinkStr"
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                }
                // The report is sent even if parsing threw or the parameter was missing, and in
                // that case the id is empty.
                val actualBookId = actionLink?.params?.get("bookid") as String? ?: ""
                reportDeepLinkBook(
                    deepLinkStr,
                    actualBookId,
                    from,
                    duration,
                    true,
                    deepLinkType, isAction
                )
            }
        }
    }

    /**
     * Read when polling ends: true sends the result to event-bus listeners, false shows a toast
     * instead.
     */
    var sendingRewardGift = false

    /**
     * Calls rewardGiftSent up to 10 times and waits 5 s after each Error, all under a 60-second
     * cap. Ten failures add 50 s of waiting on top of request time, so slow requests can hit the
     * cap first. A result that is neither Success nor Error retries at once.
     */
    fun checkRewardGiftSentResult(bookId: String, gift: RewardGiftInfo, num: Int) {
        this.sendingRewardGift = true

        mLoaderScope.launch {
            var sendSuccess = false

            val reportBeginTime = System.currentTimeMillis()

            // On timeout this returns null and sendSuccess stays false, so a timeout counts as a
            // failure.
            withTimeoutOrNull(1000 * 60) {
                val repository = BookRepository()
                // 从1到10, 一共尝试10次
                for (i in 1..10) {
                    val result = repository.rewardGiftSent(bookId, gift.giftId, num)
                    if (result is RequestResult.Success) {
                        sendSuccess = true
                        break
                    } else if (result is RequestResult.Error) {
                        delay(1000 * 5)
                    }
                }
            }

            // The flag is read after polling, so a change made during the wait decides where the
            // result goes.
            if (sendingRewardGift) {
                LiveEventBus.get<LocalSendRewardGiftResult>("sendRewardGiftResult")
                    .post(LocalSendRewardGiftResult(gift, sendSuccess))
            } else {
                // Toasts must be shown on the main thread.
                withContext(Dispatchers.Main) {
                    ToastUtil.showToast(
                        CDApplication.RESOURCE_CONTEXT,
                        if (sendSuccess) R.string.book_detail_reward_alert_sent_success_tip
                        else R.string.book_detail_reward_alert_sent_fail_tip
                    )
                }
            }

            // The exposure report is always sent. position tells success from failure, and serial
            // holds the milliseconds since the start, retries included.
            val reportParams = java.util.HashMap<String, Any>()
            reportParams["position"] = if (sendSuccess) 50801004L else 50801005L
            reportParams["bookid"] = bookId
            reportParams["serial"] = System.currentTimeMillis() - reportBeginTime
            SensorsDataHelper.reportCDExposure(reportParams)
        }
    }

    /**
     * The top activity is checked on the calling thread before launching. A clipboard link wins
     * and is handled with from 14 and zero duration. Otherwise, unless the reader is on top, the
     * server default link is fetched.
     */
    fun checkClipboardAnd1202WhenForeground() {
        val topActivityIsReadBook = ActivityStack.getTopActivity() is ReadBookActivity

        // 在线程中检查剪贴板
        mLoaderScope.launch {
            // 检查剪贴板数据
            val clipboardDeepLinkStr = AppBizUtils.consumeClipboardDeepLink()
            if (!clipboardDeepLinkStr.isNullOrBlank()) {
                handleDeepLink(clipboardDeepLinkStr, 14, 0, 0, -1)
                return@launch
            }

            // While the reader is on top, no server default link is opened.
            if (topActivityIsReadBook) {
                return@launch
            }

            val beginTime = System.currentTimeMillis()
            val requestResult = AppCommonRepository.getDefaultDeepLink(true, false)
            // A failed request, a null body or a blank link ends the job silently.
            if (requestResult !is RequestResult.Success) {
                return@launch
            }
            val defaultDeepLinkBean = requestResult.value ?: return@launch
            if (defaultDeepLinkBean.link.isNullOrBlank()) {
                return@launch
            }
            val endTime = System.currentTimeMillis()
            val duration = endTime - beginTime

            // 请求耗时不足等待时间时, 补足剩余的等待时间
            if (defaultDeepLinkBean.type == 0 && defaultDeepLinkBean.waitOpenSeconds * 1000 > duration) {
                // With waitOpenSeconds 3 and an 800 ms request, this waits 2200 ms. Types other
                // than 0 open at once.
                delay(defaultDeepLinkBean.waitOpenSeconds * 1000 - duration)
            }

            // This duration includes the padding, so in that example it reports about 3000 ms.
            defaultDeepLinkBean.duration = System.currentTimeMillis() - beginTime

            // The non-null assertion holds because the blank check above returned early. linkType
            // is passed as isAction.
            handleDeepLink(
                defaultDeepLinkBean.link!!,
                17,
                defaultDeepLinkBean.duration,
                defaultDeepLinkBean.type,
                defaultDeepLinkBean.linkType
            )
        }
    }

    @JvmOverloads
    fun openBook(
        activity: FragmentActivity,
        bookId: String,
        needCheckLangId: Boolean,
        bookName: String = "",
        chapterIndex: Int = -1,
        pageIndex: Int = -1,
        from: String = "",
        fromExtParam: String = "",
        isChangeBook: Boolean = false,
        sendId: String = "",
        taskId: String = "",
        bookstoreFlag: Boolean = false
    ) {
        mLoaderScope.launch {
            var appLangIdChanged = false
            // For example, an id ending in "001" gives 1. A shorter id, a non-numeric suffix or
            // any throw during the switch is swallowed, so the book still opens in the current
            // language.
            if (needCheckLangId) {
                try {
                    // 书籍ID末三位为书籍语言ID
                    val bookLangId =
                        bookId.substring(bookId.length - 3, bookId.length).toInt()
                    if (bookLangId > 0) {
                        val langId =
                            CDLanguageBizManager.getLangIdFromBookLangId(bookLangId)
                        val currentLangId = CDLanguageBizManager.getCurrentLangId()
                        if (CDLanguageBizManager.isSupportedLangId(langId) && langId != currentLangId) {
                            // Only a successful resource switch leads to autoLogin, a chapter
                            // reset and the changed-language flag for the reader.
                            if (CDLanguageBizManager.tryChangeLanguageResource(langId)) {
                                UserRepository.getInstance().autoLogin()

                                try {
                                    AppBizDataManager.resetChapterId()
                                    // The flag is set only if resetChapterId does not throw.
                                    appLangIdChanged = true
                                } catch (e: Exception) {

                                }
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                }
            }

            val readRecord = ReadBookDataManager.getReadRecordFromDB(bookId)
            // Start position priority: an explicit chapterIndex of 0 or more, then the saved
            // record's chapter id, index and page, then chapter 0 page 0.
            val readIntentionData =
                if (chapterIndex > -1) ReadIntentionData(
                    bookId,
                    bookName,
                    chapterIndex,
                    pageIndex
                ) else if (null != readRecord) ReadIntentionData(
                    bookId,
                    readRecord.chapterId,
                    readRecord.chapterIndex,
                    readRecord.chapterPageIndex
                ) else ReadIntentionData(
                    bookId,
                    bookName,
                    0,
                    0
                )

            // The reader activity is started on the main thread.
            withContext(Dispatchers.Main) {
                ReadBookActivity.startReadBook(
                    activity,
                    readIntentionData,
                    from,
                    fromExtParam,
                    isChangeBook,
                    appLangIdChanged,
                    sendId,
                    taskId,
                    bookstoreFlag
                )
            }
        }
    }
}
