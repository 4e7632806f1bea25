/*
 * Routes the app's recharge actions: it opens one of three recharge screens depending on the kind
 * of user, starts native payments through CDPay with a remembered pay type, or builds an H5
 * payment URL that carries the user session for a web view. A native payment shows a progress
 * dialog. The CDPay callback then dismisses it and posts a cancel, failed or success result on
 * LiveEventBus. A cancel also asks the server for a detainment offer, which may show a dialog
 * whose button calls pay again. The suspend getters run package-level requests on Dispatchers.IO,
 * and successive payments share the last chosen pay type through the lastPayType preference.
 */
package com.tormelin.ereader.repository

import android.app.Activity
import android.net.Uri
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.IPayCallback
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.util.AppUtil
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
import com.tormelin.ereader.ui.activity.ReportingPayListener
import com.tormelin.ereader.ui.dialog.BaseNode
import com.tormelin.ereader.ui.dialog.Renderable
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.en.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

object PayBizManager {
    internal val payMutex: Mutex = Mutex()

    /**
     * As a Kotlin object, PayBizManager is created on first access, so this block runs once, at
     * that point, and the listener is not installed before something touches the object.
     */
    init {
        // The app hears of every Google Play purchase the pay component handles.
        CDPay.onPayModuleListener = ReportingPayListener()
    }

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
        // Returns silently when there is no activity or no logged-in user, so the caller gets no
        // feedback in either case.
        activity ?: return
        val user = UserManager.user
        user ?: return
        // Order matters: isCoinShopBUser is tested first, so a user for whom both checks are true
        // lands on CoinShopBActivity. payType and source reach only RechargeActivity, while
        // rechargeType reaches only the two coin shops.
        when {
            user.isCoinShopBUser() -> {
                // 新虚拟币商店页面
                CoinShopBActivity.start(
                    activity,
                    bookId,
                    chapterId,
                    extra,
                    rechargeType
                )
            }

            user.isCoinShopUser() -> {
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
        // A blank source makes the call a no-op, just as a null activity or item does.
        if (activity == null || source.isBlank() || item == null) {
            return
        }
        CoroutineUtil.mainCoroutineScope()
            .launch {
                // The package-qualified name calls the top-level function of the same name rather
                // than this member; it is launched in the main coroutine scope, and this entry
                // point returns at once.
                com.tormelin.ereader.repository.payH5WithoutPaymentInfo(item, source, activity)
            }
    }

    /**
     * 调起本地三方支付
     */
    internal fun pay(
        activity: Activity?, payRequestItem: PayRequestItem?,
        payType: Int = 0,
        rechargeTarget: Int = -1,
        rechargeExtParam: String = "",
        pageSource: String = "",
        bookId: String = "",
        activityId: String = ""
    ) {
        activity ?: return
        val item = payRequestItem ?: return
        // A finishing or destroyed activity cannot host the progress dialog shown below, so no
        // payment starts.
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
        // Shown before the call; each of the three callbacks dismisses it before doing anything
        // else.
        val progressDialog = SimpleProgressDialog(activity)
        progressDialog.show()

        // The anonymous callback captures the activity, the item and the original arguments so
        // that the cancel path can offer a retry with them.
        CDPay.pay(activity, channel, item, object : IPayCallback {

            override fun cancel() {
                // runCatching drops any exception from dismiss, so the detainment request and the
                // cancel event still follow.
                runCatching {
                    progressDialog.dismiss()
                }
                // Passes the original payType, not finalPayType, so a retry with payType 0
                // resolves again through the preference, which now holds this attempt's type.
                handleRechargeDetainment(
                    activity,
                    item,
                    payType,
                    rechargeTarget,
                    rechargeExtParam,
                    pageSource,
                    bookId,
                    activityId
                )
                // Posted right after the detainment coroutine is launched and without waiting for
                // it, so listeners see the cancel whether or not an offer dialog appears.
                LiveEventBus.get<LocalRechargeResult>("rechargeCancel").post(
                    LocalRechargeResult(rechargeTarget, rechargeExtParam)
                )
            }

            override fun failed(errorCode: Int) {
                runCatching {
                    progressDialog.dismiss()
                }
                // errorCode is not used; every failure shows the same toast and posts the same
                // event.
                ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_failed)
                LiveEventBus.get<LocalRechargeResult>("rechargeFailed")
                    .post(
                        LocalRechargeResult(rechargeTarget, rechargeExtParam)
                    )
            }

            // A null orderProductId is posted as an empty string; after the event, the owned read
            // backgrounds are requested again with true.
            override fun success(orderProductId: String?) {
                runCatching {
                    progressDialog.dismiss()
                }
                ToastUtil.showToast(CDApplication.RESOURCE_CONTEXT, R.string.pay_success)
                // 充值成功上报
                ReportManager.rechargeSuccess(item.orderPrice)
                // 充值成功通知
                LiveEventBus.get<LocalRechargeResult>("rechargeSuccess")
                    .post(
                        LocalRechargeResult(
                            rechargeTarget,
                            rechargeExtParam,
                            orderProductId.orEmpty()
                        )
                    )
                // 充值成功，通知阅后背景
                ReadBookDataManager.tryRequestOwnedReadBackgroundList(true)
            }
        })
    }

    /**
     * The null checks happen here, before the launch, so payH5Block receives non-null values;
     * payType becomes the web view's request code and from becomes rechargeExtParam.
     */
    private fun payH5(
        activity: Activity?,
        payType: Int,
        requestItem: PayRequestItem?,
        selectedType: PaymentTypeInfo?,
        rechargeType: Int,
        from: String
    ) {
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
        pageSource: String = "",
        bookId: String = ""
    ) {
        activity ?: return
        // Maps a CDPay channel code back to the pay type that pay maps forward (14 to 1, 3 to 2,
        // 24 to 4, 12 to 3), so pay ends on that same channel. source fills the rechargeExtParam
        // position.
        when (type) {
            14 -> {
                pay(
                    activity,
                    payData,
                    1,
                    rechargeType,
                    source,
                    pageSource,
                    bookId
                )
            }

            3 -> {
                pay(
                    activity,
                    payData,
                    2,
                    rechargeType,
                    source,
                    pageSource,
                    bookId
                )
            }

            24 -> {
                pay(
                    activity,
                    payData,
                    4,
                    rechargeType,
                    source,
                    pageSource,
                    bookId
                )
            }

            12 -> {
                pay(
                    activity,
                    payData,
                    3,
                    rechargeType,
                    source,
                    pageSource,
                    bookId
                )
            }

            else -> {
                // With an unspecified payment type, pay receives 0 and uses the stored or regional
                // default; otherwise the H5 page opens with the URL from paymentType.
                if (paymentType.isUnspecified) {
                    pay(
                        activity,
                        payData,
                        0,
                        rechargeType,
                        source,
                        pageSource,
                        bookId
                    )
                } else {
                    // pageSource and bookId are not passed to the H5 flow.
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

    /**
     * A null activity or item ends the call before the coroutine starts; the block runs in the
     * main scope, and getRechargeDetainment moves only the request onto IO.
     */
    private fun handleRechargeDetainment(
        activity: Activity?,
        item: PayRequestItem?,
        payType: Int,
        rechargeTarget: Int,
        rechargeExtParam: String,
        pageSource: String,
        bookId: String,
        activityId: String
    ) {
        activity ?: return
        item ?: return
        CoroutineUtil.mainCoroutineScope()
            .launch {
                handleRechargeDetainmentBlock(
                    item,
                    pageSource,
                    bookId,
                    activityId,
                    activity,
                    payType,
                    rechargeTarget,
                    rechargeExtParam
                )
            }
    }

    /**
     * Each suspend getter below only switches to Dispatchers.IO around a package-level request, so
     * it can be called from a main-thread coroutine.
     */
    suspend fun getReturnRechargeRecommendPage(id: String): RequestResult<ReturnReadRechargeRecommendPage> =
        withContext(context = Dispatchers.IO) {
            returnRechargeRecommendPageRequest(id)
        }

    suspend fun getRechargeVipsCardItemList(
        referer: String,
        pageSource: String,
        bookId: String
    ): RequestResult<RechargeVipsCardItemListPage> =
        withContext(context = Dispatchers.IO) {
            rechargeVipsCardItemListRequest(referer, pageSource, bookId)
        }

    suspend fun getRechargeSignCardItemList(
        referer: String,
        pageSource: String,
        bookId: String
    ): RequestResult<RechargeSignCardItemListPage> =
        withContext(context = Dispatchers.IO) {
            rechargeSignCardItemListRequest(referer, pageSource, bookId)
        }

    /**
     * couponId moves to the first argument of loadRechargeDetainment, so the parameter order here
     * differs from that call.
     */
    suspend fun getRechargeDetainment(
        shopItemId: String,
        price: String,
        couponId: String,
        pageSource: String,
        bookId: String,
        activityId: String
    ): RequestResult<RechargeDetainmentInfo> =
        withContext(context = Dispatchers.IO) {
            loadRechargeDetainment(couponId, shopItemId, price, pageSource, bookId, activityId)
        }

    suspend fun getRechargeCoinItemList(
        referer: String,
        pageSource: String,
        bookId: String
    ): RequestResult<RechargeCoinItemListPage> =
        withContext(context = Dispatchers.IO) {
            loadRechargeCoinItemList(referer, pageSource, bookId)
        }

    suspend fun refreshRechargeRecommendInfo(key: String, type: Int): RequestResult<RefreshRechargeRecommendInfo> =
        withContext(context = Dispatchers.IO) {
            // Qualified so the call reaches the top-level function; an unqualified name would
            // resolve to this member and call itself.
            com.tormelin.ereader.repository.refreshRechargeRecommendInfo(key, type)
        }

    suspend fun productExposure(orderNo: String): RequestResult<out Any> =
        withContext(context = Dispatchers.IO) {
            // Qualified for the same reason as above, to reach the top-level productExposure.
            com.tormelin.ereader.repository.productExposure(orderNo)
        }

    suspend fun getDailyCoinsBundlePage(pageSource: String, bookId: String): RequestResult<DailyCoinsBundlePage> =
        withContext(context = Dispatchers.IO) {
            loadDailyCoinsBundlePage(pageSource, bookId)
        }

    suspend fun getCoinShopPage(pageSource: String, bookId: String): RequestResult<CoinShopPage> =
        withContext(context = Dispatchers.IO) {
            fetchCoinShopPage(pageSource, bookId)
        }

    fun checkThirdPayReport() {
        // Fire-and-forget in the global IO scope, so the task is not tied to any screen and its
        // result never reaches the caller.
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            checkThirdPayReportTask()
        }
    }


    private suspend fun handleRechargeDetainmentBlock(
        payRequestItem: PayRequestItem,
        pageSource: String,
        bookId: String,
        activityId: String,
        activity: Activity,
        payType: Int,
        rechargeTarget: Int,
        rechargeExtParam: String,
    ) {
        val result = getRechargeDetainment(
            payRequestItem.shopItemId,
            payRequestItem.orderPrice,
            payRequestItem.couponId,
            pageSource,
            bookId,
            activityId
        )
        // Any result other than Success, or a Success with a null value, ends the method quietly.
        if (result is RequestResult.Success) {
            val data = result.value ?: return
            // Checked after the request returns, since the activity may have closed while the
            // request was waiting, and a dialog cannot be shown on it then.
            if (activity.isFinishing || activity.isDestroyed) return
            val rechargeDetainmentInfo = data as RechargeDetainmentInfo
            // Type 1 offers customer service or another payment, and types 2 and 3 offer another
            // payment with a ticket; any other type shows nothing.
            when (rechargeDetainmentInfo.type) {
                1 -> {
                    // Any throwable from building or showing the dialog is swallowed, and the
                    // cancel then has no visible follow-up.
                    try {
                        val baseNode = BaseNode(activity)
                        baseNode.setListener(object : BaseNode.Listener {
                            override fun onContactService() {
                                CDCustomService.showConversationView(activity)
                                baseNode.dismiss()
                            }

                            override fun onPay() {
                                // The retry keeps every field of the request except paySource;
                                // this pay call passes no pageSource, bookId or activityId, so
                                // those take their empty defaults.
                                val targetPayRequestItem = payRequestItem.copy(
                                    paySource = rechargeDetainmentInfo.paySource,
                                )
                                pay(
                                    activity,
                                    targetPayRequestItem,
                                    payType,
                                    rechargeTarget,
                                    rechargeExtParam,
                                )
                                baseNode.dismiss()
                            }
                        })
                        baseNode.show()
                    } catch (t: Throwable) {
                        //do nothing
                    }
                }
                2, 3 -> {
                    try {
                        val renderable = Renderable(activity)
                        renderable.setListener(object : Renderable.Listener {
                            override fun onPay() {
                                // ticketId is converted with toString and set along with
                                // paySource; the retry passes every argument, so another cancel
                                // can bring up a fresh offer.
                                val targetPayRequestItem = payRequestItem.copy(
                                    ticketId = rechargeDetainmentInfo.ticketId.toString(),
                                    paySource = rechargeDetainmentInfo.paySource,
                                )
                                pay(
                                    activity = activity,
                                    payRequestItem = targetPayRequestItem,
                                    payType = payType,
                                    rechargeTarget = rechargeTarget,
                                    rechargeExtParam = rechargeExtParam,
                                    pageSource = pageSource,
                                    bookId = bookId,
                                    activityId = activityId,
                                )
                                renderable.dismiss()
                            }
                        })
                        renderable.show()
                        // The data is set only after show; an exception from either call is
                        // swallowed by the catch below.
                        renderable.setRechargeDetainmentInfo(
                            rechargeDetainmentInfo
                        )
                    } catch (t: Throwable) {
                        //do nothing
                    }
                }
            }
        }
    }

    private suspend fun payH5Block(payRequestItem: PayRequestItem, paymentTypeInfo: PaymentTypeInfo, activity: Activity, requestCode: Int, rechargeTarget: Int, rechargeExtParam: String) {
        if (!CDPay.isPayConfigPrepared()) {
            CDPay.requestPayConfig()
        }
        // Looks up the channel item for pay code type 15, with -1 passed as is; its payId and
        // payType go into the URL below, and requestPayConfig above is called only when the config
        // is not yet prepared.
        val payChannelItem = CDPay.getPayChannelItemByPayCodeType(
            15,
            -1
        )
        // When no item matches, the error is reported with the raw and parsed config and both
        // request objects, a failure toast is shown, and no page opens.
        if (payChannelItem == null) {
            SensorsDataHelper.reportAppClientBiz(
                "PayBizError",
                "支付xml配置中找不到H5相关支付项的配置。当前请求的支付方式为：15",
                "当前下发的未解析的配置内容为：${CDPay.cachedBase64PayConfigContent}\n解析后的数据为：${CDPay.merchandiseList}\npayRequestItem: $payRequestItem\npaymentTypeInfo: $paymentTypeInfo"
            )
            ToastUtil.showToast(
                CDApplication.RESOURCE_CONTEXT,
                R.string.pay_failed
            )
            return
        }
        try {
            // Uri.Builder encodes each value, and every parameter is added after whatever query
            // thirdPaymentUrl already carries.
            val uri = Uri.parse(paymentTypeInfo.thirdPaymentUrl)
            val uriBuilder = uri.buildUpon()
            uriBuilder.appendQueryParameter("pay_code", paymentTypeInfo.code.toString())
            uriBuilder.appendQueryParameter("pmid", paymentTypeInfo.pmId)
            uriBuilder.appendQueryParameter("money", payRequestItem.orderPrice)
            uriBuilder.appendQueryParameter("couponid", payRequestItem.couponId)
            // sid carries the current user session, so the page acts for this user.
            uriBuilder.appendQueryParameter("sid", UserManager.userSession)
            uriBuilder.appendQueryParameter("payid", payChannelItem.payId.toString())
            uriBuilder.appendQueryParameter("paytype", payChannelItem.payType.toString())
            uriBuilder.appendQueryParameter("ver", CDConfigs.protocolVersion.toString())
            uriBuilder.appendQueryParameter(
                "mt", "4"
            )
            uriBuilder.appendQueryParameter(
                "appver",
                AppUtil.getAppVersion(CDApplication.CONTEXT)
            )
            uriBuilder.appendQueryParameter("x", CDConfigs.productX)

            uriBuilder.appendQueryParameter("corever", "3")
            uriBuilder.appendQueryParameter("uniqueappid", CDConfigs.uniqueAppId)
            uriBuilder.appendQueryParameter(
                "langid", CDLanguageBizManager.getCurrentLangId().toString()
            )
            uriBuilder.appendQueryParameter(
                "configver", CDConfigs.payRechargeItemConfigVersion.toString()
            )

            uriBuilder.appendQueryParameter("payconfigid", payRequestItem.payConfigId.toString())
            uriBuilder.appendQueryParameter("shopitemid", payRequestItem.shopItemId)
            // sendid is appended only when CDConfigs.sendId is non-blank; every other parameter is
            // always added.
            if (!CDConfigs.sendId.isNullOrBlank()) {
                uriBuilder.appendQueryParameter("sendid", CDConfigs.sendId)
            }

            val targetUrl = uriBuilder.toString()
            // requestCode is the caller's payType, rechargeTarget is its rechargeType, and
            // rechargeExtParam is the from string passed to payH5.
            CDWebViewActivity.startForRechargeResult(
                activity,
                targetUrl,
                requestCode,
                rechargeTarget,
                rechargeExtParam,
            )
        } catch (e: Exception) {
            // Any exception while building the URL or starting the activity is only printed, so no
            // toast is shown and no page opens.
            e.printStackTrace()
        }
    }
}
