/*
 * Sends analytics events to every IReportInstance registered in one list held by this singleton.
 * Each public call walks the list in registration order. It wraps each reporter in its own
 * try/catch that discards any Throwable, so one failing reporter neither stops the others nor
 * reaches the caller. Events sent before a reporter registers are not kept for it, so reporters
 * must register first.
 */
package com.tormelin.ereader.report.base

import kotlin.text.isBlank

object ReportManager {

    private val mReportInstanceList = ArrayList<IReportInstance>()

    /**
     * 上报三方渠道
     * */
    fun reportThirdChannel() {
        mReportInstanceList.forEach { reportInstance ->
            try {
                reportInstance.reportThirdChannel()
            } catch (_: Throwable) {

            }
        }
    }

    /*
    * 注册上报对象
    * */
    fun registerReportInstance(reportInstance: IReportInstance) {
        // A repeated registration, matched by equals, is ignored, so each reporter gets an event
        // once per call.
        if (!mReportInstanceList.contains(reportInstance))
            mReportInstanceList.add(reportInstance)
    }

    /**
     * Fixed-name events like this one each pass a fresh empty HashMap and type 6 to reportEvent.
     */
    fun comment() {
        mReportInstanceList.forEach { reportInstance ->
            try {
                reportInstance.reportEvent("Comment", HashMap(), 6)
            } catch (_: Throwable) {

            }
        }
    }

    fun signIn() {
        mReportInstanceList.forEach { reportInstance ->
            try {
                reportInstance.reportEvent("SignIn", HashMap(), 6)
            } catch (_: Throwable) {

            }
        }
    }

    fun buyOneChapterSuccess() {
        mReportInstanceList.forEach { reportInstance ->
            try {
                reportInstance.reportEvent("BuyOneChapter", HashMap(), 6)
            } catch (_: Throwable) {

            }
        }
    }

    fun openReadingPage() {
        mReportInstanceList.forEach { reportInstance ->
            try {
                reportInstance.reportEvent("OpenReadingPage", HashMap(), 6)
            } catch (_: Throwable) {

            }
        }
    }

    fun openRechargePage() {
        mReportInstanceList.forEach { reportInstance ->
            try {
                reportInstance.reportEvent("OpenRechargePage", HashMap(), 6)
            } catch (_: Throwable) {

            }
        }
    }

    fun clickRechargeBtn() {
        mReportInstanceList.forEach { reportInstance ->
            try {
                reportInstance.reportEvent("ClickRechargeBtn", HashMap(), 6)
            } catch (_: Throwable) {

            }
        }
    }

    fun clickRechargeItem(itemId: String) {
        mReportInstanceList.forEach { reportInstance ->
            try {
                // Item and order ids pass through unchecked, so empty strings are forwarded too.
                reportInstance.clickRechargeItem(itemId)
            } catch (_: Throwable) {

            }
        }
    }

    fun rechargeSuccess(orderId: String) {
        mReportInstanceList.forEach { reportInstance ->
            try {
                reportInstance.rechargeSuccess(orderId)
            } catch (_: Throwable) {

            }
        }
    }

    fun rechargeSuccessToFacebook(orderId: String) {
        mReportInstanceList.forEach { reportInstance ->
            try {
                // This works like rechargeSuccess but passes 4 as the extra argument.
                reportInstance.rechargeSuccess(orderId, 4)
            } catch (_: Throwable) {

            }
        }
    }

    /**
     * @param type 上报的类型
     * */
    fun reportEvent(
        eventName: String,
        params: Map<String, String> = HashMap(),
        type: Int = 14
    ) {
        // A blank name, whether empty or whitespace only such as "  ", returns before any reporter
        // is called.
        if (eventName.isBlank())
            return
        // Omitted arguments default to a new empty HashMap and type 14, and the same params map
        // goes to every reporter.
        mReportInstanceList.forEach { reportInstance ->
            try {
                reportInstance.reportEvent(eventName, params, type)
            } catch (_: Throwable) {

            }
        }
    }

    /**
     * 将 Google Play 购买结果转发给所有上报对象
     */
    fun googlePlayPurchase(isSuccess: Boolean, orderId: String, productId: String, purchaseToken: String, currencyCode: String, price: String, priceText: String, priceAmountMicros: Long) {
        mReportInstanceList.forEach { reportInstance ->
            try {
                // All eight values are forwarded unchanged and in the same order.
                reportInstance.googlePlayPurchase(isSuccess, orderId, productId, purchaseToken, currencyCode, price, priceText, priceAmountMicros)
            } catch (_: Throwable) {

            }
        }
    }
}
