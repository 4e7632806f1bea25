/*
 * Forwards each report event to SensorsDataHelper with its type added as reportType. It also sends
 * the install's channel to ReportBizManager from the global IO scope without waiting.
 */
package com.tormelin.ereader.report.base

import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import kotlinx.coroutines.launch

/**
 * The attribution reports as the app's report routes give them: events go to analytics, the
 * install's channel to the server.
 */
object AnalyticsReportInstance : IReportInstance {

    override fun reportThirdChannel() {
        CoroutineUtil.getGlobalIOCoroutineScope().launch {
            // A null channel is sent as an empty string.
            ReportBizManager.reportThirdChannel(mapOf("Type" to "channel", "Channel" to (CDConfigs.channel ?: "")))
        }
    }

    override fun reportEvent(eventName: String, params: Map<String, String>, type: Int) {
        // The type is added as a string and replaces any reportType already in params, so type 14
        // gives "14".
        SensorsDataHelper.reportEvent(eventName, params + ("reportType" to "$type"))
    }

    /**
     * Recharge clicks and the one-argument rechargeSuccess always report type 14.
     */
    override fun clickRechargeItem(itemId: String) = reportEvent("clickRechargeItem", mapOf("itemId" to itemId), 14)

    override fun rechargeSuccess(orderId: String) = reportEvent("rechargeSuccess", mapOf("orderId" to orderId), 14)

    override fun rechargeSuccess(orderId: String, type: Int) = reportEvent("rechargeSuccess", mapOf("orderId" to orderId), type)

    /**
     * The event holds success, orderId, productId, currency and price, and is reported as type 14.
     */
    override fun googlePlayPurchase(
        isSuccess: Boolean, orderId: String, productId: String, purchaseToken: String, currencyCode: String,
        price: String, priceText: String, priceAmountMicros: Long
    ) = reportEvent(
        "googlePlayPurchase",
        mapOf("success" to "$isSuccess", "orderId" to orderId, "productId" to productId, "currency" to currencyCode, "price" to price),
        14
    )
}
