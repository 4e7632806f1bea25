/*
 * Declares the remote calls for point rewards, app update rules, ad reporting, VIP pages and
 * tasks, reading tasks and popups as a Retrofit service interface. Retrofit generates the
 * implementation. Each method is a suspend function that sends one POST. Its body is an
 * okhttp3.RequestBody that the caller builds in full, so the caller sets the encoding and content
 * type, not this interface. Every response comes wrapped in CDHttpRespData, and every method
 * carries CDResponseAnnotation. No call depends on another, and the methods share no state.
 */
package api

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST as Post

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.AppUpdateRule
import com.tormelin.ereader.model.PopupAdPage
import com.tormelin.ereader.model.PreloadAdPage
import com.tormelin.ereader.model.ReadPagePopupTaskPage
import com.tormelin.ereader.model.ReadingPushTask
import com.tormelin.ereader.model.ReceiveTaskPointRewardResult
import com.tormelin.ereader.model.ReportAdvertiseResult
import com.tormelin.ereader.model.ReportAdvertiseType4Result
import com.tormelin.ereader.model.SplashAdPage
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.model.VipsMembershipPage

interface ReadingApi {
    /**
     * 领取积分奖励
     *
     * @param body RequestBody
     * @return CDHttpRespData<ReceiveTaskPointRewardResult>
     */
    @CDResponseAnnotation
    @Post("c3/v1/jiFenModule/receiveJiFenReward")
    suspend fun receiveTaskPointReward(@Body body: okhttp3.RequestBody): CDHttpRespData<ReceiveTaskPointRewardResult>

    /**
     * 获取应用更新规则
     *
     * @param body RequestBody
     * @return CDHttpRespData<AppUpdateRule>
     */
    @CDResponseAnnotation
    @Post("c3/v1/appUpdate/getUpdateMethod")
    suspend fun getAppUpdateRule(@Body body: okhttp3.RequestBody): CDHttpRespData<AppUpdateRule>

    /**
     * 广告上报
     *
     * @param body RequestBody
     * @return CDHttpRespData<ReportAdvertiseType4Result>
     */
    @CDResponseAnnotation
    @Post("c3/v1/welfareCenter/advertiseReport")
    suspend fun reportAdvertiseType4(@Body body: okhttp3.RequestBody): CDHttpRespData<ReportAdvertiseType4Result>

    /**
     * 获取会员页面数据
     *
     * @param body RequestBody
     * @return CDHttpRespData<VipsMembershipPage>
     */
    @CDResponseAnnotation
    @Post("c3/v1/activities/getVipsMembership")
    suspend fun getVipsMembershipPage(@Body body: okhttp3.RequestBody): CDHttpRespData<VipsMembershipPage>

    /**
     * Get Splash Ad.
     *
     * @param body RequestBody
     * @return CDHttpRespData<SplashAdPage>
     */
    @CDResponseAnnotation
    @Post("c3/v1/advertise/getSplashAd")
    suspend fun getSplashAd(@Body body: okhttp3.RequestBody): CDHttpRespData<SplashAdPage>

    /**
     * 获取阅读页弹窗任务数据
     *
     * @param body RequestBody
     * @return CDHttpRespData<ReadPagePopupTaskPage>
     */
    @CDResponseAnnotation
    @Post("c3/v1/readTask/getReadTask")
    suspend fun getReadPagePopupTask(@Body body: okhttp3.RequestBody): CDHttpRespData<ReadPagePopupTaskPage>

    /**
     * 书籍广告上报
     *
     * @param body RequestBody
     * @return CDHttpRespData<ReportAdvertiseResult>
     */
    @CDResponseAnnotation
    @Post("c3/v1/book/reportAdvertise")
    suspend fun reportAdvertise(@Body body: okhttp3.RequestBody): CDHttpRespData<ReportAdvertiseResult>

    /**
     * 获取阅读推送任务
     *
     * @param body RequestBody
     * @return CDHttpRespData<ReadingPushTask>
     */
    @CDResponseAnnotation
    @Post("c3/v1/novice/readingPush")
    suspend fun getReadingPushTask(@Body body: okhttp3.RequestBody): CDHttpRespData<ReadingPushTask>

    /**
     * 获取VIP任务数据
     *
     * @param body RequestBody
     * @return CDHttpRespData<VipTaskPage>
     */
    @CDResponseAnnotation
    @Post("c3/v1/activities/getVipTask")
    suspend fun getVipTask(@Body body: okhttp3.RequestBody): CDHttpRespData<VipTaskPage>

    /**
     * 领取VIP任务奖励
     *
     * @param body RequestBody
     * @return CDHttpRespData<*>
     */
    @CDResponseAnnotation
    @Post("c3/v1/activities/collectVipTaskReward")
    suspend fun collectVipTaskReward(@Body body: okhttp3.RequestBody): CDHttpRespData<*>

    /**
     * 获取主页弹窗
     *
     * @param body RequestBody
     * @return CDHttpRespData<PopupAdPage>
     */
    @CDResponseAnnotation
    @Post("c3/v1/activities/getMainPopup")
    suspend fun getMainPopup(@Body body: okhttp3.RequestBody): CDHttpRespData<PopupAdPage>

    /**
     * Get Preload Ad.
     *
     * @param body RequestBody
     * @return CDHttpRespData<PreloadAdPage>
     */
    @CDResponseAnnotation
    @Headers("Cache-Control:no-cache,max-age=0")
    @Post("c3/v1/advertise/getPreloadAd")
    suspend fun getPreloadAd(@Body body: okhttp3.RequestBody): CDHttpRespData<PreloadAdPage>
}
