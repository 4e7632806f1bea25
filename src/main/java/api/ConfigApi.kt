/*
 * Declares Retrofit POST endpoints for app-wide configuration: the default deep link, bottom
 * navigation tabs, reading background skins, local push settings, fonts, the language list and a
 * shared event log. Each call is a suspend function that takes a caller-built RequestBody and
 * yields a CDHttpRespData. The write-style calls (operate, commonLog, setStatus) use a star
 * projection and so declare no payload model.
 */
package api

import retrofit2.http.POST
import retrofit2.http.Body

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.core.business.langresource.LangListItem
import com.tormelin.ereader.model.DefaultDeepLinkInfo
import com.tormelin.ereader.model.FontResultPage
import com.tormelin.ereader.model.LocalPushConfig
import com.tormelin.ereader.model.MainBottomTabPage
import com.tormelin.ereader.model.ReadBackgroundPage

import okhttp3.RequestBody

/**
 * Each call is a suspend function that takes one RequestBody body and returns a CDHttpRespData.
 * The type argument must match the model callers read.
 */
interface ConfigApi {

    //  获取深度链接默认信息
    @POST("c3/v1/config/getDefaultDeepLink")
    @CDResponseAnnotation
    suspend fun getDefaultDeepLink(@Body body: RequestBody): CDHttpRespData<DefaultDeepLinkInfo>

    /**
     * 获取书城底部Tab切换数
     * /c3/v1/bookMall/getBottomNavList
     */
    @POST("c3/v1/bookMall/getBottomNavList")
    @CDResponseAnnotation
    suspend fun getBottomNavList(@Body body: RequestBody): CDHttpRespData<MainBottomTabPage>

    /**
     * 记录书城和内容的背景皮肤选择
     * /c3/v1/readBackground/operate
     */
    @POST("c3/v1/readBackground/operate")
    @CDResponseAnnotation
    suspend fun operate(@Body body: RequestBody): CDHttpRespData<*>

    /**
     * 获取书城和背景皮肤已购列表
     * /c3/v1/readBackground/getBuyList
     */
    @POST("c3/v1/readBackground/getBuyList")
    @CDResponseAnnotation
    suspend fun getBuyList(@Body body: RequestBody): CDHttpRespData<ReadBackgroundPage>

    /**
     * 获取本地通知配置
     * /c3/v1/localSignPush/getPushConfig
     */
    @POST("c3/v1/localSignPush/getPushConfig")
    @CDResponseAnnotation
    suspend fun getPushConfig(@Body body: RequestBody): CDHttpRespData<LocalPushConfig>


    /**
     * No path in this interface has a leading slash, so each one resolves under the base URL's
     * path prefix rather than from the host root.
     */
    @POST("c3/v1/config/getFontList")
    @CDResponseAnnotation
    suspend fun getFontList(@Body body: RequestBody): CDHttpRespData<FontResultPage>

    /**
     * 用户操作的埋点上报
     * /c3/v1/common/commonLog
     */
    @POST("c3/v1/common/commonLog")
    @CDResponseAnnotation
    suspend fun commonLog(@Body body: RequestBody): CDHttpRespData<*>

    /**
     * 设置本地推送状态
     * c3/v1/localSignPush/setStatus
     */

    @POST("c3/v1/localSignPush/setStatus")
    @CDResponseAnnotation
    suspend fun setStatus(@Body body: RequestBody): CDHttpRespData<*>

    /**
     * The languages the app can be switched to.
     */
    @POST("c3/v1/config/getLangList")
    @CDResponseAnnotation
    suspend fun getLangList(@Body body: RequestBody): CDHttpRespData<ArrayList<LangListItem>?>
}
