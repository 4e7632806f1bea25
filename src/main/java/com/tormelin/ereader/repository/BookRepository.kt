/*
 * Wraps the reader's book, chapter, purchase, gift and recommendation endpoints as suspend
 * functions that return RequestResult. Most functions put their arguments into a HashMap, turn it
 * into a body with CDHttpRequest.createRequestBody, call the lazily built bookApiService, and let
 * ReaderHttpRequest.httpExecute wrap the reply. Others hand off to top-level request functions or
 * to request objects that are given this repository. The functions from updateAutoBulkBuyStatus
 * onward switch to Dispatchers.IO, while the earlier ones run in the caller's context. The one
 * piece of shared state is bookApiService; buyOneChapter is the one function that reads status
 * codes itself.
 */
package com.tormelin.ereader.repository

import androidx.annotation.WorkerThread
import com.tormelin.component.http.CDHttpException
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.AuthorBookListPage
import com.tormelin.ereader.model.BookBasicInfo
import com.tormelin.ereader.model.BookDetailPage
import com.tormelin.ereader.model.BookDetailRefreshPage
import com.tormelin.ereader.model.BookListPage
import com.tormelin.ereader.model.BookReportPage
import com.tormelin.ereader.model.BulkBuyConfirmPage
import com.tormelin.ereader.model.BulkBuyInfoPage
import com.tormelin.ereader.model.BulkBuyResultPage
import com.tormelin.ereader.model.BuyFullBookResult
import com.tormelin.ereader.model.ChangePushBookPopupResult
import com.tormelin.ereader.model.ChapterEndPushPage
import com.tormelin.ereader.model.ChapterListPage
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.EndBookRecommendPage
import com.tormelin.ereader.model.FixedBuyBookResult
import com.tormelin.ereader.model.FixedPriceDialogInfo
import com.tormelin.ereader.model.LocalPurchasedChapterInfo
import com.tormelin.ereader.model.PushBookPopupPage
import com.tormelin.ereader.model.ReadPageRechargePage
import com.tormelin.ereader.model.RechargeBuyNowExposureResult
import com.tormelin.ereader.model.RechargeBuyNowRechargeResult
import com.tormelin.ereader.model.ReportReadHalfTimesResult
import com.tormelin.ereader.model.ReturnReadRecommendPage
import com.tormelin.ereader.model.RewardGiftChargeInfo
import com.tormelin.ereader.model.RewardGiftPage
import com.tormelin.ereader.model.SendRewardGiftResult
import com.tormelin.ereader.model.getBookReportReasonList as getBookReportReasonListRequest
import com.tormelin.ereader.model.getFixedPriceDialogInfo as getFixedPriceDialogInfoRequest
import com.tormelin.ereader.model.getReadPageRechargePage as getReadPageRechargePageRequest
import com.tormelin.ereader.model.requestBulkBuyInfo
import com.tormelin.ereader.model.requestEndBookRecommend
import com.tormelin.ereader.repository.reportReadHalfTimes as reportReadHalfTimesRequest
import com.tormelin.ereader.repository.rewardGiftSent as rewardGiftSentRequest
import com.tormelin.ereader.readerengine.BookChapterManager
import com.tormelin.ereader.report.base.ReportManager
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state of its own except bookApiService, so one instance can serve concurrent callers as
 * long as the service object allows it.
 */
class BookRepository : BaseRepository() {
    
    /**
     * There is no withContext here, so the call starts on whatever dispatcher the caller uses; the
     * same holds for every function up to bulkBuyAfterConfirmed's group that begins with
     * updateAutoBulkBuyStatus.
     */
    suspend fun reportReadPageRechargeBuyNowExposure(
        bookId: String,
        chapterId: String
    ): RequestResult<RechargeBuyNowExposureResult> {
        val params = HashMap<String, Any>()
        params["bookId"] = bookId
        params["chapterId"] = chapterId
        
        // httpExecute runs the block and returns its outcome as a RequestResult, so callers branch
        // on Success or Error and never see the raw reply.
        return ReaderHttpRequest.httpExecute {
            bookApiService.reportRechargeBuyNowExposure(CDHttpRequest.createRequestBody(params))
        }
    }
    
    suspend fun getRechargeBuyNowRechargeResult(
        orderId: String
    ): RequestResult<RechargeBuyNowRechargeResult> {
        val params = HashMap<String, Any>()
        params["orderId"] = orderId
        
        return ReaderHttpRequest.httpExecute {
            bookApiService.getRechargeBuyNowRechargeResult(CDHttpRequest.createRequestBody(params))
        }
    }
    
    suspend fun getPushBookPopupPage(
        type: Int,
        bookId: String,
        chapterId: String,
    ): RequestResult<PushBookPopupPage> {
        val params = HashMap<String, Any>()
        params["type"] = type
        params["bookId"] = bookId
        params["chapterId"] = chapterId
        return ReaderHttpRequest.httpExecute {
            bookApiService.getPushBookPopupPage(CDHttpRequest.createRequestBody(params))
        }
    }
    
    /**
     * Both chapter indexes go out unchanged, alongside the ids, as separate keys in one body.
     */
    suspend fun getChapterEndPushPage(
        bookId: String,
        chapterId: String,
        startReadingChapterIndex: Int,
        currentChapterIndex: Int,
    ): RequestResult<ChapterEndPushPage> {
        val params = HashMap<String, Any>()
        params["bookId"] = bookId
        params["chapterId"] = chapterId
        params["startReadingChapterIndex"] = startReadingChapterIndex
        params["currentChapterIndex"] = currentChapterIndex
        return ReaderHttpRequest.httpExecute {
            bookApiService.getChapterEndPushPage(CDHttpRequest.createRequestBody(params))
        }
    }
    
    suspend fun getBookListPage(
        id: String,
        type: String,
        channel: String,
        schemeId: Int,
        channelId: Int,
        pageIndex: Int,
    ): RequestResult<BookListPage> {
        var params = HashMap<String, Any>()
        params["id"] = id
        params["type"] = type
        params["channel"] = channel
        params["schemeId"] = schemeId
        params["channelId"] = channelId
        params["pageIndex"] = pageIndex
        // The page size is fixed at 20 and is not a parameter, so a caller only picks pageIndex.
        params["take"] = 20
        return ReaderHttpRequest.httpExecute {
            bookApiService.getBookListPage(CDHttpRequest.createRequestBody(params))
        }
    }
    
    suspend fun getBookDetail(
        bookId: String,
    ): RequestResult<BookDetailPage> {
        var params = HashMap<String, Any>()
        // Key spelling and case differ between endpoints ("bookid" here, "BookId" in the chapter
        // calls), and each key is sent exactly as written, so they must not be made uniform.
        params["bookid"] = bookId
        return ReaderHttpRequest.httpExecute {
            bookApiService.getBookDetail(CDHttpRequest.createRequestBody(params))
        }
    }
    
    suspend fun getAuthorBookList(
        bookId: String,
        authorId: String,
        pageIndex: Int,
    ): RequestResult<AuthorBookListPage> {
        var params = HashMap<String, Any>()
        params["bookid"] = bookId
        params["authorId"] = authorId
        params["pi"] = pageIndex
        // "pi" follows the caller while "ps" is fixed at 5; fetchChapterListPageFromNetwork uses
        // the same keys but takes both from its arguments.
        params["ps"] = 5
        return ReaderHttpRequest.httpExecute {
            bookApiService.getAuthorBookList(CDHttpRequest.createRequestBody(params))
        }
    }
    
    /**
     * Built on first use under a lock, so coroutines on different threads that reach it together
     * still share one BookApiServiceFactory instance; internal visibility lets code elsewhere in
     * the module use it through the repository.
     */
    internal val bookApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        BookApiServiceFactory()
    }
    
    suspend fun fetchChapterListPageFromNetwork(
        bookId: String,
        pageIndex: Int,
        pageSize: Int
    ): RequestResult<ChapterListPage> {
        val params = HashMap<String, Any>()
        params["BookId"] = bookId
        params["pi"] = pageIndex
        params["ps"] = pageSize
        
        return ReaderHttpRequest.httpExecute {
            bookApiService.getChapterList(CDHttpRequest.createRequestBody(params))
        }
    }
    
    suspend fun fetchBookBasicInfoFromNetwork(
        resId: String,
    ): RequestResult<BookBasicInfo> {
        val params = HashMap<String, Any>()
        params["resId"] = resId
        
        return ReaderHttpRequest.httpExecute {
            bookApiService.getBookBasicInfo(CDHttpRequest.createRequestBody(params))
        }
    }
    
    suspend fun changePushBookPopup(
        channelId: Int,
        schemeId: Int,
        listId: Int,
        bookId: String,
        chapterId: String,
        currentIndex: Int,
    ): RequestResult<ChangePushBookPopupResult> {
        val params = HashMap<String, Any>()
        params["schemeId"] = schemeId
        params["channelId"] = channelId
        params["listId"] = listId
        params["bookId"] = bookId
        params["chapterId"] = chapterId
        params["currentIndx"] = currentIndex
        return ReaderHttpRequest.httpExecute {
            bookApiService.changePushBookPopup(CDHttpRequest.createRequestBody(params))
        }
    }
    
    /**
     * channelId and schemeId default to 0 and take defaults to 4; every value, defaults included,
     * is sent as is.
     */
    suspend fun bookDetailChangeBooks(
        channelId: Int = 0,
        schemeId: Int = 0,
        listId: Int,
        bookId: String,
        skipBooks: Int,
        take: Int = 4,
    ): RequestResult<BookDetailRefreshPage> {
        val params = HashMap<String, Any>()
        params["listId"] = listId
        params["channelId"] = channelId
        params["schemeId"] = schemeId
        params["bookId"] = bookId
        params["skipBooks"] = skipBooks
        params["take"] = take
        return ReaderHttpRequest.httpExecute {
            bookApiService.bookDetailChangeBooks(CDHttpRequest.createRequestBody(params))
        }
    }

    suspend fun updateAutoBulkBuyStatus(
        bookId: String,
        enabled: Boolean,
    ): RequestResult<Any> = withContext(Dispatchers.IO) {
        // The arguments are flipped to (enabled, bookId) so the call resolves to a different
        // overload; written as (bookId, enabled) it would call this function again and never end.
        updateAutoBulkBuyStatus(enabled, bookId)
    }

    suspend fun rewardGiftSent(
        bookId: String, giftId: String, giftNum: Int,
    ): RequestResult<SendRewardGiftResult> = withContext(Dispatchers.IO) {
        // The aliased import keeps this call pointed at the top-level function; calling
        // rewardGiftSent by name here would call this member again.
        rewardGiftSentRequest(bookId, giftId, giftNum)
    }

    suspend fun requestBulkBuyConfirmInfo(
        bookId: String, StartChapterId: String, EndChapterId: String,
    ): RequestResult<BulkBuyConfirmPage> = withContext(Dispatchers.IO) {
        // Passing a single map selects the map-taking overload instead of this three-string
        // function; the map keys use the capitalised names the endpoint expects.
        requestBulkBuyConfirmInfo(hashMapOf("BookId" to bookId, "StartChapterId" to StartChapterId, "EndChapterId" to EndChapterId))
    }

    suspend fun reportReadHalfTimes(
        bookId: String, chapterId: String, timeId: String,
    ): RequestResult<ReportReadHalfTimesResult> = withContext(Dispatchers.IO) {
        // Aliased for the same reason as rewardGiftSentRequest, since the member has the same name
        // and parameter types.
        reportReadHalfTimesRequest(bookId, chapterId, timeId)
    }

    suspend fun reportBook(
        bookId: String, reasonId: Int, reason: String, email: String,
    ): RequestResult<Unit> = withContext(Dispatchers.IO) {
        // The request object is built and then invoked with the IO coroutine scope; email is
        // passed before reason, the opposite of this function's parameter order.
        ReportBookRequest(bookId, reasonId, email, reason, this@BookRepository)(this)
    }

    suspend fun getRewardGiftPage(bookId: String): RequestResult<RewardGiftPage> =
        withContext(Dispatchers.IO) {
            // Invoked with the scope directly and not through httpExecute, so the request object
            // itself produces the RequestResult.
            RewardGiftPageRequest(bookId, this@BookRepository)(this)
        }

    suspend fun getRewardGiftChargeInfo(
        bookId: String,
        giftId: String,
        giftNum: Int,
    ): RequestResult<RewardGiftChargeInfo> = withContext(Dispatchers.IO) {
        RewardGiftChargeInfoRequest(bookId, giftId, giftNum, this@BookRepository)(this)
    }

    suspend fun getReturnReadRecommendPage(
        bookId: String,
        chapterId: String,
    ): RequestResult<ReturnReadRecommendPage> = withContext(Dispatchers.IO) {
        ReaderHttpRequest.httpExecute {
            // Unlike the reward gift requests above, this request object is invoked inside
            // httpExecute, which then wraps its result.
            ReturnReadRecommendPageRequest(this@BookRepository, hashMapOf("bookId" to bookId, "chapterId" to chapterId))()
        }
    }

    suspend fun getReadPageRechargePage(
        bookId: String,
        chapterId: String,
        bookInfo: HashMap<String, String>,
    ): RequestResult<ReadPageRechargePage> = withContext(Dispatchers.IO) {
        // bookInfo is passed through untouched along with the two ids.
        getReadPageRechargePageRequest(bookId, chapterId, bookInfo)
    }

    suspend fun getFixedPriceDialogInfo(bookId: String): RequestResult<FixedPriceDialogInfo> =
        withContext(Dispatchers.IO) {
            getFixedPriceDialogInfoRequest(bookId)
        }

    suspend fun getEndBookRecommend(bookId: String): RequestResult<EndBookRecommendPage> =
        withContext(Dispatchers.IO) {
            // The top-level request function receives the raw map and is wrapped in httpExecute,
            // like getBulkBuyInfo below.
            ReaderHttpRequest.httpExecute { requestEndBookRecommend(hashMapOf("bookId" to bookId)) }
        }

    suspend fun getBulkBuyInfo(
        bookId: String,
        chapterId: String,
    ): RequestResult<BulkBuyInfoPage> = withContext(Dispatchers.IO) {
        ReaderHttpRequest.httpExecute { requestBulkBuyInfo(hashMapOf("BookId" to bookId, "ChapterId" to chapterId)) }
    }

    suspend fun getBookReportReasonList(
        bookId: String,
    ): RequestResult<BookReportPage> = withContext(Dispatchers.IO) {
        getBookReportReasonListRequest(bookId)
    }

    suspend fun fixedPriceBuyBook(bookId: String): RequestResult<FixedBuyBookResult> =
        withContext(Dispatchers.IO) {
            ReaderHttpRequest.httpExecute {
                // Uses the lowercase "bookid" key, the same as getBookDetail.
                bookApiService.buyBookOutPrice(CDHttpRequest.createRequestBody(hashMapOf("bookid" to bookId)))
            }
        }

    suspend fun fetchPurchasedChapterInfoFromNetwork(
        bookId: String
    ): RequestResult<ArrayList<LocalPurchasedChapterInfo>> = withContext(Dispatchers.IO) {
        // Two server lists are merged into one local list. For example, chapterIdList ["a","b"]
        // plus one ad chapter "c" whose beExpired() is true gives [a NORMAL true, b NORMAL true, c
        // CAN_BE_EXPIRED false with its unlock type and days]. A null value yields an empty
        // Success, and an Error passes through unchanged.
        when (val result = ReaderHttpRequest.httpExecute {
            bookApiService.getPurchasedChapter(CDHttpRequest.createRequestBody(hashMapOf("BookId" to bookId)))
        }) {
            is RequestResult.Success -> RequestResult.Success(ArrayList(result.value?.chapterIdList.orEmpty().map {
                LocalPurchasedChapterInfo(it, LocalPurchasedChapterInfo.TYPE_NORMAL, true)
            } + result.value?.adChapterList.orEmpty().map {
                // Ad-unlocked chapters are marked usable only while beExpired() returns false.
                LocalPurchasedChapterInfo(it.chapterId, LocalPurchasedChapterInfo.TYPE_CAN_BE_EXPIRED, !it.beExpired(), it.unlockType, it.unlockExpireDays)
            }), result.description, result.statusCode)
            is RequestResult.Error -> result
        }
    }

    suspend fun fetchChapterPreviewContentFromNetwork(
        bookId: String,
        chapterId: String
    ): RequestResult<ChapterPreviewPage> = withContext(Dispatchers.IO) {
        ReaderHttpRequest.httpExecute {
            bookApiService.getChapterPreviewInfo(CDHttpRequest.createRequestBody(hashMapOf("BookId" to bookId, "ChapterId" to chapterId)))
        }
    }

    @WorkerThread
    suspend fun downloadChapterFile(
        bookId: String,
        chapterId: String,
        previewContent: String,
    ): RequestResult<String> = withContext(Dispatchers.IO) {
        // previewContent is the chapter's download url; the zip is unpacked beside it
        val zipPath = BookChapterManager.getBookDownloadDir() + "/$bookId/$chapterId.zip"
        // For bookId "b1" and chapterId "c7" the zip goes to the download dir plus "/b1/c7.zip";
        // if the download reports false, the result is an Error carrying the url.
        if (!ReaderHttpRequest.downloadFileSafe(previewContent, zipPath)) {
            return@withContext RequestResult.Error(IOException("download failed: $previewContent"))
        }
        // Unpacking runs only after a successful download; a null or blank path counts as failure.
        val filePath = BookChapterManager.unzipDownloadedChapter(zipPath, chapterId, bookId, previewContent)
        if (filePath.isNullOrBlank()) RequestResult.Error(IOException("unzip failed: $zipPath"))
        else RequestResult.Success(filePath)
    }

    suspend fun buyOneChapter(
        bookId: String,
        chapterId: String,
        /** the flag indicates whether the buy action is for the newbie continue */
        isNewbieContinue: Boolean = false,
        /** whether unlocking the chapter may try to use a coupon; when false, exclusive gifts are not used */
        unlockChapterTryToUseCoupon: Boolean = true,
    ): RequestResult<ChapterPreviewPage> = withContext(Dispatchers.IO) {
        val params = HashMap<String, Any>()
        params["BookId"] = bookId
        params["ChapterId"] = chapterId
        // The current pay config version is always sent with the purchase.
        params["configVer"] = CDConfigs.payRechargeItemConfigVersion
        if (isNewbieContinue) {
            // IsContinue is added only for a newbie continue, as the string "1"; otherwise the key
            // is left out entirely.
            params["IsContinue"] = "1"
        }
        if (!unlockChapterTryToUseCoupon) {
            // UnlockByExclusivelyGift is added only when coupons are not allowed; when they are,
            // the key is left out.
            params["UnlockByExclusivelyGift"] = 0
        }

        try {
            // The service is called directly and not through httpExecute, so the status code is
            // mapped to Success or Error here.
            val result = bookApiService.buyOneChapter(CDHttpRequest.createRequestBody(params))

            // 10000: unlocked now; 10011 and 10015 are passed on as results as well
            if (result.statusCode == 10000
                || result.statusCode == 10011
                || result.statusCode == 10015
            ) {
                // Only 10000 is reported to ReportManager. For example, 10015 returns Success with
                // the response object but no report, and any other code such as 10020 becomes an
                // Error built from that code and its description.
                if (result.statusCode == 10000) {
                    ReportManager.buyOneChapterSuccess()
                }
                return@withContext RequestResult.Success(
                    result.responseObject,
                    result.description, result.statusCode
                )
            }
            return@withContext RequestResult.Error(
                CDHttpException(
                    result.statusCode,
                    result.description
                )
            )
        } catch (e: Exception) {
            // A thrown exception, including a failed network call, becomes an Error and is not
            // rethrown.
            return@withContext RequestResult.Error(e)
        }
    }

    suspend fun buyFullBook(bookId: String): RequestResult<BuyFullBookResult> =
        withContext(Dispatchers.IO) {
            ReaderHttpRequest.httpExecute {
                // The full-book purchase takes only the BookId key and wraps the reply with
                // httpExecute.
                bookApiService.fullBuy(CDHttpRequest.createRequestBody(hashMapOf("BookId" to bookId)))
            }
        }

    suspend fun bulkBuyAfterConfirmed(
        bookId: String,
        startChapterId: String,
        endChapterId: String,
    ): RequestResult<BulkBuyResultPage> = withContext(Dispatchers.IO) {
        // Sends the same three keys as requestBulkBuyConfirmInfo, so the purchase is made for the
        // chapter range the caller shows in the confirm step.
        ReaderHttpRequest.httpExecute {
            bookApiService.bulkBuyAfterConfirmed(CDHttpRequest.createRequestBody(
                hashMapOf("BookId" to bookId, "StartChapterId" to startChapterId, "EndChapterId" to endChapterId)))
        }
    }

    companion object

}
