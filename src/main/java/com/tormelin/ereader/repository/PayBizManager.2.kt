package com.tormelin.ereader.repository

import android.app.Activity
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.IPayCallback
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.CoinShopPage
import com.tormelin.ereader.model.DailyCoinsBundlePage
import com.tormelin.ereader.model.LocalRechargeResult
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.RechargeCoinItemListPage
import com.tormelin.ereader.model.RechargeDetainmentInfo
import com.tormelin.ereader.model.RechargeSignCardItemListPage
import com.tormelin.ereader.model.RechargeVipsCardItemListPage
import com.tormelin.ereader.model.RefreshRechargeRecommendInfo
import com.tormelin.ereader.model.ReturnReadRechargeRecommendPage
import com.tormelin.ereader.pay.CoinShopActivity
import com.tormelin.ereader.pay.CoinShopBActivity
import com.tormelin.ereader.pay.RechargeActivity
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader3.en.R
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

object PayBizManager {
    private val payMutex: Mutex = Mutex()

    /**
     * 调起调用充值页
     */
    fun startRecharge(
        activity: Activity?,
        payType: Int = 0,
        source: String = "",
        bookId: String = "",
        chapterId: String = "",
        extra: String = "",
        rechargeType: Int = -1
    ) {
        // With no activity or no signed-in user, nothing opens.
        activity ?: return
        val user = UserManager.user
        user ?: return
        when {
            // The B shop is checked first, so a user flagged for both shops gets
            // CoinShopBActivity. payType and source only reach RechargeActivity, and rechargeType
            // only reaches the coin shops.
            user.isCoinShopBUser -> {
                // 新虚拟币商店页面
                CoinShopBActivity.start(
                    activity,
                    bookId,
                    chapterId,
                    extra,
                    rechargeType
                )
            }

            user.isCoinShopUser -> {
                // 虚拟币商店页面
                CoinShopActivity.start(
                    activity,
                    bookId,
                    chapterId,
                    extra,
                    rechargeType
                )
            }

            else -> {
                // 默认充值页面
                RechargeActivity.start(
                    activity,
                    payType,
                    source,
                    bookId,
                    chapterId,
                    extra
                )
            }
        }
    }


    fun payH5WithoutPaymentInfo(
        activity: Activity?,
        source: String,
        item: PayRequestItem?
    ) {
        // Missing or blank input returns silently, without any feedback to the user.
        if (activity == null || source.isBlank() || item == null) {
            return
        }
        CoroutineUtil.mainCoroutineScope()
            .launch {
                payH5WithoutPaymentInfoBlock(item, source, activity)
            }
    }

    /**
     * 调起本地三方支付
     */
    private fun pay(
        activity: Activity?, item: PayRequestItem?,
        payType: Int = 0,
        rechargeType: Int = -1,
        source: String = "",
        bookId: String = "",
        chapterId: String = "",
        extra: String = ""
    ) {
        activity ?: return
        item ?: return
        // A dialog is shown next, and it cannot be shown on a destroyed or finishing activity, so
        // nothing is started.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        // 优先选择用户上次选择的支付方式
        val finalPayType = if (payType == 0) {
            // 如果没有新的支付方式，优先取缓存
            AppPreferencesHelper.sharedPrefs
                .getInt("lastPayType", 0).takeIf { it != 0 }
                ?: if (CDConfigs.isAbroad) 3 else 1
        } else {
            payType
        }

        // 保存这次调起支付的支付方式
        AppPreferencesHelper.sharedPrefs
            .putInt("lastPayType", finalPayType)

        // 将支付方式映射为 CDPay 渠道
        val channel = when (finalPayType) {
            1 -> 14
            2 -> 3
            3 -> 12
            4 -> 24
            else -> if (CDConfigs.isAbroad) 12 else 14
        }
        val progressDialog = SimpleProgressDialog(activity)
        progressDialog.show()

        CDPay.pay(activity, channel, item, object : IPayCallback {

            override fun cancel() {
                // The activity can be finishing by the time the callback fires, so dismissing may
                // throw. Any such error is swallowed so that the notifications below still run.
                runCatching {
                    progressDialog.dismiss()
                }
                // Detainment receives the caller's payType, which may still be 0, not the resolved
                // finalPayType.
                handleRechargeDetainment(
                    activity,
                    item,
                    payType,
                    rechargeType,
                    source,
                    bookId,
                    chapterId,
                    extra
                )
                LiveEventBus.get("rechargeCancel").post(
                    LocalRechargeResult(rechargeType, source)
                )
            }

            override fun failed(errorCode: Int) {
                runCatching {
                    progressDialog.dismiss()
                }
                ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                LiveEventBus.get("rechargeFailed")
                    .post(
                        LocalRechargeResult(rechargeType, source)
                    )
            }

            override fun success(orderProductId: String?) {
                runCatching {
                    progressDialog.dismiss()
                }
                // The success path reports the order price, posts the product id with the result,
                // and then forces a refresh of the owned read backgrounds list.
                ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_success)
                // 充值成功上报
                ReportManager.rechargeSuccess(item.orderPrice)
                // 充值成功通知
                LiveEventBus.get("rechargeSuccess")
                    .post(
                        LocalRechargeResult(
                            rechargeType,
                            source,
                            orderProductId
                        )
                    )
                // 充值成功，通知阅后背景
                ReadBookDataManager.tryRequestOwnedReadBackgroundList(true)
            }
        })
    }

    private fun payH5(
        activity: Activity?,
        payType: Int,
        requestItem: PayRequestItem?,
        selectedType: PaymentTypeInfo?,
        rechargeType: Int,
        from: String
    ) {
        // Null arguments return before anything is launched on the main scope.
        activity ?: return
        requestItem ?: return
        selectedType ?: return
        CoroutineUtil.mainCoroutineScope()
            .launch {
                payH5Block(
                    requestItem,
                    selectedType,
                    activity,
                    payType,
                    rechargeType,
                    from
                )
            }
    }

    /**
     * 按渠道选择支付方式，其余渠道走默认支付或 H5 支付
     */
    fun payByType(
        activity: Activity?, payType: Int, type: Int,
        payData: PayRequestItem?,
        paymentType: PaymentTypeInfo,
        rechargeType: Int = -1,
        source: String = "",
        bookId: String = "",
        chapterId: String = ""
    ) {
        activity ?: return
        when (type) {
            14 -> {
                pay(
                    activity,
                    payData,
                    1,
                    rechargeType,
                    source,
                    bookId,
                    chapterId
                )
            }

            3 -> {
                pay(
                    activity,
                    payData,
                    2,
                    rechargeType,
                    source,
                    bookId,
                    chapterId
                )
            }

            24 -> {
                pay(
                    activity,
                    payData,
                    4,
                    rechargeType,
                    source,
                    bookId,
                    chapterId
                )
            }

            12 -> {
                pay(
                    activity,
                    payData,
                    3,
                    rechargeType,
                    source,
                    bookId,
                    chapterId
                )
            }

            else -> {
                // An unspecified payment type goes to the local pay flow with type 0, which
                // resolves to the cached or regional default. Any other type goes through H5 with
                // the caller's payType.
                if (paymentType.isUnspecified) {
                    pay(
                        activity,
                        payData,
                        0,
                        rechargeType,
                        source,
                        bookId,
                        chapterId
                    )
                } else {
                    // bookId and chapterId are not passed to the H5 flow.
                    payH5(
                        activity,
                        payType,
                        payData,
                        paymentType,
                        rechargeType,
                        source
                    )
                }
            }
        }
    }

    private fun handleRechargeDetainment(
        activity: Activity?,
        item: PayRequestItem?,
        payType: Int,
        rechargeType: Int,
        source: String,
        bookId: String,
        chapterId: String,
        extra: String
    ) {
        CoroutineUtil.mainCoroutineScope()
            .launch {
                handleRechargeDetainmentBlock(
                    item,
                    bookId,
                    chapterId,
                    extra,
                    activity,
                    payType,
                    rechargeType,
                    source
                )
            }
    }

    suspend fun getReturnRechargeRecommendPage(id: String): RequestResult<ReturnReadRechargeRecommendPage> =
        withContext(context = Dispatchers.IO) {
            getReturnRechargeRecommendPageRequest(id)
        }

    suspend fun getRechargeVipsCardItemList(
        key: String,
        type: String,
        productId: String
    ): RequestResult<RechargeVipsCardItemListPage> =
        withContext(context = Dispatchers.IO) {
            getRechargeVipsCardItemListRequest(key, type, productId)
        }

    suspend fun getRechargeSignCardItemList(
        key: String,
        type: String,
        productId: String
    ): RequestResult<RechargeSignCardItemListPage> =
        withContext(context = Dispatchers.IO) {
            getRechargeSignCardItemListRequest(key, type, productId)
        }

    suspend fun getRechargeDetainment(
        data: String,
        key: String,
        type: String,
        from: String,
        bookId: String,
        chapterId: String
    ): RequestResult<RechargeDetainmentInfo> =
        withContext(context = Dispatchers.IO) {
            getRechargeDetainmentRequest(data, key, type, from, bookId, chapterId)
        }

    suspend fun getRechargeCoinItemList(
        key: String,
        type: String,
        productId: String
    ): RequestResult<RechargeCoinItemListPage> =
        withContext(context = Dispatchers.IO) {
            getRechargeCoinItemListRequest(key, type, productId)
        }

    suspend fun refreshRechargeRecommendInfo(key: String, type: Int): RequestResult<RefreshRechargeRecommendInfo> =
        withContext(context = Dispatchers.IO) {
            refreshRechargeRecommendInfoRequest(key, type)
        }

    suspend fun productExposure(orderNo: String): RequestResult<out Any> =
        withContext(context = Dispatchers.IO) {
            productExposureRequest(orderNo)
        }

    suspend fun getDailyCoinsBundlePage(productId: String, payMethod: String): RequestResult<DailyCoinsBundlePage> =
        withContext(context = Dispatchers.IO) {
            getDailyCoinsBundlePageRequest(productId, payMethod)
        }

    suspend fun getCoinShopPage(productId: String, payMethod: String): RequestResult<CoinShopPage> =
        withContext(context = Dispatchers.IO) {
            getCoinShopPageRequest(productId, payMethod)
        }

    fun checkThirdPayReport() {
        // This runs on the global IO scope, fire-and-forget, so it is not tied to any screen's
        // lifecycle and the caller does not wait.
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            checkThirdPayReportBlock()
        }
    }
}
