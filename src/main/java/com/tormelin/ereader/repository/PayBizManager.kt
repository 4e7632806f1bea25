package com.tormelin.ereader.repository

import android.app.Activity
import android.net.Uri
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.pay.base.CDPay
import com.tormelin.component.pay.base.model.PayRequestItem
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.RechargeDetainmentInfo
import com.tormelin.ereader.ui.dialog.BaseNode
import com.tormelin.ereader.ui.dialog.Renderable
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader3.en.R

object PayBizManager {

    /**
     * Asks for a retention offer for the item being paid, and depending on its type shows a dialog
     * that can start the payment again with the offer's values.
     */
    private suspend fun handleRechargeDetainment(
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
        if (result is RequestResult.Success) {
            // A successful response with no value means there is no offer, so nothing is shown.
            val data = result.value ?: return
            // The activity can finish while the request above is suspended, and a dialog shown on
            // a finishing or destroyed activity throws, so this check must stay after the call.
            if (activity.isFinishing || activity.isDestroyed) return
            val rechargeDetainmentInfo = data as RechargeDetainmentInfo
            // Only types 1, 2 and 3 show a dialog; any other type ends silently.
            when (rechargeDetainmentInfo.type) {
                1 -> {
                    try {
                        val baseNode = BaseNode(activity)
                        baseNode.setListener(object : BaseNode.Listener {
                            override fun onContactService() {
                                CDCustomService.showConversationView(activity)
                                baseNode.dismiss()
                            }

                            override fun onPay() {
                                // Type 1 replaces only paySource, and pageSource, bookId and
                                // activityId are not passed to pay here.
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
                                // Types 2 and 3 also carry the offer's ticketId, turned into a
                                // string, into the new request, along with paySource.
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
                        // The offer data is set after show(), so keep this order when changing the
                        // setup.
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

    /**
     * Builds the payment page URL from the payment type, the order, the session and the app
     * config, then opens it in the web activity under requestCode.
     */
    private suspend fun payH5(payRequestItem: PayRequestItem, paymentTypeInfo: PaymentTypeInfo, activity: Activity, requestCode: Int, rechargeTarget: Int, rechargeExtParam: String) {
        // The config is requested only when it is not ready, and the lookup below may still return
        // null.
        if (!CDPay.isPayConfigPrepared()) {
            CDPay.requestPayConfig()
        }
        val payChannelItem = CDPay.getPayChannelItemByPayCodeType(
            15,
            -1
        )
        // If no channel is configured, this reports the raw and parsed pay config with the
        // request, shows a failure toast and stops without opening any page.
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
        // If parsing or building the URL fails, the trace is printed, no page opens and no toast
        // is shown.
        try {
            val uri = Uri.parse(paymentTypeInfo.thirdPaymentUrl)
            val uriBuilder = uri.buildUpon()
            uriBuilder.appendQueryParameter("pay_code", paymentTypeInfo.code.toString())
            uriBuilder.appendQueryParameter("pmid", paymentTypeInfo.pmId)
            uriBuilder.appendQueryParameter("money", payRequestItem.orderPrice)
            uriBuilder.appendQueryParameter("couponid", payRequestItem.couponId)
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
            // sendid is appended only when it is non-blank, so the page may see it missing.
            if (!CDConfigs.sendId.isNullOrBlank()) {
                uriBuilder.appendQueryParameter("sendid", CDConfigs.sendId)
            }

            val targetUrl = uriBuilder.toString()
            CDWebViewActivity.startForRechargeResult(
                activity,
                targetUrl,
                requestCode,
                rechargeTarget,
                rechargeExtParam,
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
