/*
 * Declares the Retrofit suspend endpoints for account work: login and logout, phone and email
 * binding, verification codes, profile and password changes, avatar upload, reading and purchase
 * history, reward records and app rating. Every method POSTs an OkHttp RequestBody that the caller
 * has already built. Retrofit sends that body as it is, with no converter, so the caller sets the
 * content type and encoding when creating it. Responses come back wrapped in CDHttpRespData, typed
 * per endpoint, with Any or Unit where no specific payload model is declared. Six endpoints share
 * the User? payload type: the three login calls, modifyInfo, uploadHeadImg and
 * getRealNameRegistrationInfo.
 */
package api

import retrofit2.http.Body
import retrofit2.http.POST

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserConfig
import com.tormelin.ereader.core.business.user.UserMyInfo
import com.tormelin.ereader.core.business.user.VerifyEmailCodeResult
import com.tormelin.ereader.model.AppRatingPage
import com.tormelin.ereader.model.AppRatingRefreshTagPage
import com.tormelin.ereader.model.PurchaseAutoSubscriptionPage
import com.tormelin.ereader.model.PurchaseHistoryPage
import com.tormelin.ereader.model.ReadHistoryPage
import com.tormelin.ereader.model.RewardHistoryPage

import okhttp3.RequestBody

/**
 * Retrofit.create generates the implementation of this interface. Because every method is a
 * suspend function, it can only be called from a coroutine or another suspend function, and it
 * suspends that caller while the request runs. Each path has no leading slash, so Retrofit appends
 * it to the base URL's own path instead of replacing it. For example, a base URL ending in /api/
 * sends logout to /api/c3/v1/user/logout.
 */
interface UserApi {
    /**
     * The payload type here is a non-null UserMyInfo. In contrast, eleven endpoints in this
     * interface declare nullable payloads, such as User?, ReadHistoryPage? or Unit?. As a result,
     * the compiler does not make callers of myInfo handle a missing payload the way it does for
     * those eleven.
     */
    @POST("c3/v1/user/myInfo")
    @CDResponseAnnotation()
    suspend fun myInfo(@Body reqBody: RequestBody): CDHttpRespData<UserMyInfo>

    /**
     * 兑换邮箱绑定奖励
     */
    @POST("c3/v1/user/getBindEmailGift")
    @CDResponseAnnotation()
    suspend fun getBindEmailGift(@Body body: RequestBody): CDHttpRespData<Any>

    /**
     * 阅读历史
     */
    @POST("c3/v1/user/readHistory")
    @CDResponseAnnotation
    suspend fun readHistory(@Body reqBody: RequestBody): CDHttpRespData<ReadHistoryPage?>

    /**
     * 删除阅读历史
     */
    @POST("c3/v1/user/removeReadHistory")
    @CDResponseAnnotation
    suspend fun removeReadHistory(@Body reqBody: RequestBody): CDHttpRespData<Unit?>

    /**
     * 获取用户配置
     */
    @POST("c3/v1/user/getConfig")
    @CDResponseAnnotation
    suspend fun getConfig(@Body reqBody: RequestBody): CDHttpRespData<UserConfig?>

    /**
     * 修改用户信息
     */
    @POST("c3/v1/user/modifyInfo")
    @CDResponseAnnotation
    suspend fun modifyInfo(@Body reqBody: RequestBody): CDHttpRespData<User?>

    /**
     * 自动购买的书籍列表
     */
    @POST("c3/v1/user/getAutoBulkBuyBookList")
    @CDResponseAnnotation
    suspend fun getAutoBulkBuyBookList(@Body reqBody: RequestBody): CDHttpRespData<PurchaseAutoSubscriptionPage?>

    /**
     * 获取章节购买历史页面
     */
    @POST("c3/v1/user/getChapterPurchaseHistory")
    @CDResponseAnnotation()
    suspend fun getChapterPurchaseHistory(@Body body: RequestBody): CDHttpRespData<PurchaseHistoryPage>

    /**
     * 礼金领取历史
     */
    @POST("c3/v1/reward/giftRewardRecord")
    @CDResponseAnnotation
    suspend fun giftRewardRecord(@Body reqBody: RequestBody): CDHttpRespData<RewardHistoryPage>

    /**
     * 发送验证码
     */
    @POST("c3/v1/user/sendVerifyCode")
    @CDResponseAnnotation
    suspend fun sendVerifyCode(@Body reqBody: RequestBody): CDHttpRespData<Any>

    /**
     * 校验验证码
     */
    @POST("c3/v1/user/verifyCode")
    @CDResponseAnnotation
    suspend fun verifyCode(@Body reqBody: RequestBody): CDHttpRespData<VerifyEmailCodeResult?>

    /**
     * 获取用户AppEvaluate相关数据
     */
    @POST("c3/v1/user/getAppEvaluate")
    @CDResponseAnnotation
    suspend fun getAppEvaluate(@Body body: RequestBody): CDHttpRespData<AppRatingPage>

    /**
     * 提交用户AppRating相关数据
     */
    @POST("c3/v1/user/writeAppEvaluate")
    @CDResponseAnnotation()
    suspend fun writeAppEvaluate(@Body body: RequestBody): CDHttpRespData<Unit>

    /**
     * 获取用户AppEvaluateTagList相关数据
     */
    @POST("c3/v1/user/getAppEvaluateTagList")
    @CDResponseAnnotation()
    suspend fun getAppEvaluateTagList(@Body body: RequestBody): CDHttpRespData<AppRatingRefreshTagPage>

    /**
     * 绑定手机号码
     */
    @POST("c3/v1/user/bindPhone")
    @CDResponseAnnotation
    suspend fun bindPhone(@Body reqBody: RequestBody): CDHttpRespData<Any>

    /**
     * 绑定邮箱
     */
    @POST("c3/v1/user/bindEmail")
    @CDResponseAnnotation
    suspend fun bindEmail(@Body reqBody: RequestBody): CDHttpRespData<Any>

    /**
     * 登录或注册
     */
    @POST("c3/v1/user/loginOrRegister")
    @CDResponseAnnotation
    suspend fun loginOrRegister(@Body reqBody: RequestBody): CDHttpRespData<User?>

    /**
     * 密码登录
     */
    @POST("c3/v1/user/loginWithPassword")
    @CDResponseAnnotation
    suspend fun loginWithPassword(@Body reqBody: RequestBody): CDHttpRespData<User?>

    /**
     * 发送手机短信验证码
     */
    @POST("c3/v1/user/getLoginPhoneCode")
    @CDResponseAnnotation
    suspend fun getLoginPhoneCode(@Body reqBody: RequestBody): CDHttpRespData<Any>

    /**
     * 手机验证码登录
     */
    @POST("c3/v1/user/loginWithPhoneCode")
    @CDResponseAnnotation
    suspend fun loginWithPhoneCode(@Body reqBody: RequestBody): CDHttpRespData<User?>

    /**
     * 登出
     */
    @POST("c3/v1/user/logout")
    @CDResponseAnnotation
    suspend fun logout(@Body reqBody: RequestBody): CDHttpRespData<Any>

    /**
     * 发送绑定手机验证码
     */
    @POST("c3/v1/user/getBindPhoneCode")
    @CDResponseAnnotation
    suspend fun getBindPhoneCode(@Body reqBody: RequestBody): CDHttpRespData<Any>

    /**
     * 修改密码
     */
    @POST("c3/v1/user/resetPassword")
    @CDResponseAnnotation
    suspend fun resetPassword(@Body reqBody: RequestBody): CDHttpRespData<Any>

    /**
     * Uploads the avatar picture (the body is the image's bytes).
     */
    @POST("c3/v1/user/uploadHeadImg")
    @CDResponseAnnotation
    suspend fun uploadHeadImg(@Body reqBody: RequestBody): CDHttpRespData<User?>

    /**
     * 获取实名认证信息
     */
    @POST("c3/v1/user/getRealNameRegistrationInfo")
    @CDResponseAnnotation
    suspend fun getRealNameRegistrationInfo(@Body reqBody: RequestBody): CDHttpRespData<User?>
}
