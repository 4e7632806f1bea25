/*
 * Declares the Retrofit POST endpoints the reader uses for books. They cover chapter lists and
 * previews, single-chapter, bulk, fixed-price and full-book purchases, book detail and
 * recommendation pages, gift rewards, book reports and recharge prompts. Retrofit generates the
 * implementation from the annotations. Callers build their own RequestBody, which Retrofit sends
 * without a converter, and read the typed payload from the returned CDHttpRespData. The interface
 * keeps no state of its own.
 */
package api

import retrofit2.http.POST
import retrofit2.http.Body

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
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
import com.tormelin.ereader.model.PurchasedChapterListPage
import com.tormelin.ereader.model.PushBookPopupPage
import com.tormelin.ereader.model.ReadPageRechargePage
import com.tormelin.ereader.model.RechargeBuyNowExposureResult
import com.tormelin.ereader.model.RechargeBuyNowRechargeResult
import com.tormelin.ereader.model.ReportReadHalfTimesResult
import com.tormelin.ereader.model.ReturnReadRecommendPage
import com.tormelin.ereader.model.RewardGiftChargeInfo
import com.tormelin.ereader.model.RewardGiftPage
import com.tormelin.ereader.model.SendRewardGiftResult

import okhttp3.RequestBody

/**
 * Every call here is a suspend function, so it must run inside a coroutine. Each takes one request
 * body of type RequestBody and returns a CDHttpRespData. The type argument names the model the
 * caller gets back, so a path and its model must be changed together.
 */
interface BookApi {

    // 阅读页 非沉浸式(半屏) 跳转充值弹窗信息
    @POST("c3/v1/book/openHalfCharge")
    @CDResponseAnnotation
    suspend fun readPageRechargePage(@Body body: RequestBody): CDHttpRespData<ReadPageRechargePage>

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL and keeps
     * any path prefix that base URL has.
     */
    @POST("c3/v1/book/chapterList")
    @CDResponseAnnotation
    suspend fun getChapterList(@Body body: RequestBody): CDHttpRespData<ChapterListPage>

    @POST("c3/v1/book/getBasicInfo")
    @CDResponseAnnotation
    suspend fun getBookBasicInfo(@Body body: RequestBody): CDHttpRespData<BookBasicInfo>

    /**
     * getChapterPreviewInfo and buyOneChapter both decode into ChapterPreviewPage, so a field
     * added to that model for one response is also read from the other.
     */
    @POST("c3/v1/book/getChapterPreviewInfo")
    @CDResponseAnnotation
    suspend fun getChapterPreviewInfo(@Body body: RequestBody): CDHttpRespData<ChapterPreviewPage>

    @POST("c3/v1/book/buyOneChapter")
    @CDResponseAnnotation
    suspend fun buyOneChapter(@Body body: RequestBody): CDHttpRespData<ChapterPreviewPage>

    //  获取自动批量列表
    @POST("c3/v1/book/getBulkBuyConfirmInfo")
    @CDResponseAnnotation
    suspend fun requestBulkBuyConfirmInfo(@Body body: RequestBody): CDHttpRespData<BulkBuyConfirmPage>


    //  获取自动批量列表新版
    @POST("c3/v1/book/getNewBulkBuyInfo")
    @CDResponseAnnotation
    suspend fun bulkBuyInfo(@Body body: RequestBody): CDHttpRespData<BulkBuyInfoPage>

    /**
     *  批量购买被确认
     */
    @POST("c3/v1/book/bulkBuyAfterConfirmed")
    @CDResponseAnnotation
    suspend fun bulkBuyAfterConfirmed(@Body body: RequestBody): CDHttpRespData<BulkBuyResultPage>

    /**
     * The star projection leaves the payload type open, so callers get no typed result from this
     * call and can only inspect the wrapper.
     */
    @POST("c3/v1/book/setAutoBulkBuyStatus")
    @CDResponseAnnotation
    suspend fun updateAutoBulkBuyStatus(@Body body: RequestBody): CDHttpRespData<*>


    /**
     * The Kotlin names here differ from the path segments (buyBookOutPrice,
     * getBookOutPricePopInfo), so search for the path string to find the endpoint.
     */
    @POST("c3/v1/book/buyBookOutPrice")
    @CDResponseAnnotation
    suspend fun buyBookOutPrice(@Body body: RequestBody): CDHttpRespData<FixedBuyBookResult>

    @POST("c3/v1/book/getBookOutPricePopInfo")
    @CDResponseAnnotation
    suspend fun fixedPriceDialogInfo(@Body body: RequestBody): CDHttpRespData<FixedPriceDialogInfo>

    /**
     * A full-book purchase decodes into BuyFullBookResult, a separate model from
     * FixedBuyBookResult above, so a change to one purchase response does not carry over to the
     * other.
     */
    @POST("c3/v1/book/fullBuy")
    @CDResponseAnnotation
    suspend fun fullBuy(@Body body: RequestBody): CDHttpRespData<BuyFullBookResult>

    @POST("c3/v1/book/getPurchasedChapter")
    @CDResponseAnnotation
    suspend fun getPurchasedChapter(@Body body: RequestBody): CDHttpRespData<PurchasedChapterListPage>

    //  获取书籍详情
    @POST("c3/v1/bookStore/bookDetail")
    @CDResponseAnnotation
    suspend fun getBookDetail(@Body body: RequestBody): CDHttpRespData<BookDetailPage>

    /**
     * The refresh result uses its own model, BookDetailRefreshPage, not BookDetailPage, even
     * though both paths sit under bookStore/.
     */
    @POST("c3/v1/bookStore/changeBooks")
    @CDResponseAnnotation
    suspend fun bookDetailChangeBooks(@Body body: RequestBody): CDHttpRespData<BookDetailRefreshPage>

    @POST("c3/v1/bookStore/endChapterChannel")
    @CDResponseAnnotation
    suspend fun endBookRecommend(@Body body: RequestBody): CDHttpRespData<EndBookRecommendPage>

    @POST("c3/v1/bookStore/authorBookList")
    @CDResponseAnnotation
    suspend fun getAuthorBookList(@Body body: RequestBody): CDHttpRespData<AuthorBookListPage>

    //  获取书籍列表
    @POST("c3/v1/book/list")
    @CDResponseAnnotation
    suspend fun getBookListPage(@Body body: RequestBody): CDHttpRespData<BookListPage>

    /**
     * This path sits under comment/ rather than book/ or bookStore/, so grouping endpoints by
     * their neighbours' prefix would misplace it.
     */
    @POST("c3/v1/comment/endChapterPush")
    @CDResponseAnnotation
    suspend fun getChapterEndPushPage(@Body body: RequestBody): CDHttpRespData<ChapterEndPushPage>


    @POST("c3/v1/recommend/returnRecommend")
    @CDResponseAnnotation
    suspend fun getReturnReadRecommendPage(@Body body: RequestBody): CDHttpRespData<ReturnReadRecommendPage>

    //  赠送赞赏
    @POST("c3/v1/reward/giftRewardChargeInfo")
    @CDResponseAnnotation
    suspend fun getRewardGiftChargeInfo(@Body body: RequestBody): CDHttpRespData<RewardGiftChargeInfo>


    /**
     * The gift flow uses three paths under reward/, each with its own model: charge info, the send
     * result and the list page.
     */
    @POST("c3/v1/reward/giftReward")
    @CDResponseAnnotation
    suspend fun rewardGiftSent(@Body body: RequestBody): CDHttpRespData<SendRewardGiftResult>

    @POST("c3/v1/reward/giftRewardList")
    @CDResponseAnnotation
    suspend fun getRewardGiftPage(@Body body: RequestBody): CDHttpRespData<RewardGiftPage>

    /**
     * A leading slash makes Retrofit resolve the path against the host root and drop any path
     * segments of the base URL, unlike the slash-less paths in this interface. The two forms only
     * resolve alike when the base URL has no path.
     */
    @POST("/c3/v1/bookReport/reasonList")
    @CDResponseAnnotation
    suspend fun bookReportReasonList(@Body body: RequestBody): CDHttpRespData<BookReportPage>

    /**
     * Fetching the push-book popup and changing it use different models, PushBookPopupPage and
     * ChangePushBookPopupResult.
     */
    @POST("c3/v1/bookStore/pushBookPopup")
    @CDResponseAnnotation
    suspend fun getPushBookPopupPage(@Body body: RequestBody): CDHttpRespData<PushBookPopupPage>

    @POST("c3/v1/bookStore/pushBookChange")
    @CDResponseAnnotation
    suspend fun changePushBookPopup(@Body body: RequestBody): CDHttpRespData<ChangePushBookPopupResult>


    /**
     * This path also has a leading slash, so it resolves from the host root, as reasonList and
     * report do.
     */
    @POST("/c3/v1/book/recordHalfTimes")
    @CDResponseAnnotation
    suspend fun reportReadHalfTimes(@Body body: RequestBody): CDHttpRespData<ReportReadHalfTimesResult>

    /**
     * The Unit type argument fixes the payload type at Unit, unlike the star-projected calls, so
     * callers read no model from this response.
     */
    @POST("/c3/v1/bookReport/report") //举报书籍
    @CDResponseAnnotation
    suspend fun reportBook(@Body body: RequestBody): CDHttpRespData<Unit>


    /**
     * 查询充值状态
     * /c3/v1/chargeBuyNow/getOrderStatus
     */
    @POST("/c3/v1/chargeBuyNow/getOrderStatus")
    @CDResponseAnnotation
    suspend fun getRechargeBuyNowRechargeResult(@Body body: RequestBody): CDHttpRespData<RechargeBuyNowRechargeResult>

    /**
     * 设置充值刺激曝光参数
     * /c3/v1/chargeBuyNow/setExposure
     */
    @POST("/c3/v1/chargeBuyNow/setExposure")
    @CDResponseAnnotation
    suspend fun reportRechargeBuyNowExposure(@Body body: RequestBody): CDHttpRespData<RechargeBuyNowExposureResult>

}
