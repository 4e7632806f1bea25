package api

import retrofit2.http.Body
import retrofit2.http.POST

import com.tormelin.component.httpbiz.CDHttpRespData
import com.tormelin.component.httpbiz.CDResponseAnnotation
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.model.DailyCoinsBundlePage
import com.tormelin.ereader.model.RechargeCoinItemListPage
import com.tormelin.ereader.model.RechargeDetainmentInfo
import com.tormelin.ereader.model.RechargeSignCardItemListPage
import com.tormelin.ereader.model.RechargeVipsCardItemListPage
import com.tormelin.ereader.model.RefreshRechargeRecommendInfo
import com.tormelin.ereader.model.ReturnReadRechargeRecommendPage
import com.tormelin.ereader.model.UnreportedThirdPay

import okhttp3.RequestBody

/**
 * 充值相关api
 */
interface RechargeApi {
    /**
     * 准备充值的金币列表
     */
    @POST("c3/v1/pay/getCoinList")
    @CDResponseAnnotation
    suspend fun getCoinList(@Body reqBody: RequestBody): CDHttpRespData<RechargeCoinItemListPage?>

    /**
     * 准备充值的日月卡列表
     */
    @POST("c3/v1/pay/getSignCardList")
    @CDResponseAnnotation
    suspend fun getSignCardList(@Body reqBody: RequestBody): CDHttpRespData<RechargeSignCardItemListPage?>

    /**
     * 准备充值的畅读卡列表
     */
    @POST("c3/v1/pay/getVipsCardList")
    @CDResponseAnnotation
    suspend fun getVipsCardList(@Body reqBody: RequestBody): CDHttpRespData<RechargeVipsCardItemListPage?>

    /**
     * 刷新充值信息
     */
    @POST("c3/v1/pay/refreshChargeInfo")
    @CDResponseAnnotation
    suspend fun refreshChargeInfo(@Body reqBody: RequestBody): CDHttpRespData<RefreshRechargeRecommendInfo?>

    /**
     * 获取扣留界面的信息
     */
    @POST("c3/v1/pay/getChargeReturn")
    @CDResponseAnnotation
    suspend fun getChargeReturn(@Body reqBody: RequestBody): CDHttpRespData<RechargeDetainmentInfo?>

    /**
     * 商品曝光
     */
    @POST("c3/v1/pay/productExposure")
    @CDResponseAnnotation
    suspend fun productExposure(@Body reqBody: RequestBody): CDHttpRespData<Any>

    /**
     * 获取充值金钱奖励内容
     */
    @POST("c3/v1/pay/getChargeBonus")
    @CDResponseAnnotation
    suspend fun getChargeBonus(@Body reqBody: RequestBody): CDHttpRespData<DailyCoinsBundlePage?>

    /**
     * 获取所有未上报的第三方支付
     */
    @POST("c3/v1/order/unreportedthirdpay")
    @CDResponseAnnotation
    suspend fun unreportedThirdPay(@Body reqBody: RequestBody): CDHttpRespData<UnreportedThirdPay?>

    /**
     * 上报第三方支付信息
     */
    @POST("c3/v1/order/thirdpayreported")
    @CDResponseAnnotation
    suspend fun thirdPayReported(@Body reqBody: RequestBody): CDHttpRespData<Any>

    /**
     * 准备充值的金币列表
     */
    @POST("c3/v1/pay/getNewCoinList")
    @CDResponseAnnotation
    suspend fun getNewCoinList(@Body reqBody: RequestBody): CDHttpRespData<CoinShopPage?>

    /**
     * 充值挽留推荐页面
     */
    @POST("c3/v1/recommend/chargeReturnRecommend")
    @CDResponseAnnotation
    suspend fun chargeReturnRecommend(@Body body: RequestBody): CDHttpRespData<ReturnReadRechargeRecommendPage?>
}
