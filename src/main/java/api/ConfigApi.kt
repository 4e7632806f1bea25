package api

import retrofit2.http.POST as Wwwwwwwwwwwwwwwwwwww_2
import retrofit2.http.Body as Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.core.business.langresource.LangListItem
import com.tormelin.ereader.model.DefaultDeepLinkInfo
import com.tormelin.ereader.model.FontResultPage
import com.tormelin.ereader.model.LocalPushConfig
import com.tormelin.ereader.model.MainBottomTabPage
import com.tormelin.ereader.model.ReadBackgroundPage

import okhttp3.RequestBody as Wwwwwwwww_2

/**
 * Each call is a suspend function that takes one Wwwwwwwww_2 body and returns a CDHttpRespData.
 * The type argument must match the model callers read.
 */
interface ConfigApi {

    //  获取深度链接默认信息
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/config/getDefaultDeepLink")
    @CDResponseAnnotation
    suspend fun getDefaultDeepLink(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<DefaultDeepLinkInfo>

    /**
     * 获取书城底部Tab切换数
     * /c3/v1/bookMall/getBottomNavList
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/bookMall/getBottomNavList")
    @CDResponseAnnotation
    suspend fun getBottomNavList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<MainBottomTabPage>

    /**
     * 记录书城和内容的背景皮肤选择
     * /c3/v1/readBackground/operate
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/readBackground/operate")
    @CDResponseAnnotation
    suspend fun operate(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<*>

    /**
     * 获取书城和背景皮肤已购列表
     * /c3/v1/readBackground/getBuyList
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/readBackground/getBuyList")
    @CDResponseAnnotation
    suspend fun getBuyList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ReadBackgroundPage>

    /**
     * 获取本地通知配置
     * /c3/v1/localSignPush/getPushConfig
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/localSignPush/getPushConfig")
    @CDResponseAnnotation
    suspend fun getPushConfig(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<LocalPushConfig>


    /**
     * Fonts come back as FontResultPage. Unlike operate, commonLog and setStatus, which are
     * star-projected, this call has a typed payload.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/config/getFontList")
    @CDResponseAnnotation
    suspend fun getFontList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<FontResultPage>

    /**
     * 用户操作的埋点上报
     * /c3/v1/common/commonLog
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/common/commonLog")
    @CDResponseAnnotation
    suspend fun commonLog(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<*>

    /**
     * 设置本地推送状态
     * c3/v1/localSignPush/setStatus
     */

    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/localSignPush/setStatus")
    @CDResponseAnnotation
    suspend fun setStatus(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<*>

    /**
     * The languages the app can be switched to.
     */
    @Wwwwwwwwwwwwwwwwwwww_2("c3/v1/config/getLangList")
    @CDResponseAnnotation
    suspend fun getLangList(@Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 body: Wwwwwwwww_2): CDHttpRespData<ArrayList<LangListItem>?>
}
