package com.tormelin.ereader.report.base

/**
 * One receiver of the app's attribution reports (an ad network's or analytics' reporter).
 */
interface IReportInstance {
    fun reportThirdChannel()

    fun reportEvent(eventName: String, params: Map<String, String>, type: Int)

    fun clickRechargeItem(itemId: String)

    fun rechargeSuccess(orderId: String)

    fun rechargeSuccess(orderId: String, type: Int)

    fun googlePlayPurchase(
        isSuccess: Boolean, orderId: String, productId: String, purchaseToken: String, currencyCode: String,
        price: String, priceText: String, priceAmountMicros: Long
    )
}
