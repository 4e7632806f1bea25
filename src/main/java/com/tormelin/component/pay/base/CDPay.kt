package com.tormelin.component.pay.base

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Xml
import com.android.billingclient.api.BillingClient
import com.google.gson.Gson
import com.tormelin.component.core.CDComponent
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.component.pay.base.internal.PayApiService
import com.tormelin.component.pay.base.model.PayChannelItem
import com.tormelin.component.pay.base.model.PayCreateOrderResult
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.component.pay.google.ConsumedPurchaseSync
import com.tormelin.component.pay.google.PayCallback
import com.tormelin.component.pay.google.PlayBillingManager
import com.tormelin.component.pay.google.UnconsumedOrderRetryLoop
import com.tormelin.component.pay.google.queryPurchaseHistory
import com.tormelin.component.pay.google.startPurchase
import com.tormelin.ereader.core.business.CDConfigs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

/**
 * The pay component: the pay config (the ways to pay) and orders from the pay server, and payment
 * through Google Play (PlayBillingManager), whose purchases it hands to the app.
 */
object CDPay {
    /** Pay code of Google Play in the pay config. */
    private const val PAY_CODE_GOOGLE_PLAY = 12
    private const val ERROR_NO_CHANNEL = 1001
    private const val ERROR_CREATE_ORDER = 1002

    interface OnPayModuleListener {
        fun googlePlayPurchaseSuccess(
            success: Boolean, orderId: String?, productId: String?, purchaseToken: String?,
            packageName: String?, originalJson: String?, signature: String?, purchaseTime: Long
        )
    }

    var onPayModuleListener: OnPayModuleListener? = null

    /** Where a Google Play purchase is reported: the jumpUrl of the last order made. */
    var purchaseCallbackUrl: String? = null

    /** Where the purchase history is sent, as the pay config names it. */
    var purchaseHistoryCallbackUrl: String? = null

    /** The pay config as the server sent it (Base64 of its XML). */
    var cachedBase64PayConfigContent: String? = null
        private set

    /** The ways to pay of the pay config. */
    var merchandiseList: List<PayChannelItem> = emptyList()
        private set

    private val main = Handler(Looper.getMainLooper())
    private val gson = Gson()
    private var payCallback: IPayCallback? = null
    private var payingOrderId = ""
    private var retryLoopStarted = false

    fun isPayConfigPrepared() = merchandiseList.isNotEmpty()

    /** Fetches the pay config; on failure the config stays as it was. */
    suspend fun requestPayConfig() = withContext(Dispatchers.IO) {
        runCatching {
            val url = "${CDConfigs.payBaseUrl}getPayConfig?AppId=${CDConfigs.payAppId}" +
                "&MerchandiseId=${CDConfigs.payMerchandiseId}&Version=${CDConfigs.payVersion}"
            val content = CDHttpRequest.getApiService(PayApiService::class.java).getAsString(url)
            val channels = ArrayList<PayChannelItem>()
            val parser = Xml.newPullParser()
            parser.setInput(String(Base64.decode(content, Base64.DEFAULT)).reader())
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "PayConfig" -> purchaseHistoryCallbackUrl = parser.getAttributeValue(null, "HistoryUrl")
                    "Channel" -> channels.add(PayChannelItem(
                        parser.getAttributeValue(null, "PayCode").toInt(),
                        parser.getAttributeValue(null, "PayType").toInt(),
                        parser.getAttributeValue(null, "PayId").toInt(),
                        parser.getAttributeValue(null, "Name").orEmpty()
                    ))
                }
            }
            merchandiseList = channels
            cachedBase64PayConfigContent = content
        }
    }

    /** The way to pay of the pay code, with that payId (or any, for -1); null when the config has none. */
    fun getPayChannelItemByPayCodeType(payCode: Int, payId: Int): PayChannelItem? =
        merchandiseList.firstOrNull { it.payCode == payCode && (payId == -1 || it.payId == payId) }

    /** Makes an order on the pay server; null when it is refused or can't be made. */
    suspend fun createOrder(
        payType: Int, payId: Int, payConfigId: Int, productId: String, shopItemId: String,
        couponId: String, money: String, paySource: String, customData: String, extra: String,
        ticketId: String = "",
    ): PayCreateOrderResult? = withContext(Dispatchers.IO) {
        runCatching {
            val fields = mapOf(
                "PayType" to "$payType", "PayId" to "$payId", "PayConfigId" to "$payConfigId",
                "ItemId" to productId, "ShopItemId" to shopItemId, "CouponId" to couponId, "Money" to money,
                "PaySource" to paySource, "CustomData" to customData, "Extra" to extra, "TicketId" to ticketId,
                "MerchandiseId" to "${CDConfigs.payMerchandiseId}",
            )
            val resp = CDHttpRequest.getApiService(PayApiService::class.java)
                .createOrder("${CDConfigs.payBaseUrl}createOrder", fields)
            if (resp.statusCode != 10000) return@runCatching null
            gson.fromJson(resp.responseObject, PayCreateOrderResult::class.java)
        }.getOrNull()
    }

    /**
     * Pays for item on the channel (a pay code of the config): makes the order, then buys it on
     * Google Play. The callback hears the outcome on the main thread.
     */
    fun pay(activity: Activity, channel: Int, item: PayRequestItem, callback: IPayCallback) {
        PayUtil.ioLoaderScope.launch {
            if (!isPayConfigPrepared()) requestPayConfig()
            val channelItem = getPayChannelItemByPayCodeType(channel, -1)
            if (channelItem == null || channel != PAY_CODE_GOOGLE_PLAY) {
                main.post { callback.failed(ERROR_NO_CHANNEL) }
                return@launch
            }
            val order = createOrder(
                channelItem.payType, channelItem.payId, item.payConfigId, item.itemId, item.shopItemId, item.couponId,
                item.orderPrice, item.paySource, item.payCustomData, activity.packageName + "|" + item.itemId, item.ticketId
            )
            if (order == null || order.parameter.isBlank()) {
                main.post { callback.failed(ERROR_CREATE_ORDER) }
                return@launch
            }
            if (order.jumpUrl.isNotBlank()) purchaseCallbackUrl = order.jumpUrl
            main.post { buyOnGooglePlay(activity, item, order, callback) }
        }
    }

    private fun buyOnGooglePlay(activity: Activity, item: PayRequestItem, order: PayCreateOrderResult, callback: IPayCallback) {
        val manager = billingManager(activity)
        payCallback = callback
        payingOrderId = order.parameter
        var started = false
        val start = {
            if (!started) {
                started = true
                PayUtil.ioLoaderScope.launch { startPurchase(item, manager, order, activity) }
            }
        }
        manager.callback = object : PayCallback {
            override fun onConnected() = start()

            override fun onFailed(code: Int, msg: String) {
                val current = payCallback ?: return
                if (current !== callback) return
                payCallback = null
                main.post {
                    if (code == BillingClient.BillingResponseCode.USER_CANCELED) current.cancel() else current.failed(code)
                }
            }

            override fun clear() {
                if (payCallback === callback) payCallback = null
            }
        }
        if (manager.billingClient.isReady) start() else manager.restorePurchases()
    }

    /** Checks the purchases again: reports the stored and unconsumed ones, consumes, sends the history. */
    fun checkPayStatus() {
        val manager = billingManager(CDComponent.context)
        manager.restorePurchases()
        PayUtil.ioLoaderScope.launch {
            ConsumedPurchaseSync.sync()
            if (manager.billingClient.isReady) manager.queryPurchaseHistory()
        }
    }

    /** A Google Play purchase was reported and consumed: the app and the payment under way hear of it. */
    fun notifyGooglePlayPurchaseSuccess(
        isSub: Boolean, money: String, chargeBackId: String, orderId: String?, purchaseToken: String,
        purchaseTime: Long, googleBackPackageName: String, sign: String,
    ) {
        onPayModuleListener?.googlePlayPurchaseSuccess(
            true, orderId, chargeBackId, purchaseToken, googleBackPackageName, null, sign, purchaseTime
        )
        val callback = payCallback ?: return
        val cdOrderId = payingOrderId
        main.post { callback.success(cdOrderId) }
    }

    private fun billingManager(context: Context): PlayBillingManager {
        val manager = PlayBillingManager.getInstance(context.applicationContext)
        if (!retryLoopStarted) {
            retryLoopStarted = true
            PayUtil.ioLoaderScope.launch { UnconsumedOrderRetryLoop(manager).run() }
        }
        return manager
    }
}
