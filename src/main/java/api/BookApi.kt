package api

import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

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

import okhttp3.RequestBody as Wwwwwwwww_2

/**
 * Every call here is a suspend function, so it must run inside a coroutine. Each takes one request
 * body of type Wwwwwwwww_2 and returns a CDHttpRespData. The type argument names the model the
 * caller gets back, so a path and its model must be changed together.
 */
interface BookApi {

    // 阅读页 非沉浸式(半屏) 跳转充值弹窗信息
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/openHalfCharge")
    @CDResponseAnnotation
    suspend fun readPageRechargePage(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ReadPageRechargePage>

    /**
     * The chapter list comes back as a ChapterListPage. Purchased chapters are fetched separately
     * through getPurchasedChapter.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/chapterList")
    @CDResponseAnnotation
    suspend fun getChapterList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ChapterListPage>

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/getBasicInfo")
    @CDResponseAnnotation
    suspend fun getBookBasicInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookBasicInfo>

    /**
     * Both this call and buyOneChapter return ChapterPreviewPage, so one screen can render either
     * result.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/getChapterPreviewInfo")
    @CDResponseAnnotation
    suspend fun getChapterPreviewInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ChapterPreviewPage>

    /**
     * The buy result has the same shape as the preview result, ChapterPreviewPage, rather than a
     * dedicated purchase model.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/buyOneChapter")
    @CDResponseAnnotation
    suspend fun buyOneChapter(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ChapterPreviewPage>

    //  获取自动批量列表
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/getBulkBuyConfirmInfo")
    @CDResponseAnnotation
    suspend fun requestBulkBuyConfirmInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BulkBuyConfirmPage>


    //  获取自动批量列表新版
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/getNewBulkBuyInfo")
    @CDResponseAnnotation
    suspend fun bulkBuyInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BulkBuyInfoPage>

    /**
     *  批量购买被确认
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/bulkBuyAfterConfirmed")
    @CDResponseAnnotation
    suspend fun bulkBuyAfterConfirmed(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BulkBuyResultPage>

    /**
     * The star projection means no typed payload is declared, so callers can only inspect the
     * wrapper.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/setAutoBulkBuyStatus")
    @CDResponseAnnotation
    suspend fun updateAutoBulkBuyStatus(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<*>


    /**
     * The buy call returns FixedBuyBookResult, while its dialog data comes from
     * getBookOutPricePopInfo as FixedPriceDialogInfo. The two models are separate.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/buyBookOutPrice")
    @CDResponseAnnotation
    suspend fun buyBookOutPrice(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<FixedBuyBookResult>

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/getBookOutPricePopInfo")
    @CDResponseAnnotation
    suspend fun fixedPriceDialogInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<FixedPriceDialogInfo>

    /**
     * Buying the whole book yields BuyFullBookResult. This model is distinct from the out-price
     * result, FixedBuyBookResult.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/fullBuy")
    @CDResponseAnnotation
    suspend fun fullBuy(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BuyFullBookResult>

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/getPurchasedChapter")
    @CDResponseAnnotation
    suspend fun getPurchasedChapter(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<PurchasedChapterListPage>

    //  获取书籍详情
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookStore/bookDetail")
    @CDResponseAnnotation
    suspend fun getBookDetail(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookDetailPage>

    /**
     * This call returns BookDetailRefreshPage, not BookDetailPage, so it cannot stand in for a
     * full bookDetail load.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookStore/changeBooks")
    @CDResponseAnnotation
    suspend fun bookDetailChangeBooks(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookDetailRefreshPage>

    /**
     * This path sits under bookStore, while endChapterPush sits under comment.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookStore/endChapterChannel")
    @CDResponseAnnotation
    suspend fun endBookRecommend(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<EndBookRecommendPage>

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookStore/authorBookList")
    @CDResponseAnnotation
    suspend fun getAuthorBookList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<AuthorBookListPage>

    //  获取书籍列表
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/book/list")
    @CDResponseAnnotation
    suspend fun getBookListPage(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookListPage>

    /**
     * This path is grouped under comment, yet it returns ChapterEndPushPage.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/comment/endChapterPush")
    @CDResponseAnnotation
    suspend fun getChapterEndPushPage(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ChapterEndPushPage>


    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/recommend/returnRecommend")
    @CDResponseAnnotation
    suspend fun getReturnReadRecommendPage(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ReturnReadRecommendPage>

    //  赠送赞赏
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/reward/giftRewardChargeInfo")
    @CDResponseAnnotation
    suspend fun getRewardGiftChargeInfo(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<RewardGiftChargeInfo>


    /**
     * Sending a gift returns SendRewardGiftResult. The charge info and the gift list come from
     * their own calls with their own models.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/reward/giftReward")
    @CDResponseAnnotation
    suspend fun rewardGiftSent(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<SendRewardGiftResult>

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/reward/giftRewardList")
    @CDResponseAnnotation
    suspend fun getRewardGiftPage(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<RewardGiftPage>

    @Wwwwwwwwwwwwwwwwwwww_2("/c3/v1/bookReport/reasonList")
    @CDResponseAnnotation
    suspend fun bookReportReasonList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<BookReportPage>

    /**
     * The popup data and the change call return different models: PushBookPopupPage and
     * ChangePushBookPopupResult.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookStore/pushBookPopup")
    @CDResponseAnnotation
    suspend fun getPushBookPopupPage(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<PushBookPopupPage>

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookStore/pushBookChange")
    @CDResponseAnnotation
    suspend fun changePushBookPopup(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ChangePushBookPopupResult>


    @Wwwwwwwwwwwwwwwwwwww_2("/c3/v1/book/recordHalfTimes")
    @CDResponseAnnotation
    suspend fun reportReadHalfTimes(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ReportReadHalfTimesResult>

    /**
     * The Unit payload means callers learn only the wrapper's outcome and get no data back.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("/c3/v1/bookReport/report") //举报书籍
    @CDResponseAnnotation
    suspend fun reportBook(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<Unit>


    /**
     * 查询充值状态
     * /c3/v1/chargeBuyNow/getOrderStatus
     */
    @Wwwwwwwwwwwwwwwwwwww_2("/c3/v1/chargeBuyNow/getOrderStatus")
    @CDResponseAnnotation
    suspend fun getRechargeBuyNowRechargeResult(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<RechargeBuyNowRechargeResult>

    /**
     * 设置充值刺激曝光参数
     * /c3/v1/chargeBuyNow/setExposure
     */
    @Wwwwwwwwwwwwwwwwwwww_2("/c3/v1/chargeBuyNow/setExposure")
    @CDResponseAnnotation
    suspend fun reportRechargeBuyNowExposure(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<RechargeBuyNowExposureResult>

}
